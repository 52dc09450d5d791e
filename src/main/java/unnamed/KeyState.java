/*
 * Turns raw MIDP key codes into single-bit action codes and tracks the last pressed action and the
 * set of held ones. press maps a key, stores it as the current state and ORs it into held. release
 * clears only that bit from held, and resetState or clearAll wipe the state between frames. The
 * direction and side-key helpers test these bits, so any change to the codes in toActionCode must
 * be matched there. Soft key codes are found once, in the constructor, by probing vendor classes
 * and key names.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import galaxy.GalaxyCanvas;
import calrarel.CalraRel;

public final class KeyState {
    private int leftSoftKey;
    private int rightSoftKey;
    private int state;
    private int held;
    private Canvas canvas;
    private boolean changed;

    static {
        CalraRel.classLoaded("bw");
    }

    public KeyState(Canvas canvas) {
        this.canvas = canvas;
        this.detectPhoneModel("");
    }

    /**
     * Returns the new state, which is the mapped code itself or 0 for an unmapped key; isChanged
     * becomes false.
     */
    public final int press(int keyCode) {
        int command = this.toActionCode(keyCode);
        this.setStateFlag(command, false);
        return this.state;
    }

    public final int release(int keyCode) {
        int command = this.toActionCode(keyCode);
        // Only held loses the bit; state keeps the last pressed code until resetState or clearAll.
        this.held &= ~command;
        return command;
    }

    public final void resetState() {
        this.state = 0;
        this.changed = false;
    }

    public final void clearHeld() {
        this.held = 0;
    }

    public final void clearAll() {
        this.held = 0;
        this.resetState();
    }

    /**
     * Mapping order matters: the listed QWERTY codes come first, then game actions, then the
     * detected soft keys, then fixed codes. A key the platform reports as a game action therefore
     * never reaches the soft-key or switch checks.
     */
    private int toActionCode(int keyCode) {
        if (GalaxyCanvas.hasQwertyKeyboard()) {
            if (keyCode == 113 || keyCode == 119 || keyCode == 101 || keyCode == 97 || keyCode == 32 || keyCode == 10) {
                return 131072;
            }
            if (keyCode == 105 || keyCode == 111 || keyCode == 112 || keyCode == 8) {
                return 262144;
            }
        }

        int gameAction = 0;
        try {
            gameAction = this.canvas.getGameAction(keyCode);
        } catch (Exception e) {}

        // Canvas.FIRE gives 16384, but number key 5 keeps its own digit bit 32; isActionA accepts
        // both.
        if (8 == gameAction) {
            if (keyCode == 53) return 32;
            return 16384;
        }
        // Canvas.LEFT, RIGHT, UP and DOWN each give a general bit, or a digit bit when the key is
        // 4, 6, 2 or 8. isUp, isLeft, isDown and isRight test the pairs from LEFT, RIGHT, UP and
        // DOWN respectively.
        if (2 == gameAction) {
            if (keyCode == 52) return 16;
            return 1024;
        }
        if (5 == gameAction) {
            if (keyCode == 54) return 64;
            return 2048;
        }
        if (1 == gameAction) {
            if (keyCode == 50) return 4;
            return 4096;
        }
        if (6 == gameAction) {
            if (keyCode == 56) return 256;
            return 8192;
        }

        if (keyCode == this.leftSoftKey) return 131072;
        if (keyCode == this.rightSoftKey) return 262144;

        // Digits 0 to 9 map to bits 1 to 512 in order, star to 32768 and pound to 65536. Codes
        // -21, -6 and 21 still count as the left soft key, and -22, -7 and 22 as the right one,
        // even when detection chose other codes.
        switch (keyCode) {
            case 35: return 65536;
            case 42: return 32768;
            case 48: return 1;
            case 49: return 2;
            case 50: return 4;
            case 51: return 8;
            case 52: return 16;
            case 53: return 32;
            case 54: return 64;
            case 55: return 128;
            case 56: return 256;
            case 57: return 512;
            case -22:
            case -7:
            case 22: return 262144;
            case -21:
            case -6:
            case 21: return 131072;
            default: return 0;
        }
    }

    public final void setState(int state) {
        this.setStateFlag(state, false);
    }

    /**
     * state is replaced, not merged, while held keeps accumulating bits until release, clearHeld
     * or clearAll removes them.
     */
    public final void setStateFlag(int state, boolean changed) {
        this.state = state;
        this.held |= this.state;
        this.changed = changed;
    }

    public final int getState() {
        return this.state;
    }

    public final int getStateAlt(boolean ignore) {
        return this.state;
    }

    public final int getHeld() {
        return this.held;
    }

    public final boolean isHeld(int mask) {
        // True when any bit of mask is held or when state equals mask exactly; with mask 0, only a
        // state of 0 matches.
        return (mask & this.held) != 0 || this.state == mask;
    }

    public final boolean isUp() {
        return this.isHeld(16) || this.isHeld(1024);
    }

    public final boolean isLeft() {
        return this.isHeld(64) || this.isHeld(2048);
    }

    public final boolean isDown() {
        return this.isHeld(4) || this.isHeld(4096);
    }

    public final boolean isRight() {
        return this.isHeld(256) || this.isHeld(8192);
    }

    public static boolean isActionA(int code) {
        return code == 32 || code == 16384;
    }

    public static boolean isSideKey(int code) {
        // Left soft key and star count as the left side, right soft key and pound as the right
        // side, matching isLeftSide and isRightSide.
        return code == 131072 || code == 262144 || code == 65536 || code == 32768;
    }

    public static boolean isLeftSide(int code) {
        return code == 131072 || code == 32768;
    }

    public static boolean isRightSide(int code) {
        return code == 262144 || code == 65536;
    }

    public final boolean isChanged() {
        return this.changed;
    }

    public final boolean hasInput() {
        return this.state != 0 || this.held != 0;
    }

    // Finds the soft key codes from the vendor name, vendor classes or key names
    private final void detectPhoneModel(String model) {
        if (model.toUpperCase().equals("MOTOROLA")) {
            // A key name containing "SOFT" at -21 selects the negative pair, otherwise the
            // positive pair 21 and 22.
            if (this.canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                this.leftSoftKey = -21; this.rightSoftKey = -22;
            } else {
                this.leftSoftKey = 21; this.rightSoftKey = 22;
            }
            return;
        }
        if (model.toUpperCase().equals("LG")) {
            this.leftSoftKey = -202; this.rightSoftKey = -203;
            return;
        }
        if (model.toUpperCase().equals("NOKIA")) {
            this.leftSoftKey = -6; this.rightSoftKey = -7;
            return;
        }
        if (model.toUpperCase().equals("SIEMENS")) {
            this.leftSoftKey = -1; this.rightSoftKey = -4;
            return;
        }

        // Reached when the vendor name matched nothing. Both keys start at 0; then a Siemens class
        // gives -1 and -4, a Motorola class gives the ±21 and ±22 pair by key name, and otherwise
        // key names are checked and scanned.
        this.leftSoftKey = 0; this.rightSoftKey = 0;

        try {
            Class.forName("com.siemens.mp.game.Light");
            this.leftSoftKey = -1; this.rightSoftKey = -4;
        } catch (ClassNotFoundException e1) {
            try {
                Class.forName("com.motorola.phonebook.PhoneBookRecord");
                if (this.canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                    this.leftSoftKey = -21; this.rightSoftKey = -22;
                } else {
                    this.leftSoftKey = 21; this.rightSoftKey = 22;
                }
            } catch (ClassNotFoundException e2) {
                try {
                    // These checks run in order and later matches win, so -6 and -7 override -21
                    // and -22, which override 21 and 22; a getKeyName exception ends the remaining
                    // checks.
                    if (this.canvas.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                        this.leftSoftKey = 21; this.rightSoftKey = 22;
                    }
                    if (this.canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                        this.leftSoftKey = -21; this.rightSoftKey = -22;
                    }
                    if (this.canvas.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
                        this.leftSoftKey = -6; this.rightSoftKey = -7;
                    }
                } catch (Exception e) {}

                // Scans key codes -127 to 126 for names holding "SOFT", using "1" and "2" in the
                // name to pick left and right. An exception sets a key not yet found to -6 or -7,
                // and later matches may still overwrite them.
                for (int i = -127; i < 127; i++) {
                    try {
                        if (this.canvas.getKeyName(i).toUpperCase().indexOf("SOFT") >= 0) {
                            if (this.canvas.getKeyName(i).indexOf("1") >= 0) {
                                this.leftSoftKey = i;
                            }
                            if (this.canvas.getKeyName(i).indexOf("2") >= 0) {
                                this.rightSoftKey = i;
                            }
                        }
                    } catch (Exception ex) {
                        if (this.leftSoftKey == 0) this.leftSoftKey = -6;
                        if (this.rightSoftKey == 0) this.rightSoftKey = -7;
                    }
                }
            }
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bw");
    }

    public static void staticSuperCleaningRoutine() {}
}
