/*
 * Holds the route terrain preference in a Container and stores it in shared preferences as the
 * enum ordinal. getState restores the stored value only while the container is empty, and setState
 * updates storage and container together.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map

import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.scream.schema.Container
import cynelia.com.occasio.update_notifications.IUpdatables

class RoutePreference: Container<RoutePreference.State>(null) {

	enum class State {
		Asking,
		AllowUnevenTerrain,
		AvoidUnevenTerrain,
	}

	companion object {
		private const val ROUTE_PREFERENCE = "ROUTE_PREFERENCE"
	}

	override fun equals (lhs: State?, rhs: State?) = lhs == rhs

	fun getState (updatables: IUpdatables): State? {
		if (getOptionalValue(updatables) == null) {
			val application = BaseOccasioApplication
			// Restore the stored preference when nothing has been set yet
			if (application.sharedPreferences.contains(ROUTE_PREFERENCE)) {
				val ordinal = application.sharedPreferences.getInt(ROUTE_PREFERENCE, -1)
				// -1 is the getInt default, so the stored value counts as unusable and the
				// container stays unset.
				if (ordinal == -1) {
					return null
				}
				// The ordinal indexes State.values(), so reordering the enum changes what stored
				// values mean.
				setState(State.values()[ordinal])
			}
		}
		return getOptionalValue(updatables)
	}

	fun setState (state: State) {
		// apply() queues the write asynchronously and does not block the caller.
		BaseOccasioApplication.sharedPreferences.edit().putInt(ROUTE_PREFERENCE, state.ordinal).apply()
		super.setValue(state)
	}
}
