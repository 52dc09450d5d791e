/*
 * A positioned, animated group of sprite cells whose visible cells are chosen by a list of status
 * codes. applyStatus joins the codes into a space-separated status string and shows each cell
 * whose configured value appears among them. It also looks up a draw order in the shared entries
 * table, keyed by group id and that string. collectItems uses the same key to pick image indexes
 * and filters them into the shared instances list of MessageRecord objects. startAnimation and
 * update move the group linearly between two points, while the inherited update keeps running.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.MessageRecord;
import galaxy.Midlet;
import galaxy.Util;

import java.util.Vector;

import calrarel.CalraRel;

public final class q extends AnimatedContainer 
{
	/**
	 * indexes and cells are parallel: indexes[b] is the code value that reveals cells[b].
	 */
	private int groupId,type,indexes[]; 
	private SpriteGroup[] cells;
	private int count;

	/**
	 * The codes as a space-separated string, "0" when there are none; it is compared against the
	 * third field of each entry.
	 */
	private String status = "0";

	// animation
	private float startX3,startY3,endX,endY;
	private long startTime,duration2;
	private boolean animating2;

	private float curX,curY; // these move as animation plays
	
	/**
	 * Shared by every instance; the cleaning routine sets them to null, so staticClinitSuperClone
	 * must run before any further static use.
	 */
	private static Vector instances;
	private static Vector entries;
	
	static
	{
		CalraRel.classLoaded("q");
		instances = new Vector();
		entries = new Vector();
	}
	
	/**
	 * ids and positions need at least as many entries as indexes, each positions row holding x
	 * then y. x and y take the truncated start point, while curX and curY keep the fractions.
	 */
	public q(int index,String txt,int id,int type,float fx,float fy,
					int indexes[],int ids[],int positions[][]) 
	{	
		this.pageSize = 2;
		this.index = index;
		label = txt;
		groupId = id;
		this.type = type;

		curX = fx; curY = fy;
		this.x = (int)fx;this.y = (int)fy;

		this.indexes = indexes;

		count = indexes.length;

		cells = new SpriteGroup[count];
		
		for (int i = 0; i < count; i++) 
		{
			cells[i] = ImageCache.getView(ids[i]);
			cells[i].setPosition(positions[i][0],positions[i][1]);
			cells[i].setAlpha(i);
		}
	}

	public final void applyStatus(int code[])
	{
		// Clearing first leaves only the cells matching the current codes as children.
		clearChildren();
		status = "";

		// For example, codes {3,7} give "3 7".
		for (int i = 0; i < code.length; i++)
		{
			if (i > 0)
			{
				status += " ";
			}
			status += code[i];
		}

		if (status.length() == 0)
		{
			status = "0";
		}

		Midlet.sout("obj.strStatus = " + status);

		int flag[] = findIndexes(code);

		if (flag != null)
		{
			for (int i = 0; i < flag.length; i++)
			{
				cells[flag[i]].startAnimation();
				addChild(cells[flag[i]]);
				layoutPending = true;
			}
		}

		// 0 when no entry has this group id and status.
		tag = findValue(status,groupId + "");

		Midlet.sout("drawOrder = " + tag);

		sortChildren();
	}

	/**
	 * Gives each cell position b whose indexes[b] equals some code, once each; e.g. indexes
	 * {5,9,5} with codes {5} gives {0,2}. Positions are kept as strings so Vector.contains can
	 * drop repeats. Returns null when nothing matches.
	 */
	private int[] findIndexes(int code[])
	{
		Vector matches = new Vector();

		for (int i = 0; i < code.length; i++)
		{
			for (int b = 0; b < indexes.length; b++)
			{
				String str = b + "";
				
				if (indexes[b] == code[i])
				{
					if (!matches.contains(str))
					{
						matches.addElement(str);
						Midlet.sout("add index = " + str);
					}
				}
			}
		}

		if (matches.isEmpty())
		{
			return null;
		}

		int list[] = new int[matches.size()];
		
		for (int i = 0; i < list.length; i++)
		{
			list[i] = Util.parseIntSafe((String)matches.elementAt(i));
		}

		return list;
	}

	public final void setType(int i)
	{
		type = i;
	}
	
	/**
	 * Only returns type; no animation state changes.
	 */
	public final int finishAnimation()
	{
		return type;
		
	}	
	
	public final void startAnimation(float xFrom,float yFrom,float xTo,float yTo,int msTimeframe)
	{
		startX3 = xFrom;
		startY3 = yFrom;

		endX = xTo;
		endY = yTo;

		// A duration of zero or less ends the move at the next update, before the division is
		// reached.
		duration2 = msTimeframe;
		startTime = System.currentTimeMillis();
		animating2 = true;
	}
	
	public final int update()
	{
		if (animating2)
		{
			long runTime;
		    
			// Once the time is up, the group snaps to the end point and 2 is returned, skipping
			// super.update for that call.
			if ((runTime = System.currentTimeMillis() - startTime) >= duration2)
			{
				curX = endX;
				curY =  endY;
				animating2 = false;

				x = (int)curX;
				y = (int)curY;
				return 2;
			}

			// Linear in elapsed time and truncated to int; from 0 to 100 over 1000 ms, 250 ms
			// gives x=25.
			x = (int)(startX3 + ((endX - startX3) * runTime) / duration2);
			y = (int)( startY3 + ((endY - startY3) * runTime) / duration2);
		}

		int tag;
		if ((tag = super.update()) != 0)
		{
			return tag;
		}

		return 0;
	}
	
	public final int getGroupId()
	{
	    return groupId;
	}
	
	public final Vector collectItems(ListBox viewPage)
	{
		// fullMatch is 1 only when the current score equals this group's type.
		int fullMatch = 0;
		
		if (GameScreen.getScore() == type)
		{
			fullMatch = 1;
		}
		
		int imgIndex[];

		// With no entry for this status and group, instances is returned unchanged.
		if ((imgIndex = findIndexValues(status,groupId + "")) != null)
		{
			MessageRecord.addItemsFiltered(viewPage,instances,groupId,imgIndex,
										 fullMatch);
		}
		
		return instances;
	}
	
	public static void addInstance(int id,String text,String reference)
	{	
		MessageRecord temp = new MessageRecord(id,text,reference);
		String ref = temp.getKey();
		
		String str;
		MessageRecord obj2;
		
		// A record with the same group id and key is already stored, so the new one is dropped.
		for (int i = 0; i < instances.size(); i++)
		{
			obj2 = (MessageRecord)instances.elementAt(i);
			str = obj2.getKey();
			
			if (obj2.getGroupId() == id && str.equals(ref))
			{
				Midlet.sout("duplicate = " + text);
				return; // duplicates
			}
		}
		
		instances.addElement(temp);
	}
	
	public static void addEntry(String ref)
	{
		// Expects "param value n word1..wordn m num1..numm"; e.g. "4 2 2 3 7 2 1 5" stores
		// {"4","2","3 7","1 5"}. Fewer words than the counts promise makes the array access fail.
		String parts[] = Util.splitWords(ref);
		
		int pos = 0;
		String args[] = new String[4];
		
		args[0] = parts[pos++];
		args[1] = parts[pos++];
		
		int count = Util.parseIntSafe(parts[pos++]);

		String str  = "";
		for (int i = 0; i < count; i++)
		{
			if (i > 0)
			{
				str += " ";
			}

			str += parts[pos++];
		}
		
		args[2] = str;
		count = Util.parseIntSafe(parts[pos++]);
		
		str = "";
		for (int i = 0; i < count; i++) // numeric.
		{
			if (i > 0)
			{
				str += " ";
			}
			str += parts[pos++];
		}
		
		args[3] = str;
		entries.addElement(args);	
	}

	private static int findValue(String ref,String param)
	{
		int value = 0;
		String str[];

		// The first matching entry wins.
		for (int i = 0; i < entries.size(); i++)
		{
			if ((str = (String[])entries.elementAt(i))[0].equals(param) && str[2].equals(ref))
			{
				value = Util.parseIntSafe(str[1]);
				break;
			}
		}

		return value;
	}

	private static int[] findIndexValues(String ref,String param)
	{
		String value = null;
		String str[];

		for (int i = 0; i < entries.size(); i++)
		{
			if ((str = (String[])entries.elementAt(i))[0].equals(param) && str[2].equals(ref))
			{
				value = str[3];
				break;
			}
		}

		if (value != null)
		{
			// Splits the stored fourth field on spaces into ints.
			return Util.splitInts(value,' ');
		}

		return null;
	}

	public static void removeInstance(int groupId)
	{
		MessageRecord.removeGroup(groupId,instances);
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("q");
		instances = new Vector();
		entries = new Vector();
	}
	
	public static void staticSuperCleaningRoutine()
	{
		// After this, the static methods need staticClinitSuperClone before they can run again.
		instances = null;
		entries = null;
	}
	
}
