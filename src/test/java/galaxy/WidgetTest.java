package galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import unnamed.Dialog;
import unnamed.DigitSpinner;
import unnamed.FontFactory;
import unnamed.KeyState;
import unnamed.Ticker;
import unnamed.NumericKeypad;
import unnamed.Tab;
import unnamed.TextField;

/**
 * The widgets, each opened by the stand-in's reply to the one before: the pad, the spinner, the
 * field, the selector, then the ticker and the pager; then the input rules they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WidgetTest {

    static Process server;
    static final List<String> serverOutput = new Vector<String>();

    @BeforeClass
    public static void startStandInAndMidlet() throws Exception {
        int port = MapTest.freePort();
        File session = File.createTempFile("widgets", ".session");
        MapTest.write(session, "open: KEYPAD 9 :Code\n"
                + "on KEYPAD: SPINNER 09 :Amount\n"
                + "on SPINNER: FIELD Sirius :Name\n"
                + "on FIELD: TAB Red Green Blue :Colour\n"
                + "on TAB: TICKER Colour $*\n"
                + "on TAB: PAGER 0 Thanks\n");
        server = MapTest.standIn(serverOutput, port, "" + port, session.getPath());
        MapTest.startMidlet(port);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.destroy();
    }

    static Object widget(String name) throws Exception {
        // Reads the canvas field of that name by reflection; null means the widget is not open.
        return MapTest.field(GalaxyCanvas.instance, name);
    }

    static void opened(final String name) throws Exception {
        assertTrue(name, MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return widget(name) != null;
            }
        }));
    }

    static Callable<Boolean> sent(final String line) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return serverOutput.contains("< " + line);
            }
        };
    }

    @Test
    public void a_padTakesKeysAndTapsAndSendsItsDigits() throws Exception {
        opened("keypad");
        final NumericKeypad pad = (NumericKeypad) widget("keypad");
        MapTest.press(49, new Callable<Boolean>() {
            public Boolean call() {
                return pad.getText().equals("91");
            }
        });
        // A tap on the middle of the last row is the 0 key.
        GalaxyCanvas.instance.pointerPressed(pad.getLeft() + pad.getWidth() / 2, pad.getBottom() - 8);
        GalaxyCanvas.instance.pointerReleased(pad.getLeft() + pad.getWidth() / 2, pad.getBottom() - 8);
        assertTrue(MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pad.getText().equals("910");
            }
        }));
        MapTest.press(-5, sent("KEYPAD 910"));
    }

    @Test
    public void b_spinnerTurnsDigitsAndSendsThem() throws Exception {
        opened("spinner");
        final DigitSpinner spinner = (DigitSpinner) widget("spinner");
        MapTest.press(-1, new Callable<Boolean>() {
            public Boolean call() {
                // The spinner opens on "09" from the script, and this key must turn it into "19".
                return spinner.getDigits().equals("19");
            }
        });
        MapTest.press(-6, sent("SPINNER 19"));
    }

    @Test
    public void c_fieldIsEditedInTheTextBoxAndSendsItsText() throws Exception {
        opened("field");
        MapTest.press(-5, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The loop makes the text box; the test only looks for it once the loop has.
                return widget("textBox") != null
                        && Display.getDisplay(GameMidlet.instance).getCurrent() == GalaxyCanvas.getTextBox();
            }
        });
        GalaxyCanvas.getTextBox().setString("Vega");
        // The text box's OK, as its soft key gives it.
        DisplayAccess display = MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess();
        // Fires the OK command of the current screen through the emulator's display, the same path
        // its soft key takes.
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getCommandType() == Command.OK) {
                display.commandAction(command, display.getCurrent());
            }
        }
        final TextField field = (TextField) widget("field");
        assertTrue(MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the edited text is in the field, and the canvas is current again
                // after the text box.
                return field.getText().equals("Vega")
                        && Display.getDisplay(GameMidlet.instance).getCurrent() == GalaxyCanvas.instance;
            }
        }));
        MapTest.press(-6, sent("FIELD Vega"));
    }

    @Test
    public void d_selectorStepsRoundAndSendsTheIndex() throws Exception {
        opened("tab");
        final Tab tab = (Tab) widget("tab");
        MapTest.press(-3, new Callable<Boolean>() {
            public Boolean call() {
                return tab.getSelectedIndex() == 2;
            }
        });
        MapTest.press(-5, sent("TAB 2"));
    }

    @Test
    public void e_tickerShowsTheLineAboveTheMap() throws Exception {
        opened("ticker");
        final Ticker ticker = (Ticker) widget("ticker");
        assertTrue(MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The pixel 3 px in from the right, 2 px below the ticker's top, must be the frame
                // colour; the mask drops alpha.
                return (StartTest.screen().getRGB(GalaxyCanvas.screenWidth - 3, ticker.getTop() + 2) & 0xFFFFFF)
                        == (Theme.colorFrame & 0xFFFFFF);
            }
        }));
        assertEquals(1, ticker.scrollMax);
    }

    @Test
    public void f_pagerShowsItsRowsTillTheRightSoftKey() throws Exception {
        opened("pager");
        // One row of the pager is one font slot plus 2 px, so "Thanks" fits in a single row.
        assertEquals(FontFactory.getSlotHeight(0) + 2, ((TextPager) widget("pager")).getHeight());
        MapTest.press(-7, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return widget("pager") == null;
            }
        });
    }

    /** One key as the loop sees it, its bit alone, then the widget's poll. */
    static int poll(Dialog widget, KeyState keys, int bit) {
        // Clearing first leaves only this bit set, so a key from the previous poll cannot repeat.
        keys.clearAll();
        keys.setState(bit);
        return widget.pollUpdate();
    }

    @Test
    public void g_padKeepsFourDigitsItsClearKeyDeletesThenClosesAndItsMarginIsNoKey() {
        KeyState keys = new KeyState(GalaxyCanvas.instance);
        NumericKeypad pad = new NumericKeypad(keys);
        pad.setup("", null, null, 160, 200);
        pad.show();
        // Bits 2, 4, 8, 16 and 32 are five digit keys, and each poll returns 5. Only "1234" is
        // kept, so the fifth digit is dropped.
        for (int bit = 2; bit <= 32; bit <<= 1) {
            assertEquals(5, poll(pad, keys, bit));
        }
        assertEquals("1234", pad.getText());
        poll(pad, keys, 65536);
        assertEquals("123", pad.getText());
        for (int i = 0; i < 3; i++) {
            // Three presses of this bit delete "123" down to empty and return 5 each time; the
            // fourth press returns 2.
            assertEquals(5, poll(pad, keys, 262144));
        }
        assertEquals(2, poll(pad, keys, 262144));
        assertEquals(4, poll(pad, keys, 131072));
        // The grid ends 6 px inside the pad's right and bottom edges; its last row is Ok 0 C.
        int y = pad.getBottom() - 8;
        // Seven px in from the right edge lands on the C key, which returns 35. Three px in from
        // the right edge, or 3 px up from the bottom, is margin and returns 0.
        assertEquals(35, pad.handlePointer(pad.getLeft() + pad.getWidth() - 7, y));
        assertEquals(0, pad.handlePointer(pad.getLeft() + pad.getWidth() - 3, y));
        assertEquals(0, pad.handlePointer(pad.getLeft() + pad.getWidth() / 2, pad.getBottom() - 3));
    }

    @Test
    public void h_spinnerDigitsWrapBothWaysAndItsCursorStopsAtTheEnds() {
        KeyState keys = new KeyState(GalaxyCanvas.instance);
        DigitSpinner spinner = new DigitSpinner(keys);
        spinner.setDigits("90");
        // The cursor starts on the first digit. Bit 4096 wraps its 9 to 0, giving "00", and bit
        // 8192 wraps it back to 9, giving "90". Two presses of 2048 leave the cursor on the last
        // digit, not past it, so 8192 turns that 0 into 9, giving "99".
        poll(spinner, keys, 1024);
        poll(spinner, keys, 4096);
        assertEquals("00", spinner.getDigits());
        poll(spinner, keys, 8192);
        assertEquals("90", spinner.getDigits());
        poll(spinner, keys, 2048);
        poll(spinner, keys, 2048);
        poll(spinner, keys, 8192);
        assertEquals("99", spinner.getDigits());
    }

    @Test
    public void i_fieldScrollsNoFurtherThanItsLastFiveCharacters() {
        TextField field = new TextField(new KeyState(GalaxyCanvas.instance));
        field.setBounds(0, 0, 200, 16);
        field.setText("Sirius Minor");
        field.setScrollPosition(99, false);
        // "Sirius Minor" has 12 characters, and scrolling stops at 12 - 5 = 7. "Vega" has 4
        // characters, so its limit 4 - 5 is held at 0.
        assertEquals(7, field.scrollPos);
        field = new TextField(new KeyState(GalaxyCanvas.instance));
        field.setText("Vega");
        field.setScrollPosition(1, false);
        assertEquals(0, field.scrollPos);
    }

    @Test
    public void j_selectorWrapsFromTheLastItemToTheFirstAndFireChooses() {
        KeyState keys = new KeyState(GalaxyCanvas.instance);
        Tab tab = new Tab(keys, "Colour", new String[] {"Red", "Green", "Blue"}, null, true);
        tab.setSelectedIndex(2);
        // Index 2 is the last item, so the step wraps to 0. Bit 16384 then returns 3, the code of
        // a choice.
        assertEquals(0, poll(tab, keys, 2048));
        assertEquals(0, tab.getSelectedIndex());
        assertEquals(3, poll(tab, keys, 16384));
    }

    @Test
    public void k_tickerStepsALineAtATimeAndAfterTheLastPairStartsAgain() {
        Ticker ticker = new Ticker(0, 0);
        ticker.setBounds(0, 300, 60);
        // The middle argument sets the bottom edge, not the top.
        assertEquals(300, ticker.getBottom());
        ticker.setText3("one two three four five six seven");
        assertTrue(ticker.scrollMax >= 3);
        for (int i = 1; i <= ticker.scrollMax - 2; i++) {
            ticker.setScrollPosition(ticker.scrollPos + 1, true);
            // Each step shows two lines, so scrollEnd runs two ahead of scrollPos; one step past
            // the last pair returns scrollPos to 0.
            assertEquals(i + 2, ticker.scrollEnd);
        }
        ticker.setScrollPosition(ticker.scrollPos + 1, true);
        assertEquals(0, ticker.scrollPos);
    }

    @Test
    public void l_pagerTopsUpItsLastRowUnlessLessThan15PixelsAreLeft() {
        TextPager pager = new TextPager(100);
        pager.appendText("a", 0);
        int oneRow = pager.getHeight();
        pager.appendText("b", 1);
        // "b" still fits in the 100 px row, so the height stays at one row.
        assertEquals(oneRow, pager.getHeight());
        TextPager narrow = new TextPager(FontFactory.stringWidthIn("ab", 0) + 14);
        narrow.appendText("ab", 0);
        narrow.appendText("c", 0);
        // After "ab" only 14 px are left, fewer than 15, so "c" starts a second row. Each row is a
        // slot height plus 2, and two rows come to 2 * oneRow - 2.
        assertEquals(2 * oneRow - 2, narrow.getHeight());
    }
}
