package cynelia.com.occasio.storyboard

import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * Where an event happens: the host it belongs to and the variables it brings.
 */
class EventContext(val host: Parent, val scope: VariableScope)
