package galaxy;

import java.util.Vector;

import calrarel.CalraRel;

import unnamed.ListBox;
import unnamed.ListItem;
import unnamed.PlayerSprite;

/**
 * Controls display and order of pending/last ship order
 */
public final class PendingQueue
{
	static
	{
		CalraRel.classLoaded("galaxy.a");
		
		String[] encoded =
		{
			"1343#1360#1369#1342#1361#1374#1340",
			"1343#1357#1372#1335#1353#1378#1341",
			"1336#1352#1378#1344#1357#1369",
			"1336#1361#1376#1342#1359#1378",
			"1338#1354#1378#1344#1359",
			"1337#1356#1370#1342#1358#1376#1342",
			"1339#1356#1376#1341#1359#1371",
			"1340#1353#1373#1343#1359",
			"1340#1357#1371#1337#1361",
			"1340#1352#1370#1338#1357#1372",
			"1342#1355#1376#1344#1353",
			"1339#1354#1373#1335",
			"1342#1357#1375#1338#1361",
			"1336#1352#1371#1339#1352#1377#1340",
			"1336#1356#1375#1335#1353#1374#1337",
			"1340#1352#1373#1336#1355#1373",
			"1337#1352#1377#1339#1357#1377#1341",
			"1339#1355#1369#1342#1358#1378",
			"1337#1356#1378",
			"1339#1360#1372#1342#1355#1369#1338",
			"1336#1357#1371#1339#1355#1376",
			"1338#1360#1369#1336#1356",
			"1337#1357#1369#1338#1358#1376",
			"1336#1359#1371#1336#1356#1378",
			"1338#1359#1376#1343#1361",
			"1343#1352#1372#1336#1361",
			"1339#1357#1377#1344#1355",
			"1336#1360#1370#1336#1361#1377#1341"
		};
	}

	/**
	 * List of orders
	 */
	private Vector items = new Vector();
	
	/**
	 * UI menu for queue
	 */
	private ListBox ui;
	
	/**
	 * Current ship queue is working on
	 */
	private PlayerSprite current;
	/**
	 * Number of entries put in with state 1 or 3. It is lowered when a queued entry in another
	 * state moves to state 2, and reset by clear.
	 */
	private int count;
	
	public PendingQueue(ListBox ui)
	{
		this.ui = ui;
	}
	
	/**
	 * Adds a new pending operation to the queue
	 * @param newItem Ship to be queued
	 * @param restoreState State to be set on the ship
	 */
	public final void putItem(PlayerSprite newItem, int restoreState)
	{
		if (newItem == null)
		{
			return;
		}
		
		ListItem item;
		
		// List items are named "-" plus the ship id. The selection is saved first so it can be
		// restored after the list is rebuilt.
		int selected = ui.getSelectedValue();
		int idShip = newItem.getPlayerId();
		PlayerSprite item1 = findItem(idShip);
		
		// Only a change into state 2 from a different state lowers count. Re-queuing an entry that
		// is already in state 2 keeps count as it is.
		if (item1 != null && item1.getScore() != 2 && restoreState == 2)
		{
			count--;
		}
		
		// This drops any earlier entry for the same ship, so each ship appears in the queue at
		// most once and is re-added at the end.
		boolean res = removeItem(newItem.getPlayerId());
		
		items.addElement(newItem);
		newItem.setScore(restoreState);
		
		// States 1 and 3 go through addItem, and only state 1 gets the busy icon. Every other
		// state is appended with the waiting icon.
		if (restoreState == 1 || restoreState == 3)
		{
			item = ui.addItem(newItem.getLabel(), "-" + idShip);
			
			if (restoreState == 1)
			{
				item.setIcon(SkinManager.getSprite(SkinManager.ICON_BUSY));
			}
			
			// count goes up only for a ship that was not already queued. Re-queuing an existing
			// ship must not count it twice.
			if (!res)
			{
				count++;
			}
		}
		else
		{
			item = ui.appendItem(newItem.getLabel(), "-" + idShip);
			item.setIcon(SkinManager.getSprite(SkinManager.ICON_WAITING));
		}
		
		ui.setTitle(Texts.getString(Texts.QUEUE_TITLE) + ": " + items.size());
		ui.updateScrollBar();
		ui.selectByName(selected + "");
	}
	
	/**
	 * Verifies pending orders and times out long ones automatically
	 */
	public final void checkTimeouts()
	{
		if (items.isEmpty())
		{
			return;
		}

		long millis = System.currentTimeMillis();
		
		for (int ii = 0; ii < items.size(); ii++)
		{
			current = (PlayerSprite) items.elementAt(ii);
			
			int state = current.getScore();
			long stateStartTime = current.getLastUpdateTime();
			int timeout = -1;
			
			// State 1 times out after 10 s, state 2 after 30 s
			if (state == 1)
			{
				timeout = 10000;
			}
			else if (state == 2)
			{
				timeout = 30000;
			}
			
			// Example: a state 1 entry last updated at t = 5000 times out at any check where
			// millis >= 15000.
			if (timeout  > 0 && millis - stateStartTime >= timeout)
			{
				int shipId = current.getPlayerId();
				
				if (state == 1)
				{
					// List items are looked up with the negated ship id, matching the "-" + id
					// name given in putItem.
					ListItem item = ui.findItemById(-shipId);
					
					if (item != null)
					{
						item.expire();
					}
				}
				else
				{
					removeItem(shipId);
					ii--;
				}
			}
		}
	}

	/**
	 * Removes an order from the queue
	 * @param idShip Id of ship to be removed
	 * @return true if it was found and removed from the queue, otherwise false
	 */
	private boolean removeItem(int idShip)
	{
		if (items.isEmpty())
		{
			return false;
		}

		boolean found = false;

		for (int ii = 0; ii < items.size(); ii++)
		{
			PlayerSprite item = (PlayerSprite) items.elementAt(ii);
			
			if (item.getPlayerId() == idShip)
			{
				items.removeElementAt(ii);
				found = true;
				break;
			}
		}
	
		// The title and list are refreshed even when the id was not found. The UI removal is by
		// name, so a missing item leaves the list as it was.
		ui.setTitle(Texts.getString(Texts.QUEUE_TITLE) + ": " + items.size());
		
		int selected = ui.getSelectedValue();
		ui.removeItem("-" + idShip);
		ui.updateScrollBar();
		ui.selectByName(selected + "");

		return found;
	}

	/**
	 * Looks for an item of the list
	 * @param idShip Id of ship to look for
	 * @return Ship sprite object if found, otherwise null
	 */
	public final PlayerSprite findItem(int idShip)
	{
		if (items.isEmpty())
		{
			return null;
		}

		for (int ii = 0; ii < items.size(); ii++)
		{
			PlayerSprite item = (PlayerSprite) items.elementAt(ii);
			
			if (item.getPlayerId() == idShip)
			{
				return (PlayerSprite) items.elementAt(ii);
			}
		}
		
		return null;
	}

	/**
	 * Clears ship queue
	 */
	public final void clear()
	{
		items.removeAllElements();
		count = 0;
		ui.clearItems();
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("galaxy.a");
		
		String[] encoded =
		{
			"1343#1360#1369#1342#1361#1374#1340",
			"1343#1357#1372#1335#1353#1378#1341",
			"1336#1352#1378#1344#1357#1369",
			"1336#1361#1376#1342#1359#1378",
			"1338#1354#1378#1344#1359",
			"1337#1356#1370#1342#1358#1376#1342",
			"1339#1356#1376#1341#1359#1371",
			"1340#1353#1373#1343#1359",
			"1340#1357#1371#1337#1361",
			"1340#1352#1370#1338#1357#1372",
			"1342#1355#1376#1344#1353",
			"1339#1354#1373#1335",
			"1342#1357#1375#1338#1361",
			"1336#1352#1371#1339#1352#1377#1340",
			"1336#1356#1375#1335#1353#1374#1337",
			"1340#1352#1373#1336#1355#1373",
			"1337#1352#1377#1339#1357#1377#1341",
			"1339#1355#1369#1342#1358#1378",
			"1337#1356#1378",
			"1339#1360#1372#1342#1355#1369#1338",
			"1336#1357#1371#1339#1355#1376",
			"1338#1360#1369#1336#1356",
			"1337#1357#1369#1338#1358#1376",
			"1336#1359#1371#1336#1356#1378",
			"1338#1359#1376#1343#1361",
			"1343#1352#1372#1336#1361",
			"1339#1357#1377#1344#1355",
			"1336#1360#1370#1336#1361#1377#1341"
		};
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}
}
