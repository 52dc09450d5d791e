package unnamed;

/**
 * Callbacks for opening, closing and updating, plus title and hint texts.
 */
public interface Listener {
/**
 * Called when the owner is opened.
 */
public void onOpen ();
public void onClose ();
public void update ();
public String getTitle();
public String getHint();
}
