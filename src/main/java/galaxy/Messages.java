/*
 * Maps fixed int ids to interface texts through a final array read by get, and keeps a separate
 * array of smile status texts. Several ids share the same wording, and cancelLabel reuses an
 * existing index instead of adding one. The static initializer and staticClinitSuperClone make the
 * same CalraRel.classLoaded call, while staticSuperCleaningRoutine clears nothing.
 */
package galaxy;

import calrarel.CalraRel;

/**
 * The table of user interface texts. Each constant is an index into texts, read with get.
 */
public final class Messages {

    /**
     * Ids 0 to 30 must match positions in texts, so inserting a text shifts every later id; for
     * example, LABEL_RIGHT_DEFAULT 0 reads "Back".
     */
    public static final int LABEL_RIGHT_DEFAULT = 0;
    public static final int LABEL_LEFT_PRESET_3 = 1;
    public static final int LABEL_LEFT_PRESET_4 = 2;
    public static final int LABEL_LEFT_PRESET_5 = 3;
    public static final int LABEL_LEFT_PRESET_6 = 4;
    public static final int LABEL_RIGHT_ALT = 5;
    public static final int LABEL_LEFT_PRESET_8 = 6;
    public static final int LABEL_LEFT_PRESET_9 = 7;
    public static final int LABEL_RIGHT_PRESET_11 = 8;
    public static final int LABEL_LEFT_PRESET_12 = 9;
    public static final int LABEL_LEFT_PRESET_14 = 10;
    public static final int LABEL_LEFT_PRESET_15 = 11;
    public static final int LABEL_LEFT_PRESET_16 = 12;
    public static final int LABEL_RIGHT_PRESET_18 = 13;
    public static final int LABEL_LEFT_PRESET_19 = 14;
    public static final int LABEL_RIGHT_PRESET_19 = 15;
    /**
     * closeKey 16 reads "Close", a separate entry from index 13, so either can be changed alone.
     */
    public static final int closeKey = 16;
    public static final int yesKey = 17;
    public static final int noKey = 18;
    public static final int insertLabel = 19;
    /** The text box's Cancel is the same text as the right soft key of presets 6 and 7. */
    public static final int cancelLabel = LABEL_RIGHT_ALT;
    public static final int pasteLabel = 20;
    public static final int COUNT_LABEL = 21;
    public static final int statusMessage = 22;
    public static final int smileTitle = 23;
    public static final int idleSince = 24;
    public static final int connectionError = 25;
    /**
     * DEFAULT_SUBJECT and DEFAULT_BODY read "Yes" and "No" at indices 26 and 27.
     */
    public static final int DEFAULT_SUBJECT = 26;
    public static final int DEFAULT_BODY = 27;
    public static final int SMS_ERROR_PREFIX = 28;
    /**
     * SMS_BODY_TEMPLATE holds the <text> and <phone> placeholders that SmsSender.buildBody
     * replaces.
     */
    public static final int SMS_BODY_TEMPLATE = 29;
    public static final int SMS_DESCRIPTION_PREFIX = 30;

    /**
     * Holds 31 entries, indices 0 to 30; get with any other id throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] texts = {
        "Back", "Select", "Send", "Menu", "Confirm", "Cancel", "Reply", "Open", "Exit",
        "Continue", "Retry", "Skip", "Save", "Close", "Accept", "Decline",
        "Close", "Yes", "No", "Smile", "Paste", "Visitors", "Status", "Smiles", "Idle since",
        "Connection error", "Yes", "No", "Message not sent",
        "Text <text> to <phone>", "Message sent"
    };

    /** Default status texts of the smiles, in ActionList's smileKeys order. */
    private static final String[] smileTexts = {
        "Hello", "Bye", "Happy", "Sad", "Laughing", "Winking", "Angry", "Surprised", "Cool",
        "Thinking", "Crying", "In love", "Kiss", "Shy", "Tired", "Sleeping", "Busy", "Bored",
        "Playing", "Eating", "Working", "Away", "Music", "Party", "Sick", "Confused", "Yes",
        "No", "Good", "Bad", "Wow", "Sorry", "Thanks", "Waiting", "Online", "Lucky", "Hurry",
        "Dreaming", "Joking"
    };

    static {
        CalraRel.classLoaded("galaxy.v");
    }

    public static String get(int id) {
        return texts[id];
    }

    public static String[] getSmileTexts() {
        // Returns the array itself, so writes into it change the texts for every later caller.
        return smileTexts;
    }

    /** The texts accepted as a smile slot's own default text. */
    public static String[] getSmileVariants(int slot) {
        // Builds a new one-element array on each call; slot must lie within the 39 smile texts, 0
        // to 38.
        return new String[] {smileTexts[slot]};
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("galaxy.v");
    }

    /**
     * Leaves both final arrays in place, so get still works afterwards.
     */
    public static void staticSuperCleaningRoutine() {
    }
}
