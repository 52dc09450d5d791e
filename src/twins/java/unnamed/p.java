/*
 * Represents one parsed markup element: a tag name, optional text, string attributes in a
 * Hashtable and an array of child elements. Two static tables list the tag names that isKnownTag
 * and isBlockTag accept. Both tables are filled in the static initializer and refilled identically
 * by staticClinitSuperClone.
 */
package unnamed;

import java.util.Hashtable;

import calrarel.CalraRel;

public final class p 
{
	protected final String tagName;
	
	private String text;
	private Hashtable attributes;
	private p children[];
	
	private static String KNOWN_TAGS[];
	
	private static String BLOCK_TAGS[];
	
	static
	{
		CalraRel.classLoaded("p");
		KNOWN_TAGS = new String[]
		{"pers","hr","space","portal","p","hlink","a","table","tr","td","body",
		 "br","select","option","input","img","chbox","rait","refresh"};
		BLOCK_TAGS = new String[]
		{"body","table","tr","td","select"};
	}
	
	public p(String name) 
	{
		tagName = name;
		attributes = new Hashtable();
	}
	
	/**
	 * Besides the table, the variants "br/" and "br;" are accepted, and null gives false. Matching
	 * is exact and case-sensitive, so "BR" is not known.
	 */
	public static boolean isKnownTag(String name)
	{
		if (name != null)
		{
			if (name.equals("br/") || name.equals("br;"))
			{
				return true;
			}
			
			for (int i = 0; i < KNOWN_TAGS.length; i++)
			{
				if (name.equals(KNOWN_TAGS[i]))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Accepts only the container tags in BLOCK_TAGS, and null gives false.
	 */
	public static boolean isBlockTag(String tag)
	{
		if (tag != null)
		{
			for (int i = 0; i < BLOCK_TAGS.length; i++)
			{
				if (tag.equals(BLOCK_TAGS[i]))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public final void setAttribute(String attributeName,String attributeValue) 
	{
		// Hashtable rejects null keys and values, so both must be non-null. A repeated name
		// replaces the earlier value.
		attributes.put(attributeName, attributeValue);
	}
	
	public final String getAttribute(String name) 
	{
		// Null when the name was never set; the cast holds because setAttribute only stores
		// strings.
		String value = (String)attributes.get(name);
		return value;
	}
	
	public final void setText(String info) 
	{
		text = info;
	}
	
	public final String getText() 
	{
		return text;
	}
	
	public final void setChildren(p elements[]) 
	{
		// Keeps the caller's array as is; getChildren returns null until this is called.
		children = elements;
	}
	
	public final p[] getChildren() 
	{
		return children;
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("p");
		KNOWN_TAGS = new String[]
		{"pers","hr","space","portal","p","hlink","a","table","tr","td","body",
		 "br","select","option","input","img","chbox","rait","refresh"};
		BLOCK_TAGS = new String[]
		{"body","table","tr","td","select"};
	}
	
	public static void staticSuperCleaningRoutine()
	{}
	
}
