/*
 * Wraps a socket connection for exchanging CRLF-terminated text lines and for reading a response
 * body that follows a blank line. connect opens the streams, disconnect closes them, and both set
 * the connected flag that every send method checks first. sendText appends to a pending string
 * under a lock, and flushPending then encodes and writes it. readLine fills a fixed byte buffer
 * from whatever input is available, and extractLine cuts complete lines from it; readBody reuses
 * the same buffer. Encoding settings are static, so every instance shares the values set by the
 * most recent constructor. Failures come back as returned messages or nulls rather than thrown
 * exceptions.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

public final class LineSocket {
    private DataOutputStream output;
    private DataInputStream input;
    private String pending;
    /**
     * Guards pending, so sendText can append while flushPending takes and clears it.
     */
    private Object lock = new Object();
    private boolean connected;

    private int bytesSent;
    private final int bufferSize;
    /**
     * Unconsumed received bytes sit in [readPos, filled); readBody also uses this array and
     * overwrites it.
     */
    private byte[] buffer;
    private int readPos;
    private int filled;
    /**
     * Starts true so the first readLine call polls the input before trying to extract a line.
     */
    private boolean readPending = true;
    private StreamConnection connection;

    private boolean aborted;
    /**
     * Shared by all instances. The first hasData call after a reset sets it to 1 if exactly 10240
     * bytes were available, otherwise -1; staticSuperCleaningRoutine clears it to 0.
     */
    private static int probe;

    private int bytesReceived;
    private int calls = 0;

    private boolean started = false;

    private static String encoding;

    private static boolean useUtf8;

    static {
        CalraRel.classLoaded("df");
    }

    /**
     * Overwrites the static encoding for every instance and leaves useUtf8 true, so encode and
     * flushPending always use the hand-written UTF-8 encoder; the encoding setting still chooses
     * how received lines are decoded.
     */
    public LineSocket(String encoding, int bufferSize) {
        LineSocket.encoding = encoding;
        useUtf8 = false;
        useUtf8 = true;
        bytesSent = 0;
        connected = false;
        this.bufferSize = bufferSize;
        buffer = new byte[this.bufferSize];
    }

    public final void abort() {
        aborted = true;
    }

    /**
     * Returns null on success, or an HTML-formatted error message on failure, with connected set
     * to false. A successful connect also discards any text queued while disconnected.
     */
    public final String connect(String host, String port) {
        StreamConnection connection = null;
        try {
            connection = (StreamConnection) FakeConnector.open("socket://" + host + ":" + port, Connector.READ_WRITE);
            input = connection.openDataInputStream();
            output = connection.openDataOutputStream();
            this.connection = connection;
            pending = null;
            this.connected = true;
            if (!this.started) {
                this.started = true;
            }

        } catch (Exception e) {
            // Closes a connection that opened before a stream call failed, so it does not stay
            // open.
            if (connection != null) {
                try {
                    connection.close();
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception ce) { // Ignore
                }
            }
            String error = "Error trying to connect to server, aborting...<br>";
            error += "Exception: " + e.toString();
            this.connected = false;
            return error;
        }

        return null;
    }

    public final void disconnect() {
        // Each close has its own try, so a failure to flush or close the output does not skip
        // closing the input or the connection.
        if (this.connected) {
            try {
                if (this.output != null) {
                    this.output.flush();
                    this.output.close();
                }
            } catch (Exception e) { // Ignore
            }

            try {
                if (this.input != null) {
                    this.input.close();
                }
            } catch (Exception e) { // Ignore
            }

            try {
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
            } catch (Exception e) { // Ignore
            }

            this.connected = false;
        }
    }

    /**
     * Takes the pending text and clears it under the lock, then writes outside the lock so callers
     * of sendText are not blocked during network I/O. If the write fails, that text is lost and
     * connected becomes false.
     */
    private String flushPending() {
        if (this.connected) {
            byte[] data = null;
            synchronized (this.lock) {
                if (this.pending != null) {
                    data = encodeWith(this.pending, encoding, useUtf8);
                    this.pending = null;
                }
            }

            if (data != null) {
                try {
                    this.output.write(data);
                    this.output.flush();
                    this.bytesSent += data.length;
                } catch (Exception e) {
                    String error = galaxy.Messages.get(galaxy.Messages.connectionError) + ". ";
                    error += "Exception: " + e.toString();
                    this.connected = false;
                    return error;
                }
            }
        }

        return null;
    }

    /**
     * Polls the input only when the buffer is used up or the last extraction found no CRLF, so
     * lines already buffered are returned without touching the stream. Returns null when no
     * complete line is ready or any exception occurs; that does not change connected.
     */
    public final String readLine() {
        try {
            if (this.readPos == this.filled || this.readPending) {
                int read;
                int total = this.input.available();
                while (total > 0) {
                    read = total;
                    // Reads no more than the free space. Example: bufferSize 512, filled 500 and
                    // 100 bytes available gives a 12-byte read.
                    if (read > this.bufferSize - this.filled) {
                        read = this.bufferSize - this.filled;
                    }
                    read = this.input.read(this.buffer, this.filled, read);
                    this.bytesReceived += read;
                    this.filled += read;
                    String line = this.extractLine();
                    if (line != null) {
                        return line;
                    }
                    // A full buffer with no CRLF stops polling; the final extractLine below then
                    // returns null.
                    if (this.filled == this.bufferSize) {
                        break;
                    }
                    // A zero-byte read despite a positive available count is taken as a closed
                    // peer.
                    if (read == 0) {
                        this.disconnect();
                        return null;
                    }
                    total = this.input.available();
                }

                if (this.readPos == this.filled) {
                    return null;
                }

                this.readPending = false;
            }
            return this.extractLine();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds the first CRLF in the unconsumed bytes and decodes the bytes before it. Example:
     * buffer "ab\r\ncd" with readPos 0 and filled 6 returns "ab" and sets readPos to 4. The next
     * call finds no CRLF, moves "cd" to the front and sets filled to 2.
     */
    private String extractLine() {
        for (int i = this.readPos; i < this.filled - 1; ++i) {
            if (this.buffer[i] == '\r' && this.buffer[i + 1] == '\n') {
                int byteLength = i - this.readPos;
                String line = decode(this.buffer, encoding, this.readPos, byteLength);
                this.readPos = i + 2;
                // Resets both indexes once everything has been consumed, so the next read can use
                // the whole buffer.
                if (this.readPos == this.filled) {
                    this.filled = 0;
                    this.readPos = 0;
                }

                this.readPending = false;
                return line;
            }
        }

        // With no complete line, shifts the partial line to the front to make room for more input.
        for (int i = this.readPos; i < this.filled; ++i) {
            this.buffer[i - this.readPos] = this.buffer[i];
        }

        this.filled -= this.readPos;
        this.readPos = 0;
        this.readPending = true;
        return null;
    }

    /**
     * Text sent while disconnected stays in pending and keeps growing, because flushPending writes
     * nothing until connected.
     */
    public final String sendText(String text) {
        synchronized (this.lock) {
            if (this.pending == null) {
                this.pending = text;
            } else {
                this.pending += text;
            }
        }

        return this.flushPending();
    }

    /**
     * Writes raw bytes at once, bypassing the pending queue and encoding; does nothing and returns
     * null when disconnected.
     */
    public final String sendBytes(byte[] bytes) {
        if (this.connected) {
            try {
                this.output.write(bytes);
                this.output.flush();
                this.bytesSent += bytes.length;
            } catch (Exception e) {
                String error = galaxy.Messages.get(galaxy.Messages.connectionError) + ". ";
                error += "Exception: " + e.toString();
                this.connected = false;
                return error;
            }
        }

        return null;
    }

    /**
     * Reports buffered unconsumed bytes first, then falls back to the stream's available count. An
     * exception marks the socket disconnected and returns false.
     */
    public final boolean hasData() {
        this.calls++;

        if (this.readPos != this.filled) {
            return true;
        }

        int bytes;
        try {
            int available = this.input.available();
            if (probe == 0) {
                if (available == 1024 * 10) {
                    probe = 1;
                } else {
                    probe = -1;
                }
            }
            bytes = available;
        } catch (Exception e) {
            String error = "Exception: " + e.toString();
            this.connected = false;
            return this.connected;
        }

        return bytes > 0;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final int getBytesSent() {
        return this.bytesSent;
    }

    /**
     * UTF-8 goes through the hand-written decoder. Other encodings use the platform String
     * constructor and fall back to the default charset when the name is unsupported.
     */
    private static String decode(byte[] bytes, String enc, int index, int length) {
        String ret;
        if (enc.equals("UTF-8")) {
            try {
                ret = decodeUtf8(bytes, index, length, true);
            } catch (UTFDataFormatException e) {
                ret = new String(bytes);
            }
        } else {
            try {
                ret = new String(bytes, index, length, enc);
            } catch (UnsupportedEncodingException e) {
                ret = new String(bytes, index, length);
            }
        }
        return ret;
    }

    /**
     * Encode a string into an array of UTF-8 bytes.
     *
     * @param s The string to be encoded.
     * @return The array representing the string.
     */
    public static byte[] encodeUtf8(String s) {
        return encodeWith(s, "UTF-8", false);
    }

    public static byte[] encode(String s) {
        return encodeWith(s, encoding, useUtf8);
    }

    /**
     * With the built-in encoder, char 0 becomes two bytes C0 80, chars up to 0x7F take one byte,
     * chars up to 0x7FF take two, and the rest take three. Example: 'é' (0xE9) becomes C3 A9. Each
     * surrogate char is encoded separately as three bytes.
     */
    private static byte[] encodeWith(String s, String enc, boolean ut8) {
        byte[] buf;
        if (ut8) {
            enc = "UTF-8";
        }

        if (enc.equals("UTF-8")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            // Write the stream to bytes
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);

                if (c != 0 && c < 0x80) {
                    bytes.write(c);
                } else if (c == 0 || c >= 0x80 && c < 0x800) {
                    bytes.write(0xC0 | 0x1F & c >> 6);
                    bytes.write(0x80 | 0x3F & c);
                } else {
                    bytes.write(0xE0 | 0xF & c >> 12);
                    bytes.write(0x80 | 0x3F & c >> 6);
                    bytes.write(0x80 | 0x3F & c);
                }
            }

            buf = bytes.toByteArray();
        } else {
            try {
                buf = s.getBytes(enc);
            } catch (UnsupportedEncodingException e) {
                buf = s.getBytes();
            }
        }

        return buf;
    }

    /**
     * Malformed input yields '?' instead of failing. The byte that breaks a sequence is read again
     * as a possible lead byte, and a sequence cut off at the array end adds one '?' through the
     * catch.
     */
    private static String decodeUtf8(byte[] input, int start, int length, boolean strict) throws UTFDataFormatException {
        StringBuffer buf = new StringBuffer();
        try {
            for (int i = start; i < start + length; i++) {
                byte ch = input[i];
                int v = ch & 0xff;
                if ((v & 0x80) == 0) {
                    buf.append((char) v);
                } else if ((v & 0xe0) == 0xc0) {
                    i++;
                    int v2 = input[i] & 0xff;
                    if ((v2 & 0xc0) == 0x80) {
                        buf.append((char) (((v & 0x1f) << 6) | (v2 & 0x3f)));
                    } else {
                        // Byte 2 of 2 byte sequence invalid
                        buf.append("?");
                        // Steps back so the loop's increment lands on the bad byte and decodes it
                        // afresh.
                        i--;
                        continue;
                    }
                } else if ((v & 0xf0) == 0xe0) {
                    i++;
                    int v2 = input[i] & 0xff;
                    i++;
                    int v3 = input[i] & 0xff;
                    if ((v2 & 0xc0) == 0x80 && (v3 & 0xc0) == 0x80) {
                        buf.append((char) (((v & 0xf) << 12) | ((v2 & 0x3f) << 6) | (v3 & 0x3f)));
                    } else {
                        // Byte 2/3 of 3 byte sequence invalid
                        buf.append("?");
                        // Steps back two bytes so the next iteration starts at the second byte of
                        // the failed sequence.
                        i -= 2;
                    }
                } else if ((v & 0xf0) == 0xf0) {
                    // We don't support 4 byte UTF-8 (non-BMP) sequences
                    buf.append("?");
                } else if ((v & 0xc0) == 0x80) {
                    // Lost part of a sequence; skip a byte
                    buf.append("?");
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Lost part of a sequence at EOF
            buf.append("?");
        }

        return buf.toString();
    }

    /**
     * Reads until the stream returns no bytes and returns everything after the first CRLFCRLF.
     * Before that marker is found, data accumulates from offset 0, so the search can span several
     * reads; after it is found, each read is copied straight out from offset 0. Returns null on
     * any exception or after abort, and an empty array if no marker was ever seen.
     */
    public final byte[] readBody() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int pos = 0;
        int bodyStart = -1;
        this.aborted = false;
        byte[] body;
        try {
            while (true) {
                // After abort, the stream is dropped, toByteArray on it throws, and the catch sets
                // body to null.
                if (this.aborted) { // Discard
                    stream = null;
                } else {
                    int read = this.input.read(this.buffer, pos, this.bufferSize - pos);
                    if (read > 0) {
                        if (bodyStart == -1) {
                            // Searching from 4 bytes before the new data catches a marker split
                            // across two reads.
                            bodyStart = findHeaderEnd(this.buffer, pos);
                            pos += read;
                            // findHeaderEnd scans the whole array, including stale bytes past the
                            // filled part, so a match beyond pos is ignored.
                            if (bodyStart > pos) {
                                bodyStart = -1;
                            }
                            if (bodyStart != -1) {
                                stream.write(this.buffer, bodyStart, pos - bodyStart);
                                pos = 0;
                            }
                            continue;
                        }
                        stream.write(this.buffer, pos, read);
                        pos = 0;
                        continue;
                    }
                }

                body = stream.toByteArray();
                break;
            }
        } catch (Exception e) {
            body = null;
        }

        if (this.aborted) {
            body = null;
        }
        this.aborted = false;
        return body;
    }

    /**
     * Returns the index just after the first CRLFCRLF at or after delta - 4 (never below 0), or -1
     * if there is none.
     */
    private static int findHeaderEnd(byte[] buf, int delta) {
        int i = delta - 4;
        if (i < 0) {
            i = 0;
        }

        for (; i < buf.length - 4; i++) {
            if (buf[i] == '\r' && buf[i + 1] == '\n'
                    && buf[i + 2] == '\r' && buf[i + 3] == '\n') {
                return i + 4;
            }
        }

        return -1;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("df");
    }

    /**
     * Resets all static settings, including the shared encoding, which a constructor must set
     * again before the next decode or encode.
     */
    public static void staticSuperCleaningRoutine() {
        encoding = null;
        useUtf8 = false;
        probe = 0;
    }
}
