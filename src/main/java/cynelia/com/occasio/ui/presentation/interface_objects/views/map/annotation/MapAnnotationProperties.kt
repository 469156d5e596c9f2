/*
 * Declares the configurable inputs of a map annotation and builds the MapAnnotation view from
 * them. Each Property is read from the definition's property map by a string key and resolved
 * against the variable scope. isSelected is instead a runtime value that starts as false. All of
 * them are registered in the init block, and init(parent, properties) then creates the
 * MapAnnotation with this object as its properties.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation

import cynelia.com.occasio.io.property.Property
import cynelia.com.occasio.io.types.Creator
import cynelia.com.occasio.io.property.SettableDynamicProperty
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Colour
import cynelia.com.occasio.io.types.data.individual.Location
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.font.Font
import cynelia.com.occasio.io.types.data.individual.image.ImageDataType
import cynelia.com.occasio.io.types.data.ui.MinimizationMode
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.IObject
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatibleProperties
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

class MapAnnotationProperties(
    definition: ViewObjectDefinition,
    variableScope: VariableScope,
    viewContext: ViewContext

) : IOccasioCompatibleProperties<MapAnnotation>(definition, variableScope, viewContext) {
    /**
     * Each CREATOR cast to Creator.Castable fixes the value type that the Property yields for its
     * key.
     */
    val location = Property(
        Location.CREATOR as Creator.Castable<Location>,
        definition.getProperties(),
        "location",
        variableScope
    )

    val level = Property(
        Text.CREATOR as Creator.Castable<Text>,
        definition.getProperties(),
        "level",
        variableScope
    )

    val showsIcon = Property(
        Bool.CREATOR as Creator.Castable<Bool>,
        definition.getProperties(),
        "shows_icon",
        variableScope
    )

    val iconImage = Property(
        ImageDataType.CREATOR as Creator.Castable<ImageDataType<*, *>>,
        definition.getProperties(),
        "icon_image",
        variableScope
    )

    /**
     * The key spelling differs from the field name: the definition uses "icon_color".
     */
    val iconColour = Property(
        Colour.CREATOR as Creator.Castable<Colour>,
        definition.getProperties(),
        "icon_color",
        variableScope
    )

    /**
     * Read from the key "label", not "icon_label".
     */
    val iconLabel = Property(
        Text.CREATOR as Creator.Castable<Text>,
        definition.getProperties(),
        "label",
        variableScope
    )

    val iconLabelFont = Property(
        Font.CREATOR as Creator.Castable<Font>,
        definition.getProperties(),
        "label_font",
        variableScope
    )

    val iconLabelFontSize = Property(
        Number.CREATOR as Creator.Castable<Number>,
        definition.getProperties(),
        "label_font_size",
        variableScope
    )

    val minimizationThreshold = Property(
        Number.CREATOR as Creator.Castable<Number>,
        definition.getProperties(),
        "minimization_threshold",
        variableScope
    )

    val hiddenThreshold = Property(
        Number.CREATOR as Creator.Castable<Number>,
        definition.getProperties(),
        "hidden_threshold",
        variableScope
    )

    val minimizationMode = Property(
        MinimizationMode.CREATOR as Creator.Castable<MinimizationMode>,
        definition.getProperties(),
        "minimization_mode",
        variableScope
    )

    /**
     * Read from "is_selectable"; the field name drops the prefix.
     */
    val selectable = Property(
        Bool.CREATOR as Creator.Castable<Bool>,
        definition.getProperties(),
        "is_selectable",
        variableScope
    )

    val iconCount = Property(
        Number.CREATOR as Creator.Castable<Number>,
        definition.getProperties(),
        "icon_count",
        variableScope
    )

    /**
     * Not taken from the definition: it is named "IsSelected", starts as Bool(false), and can be
     * set at runtime.
     */
    val isSelected: SettableDynamicProperty<Bool> = SettableDynamicProperty("IsSelected", Bool.CREATOR, Bool(false))

    init {
        // Each property declared above, including isSelected, is passed here. A new property has
        // to be added to this list as well, or it is not registered with the base class.
        register(
            location,
            level,
            showsIcon,
            iconImage,
            iconColour,
            iconLabel,
            iconLabelFont,
            iconLabelFontSize,
            minimizationThreshold,
            hiddenThreshold,
            minimizationMode,
            selectable,
            iconCount,
            isSelected,
        )
    }

    override fun init(
        parent: Parent,
        properties: IObjectProperties<*>?
    ): MapAnnotation {
        // -1 means no template parent, so the id is copied only when the given properties carry a
        // real one. A null argument leaves the id unchanged.
        if (properties != null && properties.getTemplateParentId() != -1) {
            setTemplateParentId(properties.getTemplateParentId())
        }
        // The new annotation receives this object, so it reads the same Property instances that
        // were registered above.
        return MapAnnotation(parent, this)
    }
}
