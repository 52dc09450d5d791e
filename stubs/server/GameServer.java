// Plain stand-in for the game's server, which cannot be had: a TCP line server on 127.0.0.1 that
// serves a session file, so the client's connection code has something to talk to. It sends the
// file's opening lines on connect and answers each received line with the file's lines for its
// word; it holds no game logic. Usage: java -cp target/classes server.GameServer <port> <session-file>
package server;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        if (args.length != 2) {
            System.err.println("usage: java server.GameServer <port> <session-file>");
            System.exit(2);
        }
        GameServer server = new GameServer(args[1]);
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
