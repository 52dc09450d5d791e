package unnamed;

import calrarel.CalraRel;

/**
 * Singly linked character node; head and size are shared by all nodes.
 */
public final class CharNode {
	private char ch;
	private int frequency;
	private CharNode next;
	private static CharNode head;
	private static int size;

	static {
		CalraRel.classLoaded("cz");
	}

	public CharNode(char ch, int frequency) {
		this.ch = ch;
		this.frequency = frequency;
	}

	/**
	 * The first link records this node as head and counts it as well, so size is links plus one.
	 */
	public final void setNext(CharNode next) {
		this.next = next;
		if (size == 0) {
			head = this;
			++size;
		}

		++size;
	}

	public final CharNode getNext() {
		return next;
	}

	public final int getFrequency() {
		return frequency;
	}

	// walks the chain from node; returns the node matching the last prefix character, or null
	public static CharNode matchPrefix(CharNode node, String prefix) {
		int length = prefix.length();
		// Fails early when the prefix is empty or longer than the recorded size.
		if (length == 0 || size < length) {
			return null;
		}

		CharNode current = node;
		boolean matched = true;
		int index = 0;

		for (; current != null; current = current.next) {
			if (current.ch != prefix.charAt(index)) {
				matched = false;
				break;
			}

			if (++index >= length) {
				break;
			}
		}

		// Reaching the end of the chain first returns null, since matched stays true.
		if (matched) {
			return current;
		} else {
			return null;
		}
	}

	public static CharNode getHead() {
		return head;
	}

	public static void reset() {
		head = null;
		size = 0;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("cz");
	}

	public static void staticSuperCleaningRoutine() {
		head = null;
		size = 0;
	}
}
