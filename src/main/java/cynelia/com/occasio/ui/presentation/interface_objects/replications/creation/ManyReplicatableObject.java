/*
 * Turns the values of a collection expression into one object per value and keeps a filtered list
 * of the visible ones for the view layer. Three CacheObserver links pass changes along.
 * collectionObserver holds the evaluated collection, and its change posts to objectsObserver.
 * objectsObserver rebuilds one P per item, each in a child VariableScope that binds the item under
 * mVariableName, and its change posts to visibleObjectsObserver. visibleObjectsObserver filters by
 * visibility and is the only place that notifies mUpdateManager.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.replications.creation;

import cynelia.com.occasio.io.property.Property;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.scream.schema.collections.Collection;
import cynelia.com.occasio.scream.schema.collections.EmptyCollection;
import cynelia.com.occasio.scream.schema.collections.StaticCollection;
import cynelia.com.occasio.ui.presentation.ViewContext;
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties;
import cynelia.com.occasio.update_notifications.CacheObserver;
import cynelia.com.occasio.update_notifications.DefaultUpdatables;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.update_notifications.UpdateManager;
import cynelia.com.occasio.variables_scope.VariableScope;

import java.util.ArrayList;
import java.util.List;

public class ManyReplicatableObject<P extends IObjectProperties<?>> implements ReplicatableObject<P> {
  private final UpdateManager mUpdateManager = new UpdateManager();
  private final VariableScope mVariableScope;
  private final ManyReplicatableObjectProperties<P> mProperties;
  private final ViewContext mViewContext;

  protected ManyReplicatableObject(
    VariableScope variableScope,
    ManyReplicatableObjectProperties<P> properties,
    ViewContext viewContext
  ) {
    mProperties = properties;
    mVariableScope = variableScope;
    mViewContext = viewContext;
  }

  /**
   * Caches the collection's values as a list, with an item-by-item equality check, so that an
   * evaluation yielding equal values in the same order can be recognised as unchanged.
   */
  private final CacheObserver<List<? extends Type.Any>> collectionObserver = new CacheObserver<List<? extends Type.Any>>() {
    @Override
    protected void cacheChangedUpdate() {
      objectsObserver.postUpdate(null);
    }

    @Override
    protected boolean cacheEquals(List<? extends Type.Any> oldValue, List<? extends Type.Any> newValue) {
      // Example: old [1, 2] and new [1, 2, 3] differ by size at once, while old [1, 2] and new [2,
      // 1] differ at index 0, so order matters.
      if (oldValue.size() != newValue.size()) return false;

      for (int index = 0; index < oldValue.size(); index++) {
        if (!isEqualTo(oldValue.get(index), newValue.get(index))) return false;
      }

      return true;
    }

    @Override
    protected List<? extends Type.Any> updateCache(IUpdatables updatables) {
      return getStaticCollection(updatables).getValues();
    }
  };

  /**
   * Two nulls match, and a null first value never matches a non-null second. Otherwise
   * Type.Any.isEqualTo decides, and it may receive a null second argument.
   */
  private static boolean isEqualTo(Type.Any value1, Type.Any value2) {
    return (value1 == null && value2 == null) || (value1 != null && value1.isEqualTo(value2));
  }

  private final CacheObserver<List<P>> objectsObserver = new CacheObserver<List<P>>() {
    @Override
    protected void cacheChangedUpdate() {
      visibleObjectsObserver.postUpdate(null);
    }

    @Override
    protected boolean cacheEquals(List<P> oldValue, List<P> newValue) {
      // Reports every old and new object list as different, since each rebuild creates fresh P
      // instances; judging whether the visible result really changed is left to
      // visibleObjectsObserver.
      return false;
    }

    @Override
    protected List<P> updateCache(IUpdatables updatables) {
      List<P> list = new ArrayList<>();
      // Reads collectionObserver's cache rather than re-evaluating the collection, so that cache
      // must already be filled; an empty collection yields an empty list.
      for (Type.Any typeAny : collectionObserver.getCache()) {
        VariableScope viewScope = new VariableScope(mVariableScope);

        // Each item is built in the context it was given, which holds its screen's actions.
        ViewContext viewContext = mViewContext;
        // Every object gets its own child scope of mVariableScope holding its item under
        // mVariableName; three items give three objects, each seeing its own value.
        viewScope.setVariableValueForName(mProperties.mVariableName, typeAny);

        P obj = mProperties.mObjectConstructor.init(viewScope, viewContext);
        list.add(obj);
      }

      return list;
    }
  };

  private final CacheObserver<List<P>> visibleObjectsObserver = new CacheObserver<List<P>>() {
    @Override
    protected void cacheChangedUpdate() {
      mUpdateManager.notifyUpdate();
    }

    @Override
    protected boolean cacheEquals(List<P> oldValue, List<P> newValue) {
      // Compares the two lists by the item each object has bound under mVariableName, not by
      // object identity, so a rebuild with the same items in the same order counts as equal even
      // though every P is new.
      if (oldValue.size() != newValue.size()) return false;

      for (int i = 0; i < oldValue.size(); i++) {
        P p1 = oldValue.get(i);
        P p2 = newValue.get(i);

        Type.Any type1 = p1.getVariableScope().getValueForVariableName(mProperties.mVariableName, DefaultUpdatables.INSTANCE);
        Type.Any type2 = p2.getVariableScope().getValueForVariableName(mProperties.mVariableName, DefaultUpdatables.INSTANCE);

        if (!isEqualTo(type1, type2)) return false;
      }

      return true;
    }

    @Override
    protected List<P> updateCache(IUpdatables updatables) {
      List<P> list = new ArrayList<>();
      // Keeps an object when Property.isTrueOrAbsent accepts its visible property, so an object
      // with no visibility set stays in the list.
      for (P p : objectsObserver.getCache()) {
        if (Property
          .isTrueOrAbsent(p.getVisible(), updatables)) {
          list.add(p);
        }
      }

      return list;
    }
  };

  public StaticCollection<?, ?> getStaticCollection() {
    // Evaluates with DefaultUpdatables.INSTANCE instead of updatables supplied by an observer.
    return getStaticCollection(DefaultUpdatables.INSTANCE);
  }

  @Override
  public UpdateManager getUpdateManager() {
    return mUpdateManager;
  }

  @Override
  public List<P> getVisibleObjects() {
    return visibleObjectsObserver.getCache();
  }

  @Override
  public void initViewHolderAtIndex(P viewHolder, int i) {
    List<? extends Type.Any> items = collectionObserver.getCache();
    // i indexes the cached collection and must lie within its size; the item is written into the
    // given holder under mVariableName.
    viewHolder.setVariable(mProperties.mVariableName, items.get(i));
  }

  @Override
  public P viewHolderForType() {
    // Builds a fresh object in a new child scope with no item bound yet; initViewHolderAtIndex
    // supplies the item afterwards.
    VariableScope viewScope = new VariableScope(mVariableScope);

    ViewContext viewContext = mViewContext;

    return mProperties.mObjectConstructor.init(viewScope, viewContext);
  }

  private StaticCollection<?, ?> getStaticCollection(IUpdatables updatables) {
    // A missing collection node and a null evaluation both give an empty collection, so callers
    // never see null; any other value must be a Collection or the cast throws ClassCastException.
    if (mProperties.mCollectionNode == null) return new EmptyCollection<>();

    Collection value = (Collection) mProperties.mCollectionNode.value(mVariableScope, updatables);
    if (value == null) return new EmptyCollection<>();
    return value.staticValues(updatables);
  }
}
