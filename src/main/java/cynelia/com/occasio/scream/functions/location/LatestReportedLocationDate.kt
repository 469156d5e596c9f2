/*
 * Exposes LocationReporter's latestReported value and relays the reporter's update notifications
 * to this function's own updateManager. Activation subscribes the observer to the reporter and
 * deactivation removes it, so notifications only flow between those two calls. execute reads the
 * value directly either way.
 */
package cynelia.com.occasio.scream.functions.location

import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.scream.nodes.UpdatingType
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.update_notifications.Observer
import cynelia.com.occasio.update_notifications.UpdateManager
import cynelia.com.occasio.utils.LocationReporter
import cynelia.com.occasio.variables_scope.VariableScope

class LatestReportedLocationDate: Function, UpdatingType {

    override val updateManager = UpdateManager()

    /**
     * Relays every reporter update to this function's listeners without reading the value.
     */
    private val observer = object: Observer() {
        override fun update() {
            updateManager.notifyUpdate()
        }
    }

    companion object {
        const val TYPE = "latestReportedLocationTimestamp"
    }

    override fun activateFunction() {
        LocationReporter.getInstance().updateManager.add(observer)
    }

    override fun deactivateFunction() {
        LocationReporter.getInstance().updateManager.remove(observer)
    }

    /**
     * Returns whatever latestReported holds at call time, null included. Nothing is added to
     * updatables; change tracking comes only through updateManager.
     */
    override fun execute(arguments: IFunctionArguments, scope: VariableScope, updatables: IUpdatables): Type.Any<*>? {
        return LocationReporter.getInstance().latestReported
    }

}
