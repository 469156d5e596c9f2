/*
 * Holds an Asking/Allow/Avoid choice in a Container and persists it to shared preferences by enum
 * ordinal, restoring it on the first read when memory holds no value.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.scream.schema.Container;
import cynelia.com.occasio.update_notifications.IUpdatables;

class UnevenWarning extends Container<UnevenWarning.State> {

  protected UnevenWarning() {
    super(null);
  }

  @Override
  public boolean equals(State l, State r) {
    return l == r;
  }

  public enum State {
    Asking,
    Allow,
    Avoid
  }

  private static final String UNEVEN_WARNING = "UNEVEN_WARNING";

  public State getState(IUpdatables updater) {
    if (getOptionalValue(updater) == null &&
            BaseOccasioApplication.getSharedPreferences().contains(UNEVEN_WARNING)) {
      int storedPref = BaseOccasioApplication.getSharedPreferences().getInt(UNEVEN_WARNING, -1);
      if (storedPref == -1) {
        // contains was already true, so -1 here means -1 was stored, not that the key is absent.
        throw new EnumConstantNotPresentException(State.class, "-1");
      }
      // Stored values are ordinals, so reordering State changes what saved preferences mean; an
      // out-of-range number throws.
      this.setState(State.values()[storedPref]);
    }

    return getOptionalValue(updater);
  }

  public void setState(State state) {
    BaseOccasioApplication.getSharedPreferences().edit().putInt(UNEVEN_WARNING, state.ordinal()).apply();
    setValue(state);
  }
}
