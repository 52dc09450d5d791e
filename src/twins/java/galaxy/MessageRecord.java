/*
 * Parses message records from a key string and keeps them in Vectors owned by the caller, where
 * static helpers look them up, rewrite ids and list them in ListBox menus. The constructor takes
 * the parts returned by Util.split in a fixed order: code, key (stored with a leading '#'), flags,
 * kind, then any remaining parts as params. Each static helper scans a Vector, filtering by
 * groupId and kind; kind 3 records supply prefix substitutions for expandKey and are skipped by
 * the listing methods, and kinds 4 and 5 move the amount fields to other params. Every scan writes
 * the shared static lastEntry, which ends pointing at the last record visited.
 */
package galaxy;

import java.util.Vector;

import calrarel.CalraRel;

import unnamed.PlanetMap;
import unnamed.ListItem;
import unnamed.ListBox;

/**
 * Contains a message record
 */
public final class MessageRecord
{
	static
	{
		CalraRel.classLoaded("galaxy.b");
	}

	/**
	 * Group the record belongs to; removeGroup, buildText, expandKey and the listing methods
	 * select records by it.
	 */
	private int groupId;
	// Message code
	private int code;
	/**
	 * Null when the split key has fewer than two parts, otherwise the second part prefixed with
	 * '#'.
	 */
	private String key;
	private int flags;
	private String text;
	
	/**
	 * 3 marks a substitution record, 4 and 5 change where amounts are read, 0 forces the highlight
	 * style when listed.
	 */
	private int kind;
	/**
	 * Null when the split key has four parts or fewer; getParam returns null in that case.
	 */
	private String[] params;
	
	// Text built from the record's fields, used by buildText
	private String summary;
	
	/**
	 * Example: parts ["7","go","2","4","29"] give code 7, key "#go", flags 2, kind 4 and params
	 * ["29"]; fields with no part stay 0 or null, and a non-numeric code, flags or kind makes
	 * parseInt throw.
	 */
	public MessageRecord(int newGroupId, String newKey, String newText)
	{
		String[] split = Util.split(newKey);
		
		groupId = newGroupId;
		text = newText;
		
		if (split.length > 0)
		{
			code = Integer.parseInt(split[0]);
		}

		if (split.length > 1)
		{
			key = "#" + split[1];
		}

		if (split.length > 2)
		{
			flags = Integer.parseInt(split[2]);
		}

		if (split.length > 3)
		{
			kind = Integer.parseInt(split[3]);
		}
		
		if (split.length > 4)
		{
			params = new String[split.length - 4];
			
			for (int i = 4; i < split.length; i++)
			{
				params[i - 4] = split[i];
			}
		}
		
		// Keeps the unsplit key, so buildText shows the record as it arrived.
		summary = newGroupId + " " + newKey + " :" + newText;
	}
	
	/**
	 * Returns a particular parameter of the record
	 * @param pos 1 for the first parameter, 2 for the second etc.
	 * @return The parameter, or null if there is none at that position
	 */
	public final String getParam(int pos)
	{
		// Turns the 1-based position into an array index.
		pos--;
		
		if (params != null && pos >= 0 && pos < params.length)
		{
			return params[pos];
		}
		
		return null;
	}

	public final String getText()
	{
		return text;
	}

	public final int getCode()
	{
		return code;
	}

	public final int getGroupId()
	{
		return groupId;
	}

	public final String getKey()
	{
		return key;
	}

	public final String getKeyText()
	{
		// Requires a non-null key, since stripHash calls startsWith on it.
		return stripHash(key);
	}

	public final int getKind()
	{
		return kind;
	}

	/**
	 * Appends the new record to the caller's Vector and also leaves it in lastEntry.
	 */
	public final static MessageRecord create(int newGroupId, String newKey, String newText, Vector records)
	{
		lastEntry = new MessageRecord(newGroupId, newKey, newText);
		records.addElement(lastEntry);
		return lastEntry;
	}

	private static MessageRecord lastEntry;

	/**
	 * Removes every record whose groupId equals pos.
	 */
	public final static void removeGroup(int pos, Vector records)
	{
		int iRecord = 0;

		while (iRecord < records.size())
		{
			lastEntry = (MessageRecord) records.elementAt(iRecord);

			if (lastEntry.groupId == pos)
			{
				records.removeElementAt(iRecord);
				// Stepping back makes the loop recheck the index that the next element shifted
				// into.
				iRecord--;
			}

			iRecord++;
		}
	}

	public final static String findByKey(String key, Vector records)
	{
		MessageRecord foundEntry = null;

		for (int i = 0; i < records.size(); i++)
		{
			lastEntry = (MessageRecord) records.elementAt(i);

			if (lastEntry.key != null && lastEntry.key.equals(key))
			{
				foundEntry = lastEntry;
				break;
			}
		}

		if (foundEntry == null)
		{
			return null;
		}

		// Equal to foundEntry here, because the loop broke right after assigning it.
		return lastEntry.text;
	}

	/**
	 * Collects the kind 3 records of group recordId as pairs of prefix (param 1) and replacement
	 * (text), then replaces a matching prefix of unitId. The arrays have one extra slot, so a null
	 * always ends the pair list. Example: pair ("#a#", "X") and unitId "#a#rest" give pos1 2,
	 * prefix "#a#" and result "Xrest".
	 */
	public final static String expandKey(int recordId, String unitId, Vector records)
	{
		String[] langs = new String[records.size() + 1];
		String[] tokens = new String[records.size() + 1];
		int pos = 0;

		for (int i = 0; i < records.size(); i++)
		{
			lastEntry = (MessageRecord) records.elementAt(i);

			if (lastEntry.groupId == recordId && lastEntry.kind == 3)
			{
				langs[pos] = lastEntry.getParam(1);
				tokens[pos] = lastEntry.getText();
				pos++;
			}
		}

		// No substitution records in the group: unitId comes back unchanged.
		if (tokens[0] == null)
		{
			return unitId;
		}

		if (unitId != null)
		{
			String tokenLang = null;
			// Searching from index 1 skips a leading '#', so the prefix runs up to the second '#'.
			int pos1 = unitId.indexOf("#", 1);
			String result = unitId;

			if (pos1 >= 0)
			{
				// Prefix up to and including the second '#'
				tokenLang = result.substring(0, pos1 + 1);

				for (int i = 0; i < langs.length; i++)
				{
					if (langs[i] == null)
					{
						break;
					}

					if (langs[i].equals(tokenLang))
					{
						result = tokens[i] + result.substring(tokenLang.length());
						break;
					}
				}
			}
			else
			{
				// An id without a second '#' yields null whenever the group has substitution
				// records.
				result = null;
			}

			unitId = result;
		}

		return unitId;
	}

	/**
	 * Removes a single leading '#'; text must not be null.
	 */
	public final static String stripHash(String text)
	{
		if (!text.startsWith("#"))
		{
			return text;
		}
					
		return text.substring("#".length());
	}

	/**
	 * The amount is param 2 by default and param 3 for kind 5, with "0" when that param is absent.
	 * For kind 4 with param 1 equal to "29", param 2 is a count n and the amount is param n+4;
	 * example: params ["29","2","a","b","1","15"] give n 2 and amount "15".
	 */
	private static int parseAmount(MessageRecord record)
	{
		String param = record.getParam(2);

		if (record.kind == 4)
		{
			String reference;

			if ((reference = record.getParam(1)).equals(String.valueOf(29)))
			{
				param = record.getParam(Util.toInt(record.getParam(2)) + 4);
			}
		}
		else if (record.kind == 5)
		{
			param = record.getParam(3);
		}

		param = param != null ? param : "0";
		return Util.toInt(param);
	}
	
	/**
	 * Read with the same layout as parseAmount: for the example params ["29","2","a","b","1","15"]
	 * it reads param 5, "1"; kind 5 reads param 2, other kinds give 0.
	 */
	private static int parseAltAmount(MessageRecord record)
	{
		String param = "0";

		if (record.kind == 4)
		{
			String reference;

			if ((reference = record.getParam(1)).equals(String.valueOf(29)))
			{
				param = record.getParam(Util.toInt(record.getParam(2)) + 3);
			}
		}
		else if (record.kind == 5)
		{
			param = record.getParam(2);
		}

		return Util.toInt(param);
	}

	/**
	 * Kind 4 records are shown under param 1 instead of their key.
	 */
	private static String getDisplayKey(MessageRecord record)
	{
		String displayKey = record.key;

		if (record.kind == 4)
		{
			displayKey = record.getParam(1);
		}

		return displayKey;
	}

	/**
	 * Lists the records whose code equals key without its '#', skipping kind 3 and, unless groupId
	 * is -1, other groups. One try covers the whole loop, so an exception stops the remaining
	 * records from being listed.
	 */
	public final static void addMenuItems(ListBox buttonList, int groupId, String key, Vector records, boolean isOwn)
	{
		try
		{
			String buttonId = stripHash(key);
			// Kept across records: kind 4 records other than 28 reuse the previous style
			int style = 0;

			for (int i = 0; i < records.size(); i++)
			{
				lastEntry = (MessageRecord) records.elementAt(i);
				
				int kind = lastEntry.kind;

				if (kind == 3 || (groupId != -1 && lastEntry.groupId != groupId))
				{
					continue;
				}

				if (buttonId.equals(String.valueOf(lastEntry.code)))
				{
					String buttonKey = getDisplayKey(lastEntry);
					int amount = parseAmount(lastEntry);

					if (kind == 4)
					{
						// A kind 4 record shown as "28" is highlighted for the owner and left out
						// otherwise.
						if (buttonKey.equals(String.valueOf(28)))
						{
							if (isOwn)
							{
								style = SkinManager.STYLE_HIGHLIGHT;
							}
							else
							{
								continue;
							}
						}
					}
					else if (kind == 0)
					{
						style = SkinManager.STYLE_HIGHLIGHT;
					}
					else
					{
						style = lastEntry.flags;
					}

					if (buttonKey.equals(String.valueOf(10)))
					{
						style = SkinManager.STYLE_HIGHLIGHT;
					}
					
					// A style of 0 is passed to addItem as -1.
					if (style == 0)
					{
						style = -1;
					}

					ListItem listItem = buttonList.addItem(lastEntry.getText(), buttonKey, style, 4);
					listItem.setAmount(amount);
					listItem.setRecord(lastEntry);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Lists the records of group unitId whose key number passes Util.matchesAny against others. A
	 * record with bit 0 set in its alt amount is listed only when flagOwner has bit 0 set, and
	 * each label is prefixed with the ship name.
	 */
	public final static void addOwnedItems(ListBox buttonList, Vector records, int unitId, int[] others, int flagOwner)
	{
		// Kept across records: kind 4 records reuse the previous style
		int style = 0;

		for (int i = 0; i < records.size(); i++)
		{
			try
			{
				lastEntry = (MessageRecord) records.elementAt(i);

				int kind = lastEntry.kind;

				if (kind == 3 || lastEntry.groupId != unitId)
				{
					continue;
				}

				String buttonKey = getDisplayKey(lastEntry);
				String groupId = lastEntry.key;
				int id = Util.toInt(stripHash(groupId));

				if (Util.matchesAny(id, others, 2, -1))
				{
					int altAmount = parseAltAmount(lastEntry);

					if ((altAmount & 1) != 0)
					{
						Midlet.sout("check mask == 1");

						if ((flagOwner & 1) == 0)
						{
							Midlet.sout("not ownrer");
							continue;
						}
					}

					int amount = parseAmount(lastEntry);
					String subtitle = null;

					if (kind == 4)
					{
						if (lastEntry.kind == 4)
						{
							String textId;

							// Example: params ["29","2","a","b",...] give the subtitle "2 a b",
							// the count followed by that many params.
							if ((textId = lastEntry.getParam(1)).equals(String.valueOf(29)))
							{
								int paramCount = Util.toInt(lastEntry.getParam(2));
								subtitle = String.valueOf(paramCount);

								for (int j = 0; j < paramCount; j++)
								{
									subtitle += " " + lastEntry.getParam(j + 3);
								}
							}
						}
					}
					else if (kind == 0)
					{
						style = SkinManager.STYLE_HIGHLIGHT;
					}
					else
					{
						style = lastEntry.flags;
					}

					if (buttonKey.equals(String.valueOf(10)))
					{
						style = SkinManager.STYLE_HIGHLIGHT;
					}

					if (style == 0)
					{
						style = -1;
					}

					ListItem listItem = buttonList.addItem(PlanetMap.getShipName(unitId) + ": " + lastEntry.getText(), buttonKey, style, 4);
					listItem.setAmount(amount);
					listItem.setSubtitle(subtitle);
					listItem.setRecord(lastEntry);
				}
			}
			catch (Exception e)
			{
				// A record that fails is skipped; the records after it are still listed.
			}
		}
	}

	/**
	 * Like addOwnedItems, but the style comes only from flags and the item name is the key with
	 * its '#'.
	 */
	public final static void addItemsFiltered(ListBox buttonList, Vector records, int id, int[] values, int mask)
	{
		for (int i = 0; i < records.size(); i++)
		{
			try
			{
				lastEntry = (MessageRecord) records.elementAt(i);

				if (lastEntry.kind == 3 || lastEntry.groupId != id)
				{
					continue;
				}

				String key = lastEntry.key;
				int flagOwner = Util.toInt(stripHash(key));

				if (Util.matchesAny(flagOwner, values, 0, -1))
				{
					int style = lastEntry.flags;

					if (style == 0)
					{
						style = -1;
					}

					int amount = parseAmount(lastEntry);
					int altAmount = parseAltAmount(lastEntry);
					boolean addItem = true;

					if ((altAmount & 1) != 0)
					{
						Midlet.sout("check mask == 1");

						if ((mask & 1) == 0)
						{
							addItem = false;
							Midlet.sout("not ownrer");
						}
					}

					if (addItem)
					{
						ListItem listItem = buttonList.addItem(lastEntry.getText(), key, style, 4);
						listItem.setAmount(amount);
						listItem.setRecord(lastEntry);
					}
				}
			}
			catch (Exception e)
			{
				// A record that fails is skipped; the records after it are still listed.
			}
		}
	}

	/**
	 * Joins the summaries of one group, each followed by CRLF; returns "" when the group has no
	 * records.
	 */
	public final static String buildText(int groupId, Vector records)
	{
		String text = "";

		for (int i = 0; i < records.size(); i++)
		{
			lastEntry = (MessageRecord) records.elementAt(i);

			if (lastEntry.groupId == groupId)
			{
				text += lastEntry.summary + "\r\n";
			}
		}

		return text;
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("galaxy.b");
	}
	
	/**
	 * Drops the shared scan reference so it no longer holds a record.
	 */
	public static void staticSuperCleaningRoutine()
	{
		lastEntry = null;
	}
}
