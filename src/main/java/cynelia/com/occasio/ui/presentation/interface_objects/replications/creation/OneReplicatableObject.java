/*
 * Wraps exactly one object, built once in the constructor, in the same ReplicatableObject
 * interface used for collections. A single CacheObserver tracks whether that object is visible and
 * notifies mUpdateManager on change, and getVisibleObjects turns that flag into a one-element or
 * empty list.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.replications.creation;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.update_notifications.CacheObserver;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.update_notifications.UpdateManager;
import cynelia.com.occasio.variables_scope.VariableScope;

import java.util.Collections;
import java.util.List;

public class OneReplicatableObject<P extends IObjectProperties> implements ReplicatableObject<P> {
  private final UpdateManager mUpdateManager = new UpdateManager();
  private final P object;

  /**
   * The scope and context are used only to build the object and are not kept; viewHolderForType
   * returns this same instance on every call.
   */
  public OneReplicatableObject(final VariableScope variableScope, OneReplicatableObjectProperties<P> properties, final ViewContext viewContext) {
    object = properties.constructor.init(variableScope, viewContext);
  }

  private final CacheObserver<Boolean> visibilityObserver = new CacheObserver<Boolean>() {

    @Override
    protected void cacheChangedUpdate() {
      mUpdateManager.notifyUpdate();
    }

    @Override
    protected boolean cacheEquals(Boolean oldValue, Boolean newValue) {
      // Reference comparison works because updateCache's boolean result is autoboxed to the shared
      // Boolean.TRUE or Boolean.FALSE instances.
      return oldValue == newValue;
    }

    @Override
    protected Boolean updateCache(IUpdatables updatables) {
      // A null object always counts as hidden.
      return  object != null && Property
        .isTrueOrAbsent(object.getVisible(), updatables);
    }
  };


  @Override
  public UpdateManager getUpdateManager() {
    return mUpdateManager;
  }

  @Override
  public List<P> getVisibleObjects() {
    // Unboxes the cached value, so getCache() must not return null here.
    boolean visibility = visibilityObserver.getCache();
    if (visibility) {
      return Collections.singletonList(object);
    }
    return Collections.emptyList();
  }

  @Override
  public void initViewHolderAtIndex(P viewHolder, int i) {

  }

  @Override
  public P viewHolderForType() {
    return object;
  }
}
