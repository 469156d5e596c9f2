/*
 * Holds the properties of a map annotation layer and builds the layer view from them. Each child
 * definition becomes one deferred annotation entry in a replicatable collection. initBaseView
 * hands this object to a new MapAnnotationLayer, whose init block reads that collection to create
 * the annotation views.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.layers

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.ViewContext
import cynelia.com.occasio.ui.presentation.interface_objects.replications.creation.OneReplicatableObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation.MapAnnotationConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.replications.ReplicatableCollection
import cynelia.com.occasio.ui.presentation.interface_objects.replications.ReplicatableCollectionProperties
import cynelia.com.occasio.ui.presentation.interface_objects.views.base_views.BaseViewV2Properties
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation.MapAnnotationProperties
import cynelia.com.occasio.ui.presentation.object_definitions.ViewObjectDefinition
import cynelia.com.occasio.variables_scope.VariableScope

internal class MapAnnotationLayerProperties(
    definition: ViewObjectDefinition,
    variableScope: VariableScope,
    viewContext: ViewContext)
  : BaseViewV2Properties<MapAnnotationLayer>(definition, variableScope, viewContext)
{
  /**
   * getChildren(null) supplies the child definitions. Each child is wrapped in a constructor
   * lambda that calls MapAnnotationConstructor with the scope and context given when that item is
   * built. The child definition itself is captured here.
   */
  val annotations: ReplicatableCollection<MapAnnotationProperties> = ReplicatableCollection(variableScope, ReplicatableCollectionProperties(
      definition.getChildren(null).map { child -> OneReplicatableObjectProperties(ObjectConstructor { s, c -> MapAnnotationConstructor().init(child, s, c) }) }), viewContext)

  // Interface object

  override fun initBaseView(parent: Parent): MapAnnotationLayer
  {
    return MapAnnotationLayer(parent, this)
  }

}
