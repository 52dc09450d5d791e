/*
 * Drives the galaxy map client end to end and then checks its parsing directly. Setup starts one
 * server.GameServer process with a session script, then starts GameMidlet headless with memory
 * record stores. Tests a and ab press keys and wait for the commands the process prints. Tests b
 * to d stop the client with emptyMap and call PlanetMap2 methods on the same map object. The
 * static helpers standIn, freePort, write, field, waitFor, press and startMidlet are shared with
 * HttpTest and PageTest.
 */
package galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AlertDialog;
import unnamed.MapLink;
import unnamed.KeyState;
import unnamed.PlanetMap2;
import unnamed.ScrollableMenu;
import unnamed.TableSeat;

/**
 * The galaxy map: GameMidlet started Headless in this VM and connected to the game server stand-in
 * on a free port; then the map's record rules, and a connect with nothing listening (runs last).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {

    static Process server;
    /**
     * Filled by the reader thread that standIn starts while the tests read it, hence the
     * synchronized Vector.
     */
    static final List<String> serverOutput = new Vector<String>();
    /**
     * Taken once after startup. After e restarts the client, it still points at the first canvas's
     * map.
     */
    static PlanetMap2 map;

    @BeforeClass
    public static void startStandInAndMidlet() throws Exception {
        int port = freePort();
        File session = File.createTempFile("map", ".session");
        // The three MENU lines carry 77, 78 and 79, which come back in the CMD lines the tests
        // wait for. The second PLANETS line holds a broken record.
        write(session, "open: OWN 7\n"
                + "open: PLANETS Ann Vega 3 1 2 -60 Bob Deneb 9 12 5 120\n"
                + "open: PLANETS - Broken 4 x\n"
                + "open: PLANET Me Sol 7 1 3 4 0 ff ff 00\n"
                + "open: LINK 20 4 30 -10 7 1 1 0 0 0 :Comet\n"
                + "open: MENU 4 0 1 5 0 4 77 :Scan\n"
                + "open: MENU 4 0 1 6 0 4 78 :Probe\n"
                + "open: MENU 4 0 1 8 0 4 79 :Mine\n"
                + "open: SEAT 4 0 3 5 6 8\n");
        server = standIn(serverOutput, port, "" + port, session.getPath());
        startMidlet(port);
        map = (PlanetMap2) field(GalaxyCanvas.instance, "map");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.destroy();
    }

    /** Starts GameMidlet in the Headless runner with galaxy.jad's settings on the given port. */
    static void startMidlet(int port) throws Exception {
        File jad = File.createTempFile("galaxy", ".jad");
        StringBuffer text = new StringBuffer();
        BufferedReader in = new BufferedReader(new InputStreamReader(new java.io.FileInputStream("galaxy.jad"), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            // Only Server-Port changes. Every other line is copied as it is.
            text.append(line.startsWith("Server-Port:") ? "Server-Port: " + port : line).append('\n');
        }
        in.close();
        write(jad, text.toString());
        // Memory record stores start empty on every launch.
        final String[] args = {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
                "galaxy.GameMidlet", "--propertiesjad", jad.getPath()};
        // Compared below so that after a restart the previous canvas does not satisfy the wait.
        final GalaxyCanvas old = GalaxyCanvas.instance;
        Thread runner = new Thread() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        };
        runner.setDaemon(true);
        runner.start();
        assertTrue("the canvas was not built", waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                GalaxyCanvas canvas = GalaxyCanvas.instance;
                return canvas != null && canvas != old && field(canvas, "map") != null;
            }
        }));
    }

    /** Starts the stand-in with these arguments, its output going to output, and waits for port. */
    static Process standIn(final List<String> output, int port, String... args) throws Exception {
        List<String> command = new Vector<String>(java.util.Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", "target/classes", "server.GameServer"));
        command.addAll(java.util.Arrays.asList(args));
        // Standard error is merged into the same stream, so the reader thread below sees both.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                    // The loop ends when the stream closes, for example when the process is
                    // destroyed. Read errors are dropped.
                    for (String line; (line = in.readLine()) != null; ) {
                        output.add(line);
                    }
                } catch (Exception e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        // Up to 100 connects, 100 ms apart, about 10 s in all. If the port never opens, the
        // process is still returned, and the caller's own waits time out instead.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        return process;
    }

    static int freePort() throws Exception {
        // Port 0 asks the system for any free port. The socket is closed at once, so the caller
        // gets a number that was free when asked and that nothing holds yet.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    static void write(File f, String text) throws Exception {
        // FileWriter uses the platform's default encoding.
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    static Object field(Object o, String name) throws Exception {
        // Looks the name up on GalaxyCanvas only, whatever o is, and getDeclaredField sees no
        // inherited fields. PageTest.get reads fields of other classes.
        Field f = GalaxyCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Returns true on the first success, or false after 100 checks 100 ms apart. An exception
        // from condition ends the wait and propagates.
        for (int i = 0; i < 100; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Presses and releases a key, then waits for what it brings. */
    static void press(int code, Callable<Boolean> result) throws Exception {
        // Press and release both go in at once on the test thread. Only the result is polled.
        GalaxyCanvas.instance.keyPressed(code);
        GalaxyCanvas.instance.keyReleased(code);
        assertTrue("key " + code, waitFor(result));
    }

    @Test
    public void a_sessionFillsTheMapAndAMenuCommandReachesTheStandIn() throws Exception {
        assertTrue("no session", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Planet 7 and link 4 come from the session's last PLANET and LINK lines, so all
                // lines before them have been handled.
                return map.getPlanet(7) != null && PlanetMap2.findLinkById(4) != null;
            }
        }));
        assertEquals("Vega", map.getPlanet(3).getText());
        assertEquals("Deneb", map.getPlanet(9).getText());
        // The malformed line is dropped and the lines after it still arrive.
        assertNull(map.getPlanet(4));
        assertEquals("Comet", PlanetMap2.findLinkById(4).getText());
        // The planet selected at start has the id from the session's OWN line.
        assertSame(map.getPlanet(7), map.getSelected());
        // Left selects the next planet to the left, Vega; the left soft key opens its menu, fire
        // chooses "Comet: Scan", whose command goes to the stand-in with Vega's id.
        press(-3, new Callable<Boolean>() {
            public Boolean call() {
                return map.getSelected() == map.getPlanet(3);
            }
        });
        press(-6, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return field(GalaxyCanvas.instance, "menu") != null;
            }
        });
        ScrollableMenu menu = (ScrollableMenu) field(GalaxyCanvas.instance, "menu");
        assertEquals("Comet: Scan", menu.getSelectedText());
        press(-5, new Callable<Boolean>() {
            public Boolean call() {
                // 77 is the number of the Scan MENU line, and 3 is Vega's id.
                return serverOutput.contains("< CMD 77 3");
            }
        });
    }

    @Test
    public void ab_onePressHeldOverSeveralFramesMovesTheMenuOneRow() throws Exception {
        press(-6, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return field(GalaxyCanvas.instance, "menu") != null;
            }
        });
        ScrollableMenu menu = (ScrollableMenu) field(GalaxyCanvas.instance, "menu");
        // The key stays down for 400 ms, several frames, yet the selection moves only one row,
        // from Scan to Probe.
        GalaxyCanvas.instance.keyPressed(-2);
        Thread.sleep(400);
        GalaxyCanvas.instance.keyReleased(-2);
        // Gives the canvas time to handle the release before the menu is read.
        Thread.sleep(200);
        assertEquals("Comet: Probe", menu.getSelectedText());
        press(-5, new Callable<Boolean>() {
            public Boolean call() {
                // 78 is the Probe line's number, still sent with Vega's id 3.
                return serverOutput.contains("< CMD 78 3");
            }
        });
    }

    /** The rules below run on the map alone: the client is stopped first, its map emptied. */
    static void emptyMap() throws Exception {
        // The 200 ms sleep gives the paused client time to stop before hideAll empties the map
        // these tests share with it.
        GalaxyCanvas.instance.pause();
        Thread.sleep(200);
        map.hideAll();
    }

    @Test
    public void b_planetRecordsWithAndWithoutSpritesKeepTheirIdsAndPlaces() throws Exception {
        emptyMap();
        // Sprites are skipped unless the server may give them: 5 tokens each, either way.
        Vector seats = map.parsePlanets("- Rigel 5 -2 a 0 0 0 0 b 4 -6 0 0 60 Bob Deneb 9 12 5 120");
        assertEquals(2, seats.size());
        assertEquals(60, map.getPlanet(5).getX());
        assertEquals("Deneb", map.getPlanet(9).getText());
        assertEquals(120, map.getPlanet(9).getX());
        GalaxyCanvas.serverSprites = true;
        try {
            // Lyra's -1 has one group and Mira's -2 has two. Vega's plain record after them still
            // reads as six tokens.
            map.parsePlanets("- Lyra 15 -1 c 2 3 0 0 40 - Mira 13 -2 d 0 0 0 0 e 0 0 0 0 -30 Ann Vega 3 1 2 80");
        } finally {
            // Reset in finally so that later tests see false even if parsing throws.
            GalaxyCanvas.serverSprites = false;
        }
        assertEquals(40, map.getPlanet(15).getX());
        assertEquals(-30, map.getPlanet(13).getX());
        assertEquals("Vega", map.getPlanet(3).getText());
    }

    @Test
    public void c_aMalformedRecordDoesNotShiftTheRecordsAfterIt() throws Exception {
        emptyMap();
        map.parsePlanets("Ann Vega 3 1 x -60 Bob Deneb 9 12 5 120");
        assertEquals("Vega", map.getPlanet(3).getText());
        // The x where Vega's second number belongs leaves its x at 0, not -60. The record still
        // takes its six tokens, so Deneb is read at 120.
        assertEquals(0, map.getPlanet(3).getX());
        assertEquals(120, map.getPlanet(9).getX());
    }

    @Test
    public void d_linkRecordsMapTheirFieldsAndPickDrawOrderAndMenuByStatus() throws Exception {
        emptyMap();
        // Here 6 is the link's id and 21 its x2. 12.7 and -3.2 give x 12 and y 3.
        MapLink link = map.createLink("21 6 12.7 -3.2 9 2 1 2 0 1 -1 0 2 3", "Ray");
        assertSame(link, PlanetMap2.findLinkById(6));
        assertEquals(21, link.getX2());
        assertEquals(12, link.getX());
        assertEquals(3, link.getY());
        assertEquals(9, link.finishTween());
        // LINKBOUNDS straight down glides there, not only at the end.
        map.setLinkBounds("21 12 -43 -1 600");
        Thread.sleep(300);
        link.update();
        assertTrue("y " + link.getY(), link.getY() > 13 && link.getY() < 33);
        Thread.sleep(400);
        link.update();
        assertEquals(43, link.getY());
        // Type 6 in statuses "1 2" is drawn in layer 1 and lists the entries named 5.
        PlanetMap2.addLinkRecord("6 1 2 1 2 1 5");
        PlanetMap2.setLinkText("6 0 1 5 0 4 88", "Probe");
        PlanetMap2.setLinkText("6 0 1 8 0 4 89", "Other");
        map.setLinkPoints("21 2 1 2");
        assertEquals(1, link.getMode());
        ScrollableMenu menu = new ScrollableMenu(new KeyState(GalaxyCanvas.instance));
        link.collect(menu);
        // Only the entry numbered 5, Probe, is collected. Other, under 8, is left out.
        assertEquals(1, menu.getCount());
        assertEquals("Probe", menu.getItem(0).getText());
    }

    @Test
    public void d_unlinkKeepsTheSelectionOnItsPlanet() throws Exception {
        emptyMap();
        map.parsePlanets("Ann Vega 3 1 2 -60 Bob Deneb 9 12 5 120 Cid Rigel 5 1 2 130 Dan Spica 6 1 2 140");
        map.createLink("21 6 12.7 -3.2 9 2 1 2 0 1 -1 0 2 3", "Ray");
        map.createLink("22 6 14.7 -3.2 9 2 1 2 0 1 -1 0 2 3", "Ray");
        // Both links use id 6, the value removeLinksFrom is given. The selection must stay on Bob
        // (9) once both are gone.
        TableSeat bob = map.selectPlanet(9);
        map.removeLinksFrom("6");
        assertSame(bob, map.getSelected());
    }

    @Test
    public void e_withNothingListeningTheConnectEndsInAnAlert() throws Exception {
        // The 300 ms sleep lets the old client stop before the new one starts.
        GalaxyCanvas.instance.shutdown();
        Thread.sleep(300);
        // Nothing listens on a freePort port, so the connect must fail.
        startMidlet(freePort());
        assertTrue("no alert", waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                AlertDialog dialog = (AlertDialog) field(GalaxyCanvas.instance, "dialog");
                return dialog != null && dialog.getState() == 2;
            }
        }));
        // The map is built even though the connect failed.
        assertNotNull(field(GalaxyCanvas.instance, "map"));
    }
}
