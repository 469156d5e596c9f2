/*
 * Defines an action that, when applied, opens a URL read from its JSON "properties" object,
 * passing error title and message texts that UrlOpener shows if no app can handle the link.
 */
package app.urlopen

import cynelia.com.occasio.actions.ActionListener
import cynelia.com.occasio.io.property.Property
import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.types.PropertyDefinition
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.Url
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.variables_scope.VariableScope
import actions.BoolPropertyAction
import actions.EnabledAction
import actions.VoidPropertyAction
import org.json.JSONObject

@Suppress("UNCHECKED_CAST") // Creator.Data is a raw PrimitiveCastable
class UrlOpenAction(jsonObject: JSONObject) : EnabledAction(jsonObject)
{
    /**
     * Must be declared before the property definitions below, because their initializers read
     * properties, which reads json during construction.
     */
    private val json = jsonObject

    private val errorTitleKey = "error_title"
    private val errorMessageKey = "error_message"

    /**
     * Re-read on every access; a missing "properties" object yields an empty one instead of null.
     */
    private val properties: JSONObject
        get() = json.optJSONObject("properties") ?: JSONObject()

    private val errorTitleProperty = PropertyDefinition(Text.CREATOR as Creator.Castable<Text>, properties, errorTitleKey)
    private val errorMessageProperty = PropertyDefinition(Text.CREATOR as Creator.Castable<Text>, properties, errorMessageKey)

    /**
     * A new url definition is built on each run, whereas the two error definitions are built once
     * at construction.
     */
    private fun createUrlProperty() = PropertyDefinition(Url.CREATOR as Creator.Castable<Url>, properties, "url")

    override fun createAction(enabled: Property<Bool>, variableScope: VariableScope): BoolPropertyAction
    {
        return object : VoidPropertyAction(enabled)
        {
            override fun applyChange(
                enabled: Property<Bool>,
                parent: Parent,
                value: Boolean,
                listener: ActionListener?)
            {
                // Each run binds all three definitions to the variable scope given to createAction
                // and hands them to UrlOpener.
                UrlOpener.openUrl(parent, Property(createUrlProperty(), variableScope),
                    Property(errorTitleProperty, variableScope), Property(errorMessageProperty, variableScope))
            }
        }
    }
}
