package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import galaxy.GameMidlet;
import calrarel.CalraRel;

/**
RMS manager: saves and restores aspects of game state and loaded pictures.
Also, retrieves and stores data to the RMS (e.g. Galaxy, SKIN or pictures).
<p> Images inside the RMS record stores are timestamped by default.
*/
public final class RmsImageCache {

static {
	CalraRel.classLoaded("cg");
}

/** Image keys and their timestamps (stored as strings), index by index.
 *  The record store of an image is "RMSIMG" + (index + 1), or the key itself for "img_jar" keys.
 *  Free slots hold the key "#". */
private static Vector keys = new Vector(),
                      times = new Vector();

/** Number of image keys in use, not counting free "#" slots. */
private static int recordCount;

/** Time the key index was saved, in milliseconds. */
private static long savedTime;

/** Maximum age of RMS images. Magic number: milliseconds in one week. */
private static long maxAgeMillis = 604800000L;

/** Opens  "GALAXYRMS","GALAXYRMS2","SKIN","RMSIMG_KEYS" and "SMILE_STATUSES" rms record stores. */
public RmsImageCache () {
// Every store is created here, so later opens made with create set to false can find them.
try {
	RecordStore rs = CalraRel.openRecordStore("GALAXYRMS",true,"cg");
	rs.closeRecordStore();
	rs = CalraRel.openRecordStore("GALAXYRMS2",true,"cg");
	rs.closeRecordStore();
	rs = CalraRel.openRecordStore("SKIN", true, "cg");
	rs.closeRecordStore();

	// This is the index file for RMS_IMG, it stores image keys and timestamps.
	rs = CalraRel.openRecordStore("RMSIMG_KEYS", true, "cg");
	rs.closeRecordStore();

	rs = CalraRel.openRecordStore("SMILE_STATUSES", true, "cg");
	rs.closeRecordStore();

	// Passing true drops images older than a week while the index is read.
	loadKeyIndex(true);
} catch (Exception e) {
}
}

/** @return Size of available space in the <b>Game Storage Area</b>*/
public static final int getGalaxySize () {
int size = 0;
try {
	RecordStore rStore = CalraRel.openRecordStore("GALAXYRMS", false, "cg");
	size = rStore.getSizeAvailable();
	rStore.closeRecordStore();
} catch (Exception e) { }
return size;
}

/** Saves specified binary data to the <u>GALAXYRMS</u> record store.
@return true if saving was successful. */
public static boolean saveGalaxy (byte[] data) { return writeRecord("GALAXYRMS", data); }

/** Retrieves binary data from the <u>GALAXYRMS</u> record store.
 * @return binary data or null if nothing was readed */
public static byte[] loadGalaxy () { return readRecord("GALAXYRMS"); }

/** Saves specified binary data to the <u>GALAXYRMS2</u> record store.
@return true if saving was successful. */
public static boolean saveGalaxyBackup (byte[] data) { return writeRecord("GALAXYRMS2", data); }

/** Retrieves binary data from the <u>GALAXYRMS2</u> record store.
 * @return binary data or null if nothing was readed */
public static byte[] loadGalaxyBackup () { return readRecord("GALAXYRMS2"); }

/** Saves specified binary data to the <u>SKIN</u> record store.
@return true if saving was successful. */
public static boolean saveSkin (byte[] data) { return writeRecord("SKIN", data); }

/** Retrieves binary data from the <u>SKIN</u> record store.
 * @return binary data or null if nothing was readed */
public static byte[] loadSkin () { return readRecord("SKIN"); }

/** Saves the key index to the "RMSIMG_KEYS" record store.
 * @return true if saving was successful. */
private static boolean saveKeyIndex () {
boolean k = true;
ByteArrayOutputStream bas = new ByteArrayOutputStream();
DataOutputStream outputStream = new DataOutputStream(bas);
try {
	int len = keys.size();
	// Layout: save time (long), count (int), then per slot a UTF key and a long timestamp;
	// loadKeyIndex reads the same order.
	outputStream.writeLong(System.currentTimeMillis()); // # Store write timestamp
	outputStream.writeInt(len); // # Key index array length

	for (int i = 0; i < len; i++) {
		String key = (String)keys.elementAt(i);
		outputStream.writeUTF(key);
		// times holds decimal strings, so each is parsed back to a long for the stream.
		outputStream.writeLong(Long.parseLong( (String)times.elementAt(i) ));
	}

	outputStream.flush();
	byte[] saved = bas.toByteArray();
	outputStream.close();
	bas.close();

	// record store access
	RecordStore rStore = CalraRel.openRecordStore("RMSIMG_KEYS", false, "cg");
	// Opened without create, so this fails and returns false if the constructor has not created
	// "RMSIMG_KEYS".
	int rzNumber = rStore.getNumRecords();

	if (rzNumber == 0) rStore.addRecord(saved,0,saved.length);
	else rStore.setRecord(1,saved,0,saved.length);
	rStore.closeRecordStore();
} catch (Exception e) { k = false; GameMidlet.sout( "rms/ rez = false" ); }
return k;
}

/**
 * Reads the key index from the "RMSIMG_KEYS" record store, then removes old-timestamped RMS images records.
 * @return true if loading was successful, false otherwise
 */

private static boolean loadKeyIndex (boolean cleanOldRecords) {

// record store access
byte[] dataKeyIndex = readRecord("RMSIMG_KEYS");
if (dataKeyIndex == null) return false;

boolean k = true;
ByteArrayInputStream bas = new ByteArrayInputStream(dataKeyIndex);
DataInputStream dis = new DataInputStream(bas);
long now = System.currentTimeMillis();

try {
	savedTime = dis.readLong(); // # Saved key index timestamp

	int len = dis.readInt(); // # Key index array length
	boolean removed = false;
	for (int i = 0; i < len; i++) {
		// A failed entry only marks the result false and the loop goes on, so later entries may be
		// read from a shifted position in the stream.
		try {
			String keyName = dis.readUTF();
			long keyTime = dis.readLong();
			keys.addElement(keyName);
			times.addElement( "" + keyTime );

			// Images are dropped only when the whole index was last saved more than a week ago and
			// the image itself is older than a week; free "#" slots are never removed.
			if (now > savedTime +maxAgeMillis && !keyName.equals("#") && now > keyTime +maxAgeMillis) {
				// removeImage looks the key up in keys, so the entry must be appended above before
				// this call; it also rewrites the index on each removal.
				removeImage(keyName);
				removed = true;
				GameMidlet.sout( "rms. remove old image, key = " +keyName );
			}
			// Counted after any removal, so a removed image still adds one here while removeImage
			// has already taken one off; the two cancel out.
			if (!keyName.equals("#")) recordCount++;
		} catch (Exception e) { k = false; }
	}
	if (removed) saveKeyIndex();
	dis.close(); bas.close();
} catch (Exception e) {
	k = false;
}
return k;
}

/** Removes specified image
 @return True if action was successful, false otherwise */
private static boolean removeImage (String rmsKey) {
// Keys starting with "img_jar_" are never removed here.
if (rmsKey.startsWith("img_jar_")) return false;

boolean k = true;
int num;
synchronized (keys) {
	num = keys.indexOf(rmsKey);
	if (num < 0) return false;
	else {
		// The slot is kept as "#" rather than removed, so later indexes, and with them the
		// "RMSIMG" store numbers, do not shift.
		keys.setElementAt("#", num);
		recordCount--;
		saveKeyIndex();
	}
	// Store numbers start at 1: index 0 maps to "RMSIMG1".
	num += 1;
}
try {
	CalraRel.deleteRecordStore("RMSIMG" +num, "cg");
} catch (Exception e) { k = false; GameMidlet.sout( "record not found" ); }
return k;
}


/** Removes all images in RMS record store and deletes index entry.
 @return True if action was successful, false otherwise */
public static boolean removeAllImages () {
boolean k = true;
synchronized (keys) {
	int removedCount = 0;
	for (int z = 0; z < keys.size(); z++) {
		String rmsKey = (String)keys.elementAt(z);
		if (rmsKey.startsWith("img_jar_")) continue;
		// Adds the entries already removed, so it names the store that matched this key's original
		// index.
		int num = z +1 +removedCount;
		try {
			GameMidlet.sout( "rms. try to remove image, key = " +rmsKey );
			// Removing shifts later entries down, so z is stepped back to revisit the same index;
			// num was taken from z before the shift.
			keys.removeElementAt(z);
			times.removeElementAt(z);
			removedCount++;
			z--;
			recordCount--;
			CalraRel.deleteRecordStore("RMSIMG" +num, "cg");
		} catch (Exception e) { k = false; }
	}
	// Written once after the loop, so a failure part way through still leaves the index in step
	// with the vector.
	saveKeyIndex();
}
return k;
}

/** Mixes the characters of <u>dj</u> into <u>dj2</u>.
 * @param dj Characters to mix in.
 * @param dj2 Values to change.
 * @param k Start value.
 * @return k increased by the number of mixed pairs. */
public static int mixChecksum (char[] dj, int[] dj2, int k) {
int vloop = 0;
// Runs four passes over dj2; dj must be at least as long as dj2 because it is indexed by vw and
// vs.
while (vloop < (dj2.length <<2)) {
	int vw = vloop % dj2.length;
	// Example with dj2.length 4, vloop 5, dj2[1] 3: vw = 1, vs = |5*3+3| % 4 = 2.
	int vs = Math.abs(vloop * dj2[vw] + dj2[vw]);
	vs = vs %dj2.length;
	if (!PlanetMap2.isClose( dj[vw], dj[vs],dj2.length ) ) {
			// Pairs are only mixed when PlanetMap2.isClose returns false; k counts those pairs.
			dj2[(vw +vs)/2] = dj2[(vw +vs)/2] +1;
			dj2[vw] = (int)dj2[vw] +(int)dj[vs];
			dj2[vs] = (int)dj2[vs] +(int)dj[vw];
			k = k +1;
	}
	vloop = vloop + 1;
}
return k;
}

/**
 * Saves image to the RecordStore with RMS manager.
 * If image wasn't present in the RMS already, unused rms record will be overwritten,
 * or, if no one found, new record will be added.
 * @return True if operation was successful, false otherwise.
 * */
public static boolean storeImage (String rmsKey, byte[] data) {
if (data == null) return false;
boolean flag = false,
	   flag4 = false;
int template = 0; // template is also used as a times[] index
synchronized (keys) {
	template = keys.indexOf(rmsKey); // try to findout RMS_image record number
	if (template < 0) {
		flag = true;

		// A new key reuses the first free "#" slot; only when none is left does it go to the end.
		template = keys.indexOf("#");
		if (template < 0) {
			template = keys.size();
			flag4 = true;
		}
	}
}

String scout = "" +(template +1);
// "img_jar" keys use the key itself as the store suffix, not the slot number.
if (rmsKey.startsWith("img_jar")) scout = rmsKey;
// The data is written before the index changes, so a failed write leaves keys and times as they
// were.
boolean k = writeRecord("RMSIMG" +scout, data);
if (!k) return false;

/*
*
* Timestamp support
* update image timestamp in the times[] vector
*
*/

synchronized (keys) {
	// flag means the key was not present; flag4 means it is appended rather than placed in a free
	// slot.
	if (flag) { // new image
		if (!flag4) {
			keys.setElementAt(rmsKey, template);
			times.setElementAt( "" + System.currentTimeMillis(), template);
		} else {
			keys.addElement(rmsKey);
			times.addElement( "" + System.currentTimeMillis() );
		}
		recordCount++;
	} else times.setElementAt( "" + System.currentTimeMillis() , template);
	saveKeyIndex();
}
return true;
}

/**
 * Retrieves an image from RecordStore with the specified rmsKey.
 * @return Icon instance with Image object inside if operation was successful, <u>null</u> otherwise.
 * */
public static Icon loadImage (String ckey) {
// Read without locking keys, unlike storeImage and removeImage.
int tempNumberForKeysArray = keys.indexOf(ckey);
if (tempNumberForKeysArray < 0) return null;
Icon memStack = null;
String scout = "" +(tempNumberForKeysArray +1);
if (ckey.startsWith("img_jar")) scout = ckey;

byte[] dem = readRecord("RMSIMG" +scout);
if (dem != null) {
		Image image = Image.createImage(dem, 0, dem.length);
		memStack = new Icon(ckey, 2);
		memStack.setImage(image);
}
return memStack;
}

/** Writes data as the first record of the specified record store, creating the store if needed. */
private static boolean writeRecord (String storageName, byte[] data) {
boolean k = true;
RecordStore rStore = null;
try {
	rStore = CalraRel.openRecordStore(storageName, true, "cg");
	int rzNumber = rStore.getNumRecords();

	// An empty store gets record 1 added; otherwise record 1 is overwritten, so each store holds a
	// single record.
	if (rzNumber == 0) rStore.addRecord(data, 0, data.length);
	else rStore.setRecord(1, data, 0,data.length);
	rStore.closeRecordStore();
} catch (Exception e) {
	k = false;
	if (rStore != null) {
		try { rStore.closeRecordStore(); } catch (Exception e2) { }
	}
}
return k;
}

/** Reads the first record of the specified record store.
 *  If storageName has no any records, null will be returned. */
private static byte[] readRecord (String sdf) {
byte[] dem2 = null;
try {
	RecordStore rStore = CalraRel.openRecordStore(sdf, false, "cg");
	int rzNumber = rStore.getNumRecords();
	if (rzNumber > 0) dem2 = rStore.getRecord(1); // first record # is always 1
	rStore.closeRecordStore();
} catch (Exception e) { }
return dem2;
}

/** Saves specified binary data to the <u>SMILE_STATUSES</u> record store.
@return true if saving was successful. */
public static boolean saveSmileStatuses (byte[] data) { return writeRecord("SMILE_STATUSES", data); }

/** Retrieves binary data from the <u>SMILE_STATUSES</u> record store.
 * @return binary data or null if nothing was readed */
public static byte[] loadSmileStatuses () { return readRecord("SMILE_STATUSES"); }

/**
 * Sets the static fields back to their starting values after staticSuperCleaningRoutine has nulled
 * them.
 */
public static void staticClinitSuperClone () {
	CalraRel.classLoaded("cg");
	keys = new Vector();
	times = new Vector();
	maxAgeMillis = 604800000L;
}

public static void staticSuperCleaningRoutine () {
	keys = null;
	times = null;
	recordCount = 0;
	savedTime = 0L;
	maxAgeMillis = 0L;
}

} // END RmsImageCache
