/*
 * Walks one HTML page through input, sending and confirmation, and then checks the markup parser
 * on its own. Setup writes three linked pages into a temporary www directory. The
 * server.GameServer process gets a session whose PAGE line opens a page with each node kind and
 * whose on ACTION and on CONFIRM lines answer the client. GalaxyCanvas.httpHosts is then pointed
 * at that process's HTTP port. Tests a to g and i share one client and depend on name order: b to
 * d fill in fields, e sends them, f answers two confirmations, g follows a link to next.html,
 * whose refresh loads last.html, and i starts from last.html. Page parts are reached reflectively
 * through page, content and the focusables vector.
 */
package galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AlertDialog;
import unnamed.BrowserPage;
import unnamed.HtmlElement;
import unnamed.AvatarPicker;
import unnamed.Listener;
import unnamed.Node;
import unnamed.Overlay;
import unnamed.PopupMenu;
import unnamed.Rect;
import unnamed.Screen;

/**
 * HTML pages over the map: GameMidlet Headless in this VM with the stand-in's line and HTTP sides
 * on free ports; one page with every node kind is filled in, sent, confirmed and left by a link.
 * Then the parser's rules.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PageTest {

    static Process server;
    /**
     * Filled by the process's reader thread. HTTP requests and their parameters also show up here.
     */
    static final List<String> serverOutput = new Vector<String>();

    @BeforeClass
    public static void start() throws Exception {
        int port = MapTest.freePort();
        int httpPort = MapTest.freePort();
        File www = File.createTempFile("www", "");
        www.delete();
        www.mkdir();
        // A refresh with time 0 sends the client straight on to last.html.
        MapTest.write(new File(www, "next.html"), "Next<refresh url=\"/last.html\" time=\"0\"/>");
        // The lst and lst_action lists pair One with /one.html and Two with /two.html.
        MapTest.write(new File(www, "last.html"), "<p>Last</p><a title=\"Go\" lst=\"One:Two\" lst_action=\"/one.html:/two.html\">List</a>");
        // Answering this link's question sends its action name, leave.
        MapTest.write(new File(www, "one.html"), "<a confirm=\"Sure?\" btn_yes=\"Yes\" btn_no=\"No\" action=\"leave\">Leave</a>");
        File session = File.createTempFile("page", ".session");
        // Placeholders such as #nick# name fields of the same page. The on ACTION line answers the
        // Send action with a question whose 9 comes back in CONFIRM lines. The on CONFIRM line
        // answers with a page whose Next link carries #sid#.
        MapTest.write(session, "open: PAGE 2 - Kinds :<hlink name=\"sid\" value=\"42\"/>Text <a href=\"go far\">Go</a>"
                + "<hr/><space h=\"2\"/><portal h=\"2\" colors=\"ff:80:00\"/><table><tr><td>Cell</td></tr></table>"
                + "<img src=\"501\" w=\"8\" h=\"8\"/><img image_anim=\"1\" src=\"501~502\" w=\"8\" h=\"8\"/>"
                + "<chbox name=\"news\" value=\"1\"/><input name=\"nick\" value=\"Bob\" w=\"40%\"/><select name=\"age\">"
                + "<option text=\"A\" value=\"1\"/><option text=\"B\" value=\"2\"/></select><refresh url=\"/x\" time=\"999\"/>"
                + "<pers name=\"me\" head=\"3\" body=\"5\" change_head=\"1\" change_body=\"1\"/><a button=\"1\" "
                + "action=\"signup\" param=\"#nick#\" code=\"#age#\" cmd=\"#news#\" phone=\"#me#\" sms_extra=\"#sid##note#\">Send</a><input name=\"note\"/>\n"
                + "on ACTION: PAGE 4 9 Sure :Sure?\n"
                + "on CONFIRM: PAGE 2 - Answer :<hlink name=\"sid\" value=\"42\"/><a hint=\"/next.html?sid=#sid#\">Next</a>"
                + "<a button=\"1\" action=\"again\">Again</a>\n");
        server = MapTest.standIn(serverOutput, port, "" + port, session.getPath(), "" + httpPort, www.getPath());
        MapTest.startMidlet(port);
        // Replaces the jad's hosts once the client is up, before g first uses HTTP.
        GalaxyCanvas.httpHosts = new String[] {"127.0.0.1:" + httpPort};
    }

    @AfterClass
    public static void stop() throws Exception {
        server.destroy();
    }

    /**
     * Unlike MapTest.field, this takes the declaring class, so fields of Screen, Node,
     * BrowserPage, Overlay and PopupMenu can be read.
     */
    static Object get(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Screen page() throws Exception {
        // Null while no page is open. Tests cast it to AlertDialog to read its state.
        return (Screen) MapTest.field(GalaxyCanvas.instance, "page");
    }

    static BrowserPage content() throws Exception {
        Screen page = page();
        return page == null ? null : (BrowserPage) get(page, Screen.class, "content");
    }

    /** The page's focusable fields in page order: Go, news, nick, age, me, Send, note. */
    static Listener field(int i) throws Exception {
        // Indices refer to whatever page is open. Later, 0 is Next on the answer page, the List
        // link on last.html and Leave on one.html, and 1 is Again or No.
        return (Listener) ((Vector) get(content(), BrowserPage.class, "focusables")).elementAt(i);
    }

    static void tap(Object node) throws Exception {
        // Touches 2 px inside the left edge at half height, pressing and releasing at the same
        // point without waiting.
        Rect r = node instanceof Rect ? (Rect) node : (Rect) get(node, Node.class, "bounds");
        GalaxyCanvas.instance.pointerPressed(r.getX() + 2, r.getY() + r.getHeight() / 2);
        GalaxyCanvas.instance.pointerReleased(r.getX() + 2, r.getY() + r.getHeight() / 2);
    }

    static void waitFor(final String line) throws Exception {
        // Needs a whole-line match. The failure message includes every line printed.
        assertTrue(line + serverOutput, MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return serverOutput.contains(line);
            }
        }));
    }

    @Test
    public void a_aPageWithEveryNodeKindLaysOutOverTheMap() throws Exception {
        assertTrue("no page", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return content() != null;
            }
        }));
        BrowserPage content = content();
        Set<String> kinds = new HashSet<String>();
        // A set of simple class names, so repeated kinds such as the two img and two input nodes
        // count once.
        for (int i = 0; i < content.getElementCount(); i++) {
            kinds.add(content.getElement(i).getClass().getSimpleName());
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList("Label", "Link", "ColorBox", "PulseBar", "Table",
                "CheckBox", "EditableItem", "ChoiceItem2", "RefreshNode", "AvatarField")), kinds);
        // Focusable 5 is Send and 0 is Go, following the list on field.
        Rect send = (Rect) get(field(5), Node.class, "bounds");
        assertTrue("Send lies below the page's top", send.getY() > ((Rect) get(field(0), Node.class, "bounds")).getY());
        // The focus on the text link "Go" shows its soft-key preset.
        assertEquals(Messages.get(Messages.LABEL_LEFT_PRESET_12), GalaxyCanvas.softKeyBar.getLeftLabel());
    }

    @Test
    public void b_aTextInputOpensTheTextBoxAndTakesItsText() throws Exception {
        // Focusable 2 is the nick input, which starts at Bob.
        tap(field(2));
        assertTrue("no text box", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Display.getDisplay(GameMidlet.instance).getCurrent() instanceof Overlay;
            }
        }));
        Overlay box = GalaxyCanvas.getTextBox();
        assertEquals("Bob", box.getString());
        box.setString("Ann");
        // The box's OK command is read reflectively and fired as if chosen.
        box.commandAction((Command) get(box, Overlay.class, "okCommand"), box);
        assertTrue("the value is not back", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // getHint returns the field's current value.
                return "Ann".equals(field(2).getHint());
            }
        }));
        assertEquals(Messages.get(Messages.LABEL_LEFT_PRESET_4), GalaxyCanvas.softKeyBar.getLeftLabel());
    }

    @Test
    public void c_aSelectOpensItsListAndTakesTheTappedRow() throws Exception {
        tap(field(3));
        final PopupMenu popup = (PopupMenu) get(page(), Screen.class, "popup");
        assertTrue("no list", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return popup.isOpen();
            }
        }));
        Rect list = (Rect) get(popup, PopupMenu.class, "listRect");
        // The list's top plus one item height is the second row, B, whose value is 2.
        tap(new Rect(list.getX(), list.getY() + popup.getItemHeight(), 10, popup.getItemHeight()));
        assertTrue("the choice is not back", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "2".equals(field(3).getHint());
            }
        }));
    }

    @Test
    public void d_theAvatarPickerReturnsItsChoiceToThePage() throws Exception {
        // Focusable 4 is the pers field me, with head 3 and body 5.
        tap(field(4));
        assertTrue("no picker", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return MapTest.field(GalaxyCanvas.instance, "picker") != null;
            }
        }));
        final AvatarPicker picker = (AvatarPicker) MapTest.field(GalaxyCanvas.instance, "picker");
        // Right steps the head (3) on; fire takes the choice.
        MapTest.press(-4, new Callable<Boolean>() {
            public Boolean call() {
                return picker.getHeadIndex() == 4;
            }
        });
        MapTest.press(-5, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return MapTest.field(GalaxyCanvas.instance, "picker") == null;
            }
        });
        // The hint joins head and body: 4:5 after the head stepped from 3 to 4.
        assertEquals("4:5", field(4).getHint());
    }

    @Test
    public void e_anActionReachesTheStandInWithTheFieldsPutIn() throws Exception {
        // The field note, which has no value, puts in the empty one.
        tap(field(5));
        // Ann comes from param, 4:5 from phone, 2 from code and 1 from cmd. sms_extra's
        // #sid##note# yields 42 because note is empty.
        waitFor("< ACTION signup Ann 4:5 2 1 42");
    }

    @Test
    public void f_aConfirmationAnswersYesAndNo() throws Exception {
        assertTrue("no confirmation", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // This page is the session's on ACTION answer.
                return content() != null && ((AlertDialog) page()).getState() == 4;
            }
        }));
        // Yes is focused first: fire answers yes; a tap on No answers the next one.
        MapTest.press(-5, new Callable<Boolean>() {
            public Boolean call() {
                // 9 comes from the on ACTION line, and 1 is the yes answer.
                return serverOutput.contains("< CONFIRM 9 1");
            }
        });
        assertTrue("no answer page", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return content() != null && ((AlertDialog) page()).getState() == 2;
            }
        }));
        // On the answer page, focusable 1 is Again, whose action brings the on ACTION question
        // back.
        tap(field(1));
        assertTrue("no second confirmation", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return content() != null && ((AlertDialog) page()).getState() == 4;
            }
        }));
        // On that question, focusable 1 is No, which is answered with 0.
        tap(field(1));
        waitFor("< CONFIRM 9 0");
    }

    @Test
    public void g_aLinkLoadsAPageOverHttpWhoseRefreshLoadsTheNext() throws Exception {
        assertTrue("no answer page", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return content() != null && ((AlertDialog) page()).getState() == 2;
            }
        }));
        // Next's hint carries #sid#, filled with 42 from the hidden hlink, which the server prints
        // as a parameter.
        tap(field(0));
        waitFor("http GET /next.html");
        waitFor("  sid = 42");
        // next.html's refresh, with time 0, loads last.html without any input.
        waitFor("http GET /last.html");
        assertTrue("the page did not come", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Last".equals(((unnamed.Label) content().getElement(0)).getText());
            }
        }));
    }

    /**
     * The test fails if parsing runs for more than 20 s.
     */
    @Test(timeout = 20000)
    public void h_theParserNestsStructureTagsUnescapesAttributesAndKeepsBrokenMarkupAsText() throws Exception {
        // table, tr and td nest: the cell holds the text a and the select, whose option keeps its
        // text attribute.
        HtmlElement table = PopupMenu.parseHtml("<table><tr><td>a<select name=\"s\"><option text=\"x\"/></select></td></tr></table>")[0];
        HtmlElement[] cell = table.getChildren()[0].getChildren()[0].getChildren();
        assertEquals("a", cell[0].getText());
        assertEquals("x", cell[1].getChildren()[0].getAttribute("text"));
        // Spaces around = are allowed, and a backslash escapes a quote or another backslash, so
        // the value reads say "hi" \o/.
        HtmlElement input = PopupMenu.parseHtml("<input name = \"n\" value=\"say \\\"hi\\\" \\\\o/\"/>")[0];
        assertEquals("n", input.getAttribute("name"));
        assertEquals("say \"hi\" \\o/", input.getAttribute("value"));
        // An unknown tag stays in the text; a tag never closed is empty, its text follows it.
        HtmlElement[] broken = PopupMenu.parseHtml("x<b>y</b><a href=\"h\">z");
        assertEquals("x<b>y</b>", broken[0].getText());
        assertEquals("h", broken[1].getAttribute("href"));
        assertNull(broken[1].getText());
        assertEquals("z", broken[2].getText());
        assertEquals(3, broken.length);
        // A br left open at the end is a break after the text.
        assertEquals(2, PopupMenu.parseHtml("a<br").length);
        // wrapBody drops what comes before <body> and adds the closing tag.
        assertEquals("<body>x</body>", PopupMenu.wrapBody("junk<body>x"));
    }

    @Test
    public void i_aLinkListLoadsTheChosenUrlAndALinksQuestionIsAnsweredWithItsAction() throws Exception {
        // On last.html, focusable 0 is the List link, which opens linkList with One and Two.
        tap(field(0));
        assertTrue("no list", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return MapTest.field(GalaxyCanvas.instance, "linkList") != null;
            }
        }));
        final BrowserPage last = content();
        // Fire takes the first row, One, whose URL is /one.html.
        MapTest.press(-5, new Callable<Boolean>() {
            public Boolean call() {
                return serverOutput.contains("http GET /one.html");
            }
        });
        assertTrue("the page did not come", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A new content object shows that one.html has replaced last.html.
                return content() != last && ((AlertDialog) page()).getState() == 2;
            }
        }));
        tap(field(0));
        assertTrue("no question", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((AlertDialog) page()).getState() == 4;
            }
        }));
        MapTest.press(-5, new Callable<Boolean>() {
            public Boolean call() {
                // With no numeric id, the answer names the link's action, leave, followed by 1 for
                // yes.
                return serverOutput.contains("< CONFIRM leave 1");
            }
        });
    }
}
