package cynelia.com.occasio.ui.presentation.interface_objects;

/**
 * An object built from its properties; it is the parent of the objects it holds.
 */
public interface IObject<P> extends Parent {
    P getProperties();
}
