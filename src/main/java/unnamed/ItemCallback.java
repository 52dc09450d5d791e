/*
 * Callback receiving a named event with an index and a value.
 */
package unnamed;

public interface ItemCallback {
	void onEvent(String name, int index, int value);
}
