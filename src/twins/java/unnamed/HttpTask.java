/*
 * Runs an HTTP request on a worker thread and keeps the response bytes for the caller. A caller
 * sets the url with sendText, may build a multipart body with addField, addFile and finishBody,
 * then starts run through startWithCache and polls getBytesSent before calling takeData and
 * checking disconnect for an error code. run tries HttpConnection when allowed and falls back to a
 * hand-built request over a Connection socket to a fixed host. When nothing comes back it may
 * retry on the next host from GameScreen.menuItems. The static byte counters and randomSeed are
 * shared by all instances.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

import galaxy.GameScreen;
import calrarel.CalraRel;
import calrarel.io.FakeConnector;

public final class HttpTask implements Runnable {

    /**
     * Target of the next request, set by sendText and returned by abort; run may replace its host
     * during retries, or set it to null when the only listed host has already failed.
     */
    private String url;
    private Thread thread;
    /**
     * 0 means success or no result yet, 1 a failed read or an exception, -1 a socket that would
     * not connect; fetchGet and postMultipart leave a non-200 HTTP status here, though the socket
     * fallback resets it to 0 before its own attempt.
     */
    private int responseCode;
    private byte[] responseData;
    /**
     * Multipart body being built; while it is non-null run sends a POST, and run clears it at the
     * end, so the next request starts a new body.
     */
    private ByteArrayOutputStream payload;
    private boolean finished;
    private boolean proxied;
    /**
     * Retries of the current request; reset by startWithCache and compared against the number of
     * listed hosts.
     */
    private int attempts;
    /**
     * Running total of response sizes across all instances.
     */
    private static int totalBytes;
    /**
     * Running total of bytes sent across all instances.
     */
    private static int totalTransferred;
    /**
     * Count of socket fallbacks since HttpConnection last returned data. Once it passes 5, run
     * skips HttpConnection and goes straight to the socket; only an HttpConnection success resets
     * it, so for this instance it stays that way.
     */
    private int failures;
    /**
     * Set by flushPending so the worker discards what it reads and skips fallbacks and retries;
     * cleared by extractLine when run ends.
     */
    private boolean cancelled;
    private int requestCount;
    private boolean useCache;
    /**
     * Non-null only during a socket exchange, so flushPending can abort it from another thread.
     */
    private Connection httpSocket;
    private static String lineSeparator;
    /**
     * Derived from the url by appendRandomParam and appended to it; being static and public, every
     * instance overwrites the same value.
     */
    public static int randomSeed;
    /**
     * Whether the last appendRandomParam call changed the url; fetchGet then adds the p2 header.
     */
    private boolean hasRandomParam;
    /**
     * Upper bound on the bytes requested in each read of a response whose length is known.
     */
    private static int chunkSize;
    /**
     * Multipart boundary chosen by initBody; the Content-Type header of both POST paths must carry
     * this same value.
     */
    private String boundary = null;

    static {
        CalraRel.classLoaded("ae");
        lineSeparator = "\r\n";
        randomSeed = 0;
        chunkSize = 64;
    }

    public final String abort() {
        return this.url;
    }

    public final void sendText(String str) {
        this.url = str;
    }

    public final void setProxied(boolean proxied) {
        this.proxied = proxied;
    }

    public final Thread readLine() {
        return this.startWithCache(true);
    }

    /**
     * Resets the retry state and starts run on a new thread. With useCache false, run skips
     * HttpConnection and uses only the socket path.
     */
    public final Thread startWithCache(boolean useCache) {
        this.attempts = 0;
        this.finished = false;
        ++this.requestCount;
        this.useCache = useCache;
        this.thread = new Thread(this);
        this.thread.start();
        return this.thread;
    }

    /**
     * True once run has finished or flushPending has cancelled the request.
     */
    public final boolean getBytesSent() {
        return this.finished;
    }

    /**
     * Clears the stored response, so each response is handed out only once; null when there was
     * none or it was already taken.
     */
    public final byte[] takeData() {
        byte[] data = this.responseData;
        this.responseData = null;
        return data;
    }

    // replaces the host part of an http:// url
    private static String connect(String url, String host) {
        int slashIndex = url.indexOf("/", "http://".length() + 1);
        return new StringBuffer().append("http://").append(host).append(url.substring(slashIndex)).toString();
    }

    /**
     * Last step of every path through run: marks the request done and clears cancelled for the
     * next start.
     */
    private void extractLine() {
        this.finished = true;
        this.thread = null;
        this.cancelled = false;
    }

    public final void run() {
        String host;

        // Each recursive retry starts again from 0.
        this.responseCode = 0;
        // A url ending in "rms" does no network work; it syncs RmsStore and finishes.
        if (this.url == null || !this.url.endsWith("rms")) {
            // after a failed attempt, move on to the next host of the list
            if (!this.proxied && GameScreen.menuItems != null && this.attempts > 0) {
                // Example with menuItems {A, B} and screenMode 0: a failed request to A matches
                // index 0, so the url moves to B and screenMode becomes 1; if B then fails, index
                // 1 matches B, so the url moves to A and screenMode becomes 2. A url whose host
                // differs from the indexed one just moves to the indexed host.
                String edgeHost = GameScreen.menuItems[GameScreen.screenMode % GameScreen.menuItems.length];
                String url = this.url;

                if (edgeHost.equals(url.substring("http://".length(), url.indexOf("/", "http://".length() + 1)))) {
                    // A single host that already failed leaves nowhere to go; url becomes null and
                    // this run sends nothing.
                    if (GameScreen.menuItems.length == 1) {
                        this.url = null;
                    } else {
                        edgeHost = GameScreen.menuItems[(GameScreen.screenMode + 1) % GameScreen.menuItems.length];
                        GameScreen.screenMode++;
                        this.url = connect(this.url, edgeHost);
                    }
                } else {
                    GameScreen.screenMode++;
                    this.url = connect(this.url, edgeHost);
                }
            }

            if (this.url != null) {
                byte[] responseBytes;
                // POST path, taken whenever a body was built.
                if (this.payload != null) {
                    totalTransferred += this.payload.size();
                    // HttpConnection is tried only when startWithCache allowed it and failures is
                    // at most 5.
                    if (this.useCache && this.failures <= 5) {
                        this.responseData = this.postMultipart(this.url, this.payload.toByteArray());
                        if (this.responseData != null) {
                            this.failures = 0;
                        }
                    } else {
                        this.responseData = null;
                    }

                    // fall back to a raw socket request
                    if (this.responseData == null && !this.cancelled) {
                        // The socket always goes to this fixed host and port; of the url only the
                        // path is kept, and the Host header names the fixed host.
                        host = "chat.host.example";
                         String portFm = "121";
                         byte[] data = this.payload.toByteArray();
                         String url = this.url;

                        String target;
                        if (url.startsWith("http")) {
                            url = url.substring("http://".length());
                        }

                        int portIndex = url.indexOf("/");
                        String header = url.substring(portIndex);
                        this.responseCode = 0;
                        this.httpSocket = new Connection("UTF-8", 1024);
                        this.httpSocket.connect(host, portFm);
                        if (this.httpSocket.isConnected()) {
                            // The headers end with an empty line, Content-Length is the body
                            // length in bytes, and the boundary is the one initBody wrote into the
                            // body.
                            target = new StringBuffer().append("POST ").append(header).append(" HTTP/1.1").append(lineSeparator).append("Host: ").append(host).append(lineSeparator).append("KBversion: ").append("99").append(lineSeparator).append("Connection: close").append(lineSeparator).append("w: ").append(GameScreen.screenWidth).append(lineSeparator).append("p1: ").append(FontSet.sessionParam()).append(lineSeparator).append("Content-Type: multipart/form-data, boundary=").append(this.boundary).append(lineSeparator).append("Content-Length: ").append(data.length).append(lineSeparator).append(lineSeparator).toString();
                            this.httpSocket.sendText(target);
                            this.httpSocket.sendBytes(data);
                            // The socket's own count of bytes sent is added after sending.
                            totalTransferred += this.httpSocket.getBytesSent();
                            responseBytes = this.httpSocket.readAll();
                            // A cancel during the read throws away whatever arrived.
                            if (this.cancelled) {
                                responseBytes = null;
                            }

                            // A connected socket that returned nothing counts as code 1.
                            if (responseBytes == null) {
                                this.responseCode = 1;
                            }

                            this.httpSocket.disconnect();
                            this.httpSocket = null;
                        } else {
                            this.responseCode = -1;
                            responseBytes = null;
                        }

                        this.responseData = responseBytes;
                        // Every fallback counts as a failure, whether or not it returned data.
                        ++this.failures;
                    }
                } else {
                    // GET path, used when no body was built.
                    if (this.useCache && this.failures <= 5) {
                        this.responseData = fetchGet(this.url);
                        if (this.responseData != null) {
                            this.failures = 0;
                        }
                    } else {
                        this.responseData = null;
                    }

                    // fall back to a raw socket request
                    if (this.responseData == null && !this.cancelled) {
                        // When proxied, the url itself is rewritten to the fixed host, so the
                        // change outlasts this request.
                        if (this.proxied) {
                            this.url = connect(this.url, "chat.host.example");
                        }

                        host = "chat.host.example";
                        String port = "121";
                        // The socket request also gets the random parameter; the copy made in
                        // fetchGet was local.
                        String target = this.appendRandomParam(this.url);
                        String stripped;
                        if (target.startsWith("http")) {
                            stripped = target.substring("http://".length());
                        } else {
                            stripped = target;
                        }

                        int slashIndex = stripped.indexOf("/");
                        String header = stripped.substring(slashIndex);

                        this.responseCode = 0;
                        this.httpSocket = new Connection("UTF-8", 1024);
                        this.httpSocket.connect(host, port);
                        if (this.httpSocket.isConnected()) {
                            // Same framing as the POST request, but with p1 fixed at 0 and a zero
                            // Content-Length.
                            target = new StringBuffer().append("GET ").append(header).append(" HTTP/1.1").append(lineSeparator).append("Host: ").append(host).append(lineSeparator).append("KBversion: ").append("99").append(lineSeparator).append("Connection: keep-alive").append(lineSeparator).append("w: ").append(GameScreen.screenWidth).append(lineSeparator).append("p1: 0").append(lineSeparator).append("Content-Length: 0").append(lineSeparator).append(lineSeparator).toString();
                            this.httpSocket.sendText(target);
                            responseBytes = this.httpSocket.readAll();
                            if (this.cancelled) {
                                responseBytes = null;
                            }

                            if (responseBytes == null) {
                                this.responseCode = 1;
                            }

                            this.httpSocket.disconnect();
                            this.httpSocket = null;
                        } else {
                            this.responseCode = -1;
                            responseBytes = null;
                        }

                        this.responseData = responseBytes;
                        ++this.failures;
                    }
                }

                // With no data and no cancel, count a retry and, while attempts is at most the
                // number of hosts, run again, which first moves to another host. With three hosts
                // a request gets up to four runs. Proxied requests are not retried.
                if (this.responseData != null) {
                    totalBytes += this.responseData.length;
                } else if (!this.proxied && !this.cancelled) {
                    ++this.attempts;
                    if (GameScreen.menuItems != null && this.attempts <= GameScreen.menuItems.length) {
                        // The nested call does the final cleanup, so this call returns without
                        // repeating it.
                        this.run();
                        return;
                    }
                }
            }
        } else {
            RmsStore.sync();
            this.extractLine();
            return;
        }

        // The body is dropped even when the request failed, so a caller who wants to resend must
        // build it again.
        this.payload = null;
        this.extractLine();
    }

    /**
     * Sends a system property as a form field; an absent property gives null, which addField
     * writes as the text "null".
     */
    public final void encode(String str) {
        this.addField(str, System.getProperty(str));
    }

    /**
     * If the url contains "?rand=" after index 0, sums the character codes from there to the end,
     * adds that suffix's length plus 2, and appends the sum. For a url ending in "?rand=", the
     * codes sum to 545, plus 8 gives 553, so "553" is appended.
     */
    private String appendRandomParam(String url) {
        this.hasRandomParam = false;
        int randIndex = url.indexOf("?rand=");
        if (randIndex > 0) {
            randomSeed = 0;
            String randPart = url.substring(randIndex);
            for (int idx = 0; idx < randPart.length(); ++idx) {
                randomSeed += randPart.charAt(idx);
            }

            randomSeed = randomSeed + (url.length() - randIndex + 2);
            url = new StringBuffer().append(url).append("").append(randomSeed).toString();
            this.hasRandomParam = true;
        }
        return url;
    }

    /**
     * Plain GET through HttpConnection. Returns the body on status 200, and null on any other
     * status, on a cancel or on an exception.
     */
    private byte[] fetchGet(String url) {
         HttpConnection conn = null;
         InputStream input = null;
         ByteArrayOutputStream buffer = null;
        byte[] responseBytes = null;

        this.responseCode = 0;

        try {
            try {
                // The random parameter is added before the connection opens.
                url = this.appendRandomParam(url);
                conn = (HttpConnection) FakeConnector.open(url);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("KBversion", "99");
                conn.setRequestProperty("Connection", "keep-alive");
                conn.setRequestProperty("w", new StringBuffer().append("").append(GameScreen.screenWidth).toString());
                conn.setRequestProperty("p1", new StringBuffer().append("").append(FontSet.sessionParam()).toString());
                if (this.hasRandomParam) {
                    conn.setRequestProperty("p2", new StringBuffer().append("").append(GameScreen.buildVersion).toString());
                }

                this.responseCode = conn.getResponseCode();
                // Status 200 is folded into 0, so disconnect() reports success.
                if (this.responseCode == 200) {
                    this.responseCode = 0;
                    int length = (int) conn.getLength();
                    input = conn.openInputStream();
                    // A known length reads into an exact-size array, at most chunkSize bytes per
                    // call, stopping on end of stream or a cancel.
                    if (length > 0) {
                        int bytesRead = 0;
                        responseBytes = new byte[length];

                        int count;
                        int toRead;
                        for (count = 0; bytesRead != length && count != -1 && !this.cancelled; bytesRead += count) {
                            toRead = length - bytesRead;
                            if (toRead > chunkSize) {
                                toRead = chunkSize;
                            }

                            count = input.read(responseBytes, bytesRead, toRead);
                        }
                    } else {
                        // Without a length, the stream is read one byte at a time until it ends.
                        buffer = new ByteArrayOutputStream();

                        int value;
                        while ((value = input.read()) != -1 && !this.cancelled) {
                            buffer.write((byte) value);
                        }

                        if (!this.cancelled) {
                            buffer.flush();
                            responseBytes = buffer.toByteArray();
                        }
                    }

                    if (this.cancelled) {
                        responseBytes = null;
                    }

                    if (responseBytes != null) {
                        totalBytes += responseBytes.length;
                    }

                    return responseBytes;
                } else {
                    // responseCode keeps the HTTP status here.
                    return null;
                }
            } catch (Exception e) {
                // Any exception from opening, setting headers or reading ends with null and code
                // 1.
                responseBytes = null;
                this.responseCode = 1;
            } finally {
                // The finally block also runs after the returns above, so each opened resource is
                // closed on every path.
                if (input != null) {
                    input.close();
                }

                if (buffer != null) {
                    buffer.close();
                }

                if (conn != null) {
                    conn.close();
                }

            }
        } catch (IOException e) {
            // a failing close is passed on unchecked
            throw sneakyThrow(e);
        }

        return responseBytes;
    }

    /**
     * POST of the built multipart body through HttpConnection. Status and result handling match
     * fetchGet, but the url gets no random parameter.
     */
    private byte[] postMultipart(String url, byte[] body) {
         HttpConnection conn = null;
         InputStream input = null;
         OutputStream output = null;
        byte[] responseBytes = null;

        this.responseCode = 0;

        try {
            try {
                conn = (HttpConnection) FakeConnector.open(url);
                conn.setRequestMethod("POST");
                // This must be the boundary that initBody wrote into body.
                conn.setRequestProperty("Content-Type", new StringBuffer().append("multipart/form-data, boundary=").append(this.boundary).toString());
                conn.setRequestProperty("KBversion", "99");
                conn.setRequestProperty("w", new StringBuffer().append("").append(GameScreen.screenWidth).toString());
                conn.setRequestProperty("p1", new StringBuffer().append("").append(FontSet.sessionParam()).toString());
                conn.setRequestProperty("Content-Length", String.valueOf(body.length));
                conn.setRequestProperty("Connection", "close");
                output = conn.openOutputStream();
                output.write(body);
                // Closing the output ends the upload before the status is read; nulling it keeps
                // finally from closing it a second time.
                output.close();
                output = null;

                this.responseCode = conn.getResponseCode();
                if (this.responseCode == 200) {
                    this.responseCode = 0;
                    int length = (int) conn.getLength();
                    input = conn.openInputStream();
                    if (length > 0) {
                        int bytesRead = 0;
                        responseBytes = new byte[length];

                        int count;
                        int toRead;
                        for (count = 0; bytesRead != length && count != -1 && !this.cancelled; bytesRead += count) {
                            toRead = length - bytesRead;
                            if (toRead > chunkSize) {
                                toRead = chunkSize;
                            }

                            count = input.read(responseBytes, bytesRead, toRead);
                        }
                    } else {
                         ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                        int value;
                        while ((value = input.read()) != -1 && !this.cancelled) {
                            buffer.write((byte) value);
                        }

                        if (!this.cancelled) {
                            buffer.flush();
                            responseBytes = buffer.toByteArray();
                        }
                    }

                    if (this.cancelled) {
                        responseBytes = null;
                    }

                    if (responseBytes != null) {
                        totalBytes += responseBytes.length;
                    }

                    return responseBytes;
                } else {
                    return null;
                }
            } catch (Exception e) {
                responseBytes = null;
                this.responseCode = 1;
            } finally {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }

                if (conn != null) {
                    conn.close();
                }

            }
        } catch (IOException e) {
            // a failing close is passed on unchecked
            throw sneakyThrow(e);
        }

        return responseBytes;
    }

    /**
     * True for any nonzero responseCode, meaning a failed or non-200 request.
     */
    public final boolean disconnect() {
        return this.responseCode != 0;
    }

    /**
     * Starts a new body. The boundary is the current time in milliseconds, and the first delimiter
     * has no leading CRLF because nothing precedes it; write errors on the in-memory stream are
     * ignored.
     */
    private void initBody() {
        this.payload = new ByteArrayOutputStream();
        this.boundary = String.valueOf(System.currentTimeMillis());
        String opening = new StringBuffer().append("--").append(this.boundary).append("\r\n").toString();

        try {
            this.payload.write(opening.getBytes());
        } catch (Exception e) {
        }

    }

    /**
     * Appends one text part. The first call creates the body; each later call puts CRLF and a
     * delimiter before its part, which also ends the previous part's value.
     */
    public final void addField(String name, String value) {
        String separator = "";
        if (this.payload == null) {
            this.initBody();
        } else {
            separator = new StringBuffer().append("\r\n--").append(this.boundary).append("\r\n").toString();
        }

        String part = new StringBuffer().append(separator).append("content-disposition: form-data; name=\"").append(name).append("\"").append("\r\n").append("\r\n").toString();

        try {
            this.payload.write(part.getBytes());
            // The value is written UTF-8 encoded through Connection.encodeUtf8; a null value
            // becomes the text "null".
            this.payload.write(Connection.encodeUtf8(new StringBuffer().append("").append(value).toString()));
        } catch (Exception e) {
        }

    }

    /**
     * Appends a file part with an octet-stream Content-Type and every byte of data; a null name or
     * file name becomes the text "null".
     */
    public final void addFile(String nameValue, String fileNameValue, byte[] data) {
         String name = new StringBuffer().append("").append(nameValue).toString();
         String fileName = new StringBuffer().append("").append(fileNameValue).toString();
         int length = data.length;
        if (data.length < length) {
            length = data.length;
        }

        String separator = "";
        if (this.payload == null) {
            this.initBody();
        } else {
            separator = new StringBuffer().append("\r\n--").append(this.boundary).append("\r\n").toString();
        }

        // As in addField: initBody opens the first part, a later part needs CRLF and a delimiter.
        String fileHeader = new StringBuffer().append(separator).append("content-disposition: form-data; name=\"").append(name).append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").toString();

        try {
            this.payload.write(fileHeader.getBytes());
            this.payload.write(data, 0, length);
        } catch (Exception e) {
        }

    }

    /**
     * Writes the closing delimiter. Call it after the last addField or addFile and before starting
     * the request; without a body it does nothing.
     */
    public final void finishBody() {
        if (this.payload != null) {
            String boundaryEnd = new StringBuffer().append("\r\n--").append(this.boundary).append("--").append("\r\n").toString();

            try {
                this.payload.write(boundaryEnd.getBytes());
            } catch (Exception e) {
            }

        }
    }

    /**
     * Cancels from the caller's thread, marking the request finished and dropping its response and
     * body at once.
     */
    public final void flushPending() {
        this.cancelled = true;
        if (this.httpSocket != null) {
            this.httpSocket.abort();
        }

        if (this.thread != null) {
            // Only the reference is dropped; the worker keeps going, but the cancelled flag makes
            // it discard its result and skip retries.
            this.thread = null;
        }

        this.finished = true;
        this.responseData = null;
        this.payload = null;
    }

    /**
     * Runs the same steps as the static initializer.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ae");
        lineSeparator = "\r\n";
        randomSeed = 0;
        chunkSize = 64;
    }

    /**
     * Clears the static counters and settings. staticClinitSuperClone must run before this class
     * sends or reads again, since headers need lineSeparator and chunked reads need a positive
     * chunkSize.
     */
    public static void staticSuperCleaningRoutine() {
        totalBytes = 0;
        totalTransferred = 0;
        lineSeparator = null;
        randomSeed = 0;
        chunkSize = 0;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Declared to return RuntimeException so callers can write throw sneakyThrow(e); it never
        // returns normally.
        throw (T) thrown;
    }

}
