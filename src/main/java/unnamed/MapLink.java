/*
 * Map object built from a set of tile ids, each paired with a segment view from ImageCache2 placed
 * at its own offset. setStatus joins a list of status ids into a space-separated key, shows the
 * segments whose tile ids appear in that list, and looks up a draw order from records keyed by
 * type id and status key; collect uses the same key to pick record data and add menu entries.
 * moveTo starts a timed linear move that update advances. Records and menu items are static and
 * shared by every instance, so addRecord and addItem must run before lookups can match anything.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

public final class MapLink extends TweenGroup {
	private int typeId;
	private int team;
	private int[] tileIds;
	private AnimatedGroup[] segments;
	private int count2;
	private String statusText = "0";
	private float startX2;
	private float startY2;
	private float endX;
	private float endY;
	private long startTime;
	private long duration;
	private boolean moving;
	private float curX;
	private float curY;
	private static Vector items;
	private static Vector records;

	static {
		CalraRel.classLoaded("cy");
		items = new Vector();
		records = new Vector();
	}

	public MapLink(int id, String text, int typeId, int team, float x, float y,
						int[] tileIds, int[] segmentIds, int[][] offsets) {
		count = 2;
		x2 = id;
		this.text = text;
		this.typeId = typeId;
		this.team = team;
		float fx = x;
		float fy = y;
		MapLink self = this;
		curX = fx;
		self.curY = fy;
		// Pixel position is the truncated float, while curX and curY keep the float values.
		self.x = (int) fx;
		self.y = (int) fy;
		this.tileIds = tileIds;
		// Segment count follows tileIds, so segmentIds and offsets need at least as many entries
		// or the loop throws ArrayIndexOutOfBoundsException.
		count2 = tileIds.length;
		segments = new AnimatedGroup[count2];

		for (int i = 0; i < count2; i++) {
			segments[i] = ImageCache2.getViewHolder(segmentIds[i]);
			segments[i].setPosition(offsets[i][0], offsets[i][1]);
			segments[i].setOpacity(i);
		}

	}

	public final void setStatus(int[] statuses) {
		clearPanels();
		// Example: statuses {3, 7} give statusText "3 7"; an empty array gives "0", the same as
		// the field's initial value.
		statusText = "";

		int i;
		for (i = 0; i < statuses.length; i++) {
			if (i > 0) {
				statusText = statusText + " ";
			}

			statusText = statusText + "" + statuses[i];
		}

		if (statusText.length() == 0) {
			statusText = "0";
		}

		galaxy.GameMidlet.sout("obj.strStatus = " + statusText);
		// The parameter is reused for segment indexes; null means no tile id matched, so nothing
		// is added back after clearPanels.
		statuses = findIndexes(statuses);

		if (statuses != null) {
			for (i = 0; i < statuses.length; i++) {
				// Each matched segment restarts its animation before it is added as a panel.
				segments[statuses[i]].restartAnimation();
				addPanel(segments[statuses[i]]);
				dirty = true;
			}
		}

		// Draw order comes from the first record whose group is the type id and whose status key
		// equals statusText exactly, so "3 7" does not match a record keyed "7 3"; no match gives
		// 0.
		mode = findValue(statusText, "" + typeId);
		galaxy.GameMidlet.sout("drawOrder = " + mode);
		sortPanels();
	}

	/**
	 * Returns every tileIds position holding any target id, in target order and without
	 * duplicates, or null when none match. Positions are kept as strings so Vector.contains can
	 * compare them by equals. Example: tileIds {5, 9, 5} and targets {5} give {0, 2}.
	 */
	private int[] findIndexes(int[] targetIds) {
		Vector indices = new Vector();

		for (int i = 0; i < targetIds.length; i++) {
			for (int j = 0; j < tileIds.length; j++) {
				String index = String.valueOf(j);
				if (tileIds[j] == targetIds[i] && !indices.contains(index)) {
					indices.addElement(index);
					galaxy.GameMidlet.sout("add index = " + index);
				}
			}
		}

		if (indices.isEmpty()) {
			return null;
		}

		int size = indices.size();
		int[] result = new int[size];

		for (int i = 0; i < size; i++) {
			result[i] = galaxy.Utils.parseIntSafe((String) indices.elementAt(i));
		}

		return result;
	}

	public final void setTeam(int newTeam) {
		team = newTeam;
	}

	public final int finishTween() {
		return team;
	}

	/**
	 * Only records the move; update computes each position from the start time taken here, and a
	 * duration of 0 makes the first update finish the move at once.
	 */
	public final void moveTo(float fromX, float fromY, float toX, float toY, int duration) {
		startX2 = fromX;
		startY2 = fromY;
		endX = toX;
		endY = toY;
		this.duration = duration;
		startTime = System.currentTimeMillis();
		moving = true;
	}

	public final int update() {
		int status;
		if (moving) {
			long elapsed;
			// Once elapsed reaches duration the object snaps to the end point and returns 2
			// without calling the superclass update for that frame.
			if ((elapsed = System.currentTimeMillis() - startTime) >= duration) {
				curX = endX;
				curY = endY;
				moving = false;
				x = (int) curX;
				y = (int) curY;
				return 2;
			}

			// Linear interpolation: 500 ms into a 1000 ms move from x 0 to 100 gives x = 50.
			x = (int) (startX2 + (endX - startX2) * (float) elapsed / (float) duration);
			y = (int) (startY2 + (endY - startY2) * (float) elapsed / (float) duration);
		}

		// Both branches return the superclass result unchanged.
		if ((status = super.update()) != 0) {
			return status;
		} else {
			return 0;
		}
	}

	public final int getTypeId() {
		return typeId;
	}

	public final Vector collect(ScrollableMenu menu) {
		// Passed to addMaskedItems as 1 when the current user id equals this object's team, else
		// 0.
		int ownTeam = 0;
		if (galaxy.GalaxyCanvas.getUserId() == team) {
			ownTeam = 1;
		}

		int[] data;
		if ((data = findRecordData(statusText, "" + typeId)) != null) {
			galaxy.MenuEntry.addMaskedItems(menu, items, typeId, data, ownTeam);
		}

		// Returns the shared static vector itself, not a copy.
		return items;
	}

	public static void addItem(int item, String itemName, String displayName) {
		galaxy.MenuEntry newItem = new galaxy.MenuEntry(item, itemName, displayName);
		String newName = newItem.getName();

		// An entry is a duplicate only when both its group equals item and its name equals the new
		// entry's name.
		for (int i = 0; i < items.size(); i++) {
			galaxy.MenuEntry existingItem = (galaxy.MenuEntry) items.elementAt(i);
			String existingName = existingItem.getName();
			if (existingItem.getGroup() == item && existingName.equals(newName)) {
				galaxy.GameMidlet.sout("duplicate = " + displayName);
				return;
			}
		}

		items.addElement(newItem);
	}

	// record layout: group, value, status count, statuses..., data count, data...
	public static void addRecord(String record) {
		// Example: tokens 4, 12, 2, 3, 7, 3, 1, 2, 5 store {"4", "12", "3 7", "1 2 5"}; fewer
		// tokens than the counts announce throw ArrayIndexOutOfBoundsException.
		String[] parts = galaxy.Utils.tokenize(record);
		int idx = 0;
		String statusKey = "";
		// idx is moved past each fixed token so that it points at index 3, the first status token,
		// when the loop starts.
		++idx;
		String group = parts[0];
		++idx;
		String value = parts[1];
		String[] entry = new String[4];
		entry[0] = group;
		entry[1] = value;
		++idx;
		int statusCount = galaxy.Utils.parseIntSafe(parts[2]);

		for (int i = 0; i < statusCount; ++i) {
			if (i > 0) {
				statusKey = statusKey + " ";
			}

			statusKey = statusKey + parts[idx++];
		}

		entry[2] = statusKey;
		int dataCount = galaxy.Utils.parseIntSafe(parts[idx++]);
		String recordData = "";

		for (int i = 0; i < dataCount; ++i) {
			if (i > 0) {
				recordData = recordData + " ";
			}

			recordData = recordData + parts[idx++];
		}

		entry[3] = recordData;
		records.addElement(entry);
	}

	/**
	 * Linear scan in which the first matching record wins, so a later record with the same group
	 * and key is never seen.
	 */
	private static int findValue(String targetId, String group) {
		for (int i = 0; i < records.size(); i++) {
			String[] record = (String[]) records.elementAt(i);
			if (record[0].equals(group) && record[2].equals(targetId)) {
				return galaxy.Utils.parseIntSafe(record[1]);
			}
		}

		return 0;
	}

	/**
	 * Same match rule as findValue; a null result makes collect add no entries.
	 */
	private static int[] findRecordData(String targetId, String group) {
		String recordData = null;

		int i;
		String[] record;
		for (i = 0; i < records.size(); i++) {
			record = (String[]) records.elementAt(i);
			if (record[0].equals(group) && record[2].equals(targetId)) {
				recordData = record[3];
				break;
			}
		}

		if (recordData != null) {
			return galaxy.Utils.splitToInts(recordData, ' ');
		} else {
			return null;
		}
	}

	public static void removeItems(int group) {
		galaxy.MenuEntry.removeGroup(group, items);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("cy");
		items = new Vector();
		records = new Vector();
	}

	/**
	 * After this, static use of items or records throws NullPointerException until
	 * staticClinitSuperClone recreates them.
	 */
	public static void staticSuperCleaningRoutine() {
		items = null;
		records = null;
	}
}
