/*
 * Wraps the MIDP TextBox as a text entry screen that records which command the user chose and
 * hands the text to a Host later. A caller fills it with setContent, can enable Insert, then calls
 * show with a handler and a mode. commandAction only stores a result code. deliverResult, polled
 * afterwards, passes the text, code and mode to the handler's onResult and clears the code. Insert
 * remembers the caret so insertText can place text there later, while Paste inserts
 * GameScreen.lastInput at the live caret at once.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Midlet;
import galaxy.Texts;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

public final class TextBox extends javax.microedition.lcdui.TextBox implements CommandListener
{
    static
    {
        CalraRel.classLoaded("u");
    }

    private Command okCommand;
    private Command cancelCommand;
    private Command insertCommand;
    private Command pasteCommand;

    private Displayable previousDisplay;
    private Host handler;
    private int handlerMode;
    private int resultCode;
    private int caretPosition = -1;

    public TextBox(FakeDisplay display, Displayable previousDisplay)
    {
        // Starts with no title or text, a 255-character limit and constraints 0 (TextField.ANY);
        // setContent replaces all four.
        super(null, null, 255, 0);
        this.previousDisplay = previousDisplay;
        // Command types 4, 8 and 3 are Command.OK, ITEM and CANCEL. Only OK and Cancel are
        // attached here; Insert and Paste are added and removed through setInsertEnabled and show.
        okCommand = new Command("OK", 4, 1);
        insertCommand = new Command(Texts.get(Texts.INSERT), 8, 2);
        cancelCommand = new Command(Texts.get(Texts.CANCEL), 3, 3);
        pasteCommand = new Command(Texts.get(Texts.PASTE), 8, 4);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public final void setContent(String title, String text, int maxSize, int constraints)
    {
        try
        {
            if (title == null)
                title = "";

            if (text == null)
            {
                text = "";
            }
            else if (text.length() > maxSize)
            {
                // Text longer than the limit raises the limit to its length so setString does not
                // reject it; e.g. a 300-character text with maxSize 255 gets a limit of 300.
                maxSize = text.length();
            }
            // The limit is set before the text for the same reason; an exception from any setter
            // is swallowed and leaves the later setters unapplied.
            setMaxSize(maxSize);
            setTitle(title);
            setString(text);
            setConstraints(constraints);
        }
        catch (Exception e)
        {
        }
    }

    public final Displayable getPreviousDisplay()
    {
        return previousDisplay;
    }

    public final void insertText(String text)
    {
        insertTextAt(text, false);
    }

    private void insertTextAt(String text, boolean atCaret)
    {
        int caret;
        // A negative caretPosition means Insert was not pressed since the last show, so the text
        // goes to position 0; a paste passes atCaret and uses the live caret instead.
        if ((caret = caretPosition) < 0)
            caret = 0;

        if (atCaret)
            caret = getCaretPosition();

        try
        {
            insert(text, caret);
        }
        catch (Exception e)
        {
        }
    }

    public final void setInsertEnabled(boolean enabled)
    {
        try
        {
            if (enabled)
            {
                addCommand(insertCommand);
            }
            else
            {
                removeCommand(insertCommand);
            }
        }
        catch (Exception e)
        {
        }
    }

    public final void show(Host handler, int mode)
    {
        this.handler = handler;
        this.handlerMode = mode;
        if (Midlet.fnIsCopyEnabled() && GameScreen.lastInput.length() > 0)
        {
            addCommand(pasteCommand);
        }
        else
        {
            removeCommand(pasteCommand);
        }
        GameScreen.switchDisplay(this);
        // Reset after switching so a caret saved by Insert does not carry into a new session.
        caretPosition = -1;
    }

    /**
     * Keeps the mode from the previous show and replaces only the handler.
     */
    public final void showForHandler(Host screenHandler)
    {
        show(screenHandler, handlerMode);
    }

    /**
     * Re-runs show with the same handler and mode, which also re-checks whether Paste is offered.
     */
    public final void refresh()
    {
        show(handler, handlerMode);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // When the preview call returns true, no result is recorded here.
        if (CalraRel.previewCommandAction(this, command, displayable))
            return;

        try
        {
            if (handler == null)
            {
                Midlet.sout("textbox handler is NULL");
                // Code 4 marks a command that arrived before show set a handler.
                resultCode = 4;
                return;
            }

            // OK, Insert and Cancel record codes 1, 2 and 3 without touching the text; Insert also
            // saves the caret for a later insertText.
            if (command == okCommand)
            {
                resultCode = 1;
                return;
            }

            if (command == insertCommand)
            {
                resultCode = 2;
                caretPosition = getCaretPosition();
                return;
            }

            if (command == cancelCommand)
            {
                resultCode = 3;
                return;
            }

            // Paste records no code, so no result is pending and the text goes in at the current
            // caret.
            if (command == pasteCommand)
                insertTextAt(GameScreen.lastInput, true);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns false while no code is pending. Otherwise it calls onResult once with the current
     * text, the code and the mode given to show, then resets the code so the next poll returns
     * false.
     */
    public final boolean deliverResult()
    {
        if (resultCode == 0 || handler == null)
        {
            return false;
        }
        else
        {
            handler.onResult(getString(), resultCode, handlerMode);
            resultCode = 0;
        }
        return true;
    }

    /**
     * Repeats the registration done by the static initializer.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("u");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
