/*
 * Holds one value and notifies observers when it changes, with equality supplied by subclasses.
 * getOptionalValue registers the container's update manager with the caller's updatables.
 * setValueChanged replaces the value only when equals reports a difference, and posts the
 * notification through the current UpdateTracker.
 */
package cynelia.com.occasio.scream.schema;

import cynelia.com.occasio.update_notifications.DefaultUpdatables;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.update_notifications.UpdateManager;
import cynelia.com.occasio.update_notifications.UpdateTracker;

public abstract class Container<T>
{
	public abstract boolean equals(T o1, T o2);

	private final UpdateManager updateManager = new UpdateManager();
	private T mValue;

	protected Container(T value)
	{
		this.mValue = value;
	}

	public final T getOptionalValue(IUpdatables updatables)
	{
		updatables.add(updateManager);
		return mValue;
	}

	public final T getOptionalValueIgnoringUpdates()
	{
		return getOptionalValue(DefaultUpdatables.INSTANCE);
	}

	public final void postUpdate()
	{
		updateManager.notifyUpdate();
	}

	public final boolean setValue(T value)
	{
		return setValueChanged(value) != null;
	}

	public final Changed<T> setValueChanged(T value)
	{
		// The comparison runs before any write, so setting an equal value changes nothing, posts
		// no update and returns null.
		if(!Container.this.equals(mValue, value))
		{
			T oldValue = mValue;
			mValue = value;
			final Container<T> tThis = this;
			UpdateTracker.current().runAndNotify(() ->
			{
				tThis.postUpdate();
				return null;
			});
			// Wrapping the old value lets callers tell a change from a null old value apart from
			// no change at all.
			return new Changed<>(oldValue);
		}
		return null;
	}

	public final void setValueChangedOptimised(T value)
	{
		// Writes without comparing or notifying, so observers keep whatever they last read.
		mValue = value;
	}

	public final T setValueReturnChanged(final T value)
	{
		Changed<T> changed = setValueChanged(value);
		// Returns the old value, which is null both when nothing changed and when the old value
		// was null.
		return changed != null ? changed.getChanged() : null;
	}

	public static final class Changed<T>
	{
		private final T changed;

		public Changed(T changed)
		{
			this.changed = changed;
		}

		public T getChanged()
		{
			return changed;
		}
	}
}
