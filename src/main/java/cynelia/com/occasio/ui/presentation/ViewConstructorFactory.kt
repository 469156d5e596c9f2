/*
 * Turns a view type name into a newly created constructor definition for that kind of interface
 * object, or null when the name is unknown. Its one method is a plain string lookup. Each call
 * builds a new constructor, so nothing is shared between calls and their order does not matter.
 * Some names map to the same class, such as the vertical and horizontal layout pairs, and the
 * factory gives those constructors no hint of which name selected them.
 */
package cynelia.com.occasio.ui.presentation

import cynelia.com.occasio.ui.ObjectConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.beacon_listener.BeaconListenerConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.collections.cell.CollectionViewCellConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.collections.group.CollectionViewGroupConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.collections.view.CollectionViewConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.activity_indicator.ActivityIndicatorConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.barcode.BarcodeConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.button.ButtonConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.date_field.DateFieldConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.occasio_switch.SwitchConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.text_field.TextFieldConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.imagev.ImageVConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.label.LabelConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.payment_control.PaymentControlConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.segmented_control.SegmentedControlConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.segmented_control_item.SegmentedControlItemConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.slider.SliderConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.webv.WebVConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.direction_layout.DirectionalLayoutConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.directional_container.DirectionalLayoutContainerViewConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.overlay_container.OverlayLayoutContainerViewConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.overlay_layout.OverlayLayoutViewConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.cell.custom.CustomRecyclerViewCellConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.cell.standard.StandardRecyclerViewCellConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.group.RecycleListGroupConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.view.RecycleListViewConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.MapViewConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation.MapAnnotationConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.map.layers.MapAnnotationLayerConstructor
import cynelia.com.occasio.ui.presentation.interface_objects.views.qr.CameraQrViewConstructor
import cynelia.com.occasio.ui.presentation.menu_controls.interface_button.InterfaceButtonConstructor

/**
 * Object that produces object constructors based on the view name
 */
object ViewConstructorFactory {
    /**
     * Lets Java callers use this as a static method without going through INSTANCE. The caller
     * picks T, and nothing here checks that the chosen constructor's properties type matches it.
     * Names are matched exactly and case-sensitively, so "Button" or "button " returns null.
     * Paired names give identical results: "horizontal_layout_view" yields the same kind of
     * DirectionalLayoutConstructor as "vertical_layout_view", and
     * "horizontal_layout_container_view" the same as "vertical_layout_container_view".
     */
    @JvmStatic
    fun <T : IObjectProperties<*>> createObjectConstructor(viewName: String): ObjectConstructor.Definition<T>? {
        // The when covers 32 names across 30 constructor classes. Because of type erasure, the
        // cast to Definition<T>? checks only the Definition type and not T, which is why the
        // warning is suppressed. A mismatched T would surface only later, as a ClassCastException
        // where a value of the wrong type is used. A null from the else branch passes through the
        // cast unchanged, so an unknown name returns null instead of throwing.
        @Suppress("UNCHECKED_CAST")
        return when(viewName){
            "button" -> ButtonConstructor()
            "label" -> LabelConstructor()
            "text_field" -> TextFieldConstructor()
            "switch" -> SwitchConstructor()
            "slider" -> SliderConstructor()

            "vertical_layout_view" -> DirectionalLayoutConstructor()
            "horizontal_layout_view" -> DirectionalLayoutConstructor()

            "vertical_layout_container_view" -> DirectionalLayoutContainerViewConstructor()

            "horizontal_layout_container_view" -> DirectionalLayoutContainerViewConstructor()
            "segmented_control" -> SegmentedControlConstructor()
            "segmented_control_item" -> SegmentedControlItemConstructor()

            "table_group" -> RecycleListGroupConstructor()
            "standard_table_cell" -> StandardRecyclerViewCellConstructor()
            "custom_table_cell" -> CustomRecyclerViewCellConstructor()

            "collection_view_group" -> CollectionViewGroupConstructor()
            "collection_view_cell" -> CollectionViewCellConstructor()

            "table" -> RecycleListViewConstructor()
            "map" -> MapViewConstructor()
            "map_annotation_layer" -> MapAnnotationLayerConstructor()
            "map_annotation" -> MapAnnotationConstructor()
            "image" -> ImageVConstructor()
            "web" -> WebVConstructor()
            "interface_button" -> InterfaceButtonConstructor()
            "payment_control" -> PaymentControlConstructor()

            "overlay_layout_view" -> OverlayLayoutViewConstructor()
            "overlay_layout_container_view" -> OverlayLayoutContainerViewConstructor()

            "collection_view" -> CollectionViewConstructor()
            "camera_view" -> CameraQrViewConstructor()
            "barcode" -> BarcodeConstructor()

            "activity_indicator" -> ActivityIndicatorConstructor()

            "date_field" -> DateFieldConstructor()
            "beacon_listener" -> BeaconListenerConstructor()
            else -> null
        } as ObjectConstructor.Definition<T>?
    }
}
