// Stand-in for JSR-135's javax.microedition.media.control.VideoControl, which microemu-midp 2.0.4
// lacks, with the members galaxy/VideoCapture2.java calls.
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}
