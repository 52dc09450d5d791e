/*
 * Turns raw Canvas key codes into one-bit codes and tracks them. press maps a code, stores it as
 * the current code and ORs it into heldMask, while release clears its bit from heldMask only.
 * Queries test a code against both the mask and the current code, so a released key still counts
 * until reset or clearAll clears the current code. Soft-key codes are detected once, in the
 * constructor, from vendor names, vendor classes and key names.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import galaxy.GameScreen;
import calrarel.CalraRel;

public final class KeyMapper {
    private int leftSoftKeyCode;
    private int rightSoftKeyCode;
    private int currentCode;
    private int heldMask;
    private Canvas canvas;
    private boolean repeating;

    public KeyMapper(Canvas canvas) {
        this.canvas = canvas;
        this.detectPhoneKeys("");
    }

    /**
     * Returns the mapped code, which is 0 for an unmapped key, and clears repeating.
     */
    public final int press(int keyCode) {
        int mappedCode = this.mapKeyCode(keyCode);
        this.setKeyState(mappedCode, false);
        return this.currentCode;
    }

    /**
     * The current code is left as it was, so isHeld stays true for this key until reset.
     */
    public final int release(int keyCode) {
        int mappedCode = this.mapKeyCode(keyCode);
        this.heldMask &= ~mappedCode;
        return mappedCode;
    }

    public final void reset() {
        this.currentCode = 0;
        this.repeating = false;
    }

    public final void clearHeld() {
        this.heldMask = 0;
    }

    public final void clearAll() {
        this.heldMask = 0;
        this.reset();
    }

    /**
     * Mapping order is the locked-screen keys first, then the MIDP game action, then the detected
     * soft keys, then the fixed table. Each result is a single bit: digits 0 to 9 give 1 to 512,
     * star gives 32768, pound 65536, left soft 131072 and right soft 262144.
     */
    private int mapKeyCode(int keyCode) {
        int result;
        // While GameScreen is locked, these raw codes stand for the two soft-key codes before any
        // other mapping.
        if (GameScreen.isLocked()) {
            if (keyCode == 113 || keyCode == 119 || keyCode == 101 || keyCode == 97 || keyCode == 32 || keyCode == 10) {
                return 131072;
            }

            if (keyCode == 105 || keyCode == 111 || keyCode == 112 || keyCode == 8) {
                return 262144;
            }
        }

        // getGameAction may throw for a code the device does not know; that is treated as no game
        // action.
        try {
            result = this.canvas.getGameAction(keyCode);
        } catch (Exception e) {
            result = 0;
        }

        // Game action 8 is Canvas.FIRE. Key 53, Canvas.KEY_NUM5, keeps its digit code 32, so it
        // passes both isFireCode and a digit test; any other fire key gives 16384. The four
        // directions below follow the same pattern with keys 52, 54, 50 and 56.
        if (8 == result) {
            if (keyCode == 53) {
                return 32;
            }

            return 16384;
        }

        if (2 == result) {
            if (keyCode == 52) {
                return 16;
            }

            return 1024;
        }

        if (5 == result) {
            if (keyCode == 54) {
                return 64;
            }

            return 2048;
        }

        if (1 == result) {
            if (keyCode == 50) {
                return 4;
            }

            return 4096;
        }

        if (6 == result) {
            if (keyCode == 56) {
                return 256;
            }

            return 8192;
        }

        // Checked after the game actions, so a soft key that also reports a game action maps by
        // the action.
        if (keyCode == this.leftSoftKeyCode) {
            return 131072;
        }

        if (keyCode == this.rightSoftKeyCode) {
            return 262144;
        }

        // Fixed fallback covering common soft-key codes and the Canvas.KEY_NUM0 to KEY_NUM9,
        // KEY_STAR and KEY_POUND codes; anything else maps to 0.
        switch(keyCode) {
            case 21:
            case -6:
            case -21:
                return 131072;
            case 22:
            case -7:
            case -22:
                return 262144;
            case 35:
                return 65536;
            case 42:
                return 32768;
            case 48:
                return 1;
            case 49:
                return 2;
            case 50:
                return 4;
            case 51:
                return 8;
            case 52:
                return 16;
            case 53:
                return 32;
            case 54:
                return 64;
            case 55:
                return 128;
            case 56:
                return 256;
            case 57:
                return 512;
            default:
                return 0;
        }
    }

    public final void setKey(int keyCode) {
        this.setKeyState(keyCode, false);
    }

    public final int getCurrentCode() {
        int i = 0;
        return this.currentCode;
    }

    /**
     * Codes are single bits, so the mask test covers every key pressed and not yet released, and
     * the equality test covers the last key set.
     */
    public final boolean isHeld(int keyCode) {
        return (keyCode & this.heldMask) != 0 || this.currentCode == keyCode;
    }

    /**
     * Tests codes 16 and 1024, the pair mapKeyCode yields for game action 2, Canvas.LEFT. The next
     * three test the pairs for game actions 5, 1 and 6 (RIGHT, UP, DOWN) in that order.
     */
    public final boolean isUpPressed() {
        return this.isHeld(16) || this.isHeld(1024);
    }

    public final boolean isDownPressed() {
        return this.isHeld(64) || this.isHeld(2048);
    }

    public final boolean isLeftPressed() {
        return this.isHeld(4) || this.isHeld(4096);
    }

    public final boolean isRightPressed() {
        return this.isHeld(256) || this.isHeld(8192);
    }

    /**
     * 32 is key 5 pressed as fire; 16384 is any other fire key.
     */
    public static boolean isFireCode(int keyCode) {
        return keyCode == 32 || keyCode == 16384;
    }

    /**
     * True for both soft-key codes and for the star and pound codes. In the two tests below, star
     * pairs with the left soft key and pound with the right.
     */
    public static boolean isActionCode(int keyCode) {
        return keyCode == 131072 || keyCode == 262144 || keyCode == 65536 || keyCode == 32768;
    }

    public static boolean isLeftSoftCode(int keyCode) {
        return keyCode == 131072 || keyCode == 32768;
    }

    public static boolean isRightSoftCode(int keyCode) {
        return keyCode == 262144 || keyCode == 65536;
    }

    public final boolean isRepeating() {
        return this.repeating;
    }

    public final boolean isAnyHeld() {
        return this.currentCode != 0 || this.heldMask != 0;
    }

    public final int getCurrentCodeAlt(boolean flag) {
        int result = this.currentCode;
        return result;
    }

    public final int getHeldMask() {
        return this.heldMask;
    }

    /**
     * Sets the current code and ORs it into heldMask; a code of 0 changes only the current code
     * and the repeating flag.
     */
    public final void setKeyState(int keyCode, boolean repeating) {
        this.currentCode = keyCode;
        this.heldMask |= this.currentCode;
        this.repeating = repeating;
    }

    /**
     * Known vendor names get fixed soft-key codes. Otherwise both codes start at 0, and a
     * vendor-specific class that loads picks a fixed pair. Failing that, the device's key names
     * decide: 21, -21 and -6 are tried in that order, a later match replacing an earlier one, and
     * any exception ends those three tries with what was found so far.
     */
    private final void detectPhoneKeys(String vendor) {
        if (vendor.toUpperCase().equals("MOTOROLA")) {
            // The negative pair is used when the name of key -21 mentions SOFT, and the positive
            // 21 pair otherwise.
            if (this.canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                this.leftSoftKeyCode = -21;
                this.rightSoftKeyCode = -22;
            } else {
                this.leftSoftKeyCode = 21;
                this.rightSoftKeyCode = 22;
            }
        } else if (vendor.toUpperCase().equals("LG")) {
            this.leftSoftKeyCode = -202;
            this.rightSoftKeyCode = -203;
        } else if (vendor.toUpperCase().equals("NOKIA")) {
            this.leftSoftKeyCode = -6;
            this.rightSoftKeyCode = -7;
        } else if (vendor.toUpperCase().equals("SIEMENS")) {
            this.leftSoftKeyCode = -1;
            this.rightSoftKeyCode = -4;
        } else {
            // A code no later step sets stays 0.
            this.leftSoftKeyCode = 0;
            this.rightSoftKeyCode = 0;

            try {
                Class.forName("com.siemens.mp.game.Light");
                this.leftSoftKeyCode = -1;
                this.rightSoftKeyCode = -4;
            } catch (ClassNotFoundException e) {
                try {
                    Class.forName("com.motorola.phonebook.PhoneBookRecord");
                    if (this.canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                        this.leftSoftKeyCode = -21;
                        this.rightSoftKeyCode = -22;
                    } else {
                        this.leftSoftKeyCode = 21;
                        this.rightSoftKeyCode = 22;
                    }
                } catch (ClassNotFoundException e1) {
                    try {
                        if (this.canvas.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                            this.leftSoftKeyCode = 21;
                            this.rightSoftKeyCode = 22;
                        }

                        if (this.canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                            this.leftSoftKeyCode = -21;
                            this.rightSoftKeyCode = -22;
                        }

                        if (this.canvas.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
                            this.leftSoftKeyCode = -6;
                            this.rightSoftKeyCode = -7;
                        }
                    } catch (Exception e2) {
                    }

                    // Scans codes -127 to 126 for names containing "SOFT", taking names with "1"
                    // as left and "2" as right; later matches overwrite earlier ones. Any
                    // exception sets a code not yet found to -6 or -7, though later codes can
                    // still overwrite them.
                    for(int i = -127; i < 127; ++i) {
                        try {
                            if (this.canvas.getKeyName(i).toUpperCase().indexOf("SOFT") >= 0) {
                                // A name containing both 1 and 2 sets both codes to i.
                                if (this.canvas.getKeyName(i).indexOf("1") >= 0) {
                                    this.leftSoftKeyCode = i;
                                }

                                if (this.canvas.getKeyName(i).indexOf("2") >= 0) {
                                    this.rightSoftKeyCode = i;
                                }
                            }
                        } catch (Exception e2) {
                            if (this.leftSoftKeyCode == 0) {
                                this.leftSoftKeyCode = -6;
                            }

                            if (this.rightSoftKeyCode == 0) {
                                this.rightSoftKeyCode = -7;
                            }
                        }
                    }
                }
            }
        }

    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ar");
    }

    public static void staticSuperCleaningRoutine() {
    }

    static {
        CalraRel.classLoaded("ar");
    }
}
