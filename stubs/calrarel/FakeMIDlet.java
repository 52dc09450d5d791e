// Stand-in for the converter runtime's FakeMIDlet (package calrarel): the MIDlet base class that
// the application's MIDlet extends. A MIDlet built after another one in the same VM (a restart)
// first runs the restart hook, so it begins from clean static state.
package calrarel;

import javax.microedition.midlet.MIDlet;

public abstract class FakeMIDlet extends MIDlet {

    private static boolean started;

    protected FakeMIDlet() {
        if (started) {
            CalraRel.restart();
        }
        started = true;
    }
}
