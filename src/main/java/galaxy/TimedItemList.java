/*
 * Mirrors a list of TableSeat objects in a host ScrollableMenu, one item per table id keyed "-"
 * plus the id, and stores each seat's state in its credit field. States 1 and 3 are added through
 * addItem and counted as pending; other states are added at the end with an arrow icon.
 * expireEntries, called repeatedly, clears the ready icon of state 1 seats idle for 10 s and
 * removes state 2 seats idle for 30 s. Every change rewrites the menu title with the count and
 * restores the selection by key.
 */
package galaxy;

import java.util.Vector;

import calrarel.CalraRel;

import unnamed.MenuItem;
import unnamed.ScrollableMenu;
import unnamed.TableSeat;

// keeps seats listed in a menu, entries in ready or service state
// expire after a timeout when expireEntries is called
public final class TimedItemList {
    /**
     * One seat per table id: add removes any earlier seat with the same id first.
     */
    private Vector entries = new Vector();
    private TableSeat current;
    private ScrollableMenu host;
    /**
     * Raised when a seat not yet listed is added in state 1 or 3, lowered when a listed seat not
     * in state 2 moves to state 2, reset by clear.
     */
    private int pendingCount;

    static {
        // Registers the class by name with CalraRel; staticClinitSuperClone repeats this block.
        CalraRel.classLoaded("galaxy.o");
        String[] table = {"1343#1360#1369#1342#1361#1374#1340", "1343#1357#1372#1335#1353#1378#1341",
                "1336#1352#1378#1344#1357#1369", "1336#1361#1376#1342#1359#1378", "1338#1354#1378#1344#1359",
                "1337#1356#1370#1342#1358#1376#1342", "1339#1356#1376#1341#1359#1371", "1340#1353#1373#1343#1359",
                "1340#1357#1371#1337#1361", "1340#1352#1370#1338#1357#1372", "1342#1355#1376#1344#1353",
                "1339#1354#1373#1335", "1342#1357#1375#1338#1361", "1336#1352#1371#1339#1352#1377#1340",
                "1336#1356#1375#1335#1353#1374#1337", "1340#1352#1373#1336#1355#1373",
                "1337#1352#1377#1339#1357#1377#1341", "1339#1355#1369#1342#1358#1378", "1337#1356#1378",
                "1339#1360#1372#1342#1355#1369#1338", "1336#1357#1371#1339#1355#1376", "1338#1360#1369#1336#1356",
                "1337#1357#1369#1338#1358#1376", "1336#1359#1371#1336#1356#1378", "1338#1359#1376#1343#1361",
                "1343#1352#1372#1336#1361", "1339#1357#1377#1344#1355", "1336#1360#1370#1336#1361#1377#1341"};
    }

    public TimedItemList(ScrollableMenu host) {
        this.host = host;
    }

    /**
     * Adding, changing state or data of an item
     * 
     * @param seat
     *            seat instance
     * @param timer
     *            new state of the seat
     */
    public final void add(TableSeat seat, int timer) {
        // A null seat changes nothing.
        if (seat == null) {
            return;
        }
        // Saved before the menu changes and reselected at the end so the user's choice survives.
        int selectedKey = host.getSelectedKeyValue();
        TableSeat characterData1;
        int charId = seat.getTableId();
        if ((characterData1 = findById(charId)) != null) {
            // already exists
            if (characterData1.getCredit() != 2 && timer == 2) {
                pendingCount--;
            }
        }
        // remove earlier entry
        boolean wasin = removeById(seat.getTableId());
        // item is newly added
        entries.addElement(seat);
        // seting new state
        seat.setCredit(timer);
        if (timer == 1 || timer == 3) {
            // The key is the negated table id, e.g. id 42 gives "-42", matching
            // findItemById(-charid) in expireEntries.
            MenuItem item = host.addItem(seat
                    .getName(), (new StringBuffer())
                    .append("-")
                    .append(charId)
                    .toString());
            // adding ready icon
            if (timer == 1) {
                item
                        .setIconImage(Theme
                                .getSprite(Theme.frameBottomLeftIndex));
            }
            // Re-adding a seat already listed does not count it twice.
            if (wasin == false) {
                pendingCount++;
            }
        } else {
            MenuItem item1 = host.addItemAtEnd(
                    seat.getName(), (new StringBuffer())
                            .append("-")
                            .append(charId)
                            .toString());
            // adding icon for sevice mode
            item1
                    .setIconImage(Theme.getSprite(Theme.arrowIndex));

        }
        // update menu title
        host.setText(
                (new StringBuffer())
                        .append(Messages.get(Messages.COUNT_LABEL))
                        .append(": ")
                        .append(entries.size())
                        .toString());
        // The item count changed, so the scrollbar is laid out again.
        host.layoutScrollbar();
        host.selectByKey((new StringBuffer()).append("").append(selectedKey).toString());
    }

    /**
     * Removes items from list if ready timout or service timout has been reached
     */
    public final void expireEntries() {
        if (entries.isEmpty()) {
            return;
        }
        // Idle time is measured from the seat's last action time; states other than 1 and 2 never
        // expire.
        long tmnow = System.currentTimeMillis();
        // i is lowered after a state 2 entry is removed, so the entry that slides into its index is
        // checked too.
        for (int i = 0; i < entries.size(); i++) {
            current = (TableSeat)entries
                    .elementAt(i);
            int flag = current.getCredit();
            long lastActionTime = current.getLastActionTime();
            int timeout = -1;
            if (flag == 1) {
                timeout = 10000;
            } else if (flag == 2) {
                timeout = 30000;
            }
            // do the removing
            if (timeout > 0) {
                if (tmnow - lastActionTime >= timeout) {
                    int charid = current.getTableId();
                    if (flag == 1) {
                        // A ready seat only loses its icon and stays listed in state 1, so it is
                        // checked again on every call.
                        MenuItem item = host
                                .findItemById(-charid);
                        if (item != null) {
                            item.clearIcon();
                        }
                    } else {
                        // Removal also updates the title and the menu.
                        removeById(charid);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Removing by seat id
     * 
     * @param charId
     *            seat id
     * @return true if the entry was in the list
     */
    private boolean removeById(int charId) {
        int j;
        if (entries.isEmpty()) {
            return false;
        }
        // Linear scan for the first seat with the id.
        for (j = 0; j < entries.size(); j++) {
            if (((TableSeat)entries.elementAt(j))
                    .getTableId() == charId) {
                break;
            }
        }
        if (j >= entries.size()) {
            j = -1;
        }
        // When the id is not listed the title and menu are still refreshed, and removeByKey is
        // called for the key anyway.
        if (j == -1) // not in the list
        {
            host.setText((new StringBuffer())
                    .append(Messages.get(Messages.COUNT_LABEL))
                    .append(":")
                    .append(" ")
                    .append(entries.size()).toString());
            int selKey = host.getSelectedKeyValue();
            host.removeByKey((new StringBuffer()).append("-").append(charId).toString());
            host.layoutScrollbar();
            host.selectByKey((new StringBuffer()).append("").append(selKey).toString());
            return false;
        } else {
            // Only the first matching seat is removed; add keeps ids unique, so there is at most
            // one.
            entries.removeElementAt(j);
            host.setText((new StringBuffer())
                    .append(Messages.get(Messages.COUNT_LABEL))
                    .append(":")
                    .append(" ")
                    .append(entries.size()).toString());
            int sel = host.getSelectedKeyValue();
            host.removeByKey((new StringBuffer()).append("-").append(charId).toString());
            host.layoutScrollbar();
            host.selectByKey((new StringBuffer()).append("").append(sel).toString());
            return true;
        }
    }

    /**
     * Returns the first seat with the id, or null when the list is empty or has none.
     */
    public final TableSeat findById(int charid) {
        if (entries.isEmpty()) {
            return null;
        }

        for (int j = 0; j < entries.size(); j++) {
            if (((TableSeat)entries.elementAt(j))
                    .getTableId() == charid) {
                return (TableSeat)entries.elementAt(j);
            }
        }

        return null;
    }

    /**
     * Empties the list, the pending count and the host menu together so they stay in step.
     */
    public final void clear() {
        entries.removeAllElements();
        pendingCount = 0;
        host.clear();
    }

    public static void staticClinitSuperClone() {
        // Repeats the registration done by the static initializer.
        CalraRel.classLoaded("galaxy.o");
        String[] table = {"1343#1360#1369#1342#1361#1374#1340", "1343#1357#1372#1335#1353#1378#1341",
                "1336#1352#1378#1344#1357#1369", "1336#1361#1376#1342#1359#1378", "1338#1354#1378#1344#1359",
                "1337#1356#1370#1342#1358#1376#1342", "1339#1356#1376#1341#1359#1371", "1340#1353#1373#1343#1359",
                "1340#1357#1371#1337#1361", "1340#1352#1370#1338#1357#1372", "1342#1355#1376#1344#1353",
                "1339#1354#1373#1335", "1342#1357#1375#1338#1361", "1336#1352#1371#1339#1352#1377#1340",
                "1336#1356#1375#1335#1353#1374#1337", "1340#1352#1373#1336#1355#1373",
                "1337#1352#1377#1339#1357#1377#1341", "1339#1355#1369#1342#1358#1378", "1337#1356#1378",
                "1339#1360#1372#1342#1355#1369#1338", "1336#1357#1371#1339#1355#1376", "1338#1360#1369#1336#1356",
                "1337#1357#1369#1338#1358#1376", "1336#1359#1371#1336#1356#1378", "1338#1359#1376#1343#1361",
                "1343#1352#1372#1336#1361", "1339#1357#1377#1344#1355", "1336#1360#1370#1336#1361#1377#1341"};
    }

    public static void staticSuperCleaningRoutine() {}

}
