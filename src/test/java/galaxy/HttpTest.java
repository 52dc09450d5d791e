package galaxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.HeaderParser;
import unnamed.HttpTask2;
import unnamed.Icon;
import unnamed.ImageCache2;
import unnamed.RmsImageCache;

/**
 * Images, skins and HTTP: GameMidlet Headless in this VM with the stand-in's line side and, in a
 * second process, its HTTP side serving stubs/server/www; the first of Http-Hosts is a dead port.
 * A page's picture, a planet's sprite and the skin come over HTTP, and after a restart with the
 * HTTP side gone, from RMS. Then the rules.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HttpTest {

    static Process lines;
    /**
     * Serves HTTP on httpPort. Test f ends it early, so the later destroy in stop has no effect on
     * it.
     */
    static Process http;
    /**
     * The reader threads of both processes append here while the tests read, hence the
     * synchronized Vector. A line does not show which process printed it.
     */
    static final List<String> serverOutput = new Vector<String>();
    static int httpPort;
    /**
     * Kept so that launch can start the midlet again with the same jad and the same file stores.
     */
    static String[] args;

    @BeforeClass
    public static void start() throws Exception {
        int port = MapTest.freePort();
        httpPort = MapTest.freePort();
        File session = File.createTempFile("media", ".session");
        // The PAGE line holds an img with id 2001 and a link whose hint ends in rand=. The PLANET
        // line names the sprite star, and SKIN points at the HTTP process, so the first launch
        // fetches all three.
        MapTest.write(session, "open: PARAMS 5 7\nopen: SPRITES 1\nopen: OWN 7\n"
                + "open: PLANET Me Sol 7 1 -1 star 0 0 33 0 0 ff ff 00\n"
                + "open: PAGE 2 - Pictures :<img src=\"2001\" w=\"24\" h=\"24\"/><a hint=\"/news.html?rand=\">News</a>\n"
                + "open: SKIN http://127.0.0.1:" + httpPort + "/skin\n");
        lines = MapTest.standIn(serverOutput, port, "" + port, session.getPath());
        // The HTTP side serves a copy of stubs/server/www, as multipart files are stored there.
        File www = File.createTempFile("www", "");
        // createTempFile only reserves a unique name. Deleting the file lets copy create a
        // directory under that name.
        www.delete();
        copy(new File("stubs/server/www"), www);
        // The HTTP process gets its own unused line port and an empty session, and standIn waits
        // until httpPort accepts.
        http = MapTest.standIn(serverOutput, httpPort, "" + MapTest.freePort(),
                File.createTempFile("none", ".session").getPath(), "" + httpPort, www.getPath());
        File jad = File.createTempFile("galaxy", ".jad");
        StringBuffer text = new StringBuffer();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("galaxy.jad"), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            // Http-Hosts first lists a freshly freed port with nothing listening, then the real
            // host; test c relies on this order. Keys missing from galaxy.jad are not added.
            text.append(line.startsWith("Server-Port:") ? "Server-Port: " + port
                    : line.startsWith("Http-Hosts:") ? "Http-Hosts: 127.0.0.1:" + MapTest.freePort() + " 127.0.0.1:" + httpPort
                    : line.startsWith("Media-Host:") ? "Media-Host: 127.0.0.1:" + httpPort : line).append('\n');
        }
        in.close();
        MapTest.write(jad, text.toString());
        // The record stores go to files under a new home, so that they outlive a restart.
        File home = File.createTempFile("home", "");
        home.delete();
        home.mkdir();
        System.setProperty("user.home", home.getPath());
        // Unlike the memory stores MapTest uses, file stores keep images and skin across the
        // relaunch in f.
        args = new String[] {"--rms", "file", "--appclassloader", "system", "--resizableDevice", "240", "320",
                "galaxy.GameMidlet", "--propertiesjad", jad.getPath()};
        launch();
    }

    /** Starts GameMidlet in the Headless runner; a second start in this VM is a restart. */
    static void launch() throws Exception {
        // Remembered so that the wait below ignores the canvas from before a restart. On the first
        // launch it holds whatever an earlier test class left, or null.
        final GalaxyCanvas old = GalaxyCanvas.instance;
        Thread runner = new Thread() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        };
        runner.setDaemon(true);
        runner.start();
        waitFor("the canvas was not built", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                GalaxyCanvas canvas = GalaxyCanvas.instance;
                // A non-null map, read reflectively, shows that startup got far enough for the
                // tests.
                return canvas != null && canvas != old && MapTest.field(canvas, "map") != null;
            }
        });
    }

    /**
     * Copies a file or a whole tree. Files.copy without options throws if the target exists, so to
     * must be new.
     */
    static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdir();
            for (File f : from.listFiles()) {
                copy(f, new File(to, f.getName()));
            }
        } else {
            java.nio.file.Files.copy(from.toPath(), to.toPath());
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        lines.destroy();
        http.destroy();
    }

    static void waitFor(String message, Callable<Boolean> condition) throws Exception {
        assertTrue(message, MapTest.waitFor(condition));
    }

    static void waitForOutput(final String line) throws Exception {
        // contains needs a whole-line match, leading spaces included. On failure the message lists
        // every line printed so far.
        waitFor(line + serverOutput, new Callable<Boolean>() {
            public Boolean call() {
                return serverOutput.contains(line);
            }
        });
    }

    /** Waits until the screen shows a pixel of the colour. */
    static void waitForColour(final int rgb) throws Exception {
        waitFor(Integer.toHexString(rgb) + " is not shown", new Callable<Boolean>() {
            public Boolean call() {
                BufferedImage shot = StartTest.screen();
                for (int y = 0; y < shot.getHeight(); y++) {
                    for (int x = 0; x < shot.getWidth(); x++) {
                        // Only the low 24 bits are compared, so alpha is ignored. The match is
                        // exact: a blended pixel of a nearby colour does not count.
                        if ((shot.getRGB(x, y) & 0xFFFFFF) == rgb) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void a_aPagesPictureAndAPlanetsSpriteComeOverHttpShowAndGoToRms() throws Exception {
        // Image ids are fetched as /server_pics/<id>.png: 2001 comes from the page's img, star
        // from the PLANET line.
        waitForOutput("http GET /server_pics/2001.png");
        waitForOutput("http GET /server_pics/star.png");
        // The request carries p1 with 5, the first number of the session's PARAMS line.
        assertTrue(serverOutput.contains("  p1: 5"));
        waitForColour(0xE04040);
        waitForColour(0xFFD020);
        // Images are kept in RMS under their ids, not their URLs.
        assertNotNull(RmsImageCache.loadImage("2001"));
        assertNotNull(RmsImageCache.loadImage("star"));
    }

    @Test
    public void b_aSkinTheServerNamesIsFetchedAppliedAndKeptInRms() throws Exception {
        waitFor("the skin's palette is not applied", new Callable<Boolean>() {
            public Boolean call() {
                // colorDark takes this value only once the fetched skin has been applied.
                return (Theme.colorDark & 0xFFFFFF) == 0x183050;
            }
        });
        waitForColour(0x203060);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/www/skin").toPath()), RmsImageCache.loadSkin());
    }

    @Test
    public void c_aLinkGoesToTheNextHostWhenTheFirstDoesNotAnswer() throws Exception {
        // Focusable 0 is the page's only link, News, whose hint is loaded from the Http-Hosts
        // list.
        PageTest.tap(PageTest.field(0));
        waitForOutput("http GET /news.html");
        // Index 1 is the second host, reached because nothing answers on the first.
        assertEquals(1, GalaxyCanvas.httpHostIndex);
        // The link's ?rand= gets its checksum, and p2 goes with it.
        assertTrue(serverOutput.contains("  p2: 7"));
        assertTrue(serverOutput.contains("  rand = 553"));
    }

    @Test
    public void d_aMultipartPostCarriesItsFieldsAndFilesInOrder() throws Exception {
        final HttpTask2 post = new HttpTask2();
        post.setUrl("http://127.0.0.1:" + httpPort + "/news.html");
        // Fields are added as file, form, system field, file, and the server must print them in
        // that same order after the POST line.
        post.addFileField("photo", "a.jpg", new byte[] {1, 2, 3});
        post.addFormField("nick", "\u00c4nn");
        post.addSystemField("file.separator");
        post.addFileField("photo2", "b.jpg", new byte[] {4});
        post.endBody();
        post.start();
        waitFor("no answer", new Callable<Boolean>() {
            public Boolean call() {
                return post.isFinished();
            }
        });
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/www/news.html").toPath()), post.takeData());
        // indexOf finds the first POST line. subList takes the five lines after it and throws if
        // fewer were printed.
        int at = serverOutput.indexOf("http POST /news.html");
        // The file.separator value is this VM's system property, so the expected slash holds only
        // where that property is a slash.
        assertEquals(java.util.Arrays.asList("  p1: 5", "  photo = a.jpg (3 bytes)", "  nick = \u00c4nn", "  file.separator = /",
                "  photo2 = b.jpg (1 bytes)"), serverOutput.subList(at + 1, at + 6));
    }

    @Test
    public void e_brokenBytesAndAnHttpErrorLeaveTheirImagesEmptyAndTheQueueGoesOn() throws Exception {
        // missing names no served file, so its fetch ends in an HTTP error. broken is a full URL
        // to an HTML page, whose bytes decode to no image.
        Icon missing = ImageCache2.requestImage("missing");
        Icon broken = ImageCache2.requestImage("http://127.0.0.1:" + httpPort + "/news.html");
        // good is queued last, so its image arriving proves the two failures before it did not
        // stop the queue.
        final Icon good = ImageCache2.requestImage("2002");
        waitFor("the queue stopped", new Callable<Boolean>() {
            public Boolean call() {
                return good.getImage() != null;
            }
        });
        assertNull(missing.getImage());
        assertNull(broken.getImage());
        assertNull(RmsImageCache.loadImage("missing"));
        assertNull(RmsImageCache.loadImage("http://127.0.0.1:" + httpPort + "/news.html"));
    }

    @Test
    public void f_afterARestartWithoutHttpThePicturesAndTheSkinComeFromRms() throws Exception {
        http.destroy();
        // Waiting for the exit makes sure the HTTP port is closed before the relaunch.
        http.waitFor();
        GalaxyCanvas.instance.shutdown();
        launch();
        // Checked without waiting: by the time launch returns, the skin must already have come
        // from RMS.
        assertEquals(0x183050, Theme.colorDark & 0xFFFFFF);
        waitForColour(0xE04040);
        waitForColour(0xFFD020);
    }

    @Test
    public void g_imagesOverAWeekOldGoAtTheStartAndANewOneTakesTheirSlot() throws Exception {
        long now = System.currentTimeMillis();
        // Eight days in milliseconds. The 1000L makes the product long: 691,200 s times 1000.
        long old = now - 8 * 24 * 3600 * 1000L;
        // The index as a start finds it: saved a week ago, 2001 in store 1 as old, star in store 2.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream index = new DataOutputStream(bytes);
        index.writeLong(old);
        index.writeInt(2);
        index.writeUTF("2001");
        index.writeLong(old);
        index.writeUTF("star");
        index.writeLong(now);
        RecordStore store = RecordStore.openRecordStore("RMSIMG_KEYS", false);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        RmsImageCache.staticSuperCleaningRoutine();
        RmsImageCache.staticClinitSuperClone();
        new RmsImageCache();
        // The time for 2001 is eight days old, so it is dropped. The time for star is now, so it
        // stays.
        assertNull(RmsImageCache.loadImage("2001"));
        assertNotNull(RmsImageCache.loadImage("star"));
        // The index the start saves still holds both slots.
        store = RecordStore.openRecordStore("RMSIMG_KEYS", false);
        // Offset 8 skips the long save time, so the four bytes read are the slot count. It is
        // still 2 although one slot is now empty.
        assertEquals(2, new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1), 8, 4)).readInt());
        store.closeRecordStore();
        byte[] png = Files.readAllBytes(new File("stubs/server/www/server_pics/2002.png").toPath());
        // 2002 takes the slot that 2001 left, so it lands in record 1 of RMSIMG1.
        assertTrue(RmsImageCache.storeImage("2002", png));
        RecordStore first = RecordStore.openRecordStore("RMSIMG1", false);
        assertArrayEquals(png, first.getRecord(1));
        first.closeRecordStore();
        store = RecordStore.openRecordStore("RMSIMG_KEYS", false);
        java.io.DataInputStream saved = new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // The index is saved with a new time, and 2002 gets a fresh time in slot 1. star keeps
        // exactly the now written above.
        assertTrue(saved.readLong() >= now);
        assertEquals(2, saved.readInt());
        assertEquals("2002", saved.readUTF());
        assertTrue(saved.readLong() >= now);
        assertEquals("star", saved.readUTF());
        assertEquals(now, saved.readLong());
    }

    @Test
    public void h_aSkinCutOffBeforeItsBackgroundIsRefused() throws Exception {
        byte[] skin = Files.readAllBytes(new File("stubs/server/www/skin").toPath());
        assertTrue(Theme.isValidSkin(skin));
        // copyOf to length/8 keeps only the first eighth, for example 800 of 6400 bytes, and that
        // must fail the check.
        assertFalse(Theme.isValidSkin(java.util.Arrays.copyOf(skin, skin.length / 8)));
    }

    @Test
    public void i_aViewLineWithSpacesBeforeItsLineBreakKeepsTheLinesAfterIt() {
        // The three pairs are split by CRLF; the first has three spaces before its break.
        // getIntHeader returns a value as an int.
        HeaderParser view = new HeaderParser("type=1;   \r\nimgid=2002;\r\nalign=3;");
        assertEquals(1, view.getIntHeader("type"));
        assertEquals("2002", view.getHeader("imgid"));
        assertEquals(3, view.getIntHeader("align"));
    }
}
