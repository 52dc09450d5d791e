/*
 * Checks camera, SMS and MIDI handling end to end: the test server sends a page with Photo and SMS
 * buttons, answers a page action with the camera word, and serves uploads and pages over HTTP from
 * a temporary directory. Tests run in name order and build on each other: d counts the single POST
 * made in a, e counts the one SMS sent in b, and the capture property cleared in d is set again in
 * g. openPage has the server send the page again through ECHO, so each later test works on a new
 * page object.
 */
package galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.media.Player;
import javax.wireless.messaging.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import calrarel.io.SmsConnection;
import unnamed.Label;
import unnamed.Screen;

/**
 * The phone's devices through their stand-ins: GameMidlet Headless in this VM with the game
 * server stand-in's line and HTTP sides on free ports. A page's Photo button asks the stand-in
 * for the camera, its SMS button sends an SMS; the stand-in plays a sound on connect and sends
 * back what a test sends it after ECHO.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DevicesTest {

    static final String PAGE = "PAGE 2 - Devices :<a button=\"1\" action=\"photo\">Photo</a>"
            + "<a button=\"1\" action=\"sms\" phone=\"5550100\" code=\"GALAXY\">SMS</a>";
    static Process server;
    static final List<String> serverOutput = new Vector<String>();
    static File www;

    @BeforeClass
    public static void start() throws Exception {
        // Set before the midlet starts so the camera word opens a camera; test d clears it to
        // check the other path.
        System.setProperty("supports.video.capture", "true");
        int port = MapTest.freePort();
        int httpPort = MapTest.freePort();
        // The temp file only reserves a unique name; deleting it and making a directory gives an
        // empty web root.
        www = File.createTempFile("www", "");
        www.delete();
        www.mkdir();
        MapTest.write(new File(www, "stored.html"), "<p>Stored</p>");
        File session = File.createTempFile("devices", ".session");
        // SOUND on connect starts the MIDI test c checks; the on ACTION rule replies with the
        // camera word naming the upload file snap.png and the page /stored.html; ECHO sends back
        // whatever follows it.
        MapTest.write(session, "open: SOUND /res/snd/1.mid 80 0\nopen: " + PAGE + "\n"
                + "on ACTION: CAMERA photo snap.png /stored.html\non ECHO: $*\n");
        server = MapTest.standIn(serverOutput, port, "" + port, session.getPath(), "" + httpPort, www.getPath());
        MapTest.startMidlet(port);
        // Points the client's HTTP host list at the server's HTTP port.
        GalaxyCanvas.httpHosts = new String[] {"127.0.0.1:" + httpPort};
    }

    @AfterClass
    public static void stop() throws Exception {
        server.destroy();
    }

    static int count(String prefix) {
        int n = 0;
        // Iterates a snapshot from toArray, so lines appended during the count cannot break the
        // loop.
        for (Object line : serverOutput.toArray()) {
            n += ((String) line).startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    static Object camera() throws Exception {
        return PageTest.get(PageTest.page(), Screen.class, "camera");
    }

    static boolean cameraShown() {
        // The tests treat a dynamic proxy as the display access as the sign that the camera view
        // is up.
        return Proxy.isProxyClass(MIDletBridge.getMIDletAccess().getDisplayAccess().getClass());
    }

    /** Has the stand-in send the page again, and waits until it is shown. */
    static void openPage() throws Exception {
        // The old content is compared by identity, so the wait ends only when a new page object
        // replaces it.
        final Object old = PageTest.content();
        GalaxyCanvas.getSession(GalaxyCanvas.instance).enqueue("ECHO " + PAGE);
        assertTrue("no page", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return PageTest.content() != null && PageTest.content() != old;
            }
        }));
    }

    /** Fire on the focused Photo button; the stand-in answers with the camera word. */
    static void pressPhoto() throws Exception {
        // Counting CAMERA lines first lets the wait see a new reply even after earlier ones.
        final int cameras = count("> CAMERA");
        MapTest.press(-5, new Callable<Boolean>() {
            public Boolean call() {
                return count("> CAMERA") > cameras;
            }
        });
    }

    static void waitForText(final String text) throws Exception {
        assertTrue(text, MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Element 0 of the page content must be a Label, or the cast fails.
                return text.equals(((Label) PageTest.content().getElement(0)).getText());
            }
        }));
    }

    @Test
    public void a_theCameraWordShowsTheViewAndFireUploadsTheSnapshot() throws Exception {
        assertTrue("no page", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return PageTest.content() != null;
            }
        }));
        pressPhoto();
        assertTrue("no camera", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return camera() != null && cameraShown();
            }
        }));
        // Fire on the camera view takes the snapshot and closes it; the upload makes the server
        // store snap.png and the client then shows /stored.html.
        MapTest.press(-5, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return camera() == null;
            }
        });
        waitForText("Stored");
        assertFalse("the camera is not released", cameraShown());
        File stored = new File(www, "snap.png");
        // The server logs the uploaded photo with the stored file's length, the first four bytes
        // are the PNG signature, and the platform property is sent as well.
        assertTrue(serverOutput.toString(), serverOutput.contains("  photo = snap.png (" + stored.length() + " bytes)"));
        assertEquals("\u0089PNG", new String(Files.readAllBytes(stored.toPath()), 0, 4, "ISO-8859-1"));
        assertTrue(serverOutput.contains("  microedition.platform = " + System.getProperty("microedition.platform")));
    }

    @Test
    public void b_anSmsButtonSendsItsCodeToItsPhoneAndShowsTheResult() throws Exception {
        openPage();
        // Field 1 is the SMS button, the second link in PAGE.
        PageTest.tap(PageTest.field(1));
        waitForText(Messages.get(Messages.SMS_DESCRIPTION_PREFIX));
        // Element 0 is read, so this must be the first test that sends an SMS.
        TextMessage sent = (TextMessage) SmsConnection.sent.elementAt(0);
        assertEquals("sms://5550100", sent.getAddress());
        assertEquals("GALAXY", sent.getPayloadText());
    }

    @Test
    public void c_theSoundWordStartsItsMidi() throws Exception {
        Object sound = MapTest.field(GalaxyCanvas.instance, "sound");
        // The canvas's sound must hold a player already started by the SOUND line sent on connect.
        assertEquals(Player.STARTED, ((Player) PageTest.get(sound, MidiPlayer.class, "player")).getState());
    }

    @Test
    public void d_withoutCaptureSupportTheCameraWordLeavesTheKeysToThePage() throws Exception {
        System.clearProperty("supports.video.capture");
        openPage();
        // The camera word still arrives but opens no camera; the second press shows Fire still
        // reaches the Photo button, and the one POST counted is the upload from test a.
        pressPhoto();
        Thread.sleep(300);
        assertNull(camera());
        // Fire still activates the page's Photo button.
        pressPhoto();
        assertEquals(1, count("http POST"));
    }

    @Test
    public void e_withoutAnSmsNetworkTheErrorTextShows() throws Exception {
        System.setProperty("sms.network", "off");
        openPage();
        PageTest.tap(PageTest.field(1));
        waitForText(Messages.get(Messages.SMS_ERROR_PREFIX));
        // With the network off no new message is sent; sent still holds only b's message.
        assertEquals(1, SmsConnection.sent.size());
    }

    @Test
    public void f_aMissingMidiResourceStartsNoPlayerTheLastSoundPlaysOnAndTheLinesGoOn() throws Exception {
        final Object old = MapTest.field(GalaxyCanvas.instance, "sound");
        // Queued before the page, so once the page shows, the missing SOUND line has been handled.
        GalaxyCanvas.getSession(GalaxyCanvas.instance).enqueue("ECHO SOUND /res/snd/none.mid 80 0");
        openPage();
        // The earlier sound object stays in place and keeps playing.
        assertSame(old, MapTest.field(GalaxyCanvas.instance, "sound"));
        assertEquals(Player.STARTED, ((Player) PageTest.get(old, MidiPlayer.class, "player")).getState());
    }

    @Test
    public void g_closingThePageReleasesTheCamera() throws Exception {
        System.setProperty("supports.video.capture", "true");
        openPage();
        pressPhoto();
        assertTrue("no camera", MapTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cameraShown();
            }
        }));
        // Key -7 closes the page, and the camera view must close with it.
        MapTest.press(-7, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return PageTest.page() == null;
            }
        });
        assertFalse(cameraShown());
    }
}
