// Stand-in for JSR-135's javax.microedition.media.control.GUIControl, which microemu-midp 2.0.4
// lacks: the parent of VideoControl.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {
}
