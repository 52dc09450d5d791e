/*
 * Splits a key string with Utils.tokenize into a menu entry (ref, "#"-prefixed name, color id,
 * kind, trailing params) and keeps entries grouped by an int in Vectors owned by the caller.
 * Static helpers create and remove entries, look up text, join a group's descriptions and fill a
 * ScrollableMenu with items built from matching entries, each item getting its entry as listener.
 * Kind 3 entries never become menu items; resolveText uses them as text templates. The static
 * lastEntry is overwritten by every helper that scans a Vector.
 */
package galaxy;

import java.util.Vector;

import calrarel.CalraRel;

import unnamed.MenuItem;
import unnamed.PlanetMap2;
import unnamed.ScrollableMenu;

/**
 * Entry parsed from a key string and a text, grouped, used to create menu
 * items.
 */
public final class MenuEntry {
    /**
     * Fourth word of the key string, 0 when absent; 3 marks template entries that the menu
     * builders skip, 4 and 5 change which params parseValueA and parseValueB read, and 0 gets the
     * check color in addMenuItems and addCheckedItems.
     */
    private int kind;
    // group of menu items
    private int group;
    // entry index
    private int ref;
    // name of entry
    private String name;
    // text
    private String text;
    // menu item color id
    private int colorId;
    // parameters following the first four words
    private String[] params;
    /**
     * Built once in the constructor as "group key :text"; buildText joins these lines per group.
     */
    private String description;
    /**
     * @see #create
     */
    private static MenuEntry lastEntry;

    static {
        // Registers the class by name with CalraRel; staticClinitSuperClone repeats the same call.
        CalraRel.classLoaded("galaxy.p");
    }

    /**
     * Words map by position: word 0 is ref, word 1 the name with "#" prepended, word 2 the color
     * id, word 3 the kind, and all later words the params; missing words leave 0 or null.
     * Integer.parseInt throws NumberFormatException for a non-numeric word 0, 2 or 3, so the entry
     * is never built. Example: "12 go 5 4 29 1" gives ref 12, name "#go", colorId 5, kind 4,
     * params {"29","1"}.
     */
    public MenuEntry(int group, String ks, String text) {
        String[] words = Utils.tokenize(ks);
        this.group = group;
        this.text = text;
        if (words.length > 0) {
            ref = Integer.parseInt(words[0]);
        }
        if (words.length > 1) {
            name = (new StringBuffer()).append("#").append(words[1]).toString();
        }
        if (words.length > 2) {
            colorId = Integer.parseInt(words[2]);
        }
        if (words.length > 3) {
            kind = Integer.parseInt(words[3]);
        }
        if (words.length > 4) {
            // Params stay null for four or fewer words; getParam copes with that.
            params = new String[words.length - 4];
            for (int i = 4; i < words.length; i++) {
                params[i - 4] = words[i];
            }

        }
        // Example: group 7, key "12 go", text "Go" gives "7 12 go :Go".
        description = (new StringBuffer()).append(String.valueOf(group)).append(" ").append(
                ks).append(" :").append(text).toString();
    }

    /**
     * Index is 1-based, so getParam(1) is the fifth word of the key string; 0, out-of-range
     * indexes and entries without params give null.
     */
    public final String getParam(int pi) {
        pi--;
        if (params != null && pi >= 0 && pi < params.length) {
            return params[pi];
        }
        return null;
    }

    public final String getText() {
        return text;
    }

    public final int getRef() {
        return ref;
    }

    public final int getGroup() {
        return group;
    }

    public final String getName() {
        return name;
    }

    /**
     * Name is null when the key string had fewer than two words, and stripHash then throws
     * NullPointerException.
     */
    public final String getDisplayName() {
        return stripHash(name);
    }

    public final int getKind() {
        return kind;
    }

    /**
     * Creating instance of menu entry
     */
    public static MenuEntry create(int group, String keysec, String text,
            Vector buff) {
        // The new entry is appended to the caller's Vector and also kept in lastEntry.
        lastEntry = new MenuEntry(group, keysec, text);
        buff.addElement(lastEntry);
        return lastEntry;
    }

    // remove from vector those belonging to the given group
    public static void removeGroup(int group, Vector buff) {
        for (int j = 0; j < buff.size(); j++) {
            lastEntry = (MenuEntry)buff.elementAt(j);
            if (lastEntry.group == group) {
                buff.removeElementAt(j);
                // Stepping back makes the element that slid into slot j get checked too; without
                // it two adjacent entries of the group would leave the second behind.
                j--;
            }
        }
    }

    // find text of the entry with the given name in the given list
    public static String findTextByName(String name, Vector buff) {
        // The first entry whose name matches wins; name includes the "#", so callers pass e.g.
        // "#go". An entry with a null name in the Vector throws NullPointerException.
        MenuEntry found = null;
        for (int i = 0; i < buff.size(); i++) {
            lastEntry = (MenuEntry)buff.elementAt(i);
            if (lastEntry.name.equals(name)) {
                found = lastEntry;
                break;
            }
        }

        MenuEntry en = found;
        if (found == null) {
            return null;
        }

        String result = en.text;
        return result;
    }

    /*
     * replaces the "#...#" prefix of text by the text of a matching kind 3
     * entry of the group; text without such prefix gives null
     */
    public static String resolveText(int notesGroup, String text, Vector collect) {
        // Every kind 3 entry of the group is held; the arrays are sized to the whole list.
        String mx[] = new String[collect.size()];
        String ms[] = new String[collect.size()];
        int idx = 0;

        for (int j = 0; j < collect.size(); j++) {
            lastEntry = (MenuEntry)collect.elementAt(j);
            if (lastEntry.group == notesGroup
                    &&
                    lastEntry.kind == 3) {
                // Param 1 is the template's key and its text the replacement; slots are filled
                // from index 0 in Vector order.
                ms[idx] = lastEntry.getParam(1);
                mx[idx] = lastEntry.text;
                idx++;
            }
        }
        // With no template in the group the text comes back unchanged, even without a "#" prefix.
        if (mx.length == 0 || mx[0] == null)
            return text;
        if (text != null) {
            String l2 = text;
            // The search starts at index 1, so the key runs from the start through the next "#".
            // Example: text "#a#rest" and a template with param "#a#" and text "Hello " give
            // "Hello rest".
            int at = text.indexOf("#", 1);
            if (at >= 0) {
                String key = l2.substring(0, at + 1);
                for (int j = 0; j < mx.length; j++) {
                    // Collected slots are contiguous, so the first null ends them; a template
                    // whose param 1 is missing also ends the search there.
                    if (ms[j] == null)
                        break;
                    // Only the first template with an equal key is used; if none matches, the text
                    // is returned unchanged.
                    if (ms[j].equals(key)) {
                        l2 = (new StringBuffer()).append(mx[j])
                                .append(l2.substring(key.length())).toString();
                        break;
                    }
                }

                String l3 = l2;
                text = l3;
            } else {
                // When templates exist, text with no "#" after its first character yields null;
                // null text stays null.
                text = null;
            }
        }
        return text;
    }

    /**
     * Returns the group's description lines in Vector order, each ended with "\r\n", or "" when
     * the group has no entries.
     */
    public static String buildText(int group, Vector vector) {
        String text = "";
        for (int i = 0; i < vector.size(); i++) {
            lastEntry = (MenuEntry)vector.elementAt(i);
            if (lastEntry.group == group) {
                text = (new StringBuffer()).append(text).append(
                        lastEntry.description).append("\r\n").toString();
            }
        }

        return text;
    }

    // removes # at beginning
    public static String stripHash(String text) {
        if (!text.startsWith("#")) {
            return text;
        } else {
            return text.substring("#".length());
        }
    }

    /**
     * Gives the item flags: param 2 by default, param 3 for kind 5, and for kind 4 with param 1
     * "29" the param at 4 plus the count in param 2. Example params {"29","2","a","b","7","9"}:
     * count 2 reads param 6, "9". A missing param counts as "0"; kind 4 with no params throws
     * NullPointerException at the equals call.
     */
    private static int parseValueA(MenuEntry entry) {
        String v = entry.getParam(2);
        MenuEntry current = entry;
        if (entry.kind == 4) {
            String execute = entry.getParam(1);
            if (execute.equals(String.valueOf(29))) {
                v = entry.getParam(4 + Utils.parseIntSafe(entry.getParam(2)));
            }
        } else {
            MenuEntry checked = entry;
            if (entry.kind == 5) {
                v = entry.getParam(3);
            }
        }
        if (v == null) {
            v = "0";
        }
        return Utils.parseIntSafe(v);
    }

    /**
     * Gives the mask read by the menu builders: "0" by default, param 2 for kind 5, and for kind 4
     * with param 1 "29" the param at 3 plus the count. With params {"29","2","a","b","7","9"} that
     * is param 5, "7"; bit 1 marks owner-only items.
     */
    private static int parseValueB(MenuEntry entry) {
        String mk = "0";
        if (entry.kind == 4) {
            String execute = entry.getParam(1);
            if (execute.equals(String.valueOf(29))) {
                mk = entry.getParam(3 + Utils.parseIntSafe(entry.getParam(2)));
            }
        } else {
            MenuEntry checked = entry;
            if (entry.kind == 5) {
                mk = entry.getParam(2);
            }
        }
        return Utils.parseIntSafe(mk);
    }

    /**
     * Kind 4 entries use param 1 as the item key, all others their "#" name.
     */
    private static String getNameOrParam(MenuEntry dis) {
        String x = dis.name;
        if (dis.kind == 4) {
            x = dis.getParam(1);
        }
        return x;
    }

    /**
     * adds to the menu the entries of the given group (-1 for any) whose ref
     * matches s
     */
    public static void addMenuItems(ScrollableMenu menu, int fln, String s, Vector vct,
            boolean isOwner) {
        // The try wraps the whole loop, so an exception from one entry ends the listing; items
        // already added stay in the menu.
        try {
            // The stripped key is compared with the decimal ref, so "#12" and "12" both match ref
            // 12.
            String m = stripHash(s);

            // Declared outside the loop: a kind 4 entry whose key is neither "28" nor "10" keeps
            // the color set for the item before it.
            int xc = 0;
            for (int j = 0; j < vct.size(); j++) {
                lastEntry = (MenuEntry)vct.elementAt(j);
                if (lastEntry.kind == 3) {
                    continue;
                }
                if (fln != -1 && lastEntry.group != fln) {
                    continue;
                }

                if (m.equals(String.valueOf(lastEntry.ref))) {
                    String x = getNameOrParam(lastEntry);
                    int fs = parseValueA(lastEntry);
                    if (lastEntry.kind == 4) {
                        // Items keyed "28" are listed only for the owner and then get the check
                        // color.
                        if (x.equals(String.valueOf(28))) {
                            if (isOwner) {
                                xc = Theme.checkIndex;
                            } else {
                                continue;
                            }
                        }
                    } else
                        if (lastEntry.kind == 0) {
                        xc = Theme.checkIndex;
                    } else {
                        xc = lastEntry.colorId;
                    }
                    // Key "10" gets the check color for every kind.
                    if (x.equals(String.valueOf(10))) {
                        xc = Theme.checkIndex;
                    }
                    // Color 0 is passed to the menu as -1.
                    if (xc == 0) {
                        xc = -1;
                    }
                    MenuItem item = menu.addItemAt(
                            lastEntry.text, x, xc,
                            4);
                    // Flags come from parseValueA, and the entry becomes the item's listener so a
                    // selection reaches it.
                    item.setFlags(fs);
                    item.setListener(lastEntry);
                }
            }

        } catch (Exception e) {
        }
    }

    // adds to menu checked links
    public static void addCheckedItems(ScrollableMenu main, Vector vct, int group,
            int[] links, int imask) {
        String val;

        // Carried across entries as in addMenuItems, so a kind 4 entry reuses the previous item's
        // color.
        int xc = 0;
        String desc = null;
        for (int j = 0; j < vct.size(); j++) {
            try {
                lastEntry = (MenuEntry)vct.elementAt(j);
                if (lastEntry.kind == 3) {
                    continue;
                }
                // Unlike addMenuItems, the group must match exactly; -1 is not a wildcard here.
                if (lastEntry.group != group) {
                    continue;
                }

                String x = getNameOrParam(lastEntry);
                String name = lastEntry.name;
                // The name without "#" is parsed as an int and checked against links with
                // Utils.containsFrom; only entries found there are listed.
                if (Utils.containsFrom(
                        Utils.parseIntSafe(stripHash(name)),
                        links, 2, -1)) {

                    int masks = parseValueB(lastEntry);
                    // Mask bit 1 marks an owner-only entry, which is skipped unless imask has bit
                    // 1 set.
                    if ((masks & 1) != 0) {
                        GameMidlet.sout("check mask == 1");
                        if ((imask & 1) == 0) {
                            GameMidlet.sout("not ownrer");
                            continue;
                        }
                    }

                    int fs = parseValueA(lastEntry);
                    // Reset per entry so only kind 4 entries with param 1 "29" carry a note.
                    desc = null;
                    if (lastEntry.kind == 4) {
                        MenuEntry dis = lastEntry;
                        if (dis.kind == 4) {
                            String execute = dis.getParam(1);
                            if (execute.equals(String.valueOf(29))) {
                                // The note is the count followed by params 3 through 2 plus count;
                                // with params {"29","2","a","b",...} it is "2 a b".
                                int count = Utils
                                        .parseIntSafe(dis.getParam(2));
                                val = String.valueOf(count);
                                int va = 3;
                                desc = val;
                                while (va < 3 + count) {
                                    val = dis.getParam(va);

                                    desc = (new StringBuffer()).append(desc)
                                            .append(" ").append(val).toString();

                                    va++;
                                }

                            }
                        }
                    } else
                        if (lastEntry.kind == 0) {
                        xc = Theme.checkIndex;
                    } else {
                        xc = lastEntry.colorId;
                    }
                    if (x.equals(String.valueOf(10))) {
                        xc = Theme.checkIndex;
                    }
                    if (xc == 0) {
                        xc = -1;
                    }
                    // The label is prefixed with the link name of the group, e.g. "Name: text".
                    val = (new StringBuffer())
                            .append(PlanetMap2.getLinkName(group))
                            .append(": ")
                            .append(lastEntry.text)
                            .toString();
                    MenuItem item = main.addItemAt(val, x, xc,
                            4);
                    item.setFlags(fs);
                    item.setNote(desc);
                    item.setListener(lastEntry);
                }
            } catch (Exception e) {
                // An entry that fails is skipped; the entries after it are still listed.
            }
        }
    }

    /**
     * adds to the menu the entries of the given group whose name is contained
     * in maskme
     */
    public static void addMaskedItems(ScrollableMenu main, Vector vct, int flags,
            int[] maskme, int imask) {
        // Carries over between entries but is set afresh for every listed entry.
        int xc = 0;
        for (int j = 0; j < vct.size(); j++) {
            try {
                lastEntry = (MenuEntry)vct.elementAt(j);
                MenuEntry mk = lastEntry;
                if (lastEntry.kind == 3) {
                    continue;
                }
                if (lastEntry.group != flags) {
                    continue;
                }

                // Here the item key is always the "#" name, even for kind 4 entries.
                String x = lastEntry.name;
                if (Utils.containsFrom(
                        Utils.parseIntSafe(stripHash(x)),
                        maskme, 0, -1)) {
                    mk = lastEntry;
                    // The entry's own color is used for every kind, with 0 passed as -1; no check
                    // color is applied.
                    if (mk.colorId == 0) {
                        xc = -1;
                    } else {
                        xc = mk.colorId;
                    }
                    int fs = parseValueA(lastEntry);
                    int masks = parseValueB(lastEntry);

                    // Mask bit 1 hides the item unless imask has bit 1 set.
                    boolean isOwner = true;
                    if ((masks & 1) != 0) {
                        GameMidlet.sout("check mask == 1");
                        if ((imask & 1) == 0) {
                            isOwner = false;
                            GameMidlet.sout("not ownrer");
                        }
                    }

                    if (isOwner == true) {
                        MenuItem item = main.addItemAt(
                                lastEntry.text, x, xc,
                                4);
                        item.setFlags(fs);
                        item.setListener(lastEntry);
                    }

                }
            } catch (Exception e) {
                // An entry that fails is skipped; the entries after it are still listed.
            }
        }
    }

    /**
     * Repeats the registration done by the static initializer.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.p");
    }

    /**
     * Drops the reference to the last scanned entry.
     */
    public static void staticSuperCleaningRoutine() {
        lastEntry = null;
    }

}
