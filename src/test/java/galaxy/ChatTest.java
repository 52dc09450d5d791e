/*
 * Drives the running midlet through reflection, simulated keys and pointer taps, then checks the
 * chat log's parts, the text box, the status list, the visitor menu and the lines logged by the
 * test server. Tests run in name order and share one midlet, one chat and one server, so each
 * starts from the state the earlier ones leave. Tests e, f and h call emptyChat so they see only
 * their own rows, and g resets the static word filter it changes. Most checks poll with
 * MapTest.waitFor rather than assert at once.
 */
package galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.SmilePicker;
import unnamed.ChatLog2;
import unnamed.MessagePart;
import unnamed.Overlay;
import unnamed.PlanetMap2;
import unnamed.RmsImageCache;
import unnamed.ScrollableMenu;
import unnamed.TableSeat;
import unnamed.TextWrapper;

/**
 * The chat, the text box, the status list and the visitors: GameMidlet Headless in this VM with
 * the game server stand-in on a free port; then the rules of smiles, empty text, the word filter
 * and the time prefix.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {

    static Process server;
    /**
     * Passed to MapTest.standIn to collect the server's output lines; said and the assertions
     * search it for whole lines such as "< SAY ok:)".
     */
    static final List<String> serverOutput = new Vector<String>();
    static ChatLog2 chat;

    @BeforeClass
    public static void startStandInAndMidlet() throws Exception {
        int port = MapTest.freePort();
        File session = File.createTempFile("chat", ".session");
        // The open lines produce the chat row test a finds and the two visitors test d finds; the
        // on SAY rule answers a SAY with a CHAT row from Me carrying the said text, which test b
        // waits for.
        MapTest.write(session, "open: OWN 7\n"
                + "open: PLANET Me Sol 7 1 3 4 0 ff ff 00\n"
                + "open: FILTER *|heck|es  s|\n"
                + "open: CHAT Ann 3 1 -1 :heck, hi :) all\n"
                + "open: VISIT 21 1 Ann\n"
                + "open: VISIT 22 2 Bob\n"
                + "on SAY: CHAT Me 7 1 -1 :$*\n");
        server = MapTest.standIn(serverOutput, port, "" + port, session.getPath());
        MapTest.startMidlet(port);
        // Read once and shared by every test; emptyChat clears this same object rather than
        // replacing it.
        chat = (ChatLog2) get(GalaxyCanvas.instance, "chat");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.destroy();
    }

    static Object get(Object o, String name) throws Exception {
        // Walks from the object's class up through its superclasses until one declares the field;
        // a name declared nowhere leaves c null after Object and ends in a NullPointerException.
        for (Class c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
    }

    /** The parts of the chat's rows, in order. */
    static Vector parts() throws Exception {
        Vector all = new Vector();
        // Each row in entries keeps its parts in items; flattening them lets one string cover
        // every row.
        Vector rows = (Vector) get(chat, "entries");
        for (int i = 0; i < rows.size(); i++) {
            all.addAll((Vector) get(rows.elementAt(i), "items"));
        }
        return all;
    }

    static String text(Vector parts) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < parts.size(); i++) {
            // Every label is followed by '|', so parts "a" and ":)" give "a|:)|", and an empty
            // chat gives the empty string.
            b.append(((MessagePart) parts.elementAt(i)).getLabel()).append('|');
        }
        return b.toString();
    }

    static Callable<Boolean> said(final String line) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Matches whole lines only, so the argument must equal a full output line.
                return serverOutput.contains(line);
            }
        };
    }

    /** Fires a command of the text box, as its soft key would. */
    static void command(String name) throws Exception {
        Overlay box = GalaxyCanvas.getTextBox();
        // The Command is read from the box's field by name and passed with the box itself as the
        // displayable.
        box.commandAction((Command) get(box, name), box);
    }

    static void tap(int x, int y) throws Exception {
        GalaxyCanvas.instance.pointerPressed(x, y);
        GalaxyCanvas.instance.pointerReleased(x, y);
        // Two taps in a row at one point, 150 ms apart, make the double tap test a uses.
        Thread.sleep(150);
    }

    @Test
    public void a_aChatLineInShowsFilteredWithItsSmileAndADoubleTapTogglesTheView() throws Exception {
        assertTrue("no chat line", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Four parts are the timed name, the text before the smile, the smile and the
                // rest.
                return parts().size() >= 4;
            }
        }));
        Vector parts = parts();
        // The session's filter masks heck as four stars, and the smile becomes its own part
        // between the text around it, which keeps its spaces.
        assertTrue(text(parts), text(parts).matches("\\(\\d\\d:\\d\\d\\) Ann:\\| \\*\\*\\*\\*, hi \\|:\\)\\| all\\|"));
        MessagePart smile = (MessagePart) parts.elementAt(2);
        // Part 2 is the smile: kind 2, carrying the same icon object SmilePicker gives for 1000.
        assertEquals(2, smile.getKind());
        assertSame(SmilePicker.getFrame(1000), smile.getIcon());
        // The full view reaches down to the soft-key bar, the compact one leaves the map free.
        final int compactHeight = chat.getHeight();
        // The first double tap at (100, 20) must set isCompact with the height reaching the
        // soft-key bar's top; the second must clear it and return to the height read before.
        tap(100, 20);
        tap(100, 20);
        assertTrue(MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chat.isCompact();
            }
        }));
        assertEquals(GalaxyCanvas.softKeyBar.getTop(), chat.getHeight());
        tap(100, 20);
        tap(100, 20);
        assertTrue(MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !chat.isCompact() && chat.getHeight() == compactHeight;
            }
        }));
    }

    @Test
    public void b_aLineTypedWithAPickedSmileReachesTheStandInAndComesBack() throws Exception {
        final SmilePicker smiles = (SmilePicker) get(GalaxyCanvas.instance, "smiles");
        // Key '1' opens the text box; press waits until the box exists and is shown.
        MapTest.press('1', new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return get(GalaxyCanvas.instance, "textBox") != null && GalaxyCanvas.getTextBox().isShown();
            }
        });
        GalaxyCanvas.getTextBox().setString("ok");
        // insertCommand shows the smile picker; key -5 then hides it and appends the chosen smile,
        // giving "ok:)".
        command("insertCommand");
        assertTrue(MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return smiles.isVisible();
            }
        }));
        MapTest.press(-5, new Callable<Boolean>() {
            public Boolean call() {
                return !smiles.isVisible();
            }
        });
        assertEquals("ok:)", GalaxyCanvas.getTextBox().getString());
        command("okCommand");
        // The server logs the received SAY, and its reply comes back as Me's row, split into " ok"
        // and the smile.
        assertTrue(MapTest.waitFor(said("< SAY ok:)")));
        assertTrue(MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return text(parts()).endsWith(" Me:| ok|:)|");
            }
        }));
    }

    @Test
    public void c_anEditedStatusIsSentShownOnTheOwnPlanetAndKeptInRms() throws Exception {
        // Key '0' opens the status list; each -2 press below waits for the new index before the
        // next one.
        MapTest.press('0', new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return get(GalaxyCanvas.instance, "statusList") != null;
            }
        });
        final ScrollableMenu list = (ScrollableMenu) get(GalaxyCanvas.instance, "statusList");
        // Down to the third smile, Happy (1000); Right edits it in the text box.
        for (int i = 1; i <= 2; i++) {
            final int row = i;
            MapTest.press(-2, new Callable<Boolean>() {
                public Boolean call() {
                    return list.getSelectedIndex() == row;
                }
            });
        }
        // Key -4 opens the selected status in the text box, filled with its current text.
        MapTest.press(-4, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return get(GalaxyCanvas.instance, "textBox") != null && GalaxyCanvas.getTextBox().isShown();
            }
        });
        assertEquals("Happy", GalaxyCanvas.getTextBox().getString());
        GalaxyCanvas.getTextBox().setString("Glad");
        command("okCommand");
        assertTrue(MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Glad".equals(list.getSelectedText()) && GalaxyCanvas.instance.isShown();
            }
        }));
        // Key -5 must send the edited status with code 1000; then the own planet has that status
        // and the stored statuses hold "Glad" past their first byte.
        MapTest.press(-5, said("< STATUS 1000 Glad"));
        PlanetMap2 map = (PlanetMap2) get(GalaxyCanvas.instance, "map");
        assertEquals(1000, map.getOwnPlanet().getStatus());
        assertTrue(new String(RmsImageCache.loadSmileStatuses(), "UTF-8").indexOf("Glad") > 0);
    }

    @Test
    public void c_thenAShorterTextForAStatusScrolledPastItsLengthIsShownFromItsStart() throws Exception {
        MapTest.press('0', new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return get(GalaxyCanvas.instance, "statusList") != null;
            }
        });
        final ScrollableMenu list = (ScrollableMenu) get(GalaxyCanvas.instance, "statusList");
        MapTest.press(-2, new Callable<Boolean>() {
            public Boolean call() {
                return list.getSelectedIndex() == 1;
            }
        });
        // The 40-character text scrolls; its wait holds until the offset passes 4, so "ok"
        // replaces a text that is scrolled.
        final String[] texts = { "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW", "ok" };
        for (int i = 0; i < texts.length; i++) {
            final String text = texts[i];
            MapTest.press(-4, new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return get(GalaxyCanvas.instance, "textBox") != null && GalaxyCanvas.getTextBox().isShown();
                }
            });
            GalaxyCanvas.getTextBox().setString(text);
            command("okCommand");
            // The long text scrolls one character a step; the short one comes while it is scrolled.
            assertTrue(text, MapTest.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return text.equals(list.getSelectedText()) && GalaxyCanvas.instance.isShown()
                            && (text.length() < 40 || (Integer) get(get(list, "selectedItem"), "scrollOffset") > 4);
                }
            }));
        }
        // visibleText equal to the whole "ok" shows the short text starts from its beginning
        // despite the earlier offset.
        assertEquals("ok", get(get(list, "selectedItem"), "visibleText"));
        // Key -5 closes the list, which the canvas drops to null.
        MapTest.press(-5, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return get(GalaxyCanvas.instance, "statusList") == null;
            }
        });
    }

    @Test
    public void d_visitorsLoseTheNewIconAfter10sAndLeavingOnesGoAfter30s() throws Exception {
        final ScrollableMenu menu = (ScrollableMenu) get(GalaxyCanvas.instance, "visitorMenu");
        MapTest.press('7', new Callable<Boolean>() {
            public Boolean call() {
                return menu.isVisible();
            }
        });
        TimedItemList visitors = (TimedItemList) get(GalaxyCanvas.instance, "visitors");
        final TableSeat ann = visitors.findById(21);
        TableSeat bob = visitors.findById(22);
        assertEquals(2, menu.getCount());
        // Menu items use the negated visitor id, so Ann's item is -21, and it starts with an icon.
        assertTrue(get(menu.findItemById(-21), "icon") != null);
        Field time = TableSeat.class.getDeclaredField("lastActionTime");
        time.setAccessible(true);
        // Moving lastActionTime back replaces real waiting: Ann at 10 s must lose the icon while
        // Bob at 25 s stays listed.
        time.setLong(ann, System.currentTimeMillis() - 10000);
        time.setLong(bob, System.currentTimeMillis() - 25000);
        assertTrue(MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return get(menu.findItemById(-21), "icon") == null;
            }
        }));
        assertEquals(2, menu.getCount());
        // At 30 s Bob's entry must go, while Ann stays as the same object.
        time.setLong(bob, System.currentTimeMillis() - 30000);
        assertTrue(MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return menu.getCount() == 1;
            }
        }));
        assertSame(ann, visitors.findById(21));
        assertNull(visitors.findById(22));
    }

    /** The rules below run on the chat alone: the client is stopped first, its chat emptied. */
    static void emptyChat() throws Exception {
        GalaxyCanvas.instance.pause();
        // Gives the pause 200 ms to take hold before the chat is cleared.
        Thread.sleep(200);
        chat.clear();
    }

    @Test
    public void e_smileCodesAreFoundEarliestFirstAndSplitTheText() throws Exception {
        emptyChat();
        // The result holds the code, its start index and its id; ";)" at 3 comes before ":)" at 6.
        assertEquals("[;), 3, 1003]", java.util.Arrays.toString(SmilePicker.findSmileCode("hi ;) :)")));
        // ":\" starts before "\_/" inside it.
        assertEquals("[:\\, 0, 1012]", java.util.Arrays.toString(SmilePicker.findSmileCode(":\\_/")));
        // Text without any code gives null.
        assertNull(SmilePicker.findSmileCode("no smile: here"));
        // Kinds 1 and 5 show smiles; a smile at the end leaves no empty part; kind 2 shows codes.
        chat.addMessage(null, 0, "a:)b:D", 1, -1);
        assertEquals("a|:)|b|:D|", text(parts()));
        chat.clear();
        // Debug is off only around the kind-2 message and is restored in finally, so later tests
        // run with it on.
        ChatLog2.setDebug(false);
        try {
            chat.addMessage(null, 0, "a:)", 2, -1);
        } finally {
            ChatLog2.setDebug(true);
        }
        assertEquals("a:)|", text(parts()));
    }

    @Test
    public void f_emptyOrNullTextAddsNoRow() throws Exception {
        emptyChat();
        assertNull(chat.addMessage("Ann", 3, "", 1, -1));
        assertNull(chat.addMessage("Ann", 3, null, 1, -1));
        // Both calls return null and add no row, so scrollMax stays 0 after emptyChat.
        assertEquals(0, chat.scrollMax);
    }

    @Test
    public void g_theWordFilterMasksWordsWithTheirPostfixesUnlessTheWholeIsAllowed() {
        try {
            // Arguments are forbidden words, postfixes, allowed words and the mask character;
            // "Darned" becomes six stars, so matching ignores case and the postfix is masked with
            // the word.
            TextWrapper.setWordFilter("darn heck", "ed  s", "", '*');
            assertEquals("****** it, **** no", TextWrapper.replaceForbidden("Darned it, heck no"));
            // With "darned" allowed, only the base is masked and the postfix stays, giving
            // "****ed".
            TextWrapper.setWordFilter("darn", "ed  s", "darned", '*');
            assertEquals("****ed", TextWrapper.replaceForbidden("Darned"));
            // Mask character 0 deletes the word instead of masking it.
            TextWrapper.setWordFilter("heck", "", "", (char) 0);
            assertEquals("oh !", TextWrapper.replaceForbidden("oh heck!"));
            assertEquals("", TextWrapper.replaceForbidden("heck"));
            // An empty word, as from a doubled space in the list, masks nothing.
            TextWrapper.setWordFilter("heck  darn", "", "darned", '*');
            assertEquals("oh **** hi", TextWrapper.replaceForbidden("oh heck hi"));
        } finally {
            // Null lists clear the static filter, so "heck" passes unchanged afterwards, and the
            // session's filter no longer applies.
            TextWrapper.setWordFilter(null, null, null, (char) 0);
        }
        assertEquals("heck", TextWrapper.replaceForbidden("heck"));
    }

    @Test
    public void h_theTimePrefixGoesBeforeTheNameOrTheTextButNotIntoKind1Text() throws Exception {
        emptyChat();
        chat.addMessage("Ann", 3, "hi", 1, -1);
        chat.addMessage(null, 0, "note", 2, -1);
        chat.addMessage(null, 0, "sys", 5, -1);
        String time = "\\(\\d\\d:\\d\\d\\) ";
        // Kind 1 with a name gets the prefix before the name, kind 2 at the start of its text, and
        // kind 5 as a separate part before the text.
        assertTrue(text(parts()), text(parts()).matches(time + "Ann:\\| hi\\|" + time + "note\\|" + time + "\\|sys\\|"));
    }
}
