/*
 * Runs one HTTP request on a background thread and keeps the result for polling. A caller builds
 * an optional multipart body with the add*Field methods and endBody, sets the url, calls start or
 * startRequest, polls isFinished, and then reads hasError and takeData. run first tries a GET or
 * POST over HttpConnection, then falls back to a hand-built request over LineSocket on port 121.
 * If that also fails, it retries itself through the hosts in GalaxyCanvas.httpHosts. cancel may be
 * called from another thread; the volatile cancelled, finished and client fields carry that signal
 * to the worker.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

import galaxy.GalaxyCanvas;

public final class HttpTask2 implements Runnable  {
  private String url;
  private Thread worker;
  private int status;
  private byte[] responseData;
  private ByteArrayOutputStream requestBody;
  private volatile boolean finished;
  private boolean proxyMode;
  private int retryCount = 0;
  /**
   * Counters shared by all instances: totalTraffic adds request body sizes and socket bytes sent,
   * and totalBytes adds received response lengths. Both are reset only by
   * staticSuperCleaningRoutine.
   */
  private static int totalBytes = 0, totalTraffic = 0;
  /**
   * Incremented by each socket fallback, whether it succeeds or not, and reset to 0 only by a
   * successful HttpConnection call. Once it exceeds 5, run skips HttpConnection, so only the
   * socket path is used from then on.
   */
  private int failCount;
  private volatile boolean cancelled;
  private int startCount;
  private boolean useCache;
  /**
   * Volatile so that cancel, running on another thread, sees the live socket and can abort a
   * blocking read.
   */
  private volatile LineSocket client;
  private static String newline = "\r\n";
  /**
   * Set by appendRandParam when the url held "?rand="; httpGet then also sends the "p2" property.
   */
  private boolean hasRandParam;
  public static int randValue = 0;
  /**
   * Upper bound on the bytes requested per read call when the response length is known.
   */
  private static int bufferSize = 64;
  private String boundary = null;

  static {
    CalraRel.classLoaded("bj");
  }

  public final String getUrl() {
    return this.url;
  }

  public final void setUrl(String string) {
    this.url = string;
  }

  public final void setProxyMode(boolean proxyMode) {
    this.proxyMode = proxyMode;
  }

  public final Thread start() {
    return this.startRequest(true);
  }

  /**
   * Resets retryCount so host rotation in run happens only on retries within this request. With
   * useCache false the HttpConnection path is skipped and the socket path is used directly. Each
   * call starts a new worker thread.
   */
  public final Thread startRequest(boolean useCache) {
    this.retryCount = 0;
    this.finished = false;
    ++this.startCount;
    this.useCache = useCache;
    this.worker = new Thread(this);
    this.worker.start();
    return this.worker;
  }

  public final boolean isFinished() {
    return this.finished;
  }

  /**
   * Hands over the response and clears it, so a second call returns null.
   */
  public final byte[] takeData() {
    byte[] data = this.responseData;
    this.responseData = null;
    return data;
  }

  private static String rewriteHost(String source, String host) {
    int pathStart = source.indexOf("/", "http://".length() + 1);
    return "http://" + host + source.substring(pathStart);
  }

  /**
   * Clearing cancelled here means a finished cancelled task does not carry the flag into its next
   * start.
   */
  private void markFinished() {
    this.finished = true;
    this.worker = null;
    this.cancelled = false;
  }

  public final void run() {
    byte[] response;
    this.status = 0;
    // A url ending in "rms" never reaches the network: it only clears the downloaded images and
    // finishes.
    if (this.url != null && this.url.endsWith("rms")) {
      ImageCache2.clearDownloadedImages();
      this.markFinished();
      return;
    }
    if (!proxyMode && GalaxyCanvas.httpHosts != null && retryCount > 0) {
      String newUrl = null;
      String host = GalaxyCanvas.httpHosts[GalaxyCanvas.httpHostIndex % GalaxyCanvas.httpHosts.length];
      if (host.equals(this.url.substring(7, this.url.indexOf("/", 8)))) {
        // same host? advance to next
        if (GalaxyCanvas.httpHosts.length == 1) {
          newUrl = null;
        } else {
          newUrl = GalaxyCanvas.httpHosts[(GalaxyCanvas.httpHostIndex + 1) % GalaxyCanvas.httpHosts.length];
          ++GalaxyCanvas.httpHostIndex;
          newUrl = rewriteHost(this.url, newUrl);
        }
      } else {
        // rewrite host
        ++GalaxyCanvas.httpHostIndex;
        newUrl = rewriteHost(this.url, host);
      }
      this.url = newUrl;
    }
    if (this.url != null) {
      // A non-null body selects the POST path; otherwise a GET is sent.
      ByteArrayOutputStream postBody = requestBody;
      if (postBody != null) {
        totalTraffic += postBody.size();
        if (useCache && failCount <= 5) {
          responseData = httpPost(url, postBody.toByteArray());
          if (responseData != null) {
            failCount = 0;
          }
        } else {
          responseData = null;
        }

        // fall back to a raw socket request
        if (responseData == null && !cancelled) {
          String u = this.url;
          byte[] body = postBody.toByteArray();
          String port = "121";
          if (u.startsWith("http")) {
            u = u.substring(7);
          }
          String path = u.substring(u.indexOf("/"));
          this.status = 0;
          this.client = new LineSocket("UTF-8", 1024);
          this.client.connect("game.server.example", port);
          // status becomes -1 when the socket cannot connect and 1 when it connects but no body is
          // read; hasError reports both.
          if (!client.isConnected()) {
            this.status = -1;
            response = null;
          } else {
            StringBuffer request = new StringBuffer();
            request.append("POST ").append(path).append(" HTTP/1.1").append(newline);
            request.append("Host: ").append("game.server.example").append(newline);
            request.append("KBversion: ").append(99).append(newline);
            request.append("Connection: close").append(newline);
            request.append("w: ").append(GalaxyCanvas.screenWidth).append(newline);
            request.append("p1: ").append(Screen.getClientParam()).append(newline);
            request.append("Content-Type: multipart/form-data, boundary=").append(boundary).append(newline);
            request.append("Content-Length: ").append(body.length).append(newline);
            request.append(newline);

            this.client.sendText(request.toString());
            this.client.sendBytes(body);
            totalTraffic += client.getBytesSent();
            response = this.client.readBody();
            // A cancel during the read discards any partial body.
            if (cancelled) {
              response = null;
            }
            if (response == null) {
              status = 1;
            }
            client.disconnect();
            client = null;
          }
          responseData = response;
          ++failCount;
        }
      } else {
        if (useCache && failCount <= 5) {
          responseData = httpGet(url);
          if (responseData != null) {
            failCount = 0;
          }
        } else {
          responseData = null;
        }

        if (responseData == null && !cancelled) {
          // In proxy mode the url field itself is rewritten to the fixed host, so later retries
          // also use it.
          if (proxyMode) {
            url = rewriteHost(url, "game.server.example");
          }
          String u = this.url;
          String port = "121";
          // Only the socket GET appends the rand checksum here; httpGet does it on its own, and
          // the POST paths never do.
          if ((u = this.appendRandParam(u)).startsWith("http")) {
            u = u.substring(7);
          }
          String path = u.substring(u.indexOf("/"));
          this.status = 0;
          this.client = new LineSocket("UTF-8", 1024);
          this.client.connect("game.server.example", port);
          if (!client.isConnected()) {
            this.status = -1;
            response = null;
          } else {
            StringBuffer request = new StringBuffer();
            request.append("GET ").append(path).append(" HTTP/1.1").append(newline);
            request.append("Host: ").append("game.server.example").append(newline);
            request.append("KBversion: ").append(99).append(newline);
            request.append("Connection: ").append("keep-alive").append(newline);
            request.append("w: ").append(GalaxyCanvas.screenWidth).append(newline);
            request.append("p1: ").append(0).append(newline);
            request.append("Content-Length: ").append(0).append(newline);
            request.append(newline);

            client.sendText(request.toString());
            byte[] received = client.readBody();
            if (cancelled) {
              received = null;
            }
            if (received == null) {
              status = 1;
            }
            client.disconnect();
            client = null;
            response = received;
          }
          responseData = response;
          ++failCount;
        }
      }
      // A null result outside proxy mode, when not cancelled, triggers a recursive run on the next
      // host. retryCount <= httpHosts.length bounds this: with 3 hosts there are at most 4
      // attempts. The innermost call performs the cleanup below.
      if (responseData != null) {
        totalBytes += responseData.length;
      } else if (!proxyMode && !cancelled) {
        ++retryCount;
        // retry through the next host while untried hosts remain
        if (GalaxyCanvas.httpHosts != null && retryCount <= GalaxyCanvas.httpHosts.length) {
          this.run();
          return;
        }
      }
    }
    // The body is dropped only after all retries, since each retry re-reads it. The next request
    // then starts a fresh body through initBody.
    requestBody = null;
    markFinished();
  }

  /**
   * A missing property reaches addFormField as null and is sent as the text "null".
   */
  public final void addSystemField(String name) {
    addFormField(name, System.getProperty(name));
  }

  // appends a checksum of the "?rand=" part to the url
  private String appendRandParam(String url) {
    // Sums the characters from "?rand=" to the end, then adds url.length() - marker + 2. For
    // "a?rand=5" the marker is 1 and the sum is 598, so randValue is 598 + 9 = 607 and the url
    // becomes "a?rand=5607". A marker at index 0 is ignored. randValue is a public static, so it
    // holds the last computed value.
    hasRandParam = false;
    int marker;
    if ((marker = url.indexOf("?rand=")) > 0) {
      randValue = 0;
      String sub = url.substring(marker);
      for (int i = 0; i < sub.length(); ++i) {
        randValue += sub.charAt(i);
      }
      randValue = url.length() - marker + 2 + randValue;
      url = url + "" + randValue;
      hasRandParam = true;
    }
    return url;
  }

  /**
   * Returns the body of a 200 response or null. A non-200 reply leaves status set to that HTTP
   * code, so hasError is true. Exceptions set status to 1. The finally block closes the stream and
   * the connection on every exit.
   */
  private byte[] httpGet(String url) {
    try {
      HttpConnection client = null;
      byte[] result = null;
      InputStream in = null;
      ByteArrayOutputStream byteStream = null;
      status = 0;
      try {
        try {
          client = (HttpConnection) FakeConnector.open(url = appendRandParam(url));
          client.setRequestMethod(HttpConnection.GET);
          client.setRequestProperty("KBversion", 99 + "");
          client.setRequestProperty("Connection", "keep-alive");
          client.setRequestProperty("w", GalaxyCanvas.screenWidth + "");
          client.setRequestProperty("p1", Screen.getClientParam() + "");
          if (hasRandParam) {
            client.setRequestProperty("p2", GalaxyCanvas.clientParam2 + "");
          }
          // send req
          if ((status = client.getResponseCode()) != 200) return null;

          status = 0;
          int length = (int) client.getLength();
          in = client.openInputStream();
          if (length > 0) {
            result = new byte[length];
            int offset = 0;
            int chunk;
            // chunk is computed in the loop body before the read in the update clause, and each
            // read adds its count to offset. A -1 from read leaves offset short of length, so the
            // check below turns the result into null with status 1.
            for (int count = 0; offset != length && count != -1 && !cancelled; count = in.read(result, offset, chunk), offset += count) {
              if ((chunk = length - offset) > bufferSize) {
                chunk = bufferSize;
              }
            }
            if (offset != length) {
              result = null;
              status = 1;
            }
          } else {
            // An unknown length is read one byte at a time until end of stream or cancel.
            byteStream = new ByteArrayOutputStream();
            int read;
            while ((read = in.read()) != -1 && !cancelled) {
              byteStream.write((byte) read);
            }
            if (!cancelled) {
              byteStream.flush();
              result = byteStream.toByteArray();
            }
          }
          if (cancelled) {
            result = null;
          }
        } catch (Exception e) {
          result = null;
          status = 1;
        }
      } finally {
        if (in != null) {
          in.close();
        }
        if (client != null) {
          client.close();
        }
        if (byteStream != null) {
          byteStream.close();
        }
      }
      return result;
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  private byte[] httpPost(String url, byte[] body) {
    try {
      HttpConnection client = null;
      byte[] result;
      InputStream in = null;
      OutputStream out = null;
      status = 0;
      try {
        // Breaking out of the labelled block skips the response read but still runs the finally
        // clean-up.
        exchange: {
          client = (HttpConnection) FakeConnector.open(url);
          client.setRequestMethod(HttpConnection.POST);
          client.setRequestProperty("Content-Type", "multipart/form-data, boundary=" + this.boundary);
          client.setRequestProperty("KBversion", 99 + "");
          client.setRequestProperty("w", GalaxyCanvas.screenWidth + "");
          client.setRequestProperty("p1", Screen.getClientParam() + "");
          client.setRequestProperty("Content-Length", String.valueOf(body.length));
          client.setRequestProperty("Connection", "close");
          out = client.openOutputStream();
          // send request
          out.write(body);
          // out is closed and set to null before the response is read, so the finally block does
          // not close it a second time.
          out.close();
          out = null;

          if ((status = client.getResponseCode()) != 200) {
            result = null;
            break exchange;
          }

          status = 0;
          result = null;
          int length = (int) client.getLength();
          in = client.openInputStream();
          if (length > 0) {
            result = new byte[length];
            int offset = 0;
            int chunk;
            for (int count = 0; offset != length && count != -1 && !cancelled; count = in.read(result, offset, chunk), offset += count) {
              if ((chunk = length - offset) > bufferSize) {
                chunk = bufferSize;
              }
            }
            if (offset != length) {
              result = null;
              status = 1;
            }
          } else {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            int read;
            while ((read = in.read()) != -1 && !cancelled) {
              byteStream.write((byte) read);
            }
            if (!cancelled) {
              byteStream.flush();
              result = byteStream.toByteArray();
            }
          }
          if (cancelled) {
            result = null;
          }
        }
      } catch (Exception e) {
        result = null;
        status = 1;
      } finally {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
        if (client != null) {
          client.close();
        }
      }
      return result;
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Non-zero status means -1 (socket connect failed), 1 (read failed or threw) or a non-200 HTTP
   * code.
   */
  public final boolean hasError() {
    if(this.status != 0) {
      return true;
    }
    return false;
  }

  /**
   * The boundary is the current time in milliseconds. The opening delimiter "--boundary" followed
   * by CRLF is written at once, so the first part needs no separator of its own.
   */
  private void initBody() {
    this.requestBody = new ByteArrayOutputStream();
    this.boundary = String.valueOf(System.currentTimeMillis());
    StringBuffer header = new StringBuffer();
    header.append("--").append(this.boundary).append("\r\n");
    String text = header.toString();

    try {
      this.requestBody.write(text.getBytes());
    } catch (Exception e) {
      ;
    }

  }

  /**
   * Each later part is preceded by CRLF and the delimiter. The value is written as UTF-8, and a
   * null value becomes "null".
   */
  public final void addFormField(String name, String value) {
    StringBuffer header = new StringBuffer();
    String separator = "";
    if(this.requestBody == null) {
      this.initBody();
    } else {
      separator = "\r\n--" + this.boundary + "\r\n";
    }

    header.append(separator);
    header.append("content-disposition: form-data; name=\"").append(name).append("\"").append("\r\n");
    header.append("\r\n");

    try {
      this.requestBody.write(header.toString().getBytes());
      this.requestBody.write(LineSocket.encodeUtf8("" + value));
    } catch (Exception e) {
      ;
    }
  }

  public final void addFileField(String name, String fileName, byte[] fileData) {
    StringBuffer headerBuffer = new StringBuffer();
    name = "" + name;
    fileName = "" + fileName;
    // fileData must not be null, since its length is read here; a null name or fileName becomes
    // "null".
    int length = fileData.length;
    if(fileData.length < length) {
      length = fileData.length;
    }

    // As in addFormField: initBody opens the first part, a later part needs CRLF and a delimiter.
    if(this.requestBody == null) {
      this.initBody();
    } else {
      headerBuffer.append("\r\n--").append(this.boundary).append("\r\n");
    }
    headerBuffer.append("content-disposition: form-data; name=\"").append(name).append("\"; filename=\"").append(fileName).append("\"").append("\r\n").append("Content-Type: application/octet-stream").append("\r\n");
    headerBuffer.append("\r\n");

    try {
      this.requestBody.write(headerBuffer.toString().getBytes());
      this.requestBody.write(fileData, 0, length);
    } catch (Exception e) {
      ;
    }

  }

  /**
   * Writes the closing "--boundary--" delimiter; if no part was added, it does nothing. run sends
   * whatever bytes requestBody holds, so this call goes before start.
   */
  public final void endBody() {
    if(this.requestBody == null) {
      return;
    }
    StringBuffer footer = new StringBuffer();
    footer.append("\r\n--").append(this.boundary).append("--").append("\r\n");

    try {
      this.requestBody.write(footer.toString().getBytes());
    } catch (Exception e) {
      ;
    }
  }

  /**
   * Aborting the socket unblocks a worker stuck in readBody. finished is set at once, so a poller
   * may see completion while the worker is still unwinding; the worker discards its result because
   * cancelled is set.
   */
  public final void cancel() {
    this.cancelled = true;
    LineSocket socket = this.client;
    if (socket != null) {
      socket.abort();
    }
    if (this.worker != null) {
      this.worker = null;
    }
    this.finished = true;
    this.responseData = null;
    this.requestBody = null;
  }

  /**
   * Restores the static defaults that staticSuperCleaningRoutine clears.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bj");
    newline = "\r\n";
    randValue = 0;
    bufferSize = 64;
  }

  public static void staticSuperCleaningRoutine() {
    totalBytes = 0;
    totalTraffic = 0;
    newline = null;
    randValue = 0;
    bufferSize = 0;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original exception propagates unchanged; the
    // return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
