/*
 * Persists game data, skin data, smile statuses and cached images in RMS record stores, each of
 * which holds a single record with id 1. Images are indexed by the parallel vectors keys and
 * times, which are saved to RMSIMG_KEYS. The image at position p lives in store "RMSIMG" + (p+1),
 * except for keys starting with img_jar, which use their own name. Constructing an instance
 * creates all fixed stores, loads the index and removes images older than seven days. Index
 * changes are guarded by locking keys.
 */
package unnamed;

import galaxy.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

public final class ImageStore {

    static {
        CalraRel.classLoaded("ba");
    }

    /**
     * Entry i of keys belongs to store RMSIMG(i+1). The value "#" marks a freed slot that
     * storeImage reuses. times holds the matching millisecond timestamps as decimal strings.
     */
    private static java.util.Vector keys = new Vector();
    private static java.util.Vector times = new Vector();
    private static int imageCount;
    private static long lastCheck;
    /**
     * Seven days in milliseconds (604800000), which still fits in an int before widening to long.
     */
    private static long maxAge = 7 * 24 * 3600 * 1000;

    public ImageStore() {

        // Opening with create=true makes each store exist, so later opens with create=false, as in
        // getStoreSize and saveKeys, can succeed. Any failure is swallowed and can leave the index
        // partly loaded.
        try {
            RecordStore rs;
            rs = CalraRel.openRecordStore("GALAXYRMS", true, "ba");
            rs.closeRecordStore();
            rs = CalraRel.openRecordStore("GALAXYRMS2", true, "ba");
            rs.closeRecordStore();
            rs = CalraRel.openRecordStore("SKIN", true, "ba");
            rs.closeRecordStore();
            rs = CalraRel.openRecordStore("RMSIMG_KEYS", true, "ba");
            rs.closeRecordStore();
            rs = CalraRel.openRecordStore("SMILE_STATUSES", true, "ba");
            rs.closeRecordStore();
            loadKeys(true);
        } catch (Exception ex) {

        }

    }

    /**
     * Returns the space still available as reported by GALAXYRMS, or 0 if the store cannot be
     * opened.
     */
    public static final int getStoreSize() {
        int size = 0;

        try {
            RecordStore rs;
            rs = CalraRel.openRecordStore("GALAXYRMS", false, "ba");
            size = rs.getSizeAvailable();
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return size;
    }

    public static boolean saveGalaxy(byte[] data) {
        return writeRecord("GALAXYRMS", data);
    }

    public static byte[] loadGalaxy() {
        return readRecord("GALAXYRMS");
    }


    public static boolean saveGalaxy2(byte[] data) {
        return writeRecord("GALAXYRMS2", data);
    }

    public static byte[] loadGalaxy2() {
        return readRecord("GALAXYRMS2");
    }

    public static boolean saveSkin(byte[] data) {
        return writeRecord("SKIN", data);
    }

    public static byte[] loadSkin() {
        return readRecord("SKIN");
    }


    /**
     * Layout of record 1 in RMSIMG_KEYS: the save time as a long, the entry count as an int, then
     * each key as UTF followed by its time as a long. loadKeys reads the same order, and the save
     * time becomes lastCheck on the next load.
     */
    private static boolean saveKeys() {
        // Пишем хранилище:
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        boolean res = true;
        try {
            int size = keys.size();
            dos.writeLong(System.currentTimeMillis());
            dos.writeInt(size);

            for (int i = 0; i < size; ++i) {
                dos.writeUTF((String) keys.elementAt(i));
                // Long.parseLong throws if a times entry is not numeric, which makes the whole
                // save return false.
                dos.writeLong(Long.parseLong((String) times.elementAt(i)));
            }

            dos.flush();
            byte[] data = baos.toByteArray();

            dos.close();
            baos.close();

            RecordStore rs;
            rs = CalraRel.openRecordStore("RMSIMG_KEYS", false, "ba");
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            res = false;
            Midlet.sout("rms/ rez = false");
        }

        // Ок:
        return res;

    } // saveKeys


    /**
     * Entries are appended to the existing vectors, not put in place of them. Returns false when
     * the index record is missing or any part fails to parse.
     */
    private static boolean loadKeys(boolean emptyKeys) {
        // Пытаемся прочитать хранилище картинок:
        byte[] pole = null;
        if ((pole = readRecord("RMSIMG_KEYS")) == null) return false;

        boolean res = true;
        ByteArrayInputStream bais = new ByteArrayInputStream(pole);
        DataInputStream dis = new DataInputStream(bais);
        long curTime = System.currentTimeMillis();
        try {
            lastCheck = dis.readLong();
            int size = dis.readInt();
            Vector expired = new Vector();
            for (int i = 0; i < size; ++i) {
                try {
                    String key = dis.readUTF();
                    long time = dis.readLong();
                    keys.addElement(key);
                    String temp = "" + time;
                    times.addElement(temp);
                    // Удаляем устаревшие изображения (кроме пустых слотов "#"):
                    if (curTime > lastCheck + maxAge && !key.equals("#")) {
                        if (curTime > time + maxAge) {
                            expired.addElement(key);
                        }
                    }
                    if (!key.equals("#")) ++imageCount;
                } catch (Exception e) {
                    // A broken entry sets the result to false, but the loop goes on reading the
                    // remaining ones.
                    res = false;
                }
            }
            dis.close();
            bais.close();
            // Deletion waits until reading has finished. Each deleteImage call rewrites the index.
            for (int i = 0; i < expired.size(); ++i) {
                String key = (String) expired.elementAt(i);
                deleteImage(key);
                Midlet.sout("rms. remove old image, key = " + key);
            }
        } catch (Exception e) {
            res = false;
        }

        // Ок:
        return res;

    } // loadKeys


    /**
     * Keys starting with img_jar_ are refused. The slot keeps its position, because positions map
     * to store numbers, and is marked "#"; its time entry is left as is. The index is saved under
     * the lock before the store is deleted, so if the delete fails the slot is still free.
     */
    private static boolean deleteImage(String key) {
        if (key.startsWith("img_jar_")) return false;
        boolean res = true;
        int rsn;
        synchronized (keys) {
            int pos = keys.indexOf(key);
            if (pos < 0) return false;
            key = "#";
            keys.setElementAt(key, pos);
            --imageCount;
            saveKeys();
            rsn = pos + 1;
        }
        try {
            CalraRel.deleteRecordStore("RMSIMG" + rsn, "ba");
        } catch (Exception e) {
            res = false;
            Midlet.sout("record not found");
        }
        return res;

    } // deleteImage


    public static boolean clearImages() {
        boolean res = true;
        synchronized (keys) {
            String key;
            // Сколько ключей уже удалено: номер хранилища считается по исходной позиции ключа
            int removed = 0;
            for (int i = 0; i < keys.size(); ++i) {
                key = (String) keys.elementAt(i);
                if (!key.startsWith("img_jar_")) {
                    // rsn recovers the original position: for keys [a, img_jar_x, b], a is removed
                    // from store 1, the loop then steps back, and b found at i=1 with removed=1
                    // maps to store 3.
                    int rsn = i + 1 + removed;
                    try {
                        Midlet.sout("rms. try to remove image, key = " + key);
                        keys.removeElementAt(i);
                        times.removeElementAt(i);
                        --i;
                        ++removed;
                        --imageCount;
                        CalraRel.deleteRecordStore("RMSIMG" + rsn, "ba");
                    } catch (Exception e) {
                        res = false;
                    }
                }
            }
            saveKeys();
        }
        return res;
    }


    /**
     * Makes 4 × cryptKey.length passes. In each pass m cycles over the key indexes and j is
     * derived from key[m]. When PlanetMap.nearChars reports the two chars as not near, three key
     * slots are bumped and mixCount grows by one. cryptText must be at least as long as cryptKey,
     * since both m and j index it. An empty key returns mixCount unchanged.
     */
    public static int mixKeys(char[] cryptText, int[] cryptKey, int mixCount) {

        int maxCount = cryptKey.length << 2;
        for (int i = 0; i < maxCount; ++i) {

            int m = i % cryptKey.length;
            // Example: with length 4, i=1 and key[1]=3, j = |1·3 + 3| % 4 = 2.
            int j = Math.abs((i * cryptKey[m] + cryptKey[m])) % cryptKey.length;

            if (!PlanetMap.nearChars(cryptText[m], cryptText[j], cryptKey.length)) {
                cryptKey[(m + j) / 2]++;
                cryptKey[m] += (int) cryptText[j];
                cryptKey[j] += (int) cryptText[m];
                mixCount++;
            }

        }

        return mixCount;
    }


    /**
     * The slot is chosen under the lock: the key's own slot, else the first "#" slot, else a new
     * slot at the end. The data is written outside the lock, and the index is only updated if the
     * write succeeded, so a failed write leaves the index untouched.
     */
    public static synchronized boolean storeImage(String key, byte[] pole) {

        if (pole == null) return false;
        int pos = 0;
        int rsn1;
        boolean newImage = false, array = false;

        synchronized (keys) {
            pos = keys.indexOf(key);
            if (pos < 0) {
                newImage = true;
                pos = keys.indexOf("#");
                if (pos < 0) {
                    pos = keys.size();
                    array = true;
                }
            }
        }
        rsn1 = pos + 1;
        String rmsName = "" + rsn1;
        // This checks the prefix img_jar without the underscore, while deleteImage and clearImages
        // check img_jar_.
        if (key.startsWith("img_jar")) rmsName = key;
        boolean res = writeRecord("RMSIMG" + rmsName, pole);

        if (!res) return false;

        synchronized (keys) {
            if (newImage) {
                if (!array) {
                    keys.setElementAt(key, pos);
                    times.setElementAt("" + System.currentTimeMillis(), pos);
                } else {
                    keys.addElement(key);
                    times.addElement("" + System.currentTimeMillis());
                }
                ++imageCount;
            } else {
                // For a key that is already known, only the timestamp is refreshed.
                times.setElementAt("" + System.currentTimeMillis(), pos);
            }
            saveKeys();
        }
        return true;

    } // storeImage


    /**
     * Looks up the key without taking the lock. Returns null if the key is unknown or its store
     * has no record. Exceptions from Image.createImage on bad data reach the caller.
     */
    public static NamedImage loadImage(String key) {

        int pos = keys.indexOf(key);
        if (pos < 0) return null;
        String rmsName = "" + (pos + 1);
        if (key.startsWith("img_jar")) rmsName = key;

        byte[] data;
        NamedImage opt = null;
        if ((data = readRecord("RMSIMG" + rmsName)) != null) {
            Image img = Image.createImage(data, 0, data.length);
            opt = new NamedImage(key, 2);
            opt.setImage(img);
        }
        return opt;

    } // loadImage


    /**
     * Creates the store if needed and keeps the data in record 1, adding it the first time and
     * overwriting it afterwards. On failure it closes the store if it was opened and returns
     * false.
     */
    private static boolean writeRecord(String rsName, byte[] data) {
        boolean res = true;
        RecordStore rs = null;
        try {
            rs = CalraRel.openRecordStore(rsName, true, "ba");
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            res = false;
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e2) {
                }
            }
        }
        // Ок:
        return res;

    } // writeRecord


    /**
     * Returns null if the store does not exist, holds no record, or cannot be read.
     */
    private static byte[] readRecord(String rsName) {
        byte[] data = null;
        try {
            RecordStore rs;
            rs = CalraRel.openRecordStore(rsName, false, "ba");
            if (rs.getNumRecords() > 0) {
                data = rs.getRecord(1);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        // Ок:
        return data;

    } // readRecord


    public static boolean saveSmileStatuses(byte[] data) {
        return writeRecord("SMILE_STATUSES", data);
    }

    public static byte[] loadSmileStatuses() {
        return readRecord("SMILE_STATUSES");
    }


    /**
     * Restores the initial static state. After staticSuperCleaningRoutine has nulled the vectors,
     * this must run before any other static method, or they would hit null.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ba");
        keys = new Vector();
        times = new Vector();
        maxAge = 604800000L;
    }

    public static void staticSuperCleaningRoutine() {
        keys = null;
        times = null;
        imageCount = 0;
        lastCheck = 0L;
        maxAge = 0L;
    }

} // ImageStore
