/*
 * Starts the MIDlet once in MicroEmulator's headless runner on a 240x320 resizable device, waits
 * for GalaxyCanvas.instance to appear, then checks the live canvas and screen, a tap on a freshly
 * built canvas, and a second start in the same VM. The tests share the emulator and the static
 * instance fields. Name order keeps the restart test last, because it shuts the running canvas
 * down.
 */
package galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Starts GameMidlet in MicroEmulator's Headless runner, in this VM; the restart runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Thread runner = new Thread() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "--resizableDevice", "240", "320", "galaxy.GameMidlet", "--propertiesjad", "galaxy.jad"});
            }
        };
        // A daemon thread doesn't hold the JVM open when the tests finish, since the headless
        // runner does not return.
        runner.setDaemon(true);
        runner.start();
        // Polls every 100 ms for at most 100 rounds, about 10 seconds, for the canvas that the
        // MIDlet's start builds.
        for (int i = 0; i < 100 && GalaxyCanvas.instance == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull("the canvas was not built", GalaxyCanvas.instance);
        Thread.sleep(1000);
    }

    /**
     * The casts hold only for the emulator's J2SE device, whose display image wraps an AWT
     * BufferedImage.
     */
    static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    }

    @Test
    public void canvasIsCurrentAndPaintsTheScreen() {
        assertSame(GalaxyCanvas.instance, Display.getDisplay(GameMidlet.instance).getCurrent());
        assertEquals(240, GalaxyCanvas.screenWidth);
        assertEquals(320, GalaxyCanvas.screenHeight);
        assertEquals("7777", GameMidlet.SERVER_PORT);
        BufferedImage shot = screen();
        assertEquals(240, shot.getWidth());
        assertEquals(320, shot.getHeight());
        // The skin's background is painted over the whole screen, not left black.
        assertTrue((shot.getRGB(120, 10) & 0xFFFFFF) != 0);
    }

    @Test
    public void aTapWhileTheImagePackLoadsThrowsNothing() {
        GalaxyCanvas running = GalaxyCanvas.instance;
        // The canvas as startApp builds it, before startGame makes its soft-key bar.
        GalaxyCanvas starting = new GalaxyCanvas(GameMidlet.instance);
        // Building a second canvas can replace the shared instance, so the running one is put back
        // for the tests that follow.
        GalaxyCanvas.instance = running;
        // A tap near the bottom-left corner of the 240x320 screen, where the soft-key bar would
        // be; the test passes if nothing is thrown.
        starting.pointerPressed(5, 315);
    }

    @Test
    public void secondStartInTheSameVmBeginsFromCleanStatics() {
        // Set first so that the empty string asserted below shows a reset, not an untouched
        // default.
        GalaxyCanvas.clipboardText = "copied";
        GalaxyCanvas.instance.shutdown();
        new GameMidlet();
        assertNull(GameMidlet.game);
        assertNull(GalaxyCanvas.instance);
        assertEquals("", GalaxyCanvas.clipboardText);
    }
}
