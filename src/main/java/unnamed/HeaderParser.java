/*
 * Parses a block of CRLF-separated name=value lines into an ordered list of lowercase key/value
 * pairs, then answers lookups by name. The constructor does all the parsing up front. getHeader
 * searches the stored pairs linearly, ignoring case, and returns the first match; getIntHeader and
 * parseIntList convert values through the shared Utils helpers.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

import galaxy.Utils;

public final class HeaderParser  {
  private Vector headers = new Vector();

  static {
    CalraRel.classLoaded("bk");
  }

  public HeaderParser(String text) {
    int i = 0;
    // The whole text is lowercased, so keys and values are stored in lowercase; getHeader
    // lowercases its argument to match.
    text = text.trim().toLowerCase();
    try {
      while (i < text.length()) {
        int offset;
        // Each pass cuts the consumed prefix off text, so i is always an offset into the remaining
        // tail; a leading CRLF is skipped by setting i to 2.
        if ((offset = (text = text.substring(i)).indexOf("\r\n")) == 0) {
          i = 2;
          continue;
        }
        if (offset == -1) {
          offset = text.length();
        }
        String line;
        if (!(line = text.substring(0, offset).trim()).equals("")) {
          // "name=value" line; the last character of the value is dropped
          int separator = line.indexOf("=");
          // For the line "a = 10;" the separator is at 2, the key is "a" and the value is " 10",
          // because the value is not trimmed before its last character is cut. A line without "="
          // makes substring throw, and the empty catch then ends parsing with the earlier entries
          // kept.
          StringPair entry = new StringPair(this, line.substring(0, separator).trim(), line.substring(separator + 1, line.length() - 1));
          this.headers.addElement(entry);
          i = offset + 2;
        }
      }
    } catch (Exception e) {;}
  }
  
  public final String getHeader(String text) {
    text = text.toLowerCase();
    StringPair entry;
    for(int i = 0; i < this.headers.size(); ++i) {
      if(StringPair.getKey(entry = (StringPair)this.headers.elementAt(i)).equals(text)) {
        return StringPair.getValue(entry);
      }
    }
    return null;
  }

  /**
   * Returns -1 when the header is absent; otherwise returns whatever Utils.parseIntSafe yields for
   * the stored value.
   */
  public final int getIntHeader(String name) {
    String value;
    int result = -1;
    if ((value = this.getHeader(name)) != null) {
      result = Utils.parseIntSafe(value);
    }
    return result;
  }

  public static int[] parseIntList(String s) {
    // A null string gives null rather than an empty array.
    if (s == null) return null;
    return Utils.splitToInts(s, ',');
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bk");
  }

  public static void staticSuperCleaningRoutine() {}
}
