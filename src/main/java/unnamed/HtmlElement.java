/*
 * Represents a parsed markup element as a tag name, optional text, a table of string attributes
 * and an optional array of child elements, all filled in by callers through setters. Two static
 * lists classify tag names: isKnownTag checks the longer list, and isStructureTag checks a shorter
 * subset. staticClinitSuperClone rebuilds both lists exactly as the static initializer does.
 */
package unnamed;

import java.util.Hashtable;

import calrarel.CalraRel;

public final class HtmlElement {
	protected final String tagName;
	private String text;
	/**
	 * Raw Hashtable whose values getAttribute casts back to String, so only strings should be
	 * stored; Hashtable also rejects a null name or value with NullPointerException.
	 */
	private Hashtable attributes;
	private HtmlElement[] children;
	private static String[] knownTags;
	private static String[] structureTags;

	static {
		CalraRel.classLoaded("cx");
		knownTags = new String[]{"pers", "hr", "space", "portal", "p", "hlink", "a", "table", "tr", "td", "body", "br", "select", "option", "input", "img", "chbox", "rait", "refresh"};
		structureTags = new String[]{"body", "table", "tr", "td", "select"};
	}

	public HtmlElement(String tagName) {
		this.tagName = tagName;
		attributes = new Hashtable();
	}

	/**
	 * Returns false for null instead of throwing.
	 */
	public static boolean isKnownTag(String s) {
		if (s == null) {
			return false;
		}

		// These two br spellings carry a trailing character that no list entry has, so they are
		// accepted before the list scan.
		if (s.equals("br/") || s.equals("br;")) {
			return true;
		}

		for (int i = 0; i < knownTags.length; i++) {
			if (s.equals(knownTags[i])) {
				return true;
			}
		}

		return false;
	}

	public static boolean isStructureTag(String s) {
		if (s == null) {
			return false;
		}

		for (int i = 0; i < structureTags.length; i++) {
			if (s.equals(structureTags[i])) {
				return true;
			}
		}

		return false;
	}

	public final void putAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public final String getAttribute(String name) {
		return (String) attributes.get(name);
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final String getText() {
		return text;
	}

	public final void setChildren(HtmlElement[] children) {
		this.children = children;
	}

	public final HtmlElement[] getChildren() {
		return children;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("cx");
		knownTags = new String[]{"pers", "hr", "space", "portal", "p", "hlink", "a", "table", "tr", "td", "body", "br", "select", "option", "input", "img", "chbox", "rait", "refresh"};
		structureTags = new String[]{"body", "table", "tr", "td", "select"};
	}

	public static void staticSuperCleaningRoutine() {
	}
}
