/*
 * Parses CRLF-separated lines of the form name=value; into an ordered list of HeaderField entries
 * and answers lookups by name. The input is lowercased before parsing, so names and values are
 * stored lowercase and getHeader lowercases its argument to match.
 */
package unnamed;

import java.util.Vector;

import galaxy.Util;
import calrarel.CalraRel;

public final class HttpHeaders {

    /**
     * Kept in input order; for a duplicate name getHeader finds only the first.
     */
    private Vector headers;

    static {
        CalraRel.classLoaded("af");
    }

    public HttpHeaders(String rawHeaders) {
        this.headers = new Vector();
        String remaining = rawHeaders.trim().toLowerCase();

        try {
            int position = 0;

            // position counts from the start of remaining. For "a=1;\r\nb=2;": pass one stores a/1
            // and sets position to 6; pass two cuts to "b=2;", finds no CRLF, stores b/2 and sets
            // position to 6, past length 4, which ends the loop.
            while (position < remaining.length()) {
                remaining = remaining.substring(position);
                int lineBreak = remaining.indexOf("\r\n");
                if (lineBreak != 0) {
                    if (lineBreak == -1) {
                        lineBreak = remaining.length();
                    }

                    String headerLine = remaining.substring(0, lineBreak).trim();
                    if (!headerLine.equals("")) {
                        // A line without "=" makes substring throw; the empty catch then stops
                        // parsing and keeps the entries already stored.
                        int separatorPos = headerLine.indexOf("=");
                        String name = headerLine.substring(0, separatorPos).trim();
                        // the value drops the last character of the line, the ";" that ends it
                        String value = headerLine.substring(separatorPos + 1, headerLine.length() - 1);
                        HeaderField newHeader = new HeaderField(this, name, value);
                        this.headers.addElement(newHeader);
                        // Advance past the raw line, surrounding spaces included, and its CRLF.
                        position = lineBreak + 2;
                    }
                } else {
                    // A leading CRLF is a blank line; skip just its two characters.
                    position = 2;
                }
            }

        } catch (Exception e) {
        }

    }

    public final String getHeader(String name) {
        name = name.toLowerCase();

        for (int i = 0; i < this.headers.size(); ++i) {
            HeaderField header = (HeaderField) this.headers.elementAt(i);
            if (HeaderField.nameOf(header).equals(name)) {
                return HeaderField.valueOf(header);
            }
        }

        return null;
    }

    public final int getHeaderInt(String name) {
        String value = this.getHeader(name);
        // -1 means the header is absent.
        return value != null ? Util.parseInt(value) : -1;
    }

    public static int[] parseIntList(String input) {
        return input == null ? null : Util.splitInts(input, ',');
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("af");
    }

    public static void staticSuperCleaningRoutine() {}
}
