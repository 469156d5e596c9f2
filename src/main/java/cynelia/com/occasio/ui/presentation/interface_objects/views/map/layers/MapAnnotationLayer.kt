/*
 * A map annotation layer view that fills itself with one child view per item in its properties'
 * annotation collection, and routes drawing and measuring through optional compat and architect
 * hooks. Context lookups, such as the activity, the fragments and the storyboard interface, are
 * delegated to a ParentHelper built from the parent and the properties. The init block registers a
 * rebuild block with the applier container. setOccasioCompat and setOccasioArchitect store hooks
 * that onDraw, draw, drawChild and onMeasure read later. A hook that was never set is passed on as
 * null to CompatDrawDispatcher or ArchitectMeasureHelper.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.map.layers

import android.graphics.Canvas
import android.view.View
import android.widget.FrameLayout

import cynelia.com.occasio.io.property.AbstractApplier
import cynelia.com.occasio.io.property.AnyProperty
import cynelia.com.occasio.io.property.ApplierContainer
import cynelia.com.occasio.io.property.SingleApplier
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

import com.pelvirel.maplayr.androidLayer.annotation.SelectableMapLayers

internal class MapAnnotationLayer(parent: Parent,
                                  properties: MapAnnotationLayerProperties): SelectableMapLayers(parent.context), IOccasioCompatible<MapAnnotationLayerProperties>
{
  /**
   * This must stay above the init block. Kotlin runs property initializers and init blocks in
   * source order, and init calls apply, which uses this container.
   */
  private val applierContainer = ApplierContainer()

  /**
   * Both hooks stay null until their setters are called, so any draw or measure before that passes
   * null to the helpers.
   */
  private var occasioArchitect : IOccasioArchitect? = null
  private var occasioCompat : IOccasioCompat? = null

  private val parentHelper = ParentHelper(parent, properties)

  override fun getProperties(): MapAnnotationLayerProperties = parentHelper.properties

  override fun getAsAndroidView(): View = this
  override fun getStoryboardInterface(): StoryboardInterface? = parentHelper.storyboardInterface
  override fun getMainActivity(): MainActivity? = parentHelper.mainActivity
  override fun getPushFragment(): PushFragment? = parentHelper.pushFragment
  override fun getModalFragment(): ModalFragment? = parentHelper.modalFragment
  override fun getInterfaceFragment(): InterfaceFragment? = parentHelper.interfaceFragment

  init
  {
    // The block first removes all children, so each run rebuilds the full set of annotation views
    // instead of appending to views from an earlier run.
    apply { container, updatables ->
      this.removeAllViews()
      val annotations = properties.annotations
      val replicatedCount = annotations.numberOfItems
      updatables.add(annotations)

      val allAnnotations: MutableList<View> = ArrayList()
      // Indices run from 0 to count minus one. With 3 items the loop builds views 0, 1 and 2. With
      // 0 items the range 0..-1 is empty and the layer is left with no children.
      for (i in 0..replicatedCount - 1)
      {
        // Each item is initialized with this layer as its parent and the layer's properties. Its
        // Android view is collected so that all views are added in one addViews call after the
        // loop.
        allAnnotations.add(annotations.viewAtIndex(i).init(this, properties).asAndroidView)
      }
      this.addViews(allAnnotations)
    }
  }

  override fun setOccasioArchitect(iOccasioArchitect: IOccasioArchitect?)
  {
    this.occasioArchitect = iOccasioArchitect
  }

  override fun setOccasioCompat(iOccasioCompat: IOccasioCompat?)
  {
    this.occasioCompat = iOccasioCompat
    // The dispatcher is told about the new compat, together with this view, right after it is
    // stored, so later draw calls read the same object.
    CompatDrawDispatcher.compatConnected(iOccasioCompat, this)
  }

  override fun apply(applier: AbstractApplier)
  {
    this.applierContainer.apply(applier)
  }

  override fun <T> apply(property: AnyProperty<T>, applier: SingleApplier<T>)
  {
    this.applierContainer.apply(property, applier)
  }

  override fun onDraw(canvas: Canvas)
  {
    // Compat hooks wrap the normal content drawing: the pre hook runs before super.onDraw and the
    // post hook after it.
    CompatDrawDispatcher.preOnDraw(this.occasioCompat, this, canvas)
    super.onDraw(canvas)
    CompatDrawDispatcher.postOnDraw(this.occasioCompat, this, canvas)
  }

  public override fun draw(canvas: Canvas) {
    // Only a pre-draw hook runs here, before the full super.draw pass.
    CompatDrawDispatcher.preDraw(this.occasioCompat, this, canvas)
    super.draw(canvas)
  }

  override fun preDrawFromParent(canvas: Canvas, left: Int, top: Int, right: Int, bottom: Int)
  {
    // A parent layout calls this and postDrawFromParent around drawing this view; both forward the
    // edges the parent supplies, together with this view's compat.
    CompatDrawDispatcher.preDrawFromParent(this.occasioCompat, this, canvas, left, top, right, bottom)
  }
  override fun postDrawFromParent(canvas: Canvas, left: Int, top: Int, right: Int, bottom: Int)
  {
    CompatDrawDispatcher.postDrawFromParent(this.occasioCompat, this, canvas, left, top, right, bottom)
  }

  override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean
  {
    // Every child must carry FrameLayout.LayoutParams, because the cast throws otherwise. Its four
    // margins are passed as the left, top, right and bottom values of the child's from-parent
    // hooks.
    val layoutParams = child.layoutParams as FrameLayout.LayoutParams
    CompatDrawDispatcher.dispatchPreDrawFromParent(child, canvas, layoutParams.leftMargin, layoutParams.topMargin,
        layoutParams.rightMargin, layoutParams.bottomMargin)
    // The result of super.drawChild is kept and returned after the post hook, so the hook runs
    // after the child is drawn while the caller still gets the framework's value.
    val result = super.drawChild(canvas, child, drawingTime)
    CompatDrawDispatcher.dispatchPostDrawFromParent(child, canvas, layoutParams.leftMargin, layoutParams.topMargin,
        layoutParams.rightMargin, layoutParams.bottomMargin)
    return result
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
  {
    // The helper may return replacement width and height specs. When it returns null, the incoming
    // specs are measured unchanged.
    val derivation = ArchitectMeasureHelper.measure(occasioArchitect, this, widthMeasureSpec, heightMeasureSpec)
    if (derivation != null)
    {
      super.onMeasure(derivation.viewWidthSpec, derivation.viewHeightSpec)
    }
    else
    {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
  }
}
