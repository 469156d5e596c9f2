/*
 * Defines a singleton event type whose payload is a MapInfoEvent.
 */
package app.mapevent

import events.EventType

object MapCreatedEvent : EventType<MapInfoEvent>("mapLayr.map.created")
