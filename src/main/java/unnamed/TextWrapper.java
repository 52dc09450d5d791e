/*
 * Splits text into rows that fit a pixel width, using character widths supplied by a concrete
 * subclass, and also normalizes text against a loaded font alphabet and masks filtered words. The
 * static state is filled by loadFont, which reads through the last constructed instance, so a
 * subclass must exist before loadFont runs, and loadFont must run before normalizeText. wrap
 * leaves the hyphenated row count and row indexes in static fields for callers to read right after
 * it returns. setWordFilter installs the lists that replaceForbidden matches against the chain
 * built by extractLetters.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;
import galaxy.GameMidlet;
import galaxy.Utils;

public abstract class TextWrapper
{
    /**
     * Concatenation of every alphabet row read by loadFont; normalizeText turns any character
     * outside it into a space.
     */
    protected static String alphabet;
    /**
     * Set by the constructor; loadFont locates the font resource through its runtime class.
     */
    private static TextWrapper instance;
    private static String[] alphabetRows;
    private static int alphabetCount;
    /**
     * mapFrom and mapTo are parallel: the character at index i of mapFrom becomes the character at
     * index i of mapTo.
     */
    private static String mapFrom;
    private static String mapTo;
    /**
     * Number of hyphen-ended rows from the latest wrap, minus one for every row broken at a space,
     * so it can be negative.
     */
    private static int hyphenCount;
    /**
     * Row indexes of the hyphen-ended rows from the latest wrap, or null when none.
     */
    private static int[] hyphenPositions;
    private static String replaceFrom;
    private static String replaceTo;
    private static String[] forbiddenWords;
    private static String[] forbiddenPostfixes;
    private static String[] allowedWords;
    /**
     * When zero, matched words are dropped from the output instead of masked.
     */
    private static char replaceChar;

    static
    {
        CalraRel.classLoaded("bp");
        mapFrom = "";
        mapTo = "";
        replaceFrom = "";
        replaceTo = "";
    }

    public TextWrapper() 
    {
        // The latest constructed subclass wins; loadFont dereferences it, so it fails if no
        // subclass has been built.
        instance = this;
    }

    public abstract int getHeight();
    public abstract void setFontSize(int size);
    public abstract int charWidth(char ch);
    public static int getHyphenCount() 
    {
        return hyphenCount;
    }
    public static int[] getHyphenPositions() 
    {
        return hyphenPositions;
    }
    public abstract int stringWidth(String s);
    public abstract int drawString(String s, int x, int y, int i, Graphics g);

    /**
     * Passes -1 as the minimum word length; only 0 forces hard cuts, so word breaking stays on.
     */
    public final String[] wrap(String s, int width, int row_max, boolean bIsHyphenApply) 
    {
        return wrap(s, width, row_max, -1, bIsHyphenApply);
    }

    /**
     * Sums charWidth per character; on reaching the width it cuts at the best break seen and
     * restarts on the trimmed remainder. split_pos gives the break kind: 1 a space, 3 after
     * punctuation, 2 a syllable, 0 a hard cut. With every character 10 wide and width 50, "ab
     * cdefg" remembers the space at index 2, reaches 50 at 'd', emits "ab", and "cdefg" (width 50)
     * fits as the last row.
     */
    public final String[] wrap(String s, int width, int row_max, int iMinimumWordLengthForSingleRow, boolean bIsHyphenApply) 
    {
        // Reset first so even null or empty input leaves no hyphen data from an earlier call.
        hyphenCount = 0;
        hyphenPositions = null;
        if (s == null) 
        {
            return null;
        }
        int len = s.length();
        if (len == 0) 
        {
            return null;
        }
        if (stringWidth(s) <= width) 
        {
            return new String[] {s};
        } 
        else 
        {
            Vector vRows = new Vector();
            Vector vHyph = new Vector();

            char c = ' ';
            int len_max = 0;
            int splitIndex = 0;
            int split_pos = -1;
            int txt_pos = 0;
            int split_len;

            int hyphenWidth = 0;
            // With hyphens off no width is reserved; syllable breaks are still chosen but get no
            // '-'.
            if (bIsHyphenApply) 
            {
                hyphenWidth = charWidth('-');
            }

            while (len > 0) 
            {
                c = s.charAt(txt_pos);
                if (c == ' ') 
                {
                    splitIndex = txt_pos;
                    split_pos = 1;
                }

                int len_this = charWidth(c);
                len_max += len_this;

                // Because of >=, the character that makes the sum reach the width is not kept in a
                // hard-cut row.
                if (len_max >= width) 
                {
                    //find next word separator!!!
                    int nextSeparatorPos = splitIndex;
                    while (true) 
                    {
                        // The last punctuation mark after the remembered break and before the
                        // current character wins over an earlier space.
                        int pos = indexOfPunctuation(s, nextSeparatorPos + 1);
                        if (pos < 0 || pos >= txt_pos) 
                        {
                            break;
                        }
                        nextSeparatorPos = pos;
                    }

                    if (nextSeparatorPos != splitIndex) 
                    {
                        splitIndex = nextSeparatorPos;
                        split_pos = 3;
                    }

                    // With no candidate, or a minimum length of 0, the row ends before the current
                    // character, which starts the next row.
                    if (splitIndex == 0 || iMinimumWordLengthForSingleRow == 0) 
                    {
                        splitIndex = txt_pos;
                        split_pos = 0;
                    }
                    
                    // Punctuation and syllable breaks keep the character at splitIndex on this
                    // row, so a hyphenated row ends with the vowel where the break was recorded.
                    if (split_pos == 2 || split_pos == 3) 
                    {
                        splitIndex++;
                    }

                    String line = s.substring(0, splitIndex);
                    if (split_pos == 2)
                    {
                        if (bIsHyphenApply) 
                        {
                            // vRows.size() is read before the add, so this is the index the row is
                            // about to take.
                            line = line + "-";
                            hyphenCount++;
                            vHyph.addElement("" + vRows.size());
                        }
                    }
                    vRows.addElement(line);

                    // The space itself is dropped by skipping past it; hyphenCount is lowered so
                    // that callers, which take a row's length less the count as the characters
                    // used, count the dropped space too.
                    if (split_pos == 1) 
                    {
                        splitIndex++;
                        hyphenCount--;
                    }
                    s = s.substring(splitIndex);
                    s = Utils.trimLeft(s);
                    // Scan state restarts at index 0 because s itself has been shortened.
                    splitIndex = 0;
                    len_max = 0;
                    len = s.length();
                    txt_pos = 0;
                    split_pos = -1;
                    
                    // A remainder that fits becomes the last row; len = 0 ends the loop.
                    if (stringWidth(s) <= width) 
                    {
                        vRows.addElement(s);
                        len = 0;
                    } 
                    else
                    {
                        // The limit is tested only while the remainder still overflows; row_max of
                        // 0 or less means no limit, and text beyond the limit is dropped.
                        if ((row_max > 0) && (vRows.size() >= row_max)) 
                        {
                            break;
                        } 
                        // Skips the increment so scanning begins at index 0 of the new remainder.
                        continue;
                    } 

                } 
                else 
                {
                    if ((len_max + hyphenWidth) <= width) 
                    {
                        split_len = -1;

                        //checking for syllable hyphens
                        char curc = s.charAt(txt_pos);
                        char prevc = 0;
                        // prevc is read only from index 2 on; at indexes 0 and 1 it stays 0, which
                        // rules out a syllable break there.
                        if (txt_pos - 1 > 0) 
                        {
                            prevc = s.charAt(txt_pos - 1);
                        }

                        int iStringLength = s.length();
                        String vowels = "АаЕеЁёИиОоУуЫыЭэЮюЯяAaEeIiOoUuYy";

                        //if current char is Vowel
                        if (vowels.indexOf(curc) >= 0 && prevc != 0 && vowels.indexOf(prevc) < 0 && txt_pos - splitIndex >= 2) 
                        {
                            //check for next punctuation
                            int punctuationPos = indexOfPunctuation(s, txt_pos);
                            int nextSpace = s.indexOf(" ", txt_pos + 1);

                            if (punctuationPos < 0) 
                            {
                                punctuationPos = iStringLength;
                            }
                            if (nextSpace < 0) 
                            {
                                nextSpace = iStringLength;
                            }

                            // The vowel must be more than two characters before both the next
                            // punctuation and the next space: a vowel at 5 with a space at 8 gives
                            // 3 and is accepted.
                            if (punctuationPos - txt_pos > 2 && nextSpace - txt_pos > 2)
                            {
                                split_len = txt_pos;
                            }
                        }

                        if (split_len >= 0) 
                        {
                            splitIndex = split_len;
                            split_pos = 2;
                        }
                    }
                }//end if (len_max >= width) 
                txt_pos++;
            }//end loop

            String[] result = new String[vRows.size()];
            vRows.copyInto(result);

            if (!vHyph.isEmpty()) 
            {
                hyphenPositions = new int[vHyph.size()];

                for (int i = 0; i < hyphenPositions.length; i++) 
                {
                    // Row indexes were stored as strings, so they are parsed back here.
                    hyphenPositions[i] = Utils.parseIntSafe((String) vHyph.elementAt(i));
                }
            }
            return result;

        }
    }

    /**
     * Searches each listed character separately and keeps the smallest index at or after from; the
     * 1000000 start value left unchanged means none was found and becomes -1.
     */
    public static int indexOfPunctuation(String str, int from) 
    {
        String punctuation = ",.;:-!?+=_~*/\\()[]{}@#$%^&";
        int result = 1000000;
        for (int pc = 0; pc < punctuation.length(); pc++) 
        {
            int temp = str.indexOf(punctuation.charAt(pc), from);
            if ((temp >= 0) && (temp < result)) 
            {
                result = temp;
            }
        }
        if (result == 1000000) 
        {
            result = -1;
        }
        return result;
    }

    /**
     * Maps each character through mapFrom/mapTo, else turns en and em dashes into '-', else
     * replaces anything missing from alphabet with a space, so output length equals input length.
     */
    public static String normalizeText(String s)
    {
        if (s == null) 
        {
            return null;
        }
        int ln = s.length();
        if (ln == 0) 
        {
            return "";
        }
        
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < ln; i++) 
        {
            char c = s.charAt(i);
            int icmap = mapFrom.indexOf(c);
            if (icmap >= 0) 
            {
                c = mapTo.charAt(icmap);
            } 
            else 
            {
                if (c == '–' || c == '—') //large minus for dash or minus
                { 
                    c = '-'; 
                } 
                else 
                {
                    if (alphabet.indexOf(c) < 0) 
                    { 
                        c = ' '; 
                    }
                }
            }
            result.append(c);
        }

        return result.toString();
    }

    /**
     *
     * @param words Words are separated by white space
     * @param postfixes Postfixes are separated by white space
     */
    public static void setWordFilter(String words, String postfixes, String allowed, char replaceChar) 
    {
        if (words == null) 
        {
            forbiddenWords = null; //clear filter
            return;
        }
        words = words.trim();
        postfixes = postfixes.trim();
        allowed = allowed.trim();

        forbiddenWords = Utils.splitBySpace(words);
        forbiddenPostfixes = Utils.splitBySpace(postfixes);
        allowedWords = Utils.splitBySpace(allowed);
        TextWrapper.replaceChar = replaceChar;
        GameMidlet.sout("FW words = " + words);
        GameMidlet.sout("FW postfixes = " + postfixes);
        GameMidlet.sout("FW allowed = " + allowed);
        GameMidlet.sout("FW char = " + replaceChar);
    }

    /**
     * Builds a CharNode chain of lowercased characters found in an alphabet row, each node made
     * with its index j, after swapping replaceFrom characters for their replaceTo partners. Spaces
     * are skipped and rows 4 and 5 are not searched. replaceForbidden reads the chain through
     * CharNode.getHead right after this call.
     */
    private static String extractLetters(String text) 
    {
        CharNode current = null;
        StringBuffer sb = new StringBuffer();
        String text2 = text.toLowerCase();
        int len = text.length();
        CharNode.reset();

        for (int j = 0; j < len; j++)
        {
            char chr = text2.charAt(j);

            if (chr == ' ') 
            {
                continue;
            }
            
            int pos = replaceFrom.indexOf(chr);
            if (pos >= 0) 
            {
                chr = replaceTo.charAt(pos);
            }

            for (int k = 0; k < alphabetCount; k++) 
            {
                if ((k == 4) || (k == 5)) 
                { 
                    continue; 
                }
                if (alphabetRows[k].indexOf(chr) >= 0) 
                {
                    sb.append(chr);
                    CharNode cn = new CharNode(chr, j);
                    if (current != null) 
                    {
                        current.setNext(cn);
                    }
                    current = cn;
                    break;
                }
            }
        }

        return sb.toString();
    }

    /**
     * allowedWords must be set, so setWordFilter must have run with non-null words.
     */
    private static boolean isAllowed(String itext) 
    {
        for (int i = 0; i < allowedWords.length; i++) 
        {
            if (Utils.isSameText(itext, allowedWords[i])) 
            {
                return true;
            }
        }
        return false;
    }

    /**
     * At each node every forbidden word plus postfix, unless allowed, is matched. On a match the
     * text before start is copied and the span through end is replaced by replaceChar repeated;
     * start and end come from the first and last matched nodes. For a match from 3 to 6, pos
     * becomes 7 and four characters are appended.
     */
    public static String replaceForbidden(String text) 
    {
        if (forbiddenWords == null)
        {
            return text;
        }

        StringBuffer sb = new StringBuffer();
        extractLetters(text);

        int pos = 0;
        CharNode line_current = CharNode.getHead();

        while (line_current != null) 
        {
            CharNode newcurrent = null;
            boolean found = false;
            for (int i = 0; i < forbiddenWords.length; i++) 
            {
                for (int j = 0; j < forbiddenPostfixes.length; j++) 
                {
                    String word = forbiddenWords[i] + forbiddenPostfixes[j];
                    if (isAllowed(word)) continue;
                    newcurrent = CharNode.matchPrefix(line_current, word);
                    if (newcurrent != null) 
                    {
                        int start = line_current.getFrequency();
                        int end = newcurrent.getFrequency();
                        sb.append(text.substring(pos, start));
                        pos = end + 1;
                        if (replaceChar > 0) 
                        {
                            Utils.appendRepeated(sb, replaceChar, pos - start);
                        }
                        line_current = newcurrent;
                        found = true;
                        break;
                    }
                }
                // Only the first matching combination at a node is used.
                if (found) 
                {
                    GameMidlet.sout("break");
                    break;
                }
            }

            // After a match this moves past the last matched node, so matches never overlap.
            line_current = line_current.getNext();
        }

        if (pos < text.length())
        {
            int len = text.length();
            if (len > pos) 
            {
                sb.append(text.substring(pos, len));
            }
        }
        // An empty buffer with nothing matched means empty input, returned unchanged.
        if (sb.length() > 0 || pos > 0)
        {
            return sb.toString();
        }
        else 
        {
            return text;
        }
    }

    /**
     * A non-null alphabet makes later calls return at once. Reads and discards an int, then size
     * rows, then mapFrom, mapTo, replaceFrom and replaceTo in that order. Read failures are
     * ignored; alphabet is set to "" before the rows, so after a failure loading is not retried.
     */
    public static void loadFont(int size) 
    {
        if (alphabet != null) 
        {
            return;
        }
        InputStream is = CalraRel.getResourceAsStream(instance.getClass(), "/res/fonts/f", "bp");
        DataInputStream dis = new DataInputStream(is);
        alphabetRows = new String[size];
        alphabetCount = size;

        try 
        {
            dis.readInt();
            alphabet = "";
            for (int i = 0; i < alphabetCount; i++) 
            {
                String str = Utils.readString(dis);
                alphabet = alphabet + str;
                alphabetRows[i] = str;
            }
            mapFrom = Utils.readString(dis);
            mapTo = Utils.readString(dis);
            replaceFrom = Utils.readString(dis);
            replaceTo = Utils.readString(dis);
        } 
        catch (Exception e) {}
        try 
        {
            dis.close();
            is.close();
        } 
        catch (IOException ex) 
        {
        }
    }

    /**
     * Restores the empty mapping strings the static initializer sets, which
     * staticSuperCleaningRoutine nulls.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("bp");
        
        mapFrom = "";
        mapTo = "";
        replaceFrom = "";
        replaceTo = "";
    }
    
    /**
     * After this, normalizeText and extractLetters need staticClinitSuperClone, a new instance and
     * loadFont before use.
     */
    public static void staticSuperCleaningRoutine()
    {
        alphabet = null;
        instance = null;
        alphabetRows = null;
        alphabetCount = 0;
        mapFrom = null;
        mapTo = null;
        hyphenCount = 0;
        hyphenPositions = null;
        replaceFrom = null;
        replaceTo = null;
        forbiddenWords = null;
        forbiddenPostfixes = null;
        allowedWords = null;
        replaceChar = 0;
    }

}
