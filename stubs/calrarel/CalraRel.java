// Stand-in for the converter runtime's CalraRel (package calrarel), which the code was written
// against and no registry serves. Each call does its work on the MIDP API of the same name; the
// last argument names the calling class by its label. A MIDlet started again in the same VM runs
// the restart hook (ClassManager) over the labels recorded.
package calrarel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class CalraRel {

    /** Labels of the classes loaded so far, in the order they were first seen. */
    static final Vector labels = new Vector();

    public static void classLoaded(String label) {
        synchronized (labels) {
            if (!labels.contains(label)) {
                labels.addElement(label);
            }
        }
    }

    /**
     * The restart hook: ClassManager cleans every class recorded so far, in the order seen, as the
     * earlier MIDlet has exited, then re-initialises them for the new start.
     */
    static void restart() {
        String[] seen;
        synchronized (labels) {
            seen = new String[labels.size()];
            labels.copyInto(seen);
        }
        for (int i = 0; i < seen.length; i++) {
            ClassManager.cleanClass(seen[i]);
        }
        for (int i = 0; i < seen.length; i++) {
            ClassManager.reinitClass(seen[i]);
        }
    }

    public static InputStream getResourceAsStream(Class c, String name, String label) {
        return c.getResourceAsStream(name);
    }

    public static Image createImage(String name, String label) throws IOException {
        return Image.createImage(name);
    }

    public static RecordStore openRecordStore(String name, boolean create, String label) throws RecordStoreException {
        return RecordStore.openRecordStore(name, create);
    }

    public static void deleteRecordStore(String name, String label) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }

    /** Screens handle their own commands: nothing is taken before them. */
    public static boolean previewCommandAction(Displayable owner, Command c, Displayable d) {
        return false;
    }
}
