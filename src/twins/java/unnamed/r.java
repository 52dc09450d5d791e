package unnamed;

import calrarel.CalraRel;

public final class r 
{
	private char ch;
	private int index;
	private r next;
		
	private static r head;
	private static int count;
	
	static
	{
		CalraRel.classLoaded("r");
	}
	
	public r(char value,int i)
	{
		ch = value;
		index = i;

	}

	public final void setNext(r next2)
	{
		next = next2;

		if (count == 0)
		{
			head = this;
			count++;
		}
		count++;
	}

	public final r getNext()
	{
		return next;
	}

	public final int getIndex()
	{
		return index;
	}

	public static r findMatch(r tree,String str)
	{	
		final int num = str.length();

		if (count < num)
		{
			return null;
		}

		r cursor = tree;
		boolean match = true;
		
		for (int count = 0; cursor != null; cursor = cursor.next) // until requested value pans out, else null
		{
			if (cursor.ch != str.charAt(count))
			{
				match = false;
				break;
			}

			if (++count >= num)
			{
				break;
			}
		}
		
		if (match)
		{
			return cursor;
		}
		
		return null;
	}
	

	public static r getHead()
	{
		return head;
	}

	public static void reset()
	{
		head = null;
		count = 0;
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("r");
	}
	
	public static void staticSuperCleaningRoutine()
	{
		head = null;
		count = 0;
	}
	
}
