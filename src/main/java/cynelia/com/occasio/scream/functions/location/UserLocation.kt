/*
 * Supplies the device location to scripts at two precisions, and each subclass reads from one
 * lazily created shared Singleton tied to a LocationManager condition. The Singleton registers its
 * observer with LocationManager when it is built and turns each location update into a
 * notification on its updateManager. Every instance of a subclass exposes that manager as its own.
 * execute reads the condition's last location at call time and converts it to this package's
 * Location, giving null before any location is known.
 */
package cynelia.com.occasio.scream.functions.location

import activation.FunctionActivator
import cynelia.com.occasio.io.types.data.individual.Location
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.scream.nodes.UpdatingType
import cynelia.com.occasio.update_notifications.DetailedObserver
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.update_notifications.UpdateManager
import cynelia.com.occasio.update_notifications.UpdateTracker
import cynelia.com.occasio.utils.LocationManager
import cynelia.com.occasio.variables_scope.VariableScope

abstract class UserLocation : Function, UpdatingType {

    companion object {
        const val TAG = "UserLocation"
        const val TYPE = "userLocation"
    }

    override fun activateFunction() {
        FunctionActivator.activate(this)
    }

    override fun deactivateFunction() {
        FunctionActivator.deactivate(this)
    }

    class HighAccuracy: UserLocation() {

        companion object {
            /**
             * Created on the first access of updateManager or execute, which is also when the
             * LocationManager registration happens. Every HighAccuracy instance shares it.
             */
            private val instanceHighAccuracy by lazy { Singleton(LocationManager.Condition.ImmediateCondition()) }
        }

        /**
         * A getter rather than a stored value, so each instance returns the shared Singleton's
         * manager, and listeners added through any instance see the same updates.
         */
        override val updateManager get() = instanceHighAccuracy.updateManager

        override fun execute(arguments: IFunctionArguments, scope: VariableScope, updatables: IUpdatables): Location? {
            return instanceHighAccuracy.cachedLocation
        }
    }

    class Balanced: UserLocation() {

        companion object {
            /**
             * Same pattern as HighAccuracy but with a coarse condition, kept in its own Singleton
             * so the two precisions notify independently.
             */
            private val instanceBalanced by lazy { Singleton(LocationManager.Condition.CoarseCondition()) }
        }

        override val updateManager get() = instanceBalanced.updateManager

        override fun execute(arguments: IFunctionArguments, scope: VariableScope, updatables: IUpdatables): Location? {
            return instanceBalanced.cachedLocation
        }
    }

    private class Singleton(private val condition: LocationManager.Condition): UpdatingType {
        override val updateManager = UpdateManager()

        private val observer = object: DetailedObserver<cynelia.com.occasio.utils.Location, LocationManager.Condition>() {
            override fun update(location: cynelia.com.occasio.utils.Location) {
                // The delivered location is ignored here because cachedLocation reads
                // condition.lastLocation instead. The notification is run inside the current
                // UpdateTracker's runAndNotify.
                UpdateTracker.current().runAndNotify {
                    updateManager.notifyUpdate()
                }
            }
        }

        init {
            // Registration happens in the constructor, that is, when the lazy holder first creates
            // this object.
            LocationManager.getInstance().add(observer, condition)
        }

        val cachedLocation: Location? get() {
            return condition.lastLocation?.let { Location(it.latitude, it.longitude) }
        }
    }

}
