/*
 * A full-screen text box for editing a string, which reports the outcome to an ItemCallback in two
 * steps. setup fills in the title, text, length limit and constraints. open shows the box,
 * remembers the callback and mode, and offers Paste only when copying is enabled and
 * GalaxyCanvas.clipboardText holds text. commandAction only records a result code (1 OK, 2 insert, 3
 * cancel, 4 no handler). dispatchResult later hands the text, code and mode to the callback and
 * clears the code.
 */
package unnamed;

import galaxy.GalaxyCanvas;
import galaxy.GameMidlet;
import galaxy.Messages;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

public final class Overlay extends TextBox implements CommandListener {
    private Command okCommand;
    private Command cancelCommand;
    private Command insertCommand;
    private Command pasteCommand;

    private Displayable previousDisplay;

    private ItemCallback handler;
    private int handlerMode;

    private int result;
    /**
     * -1 means no position has been recorded. Choosing Insert sets it, and open resets it.
     */
    private int caretPosition;

    static {
        CalraRel.classLoaded("dc");
    }    

    public Overlay(final FakeDisplay disp, final Displayable prev) {
        // Starts with no title or text, a 255-character limit and constraints 0.
        super(null, null, 255, 0);
        caretPosition = -1;
        previousDisplay = prev;
        okCommand = new Command("OK", Command.OK, 1);
        insertCommand = new Command(Messages.get(Messages.insertLabel), Command.ITEM, 2);
        cancelCommand = new Command(Messages.get(Messages.cancelLabel), Command.CANCEL, 3);
        pasteCommand = new Command(Messages.get(Messages.pasteLabel), Command.ITEM, 4);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public final void setup(String s, String s1, int i, final int j) {
        try {
            if(s == null) {
                s = "";
            }

            if(s1 == null) {
                s1 = "";
            } else {//ограничение по длине строки
                // The limit is raised to fit the initial text, because TextBox rejects a string
                // longer than its maximum size. For example a limit of 40 with 55 characters
                // becomes 55.
                if(s1.length() > i) {
                    i = s1.length();
                }
            }
            
            super.setMaxSize(i);
            super.setTitle(s);
            super.setString(s1);
            super.setConstraints(j);
        } catch(Exception _ex) {
            return;
        }
    }

    public final Displayable getPreviousDisplay() {
        return previousDisplay;
    }

    public final void insertText(final String s) {
        insertText(s, false);
    }

    private void insertText(final String s, final boolean flag) {
        // The public variant inserts at the position recorded when Insert was chosen, or at 0 if
        // none was recorded. The paste variant uses the live caret.
        int i = caretPosition;
        if(i < 0)
            i = 0;
        if(flag)
            i = getCaretPosition();
        try {
            super.insert(s, i);
        } catch(Exception exception) {
            return;
        }
    }

    public final void setInsertEnabled(final boolean flag) {
        try {
            if(flag) {
                super.addCommand(insertCommand);
            } else {
                super.removeCommand(insertCommand);
            }
        } catch(Exception exception) {
            return;
        }
    }

    public final void open(final ItemCallback cb, final int param) {
        handler = cb;
        handlerMode = param;
        if(GameMidlet.fnIsCopyEnabled() && GalaxyCanvas.clipboardText.length() > 0) { 
            super.addCommand(pasteCommand);
        } else {
            super.removeCommand(pasteCommand);
        }

        GalaxyCanvas.setCurrentScreen(this);
        caretPosition = -1;
    }

    /**
     * Keeps the previous mode; reopen reuses both the callback and the mode.
     */
    public final void open(final ItemCallback cv1) {
        open(cv1, handlerMode);
    }

    public final void reopen() {
        open(handler, handlerMode);
    }

    public final void commandAction(final Command c, final Displayable d) {
        // Commands are handled only when CalraRel.previewCommandAction returns false.
        if(!CalraRel.previewCommandAction(this, c, d))
        try {
            if(handler == null) {
                GameMidlet.sout("textbox handler is NULL");
                result = 4;
                return;
            }
            if(c == okCommand) {
                result = 1;
                return;
            }
            if(c == insertCommand) {
                result = 2;
                // The caret is saved so that a later insertText lands where Insert was chosen.
                caretPosition = getCaretPosition();
                return;
            }
            if(c == cancelCommand) {
                result = 3;
                return;
            }
            // Paste inserts right away and sets no result, so the box stays open.
            if(c == pasteCommand)
                insertText(GalaxyCanvas.clipboardText, true);
        } catch(Exception _ex) {
            return;
        }
    }

    public final boolean dispatchResult() {
        // Zero means nothing is pending. Resetting it after the call delivers each command to the
        // callback once.
        if(result == 0 || handler == null)
            return false;
        handler.onEvent(super.getString(), result, handlerMode);
        result = 0;
        return true;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("dc");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
