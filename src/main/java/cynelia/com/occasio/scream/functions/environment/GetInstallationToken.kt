/*
 * Returns the installation token that APIInstallation already holds, as UUID text, or null when
 * getExistingInstallationToken gives null.
 */
package cynelia.com.occasio.scream.functions.environment

import activation.FunctionActivator
import cynelia.com.occasio.api.retrofit.requests.APIInstallation
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import java.util.UUID

class GetInstallationToken: Function {

    companion object {
        const val TYPE = "installationToken"
    }

    override fun activateFunction() {
        FunctionActivator.activate(this)
    }

    override fun deactivateFunction() {
        FunctionActivator.deactivate(this)
    }

    override fun execute(arguments: IFunctionArguments, scope: VariableScope, updatables: IUpdatables): Text? {
        // The updatables go to the lookup itself. Round-tripping through UUID.fromString
        // normalises the text to lowercase hyphenated form, and it throws IllegalArgumentException
        // if the stored token is not UUID-shaped.
        return APIInstallation.getInstance().getExistingInstallationToken(updatables)
                ?.let { Text(UUID.fromString(it).toString()) }
    }
}
