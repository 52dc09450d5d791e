// Stand-in for the converter runtime's FakeMIDlet (package calrarel): the MIDlet base class that
// the application's MIDlet extends.
package calrarel;

import javax.microedition.midlet.MIDlet;

public abstract class FakeMIDlet extends MIDlet {
}
