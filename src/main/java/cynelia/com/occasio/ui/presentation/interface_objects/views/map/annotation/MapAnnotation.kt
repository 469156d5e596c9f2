/*
 * Shows one map marker as a labeled icon whose image, count badge, colour, label text and font
 * follow the bound properties, each handed as a closure to the applier container in init. On every
 * map frame, onDraw(MapViewFrameContext) positions the marker and picks a look: a selected marker
 * shows its label, while others go through getState, which compares the on-screen scale at the
 * marker's location with the hidden and minimization thresholds. Selection coming from the view
 * hierarchy is written back to the isSelected property, and a select or deselect action fires only
 * when that write returns true. Drawing and measuring go through CompatDrawDispatcher and
 * ArchitectMeasureHelper, using the compat and architect objects set after construction.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.annotation

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import cynelia.com.occasio.io.property.AbstractApplier
import cynelia.com.occasio.io.property.AnyProperty
import cynelia.com.occasio.io.property.ApplierContainer
import cynelia.com.occasio.io.property.SingleApplier
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Location
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.io.types.data.individual.image.ImageDataType
import cynelia.com.occasio.io.types.data.ui.MinimizationMode
import cynelia.com.occasio.loaders.LoadCallback
import cynelia.com.occasio.storyboard.StoryboardInterface
import cynelia.com.occasio.ui.MainActivity
import cynelia.com.occasio.ui.ModalFragment
import cynelia.com.occasio.ui.PushFragment
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.ParentHelper
import cynelia.com.occasio.ui.presentation.interface_objects.views.IOccasioCompatible
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.ArchitectMeasureHelper
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.CompatDrawDispatcher
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.IOccasioArchitect
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.mask.IOccasioCompat
import com.pelvirel.maplayr.MapViewFrameContext
import com.pelvirel.maplayr.androidLayer.annotation.defaultAnnotation.BaseLabeledAnnotationIcon
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import com.pelvirel.maplayr.model.map.Building
import com.pelvirel.maplayr.model.map.Level
import com.pelvirel.maplayr.model.utils.UnsyncronizedLazy
import map.overlay.MapOverlay
import map.overlay.MarkerPositioner
import app.util.ColorUtils

@SuppressLint("ViewConstructor")
class MapAnnotation(parent: Parent, properties: MapAnnotationProperties) : BaseLabeledAnnotationIcon(parent.getContext()), IOccasioCompatible<MapAnnotationProperties>, MapOverlay.LocationMarker2 {

    /**
     * Display states chosen by getState. Minimised keeps the icon but hides the label, and Hidden
     * hides both.
     */
    private enum class State {
        Maximised,
        Minimised,
        Hidden,
    }

    /**
     * Receives every closure registered through the two apply overrides below.
     */
    private val applierContainer: ApplierContainer = ApplierContainer()

    private val parentHelper: ParentHelper<MapAnnotationProperties> = ParentHelper<MapAnnotationProperties>(parent, properties)

    /**
     * Null until setOccasioArchitect is called, and onMeasure passes it to ArchitectMeasureHelper
     * even while null.
     */
    private var iOccasioArchitect: IOccasioArchitect? = null

    /**
     * Null until setOccasioCompat is called, and every CompatDrawDispatcher call receives it even
     * while null.
     */
    private var iOccasioCompat: IOccasioCompat? = null

    /**
     * When false, isPointInView reports no hit, so taps do not land on this marker.
     */
    private var selectable: Boolean = false

    /**
     * Created on first access. CENTER_INSIDE scales an image down to fit but never enlarges it.
     */
    private val mapAnnotationIconImageView: ImageView by UnsyncronizedLazy {
        ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    /**
     * Fixed square of 24dp, converted to pixels for the current screen density.
     */
    private val mapAnnotationIconTextView: CountTextView by UnsyncronizedLazy {
        CountTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ColorUtils.dpToPx(24f, context).toInt(),
                ColorUtils.dpToPx(24f, context).toInt()
            )
        }
    }

    /**
     * Creating this lazy icon has side effects: it adds the image and count views and inserts
     * itself as child 0 of this annotation, so whichever code touches it first also attaches it.
     */
    val mapAnnotationIcon: MapAnnotationIcon by UnsyncronizedLazy {
        MapAnnotationIcon(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            addView(mapAnnotationIconImageView)
            addView(mapAnnotationIconTextView)
            this@MapAnnotation.addView(this, 0)
            // GONE rather than INVISIBLE when there is neither an image nor count text, so an
            // empty icon takes no layout space.
            visibility = if (canMapAnnotationIconImageViewBeVisible()) View.VISIBLE else View.GONE
        }
    }

    private var latestMapViewFrameContext: MapViewFrameContext? = null

    init {
        // INVISIBLE keeps the label's space while hiding it, until onDraw picks a state that shows
        // it.
        annotationLabel.visibility = View.INVISIBLE
        // Animates child visibility changes, such as the icon switching between VISIBLE and GONE.
        setLayoutTransition(LayoutTransition())
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        apply(properties.iconLabelFont) { labelTypeFace = it?.resolveTypeface() }
        apply(properties.iconLabel) { labelText = it?.value }
        // A null size leaves the previous label text size in place.
        apply(properties.iconLabelFontSize) { it?.let { labelTextSize = it.toFloat() } }
        apply(properties.iconColour) {
            // A null colour changes nothing, so the label and inner circle keep their last
            // colours.
            if (it == null) return@apply
            labelTextColor = ColorStateList.valueOf(it.color)
            mapAnnotationIcon.innerCircleColor = it.color
        }
        // A null count clears the badge text.
        apply(properties.iconCount) { mapAnnotationIconTextView.text = it?.toInt()?.toString() }
        // The image is read through the updatables given to this two-argument applier, not through
        // a single-property applier.
        apply { _, updatables ->
            val imageDataType = properties.iconImage.getOptionalValue(updatables) as ImageDataType?
            if (null == imageDataType) {
                // Without an image, visibility is recomputed so that count text alone can still
                // keep the icon shown.
                mapAnnotationIconImageView.setImageDrawable(null)
                mapAnnotationIcon.visibility = if (canMapAnnotationIconImageViewBeVisible()) View.VISIBLE else View.GONE
            } else {
                // If no image set is returned, the current drawable and visibility are left
                // untouched.
                imageDataType.getImageSet(updatables)?.let {
                    // Visibility is re-evaluated on success and on failure. Cancellation leaves
                    // it as it was.
                    it.loadInto(null, mapAnnotationIconImageView, object : LoadCallback {
                        override fun onCancelled() {
                        }

                        override fun onFailure() {
                            mapAnnotationIconImageView.setImageDrawable(null)
                            mapAnnotationIcon.visibility = if (canMapAnnotationIconImageViewBeVisible()) View.VISIBLE else View.GONE
                        }

                        override fun onSuccess() {
                            mapAnnotationIcon.visibility = if (canMapAnnotationIconImageViewBeVisible()) View.VISIBLE else View.GONE
                        }
                    })
                }
            }
        }
        // Only an explicit true enables selection. Null or false disables it.
        apply(properties.selectable) { selectable = it?.value == true }
        // Location and level changes only request a redraw; the marker is repositioned in the next
        // onDraw(MapViewFrameContext).
        apply(properties.location) { invalidate() }
        apply(properties.level) { invalidate() }
    }

    /**
     * True when a drawable is set or the count text has non-blank content. For example, a count of
     * "0" is non-blank, so the icon shows even without an image.
     */
    internal fun canMapAnnotationIconImageViewBeVisible(): Boolean {
        return null != mapAnnotationIconImageView.drawable || !mapAnnotationIconTextView.text.isNullOrBlank()
    }

    override fun <T : Any?> apply(property: AnyProperty<T>, closure: SingleApplier<T>) {
        applierContainer.apply(property, closure)
    }

    override fun apply(closure: AbstractApplier) {
        applierContainer.apply(closure)
    }

    /**
     * Returns the lazy icon, so this call may be the one that inserts it at index 0.
     */
    override fun createAnnotationIcon(): View {
        return mapAnnotationIcon
    }

    override fun getProperties(): MapAnnotationProperties {
        return parentHelper.properties
    }

    /**
     * The view's selection is updated first, and the change is then mirrored into the properties.
     */
    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)

        privateSetSelected(selected)
    }

    /**
     * Lets the compat object act on the canvas before the standard drawing runs.
     */
    override fun draw(canvas: Canvas) {
        CompatDrawDispatcher.preDraw(iOccasioCompat, this, canvas)
        super.draw(canvas)
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        // The cast throws ClassCastException for any child whose layout params are not
        // LinearLayout.LayoutParams.
        val layoutParams = (child.layoutParams as LinearLayout.LayoutParams)
        // The child's margins are passed to the pre and post hooks that wrap the normal child
        // drawing.
        CompatDrawDispatcher.dispatchPreDrawFromParent(child, canvas, layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin)
        val result = super.drawChild(canvas, child, drawingTime)
        CompatDrawDispatcher.dispatchPostDrawFromParent(child, canvas, layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin)
        return result
    }

    override fun getAsAndroidView(): View {
        return this
    }

    override fun getGeographicCoordinate(): GeographicCoordinate {
        // The non-null cast throws when the location property has no value.
        val location = properties.location.value as Location
        return GeographicCoordinate(location.latitude, location.longitude)
    }

    override fun getInterfaceFragment(): InterfaceFragment {
        return parentHelper.interfaceFragment
    }

    override fun getLevel(buildings: Set<Building>): Level? {
        // Compares the level text with every level id across all buildings and takes the first
        // match. A missing level value or no match gives null.
        return (properties.level.value as Text?)?.let { value ->
            buildings.flatMap { building ->
                return@flatMap building.levels
            }.firstOrNull { level ->
                return@firstOrNull level.id == value.value
            }
        }
    }

    override fun getMainActivity(): MainActivity {
        return parentHelper.mainActivity
    }

    override fun getModalFragment(): ModalFragment {
        return parentHelper.modalFragment
    }

    override fun getPushFragment(): PushFragment {
        return parentHelper.pushFragment
    }

    override fun getStoryboardInterface(): StoryboardInterface {
        return parentHelper.storyboardInterface
    }

    override fun isPointInView(x: Int, y: Int): Boolean {
        // Unselectable markers never report a hit, whatever the coordinates.
        return when (selectable) {
            true -> super.isPointInView(x, y)
            else -> false
        }
    }

    /**
     * Runs once per map frame: the marker is positioned first, then its icon and label visibility
     * are set.
     */
    override fun onDraw(mapViewFrameContext: MapViewFrameContext) {
        latestMapViewFrameContext = mapViewFrameContext
        MarkerPositioner.positionMarker(this, mapViewFrameContext)
        when {
            // Selection overrides the zoom thresholds.
            isSelected -> {
                mapAnnotationIcon.visibility = if (canMapAnnotationIconImageViewBeVisible()) View.VISIBLE else View.GONE
                mapAnnotationIcon.setState(MapAnnotationIcon.State.Selected)
                annotationLabel.visibility = View.VISIBLE
            }

            else -> {
                when (properties.getState(resources, mapViewFrameContext)) {
                    State.Maximised -> {
                        mapAnnotationIcon.visibility = if (canMapAnnotationIconImageViewBeVisible()) View.VISIBLE else View.GONE
                        mapAnnotationIcon.setState(MapAnnotationIcon.State.Maximized)
                        annotationLabel.visibility = View.VISIBLE
                    }

                    State.Minimised -> {
                        mapAnnotationIcon.visibility = if (canMapAnnotationIconImageViewBeVisible()) View.VISIBLE else View.GONE
                        mapAnnotationIcon.setState(MapAnnotationIcon.State.Minimized)
                        annotationLabel.visibility = View.INVISIBLE
                    }

                    State.Hidden -> {
                        // INVISIBLE keeps the icon's size so the layout does not reflow. The icon
                        // state is not changed here and stays at its last value.
                        mapAnnotationIcon.visibility = if (canMapAnnotationIconImageViewBeVisible()) View.INVISIBLE else View.GONE
                        annotationLabel.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A null derivation means the architect gave no specs, so the incoming specs are used
        // unchanged.
        val derivation = ArchitectMeasureHelper.measure(iOccasioArchitect, this, widthMeasureSpec, heightMeasureSpec)
        when {
            null != derivation -> super.onMeasure(derivation.viewWidthSpec, derivation.viewHeightSpec)
            else -> super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun postDrawFromParent(canvas: Canvas, left: Int, top: Int, right: Int, bottom: Int) {
        CompatDrawDispatcher.postDrawFromParent(iOccasioCompat, this, canvas, left, top, right, bottom)
    }

    override fun preDrawFromParent(canvas: Canvas, left: Int, top: Int, right: Int, bottom: Int) {
        CompatDrawDispatcher.preDrawFromParent(iOccasioCompat, this, canvas, left, top, right, bottom)
    }

    override fun onDraw(canvas: Canvas) {
        CompatDrawDispatcher.preOnDraw(iOccasioCompat, this, canvas)

        super.onDraw(canvas)

        CompatDrawDispatcher.postOnDraw(iOccasioCompat, this, canvas)
    }

    override fun setOccasioArchitect(iOccasioArchitect: IOccasioArchitect) {
        this.iOccasioArchitect = iOccasioArchitect
    }

    /**
     * The dispatcher is told right away so it can connect the compat object to this view.
     */
    override fun setOccasioCompat(iOccasioCompat: IOccasioCompat) {
        this.iOccasioCompat = iOccasioCompat
        CompatDrawDispatcher.compatConnected(this.iOccasioCompat, this)
    }

    private fun privateSetSelected(selected: Boolean) {
        // The action is named by the new selection and fires only when setValue returns true.
        if (properties.isSelected.setValue(Bool(selected))) {
            properties.performAction(this, if (selected) "select" else "deselect")
        }
    }

    private companion object {
        // Chooses how the annotation is shown from its hidden and minimization thresholds and the minimization mode.
        private fun MapAnnotationProperties.getState(resources: Resources, context: MapViewFrameContext): State {
            // A marker without a location is always Maximised, and no thresholds are checked.
            val currentLocation = when (val value = this.location.value as Location?) {
                null -> {
                    return State.Maximised
                }

                else -> value
            }

            // The pixel scale is divided by the density to get a density-independent value. For
            // example, a pixel scale of 6 on a density of 3 gives 2.
            val scale = context.pixelScaleAt(GeographicCoordinate(currentLocation.latitude, currentLocation.longitude)) / resources.displayMetrics.density

            val hiddenLimit = hiddenThreshold.value as cynelia.com.occasio.io.types.data.individual.Number?
            if (null != hiddenLimit) {
                // In ZoomIn mode the marker is hidden when scale >= hiddenLimit; in any other mode
                // it is hidden when scale <= hiddenLimit. For example, with ZoomIn, a limit of 2
                // and a scale of exactly 2, the result is Hidden.
                if (if (minimizationMode.value == MinimizationMode.ZoomIn) !(scale < hiddenLimit.toFloat()) else !(scale > hiddenLimit.toFloat())) {
                    return State.Hidden
                }
            }

            val minimizationLimit = minimizationThreshold.value as cynelia.com.occasio.io.types.data.individual.Number?
            return when {
                // In ZoomIn mode, scale < limit gives Maximised; in other modes, scale > limit
                // gives Maximised. For example, with ZoomIn, a minimization limit of 1 and a
                // hidden limit of 2: a scale of 0.5 gives Maximised, 1.5 gives Minimised and 2
                // gives Hidden.
                null != minimizationLimit -> when (if (minimizationMode.value == MinimizationMode.ZoomIn) scale < minimizationLimit.toFloat() else scale > minimizationLimit.toFloat()) {
                    true -> {
                        State.Maximised
                    }

                    else -> {
                        State.Minimised
                    }
                }

                else -> {
                    // With no minimization threshold, any marker that is not hidden stays
                    // Maximised.
                    State.Maximised
                }
            }
        }
    }
}
