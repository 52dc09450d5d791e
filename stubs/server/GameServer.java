// Plain stand-in for the game's server, which cannot be had: a TCP line server on 127.0.0.1 that
// serves a session file, so the client's connection code has something to talk to. It sends the
// file's opening lines on connect and answers each received line with the file's lines for its
// word; it holds no game logic. With an HTTP port and a folder it also stands in for the game's
// web server: it serves the folder's files and prints each request with its p1 and p2 headers and
// its form fields, and stores the files of a multipart POST in the folder (printed as their name
// and size).
// Usage: java -cp target/classes server.GameServer <port> <session-file> [<http-port> <folder>]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    private static final String UTF8 = "UTF-8";

    private final List<String> opening = new ArrayList<String>();
    private final Map<String, List<String>> replies = new HashMap<String, List<String>>();
    private final PrintStream out;

    GameServer(String sessionFile) throws IOException {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF8);
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(sessionFile), UTF8));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("open: ")) {
                    opening.add(line.substring(6));
                } else if (line.startsWith("on ") && line.indexOf(": ") > 3) {
                    String word = line.substring(3, line.indexOf(": "));
                    if (!replies.containsKey(word)) replies.put(word, new ArrayList<String>());
                    replies.get(word).add(line.substring(line.indexOf(": ") + 2));
                } else {
                    throw new IOException("bad session line: " + line);
                }
            }
        } finally {
            in.close();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2 && args.length != 4) {
            System.err.println("usage: java server.GameServer <port> <session-file> [<http-port> <folder>]");
            System.exit(2);
        }
        GameServer server = new GameServer(args[1]);
        if (args.length == 4) server.serveFiles(Integer.parseInt(args[2]), new File(args[3]));
        server.serveLines(new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1")));
    }

    /** Accepts line clients until killed, each on its own thread. */
    void serveLines(ServerSocket listener) throws IOException {
        while (true) {
            final Socket client = listener.accept();
            new Thread(new Runnable() {
                public void run() {
                    talk(client);
                }
            }).start();
        }
    }

    /**
     * Serves the folder's files on 127.0.0.1, printing each request, its headers p1 and p2, its
     * query's form fields and a multipart body's parts.
     */
    void serveFiles(int port, final File folder) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                URI uri = exchange.getRequestURI();
                out.println("http " + exchange.getRequestMethod() + " " + uri.getPath());
                for (String header : new String[] {"p1", "p2"}) {
                    String value = exchange.getRequestHeaders().getFirst(header);
                    if (value != null) out.println("  " + header + ": " + value);
                }
                if (uri.getRawQuery() != null) {
                    for (String field : uri.getRawQuery().split("&")) {
                        int eq = field.indexOf('=');
                        out.println("  " + URLDecoder.decode(eq < 0 ? field : field.substring(0, eq), UTF8) + " = "
                                + (eq < 0 ? "" : URLDecoder.decode(field.substring(eq + 1), UTF8)));
                    }
                }
                if (exchange.getRequestMethod().equals("POST")) store(exchange, folder);
                File file = new File(folder, uri.getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        http.start();
    }

    /**
     * Writes each file of a multipart POST into the folder under its file name, printing its name
     * and size, and prints the other fields.
     */
    private void store(HttpExchange exchange, File folder) throws IOException {
        String type = "" + exchange.getRequestHeaders().getFirst("Content-Type");
        if (type.indexOf("boundary=") < 0) return;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        // The parts lie between CRLF "--" boundary lines; bytes are kept as ISO-8859-1 characters.
        String delimiter = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        String[] parts = ("\r\n" + body.toString("ISO-8859-1")).split(Pattern.quote(delimiter));
        for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
            int end = parts[i].indexOf("\r\n\r\n");
            String headers = parts[i].substring(0, end);
            byte[] value = parts[i].substring(end + 4).getBytes("ISO-8859-1");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("; filename=\"([^\"]*)\"").matcher(headers);
            String field = name.find() ? name.group(1) : "";
            if (file.find()) {
                File stored = new File(folder, new File(file.group(1)).getName());
                Files.write(stored.toPath(), value);
                out.println("  " + field + " = " + stored.getName() + " (" + value.length + " bytes)");
            } else {
                out.println("  " + field + " = " + new String(value, UTF8));
            }
        }
    }

    private void talk(Socket client) {
        out.println("connected " + client.getRemoteSocketAddress());
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), UTF8));
            Writer w = new OutputStreamWriter(client.getOutputStream(), UTF8);
            for (String line : opening) send(w, line);
            for (String line; (line = in.readLine()) != null; ) {
                out.println("< " + line);
                int space = line.indexOf(' ');
                String word = space < 0 ? line : line.substring(0, space);
                String payload = space < 0 ? "" : line.substring(space + 1);
                List<String> answer = replies.get(word);
                if (answer == null) continue;
                for (String reply : answer) send(w, reply.replace("$*", payload));
            }
        } catch (IOException e) {
            out.println("error " + e);
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
            out.println("closed");
        }
    }

    private void send(Writer w, String line) throws IOException {
        out.println("> " + line);
        w.write(line + "\r\n");
        w.flush();
    }
}
