/*
 * Wraps two optional UUIDs as the string properties "map" and "version", passing null when a UUID
 * is null.
 */
package app.mapevent

import events.PropertyList
import events.Property
import java.util.UUID

class MapInfoEvent(mapUuid: UUID?, previousMapUuid: UUID?) : PropertyList(
    *arrayOf(
        Property.Factory.stringProperty("map", mapUuid?.toString()),
        Property.Factory.stringProperty("version", previousMapUuid?.toString())
    )
)
