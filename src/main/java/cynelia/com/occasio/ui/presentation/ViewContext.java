package cynelia.com.occasio.ui.presentation;

/**
 * The presentation that a tree of interface objects is built in: a screen, or one item of a
 * replicated collection.
 */
public class ViewContext {
}
