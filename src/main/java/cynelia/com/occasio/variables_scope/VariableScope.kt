/*
 * Stores variables in a chain of nested scopes, where a read falls back to the parent scope when a
 * name is unset locally. Each read registers the caller with a per-name UpdateManager, and a write
 * that changes a value notifies that name's manager. Readers therefore learn of later changes to
 * what they read.
 */
package cynelia.com.occasio.variables_scope

import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.update_notifications.UpdateManager

class VariableScope(private val parentVariableScope: VariableScope? = null){

    /**
     * Managers are created lazily on the first read of a name, so writing a name nobody has read
     * notifies no one.
     */
    private val variableUpdateManagers = mutableMapOf<String,UpdateManager>()
    /**
     * A null entry counts as unset, so a lookup passes on to the parent scope.
     */
    private val variables = mutableMapOf<String, Type.Any<*>?>()

    constructor(parentVariableScope: VariableScope? = null,variables:Map<String, Type.Any<*>?> ?): this(parentVariableScope) {
        variables?.let {
            this.variables.putAll(it)
        }
    }

    /**
     * The parent chain is cloned too and the variable map is copied, but the values themselves are
     * shared and no update managers carry over.
     */
    fun deepClone():VariableScope{
        return VariableScope(parentVariableScope?.deepClone(),variables)
    }



    fun getAllVariables(updatables: IUpdatables):Map<String, Type.Any<*>?>{
        val variables = mutableMapOf<String, Type.Any<*>?>()

        // Parent entries go in first so that this scope's entries override them for the same
        // names.
        parentVariableScope?.let {
            variables.putAll(it.getAllVariables(updatables))
        }

        variables.putAll(this.variables)

        // Only managers for names already read here are registered, and not those of parent
        // scopes.
        updatables.addAll(variableUpdateManagers.values)

        return variables
    }

    // Registers the caller for updates of this name, then falls back to the parent scope when unset here
    fun getValueForVariableName(name: String, updatables: IUpdatables):Type.Any<*>?{
        val updateManager = variableUpdateManagers.getOrPut(name) { UpdateManager() }
        updatables.add(updateManager)
        return variables[name] ?: parentVariableScope?.getValueForVariableName(name,updatables)
    }

    fun setVariableValueForName(name: String, any: Type.Any<*>?){
        val oldValue = variables[name]
        // Skipping equal values avoids notifying readers when nothing changed.
        if(oldValue != any){
            variables[name] = any
            variableUpdateManagers[name]?.notifyUpdate()
        }
    }

}
