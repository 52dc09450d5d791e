/*
 * Shows a list of status texts and lets the user edit the text of the selected row. paint adds a
 * blinking edit icon beside that row. handleEvent turns touches on the row's left or right button
 * area into key codes 1024 and 2048, which handleKey treats like codes 16 and 64. Code 16 toggles
 * the row between empty and its default text, and code 64 opens a text input whose result comes
 * back through onResult. Both paths end in applyStatus, which writes the text to the row and to
 * SmileLayout.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Midlet;
import galaxy.SkinManager;
import galaxy.Texts;
import galaxy.Util;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class StatusItem extends ListBox implements Host {

    /**
     * Shared by all instances. The constructor and loadIcon set it and staticSuperCleaningRoutine
     * clears it, so paint needs loadIcon to have run again after a cleaning.
     */
    private static NamedImage icon;

    static {
        CalraRel.classLoaded("d");
    }    

    public StatusItem(KeyMapper keyMapper) {
        super(keyMapper);
        loadIcon();
        highlightEnabled = true;
    }

    public static void loadIcon() {
        icon = SkinManager.getSprite(SkinManager.editIcon);
    }

    public final int paint(final Graphics gc) {
        final int i = super.paint(gc);
        if(i == -1)
            return -1;

        // Top of the selected row: the list top plus the row's offset from the first visible row.
        // For example selIndex 5, scrollTop 3 and rowHeight 16 give listTop + 32.
        textY = getListTop()
                    + (selIndex - scrollTop) * rowHeight;

        // blinking marker next to the selected row
        if(selIndex > 0) {
            // The icon is visible for 1500 ms of every 2000 ms cycle and hidden for 500 ms; row 0
            // never gets it.
            boolean edit = System.currentTimeMillis() % 2000 < 1500;
            if(edit) {
                icon.drawImage(gc, left+this.width-20, textY+rowHeight/2, Graphics.VCENTER | Graphics.LEFT);
            }
        }

        return 0;
    }

    public final int handleEvent(final int x, final int y) {
        int i = super.handleEvent(x, y);

        // This applies only when the base handler reports a positive result. A hit within the
        // first button width of the text area becomes key 1024, and a hit within the last button
        // width becomes 2048. The result is then reset to 0, so the touch is consumed as a key
        // press.
        if(i > 0) {
            final int w2 = SmileLayout.getButtonWidth();
            if(x > textX && x < textX + w2) {
                keyMapper.setKey(1024);
                i = 0;
            }
            if(x > textX + textWidth - w2 && x < textX + textWidth) {
                keyMapper.setKey(2048);
                i = 0;
            }
        }

        return i;
    }

    public final int handleKey() {
        state = super.handleKey();
        if((!isHighlighted()) && (!isActive())) {
            int j = keyMapper.getCurrentCode();
            // Empty text becomes the row's default and any other text becomes empty. When
            // clearing, st2 stays "", so applyStatus receives the new text and the old text st.
            if((this.selIndex > 0) && ((j == 16) || (j == 1024))) {
                final String st = getStatusText();
                String st2 = "";
                if(st.equals("")) {
                    if(this.selected != null) {
                        st2 = SmileLayout.getDefaultText(selected.getId());
                        setStatusText(st2);
                    }
                }
                else {
                    setStatusText("");
                }
                applyStatus(st2, st);
            }
            else if((this.selIndex > 0) && ((j == 64) || (j == 2048))) {
                String st = getStatusText();
                // The current text is offered for editing with a limit of 40 characters.
                // Registering this list as the listener routes the outcome to onResult.
                GameScreen.getConnection().showInput(Texts.getText(Texts.statusPrompt), st, 40, 0);
                GameScreen.getConnection().setVisible(false);
                GameScreen.getConnection().setListener(this);
            }
        }
        else {
            // Before all texts are saved, every row whose text is null or only blanks gets its
            // default, so no row is stored blank; 2 is then returned.
            for(int n = 0; n < itemCount; ++n) {
                String phrase = items[n].getText();
                if(phrase == null || phrase.trim().length() == 0) {
                    String st2 = SmileLayout.getDefaultText(items[n].getId());
                    items[n].setText(st2);
                    SmileLayout.setSmileText(st2, items[n].getId());
                    Midlet.sout("set default status: " + st2);
                }
            }

            Midlet.sout("save emo statuses");
            SmileLayout.saveSmileTexts();
            return 2;
        }

        return state;
    }

    private void setStatusText(final String st) {
        if(selected != null)
            selected.setText(st);
    }

    private String getStatusText() {
        if(selected != null)
            return selected.getText();
        else
            return null;
    }

    /**
     * Status 1 means the input was accepted. A space is added after each "<", so "a<b" becomes "a<
     * b", and the text is then transliterated. The dialog closes whatever the status.
     */
    public final void onResult(String text, final int status, final int altStatus) {
        if(status == 1) {
            text = Util.replaceAll(text, "<", "< ");
            applyStatus(TextFormatter.transliterate(text), null);
        }
        GameScreen.closeDialog();
    }

    /**
     * A null oldS falls back to the current row text. The row and SmileLayout are written only
     * when the text differs, and selected must be non-null because its id is read.
     */
    private void applyStatus(final String text, String oldS) {
        if(text == null || text.trim().length() == 0)
            Midlet.sout("status.len is null");
        if(oldS == null)
            oldS = getStatusText();
        if(oldS == null || !oldS.equals(text)) {
            setStatusText(text);
            SmileLayout.setSmileText(text, selected.getId());
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("d");
    }

    public static void staticSuperCleaningRoutine() {
        icon = null;
    }
}
