/*
 * Turns JSON object descriptions into properties and then into Android views, and checks what each
 * view shows: layout orientation and gravity, label text and styling, images read from a media
 * folder, barcodes decoded back to their data, segmented controls, toolbar buttons, templates and
 * table cells. Properties and views read one shared VariableScope, so setting a variable after
 * building is expected to change the built view at once. Tests that need a real screen start
 * MainActivity and use its top InterfaceFragment as parent; the rest use a Parent that only gives
 * the application context. Events run actions looked up in a ViewContext by object id and event
 * name.
 */
package cynelia.com.occasio.ui.presentation

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.toggle.SwitchAction
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.qrcode.QRCodeReader
import cynelia.com.occasio.R
import cynelia.com.occasio.actions.ActionConstructor
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.io.types.data.individual.Text
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection
import cynelia.com.occasio.storyboard.StoryboardInterface
import cynelia.com.occasio.ui.MainActivity
import cynelia.com.occasio.ui.interface_fragment.InterfaceFragment
import cynelia.com.occasio.ui.presentation.interface_objects.IObjectProperties
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.barcode.Barcode
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.button.Button
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.imagev.ImageV
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.label.Label
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.segmented_control.SegmentedControl
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.direction_layout.DirectionalLayout
import cynelia.com.occasio.ui.presentation.interface_objects.views.layout.overlay_layout.OverlayLayoutView
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.cell.custom.CustomRecyclerViewCell
import cynelia.com.occasio.ui.presentation.interface_objects.views.list.view.RecycleListView
import cynelia.com.occasio.ui.presentation.menu_controls.InterfaceControl
import cynelia.com.occasio.update_notifications.DefaultUpdatables
import cynelia.com.occasio.utils.DimensionUtils
import cynelia.com.occasio.variables_scope.VariableScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Screens' objects built from their JSON through ObjectDefinitionFactory, as a screen builds them. */
@RunWith(RobolectricTestRunner::class)
class ScreenObjectsTest {
    /**
     * JUnit makes a new instance for every test, so each test starts with an empty scope and no
     * variables leak between tests.
     */
    private val scope = VariableScope()
    /**
     * A Parent that supplies only the application context, for objects that need no screen or
     * storyboard.
     */
    private val app = Parent { RuntimeEnvironment.getApplication() }

    /**
     * Runs every task queued on the main looper, so posted work such as fragment transactions or
     * image results lands before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() drives the activity through creation to resume; idling afterwards lets the first
     * screen's fragment be added.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * The last child fragment of the push fragment is the screen shown on top; callers read it
     * after idling, so a newly pushed screen is already present.
     */
    private fun top(activity: MainActivity) = activity.pushFragment!!.childFragmentManager.fragments.last() as InterfaceFragment

    /** Object [id] flips "done" on [event]. */
    private fun screen(id: Int, event: String) = ViewContext(SparseArray<Map<String, List<ActionConstructor>>>().apply {
        // Keyed by object id, then by event name; the one action switches "done", which starts
        // unset, so null afterwards means the event ran no actions and true means it ran once.
        put(id, mapOf(event to listOf(SwitchAction(JSONObject("""{"action":"switch","properties":{"variable":"done"}}""")))))
    })

    /**
     * May return null; the template test expects null for a template object pointing at template
     * 99.
     */
    private fun properties(json: String, context: ViewContext = ViewContext()): IObjectProperties<*>? =
        ObjectDefinitionFactory.createObjectDefinition(JSONObject(json)).init(scope, context)

    /**
     * The unchecked cast lets each test name the view class it expects; because V is erased, a
     * wrong type fails where the result is used, not inside this method.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <V> build(json: String, parent: Parent = app, context: ViewContext = ViewContext()): V =
        properties(json, context)!!.init(parent, null) as V

    /**
     * Reads from the shared scope; null means the variable was never set.
     */
    private fun variable(name: String): Type.Any<*>? = scope.getValueForVariableName(name, DefaultUpdatables.INSTANCE)

    private fun decode(bitmap: Bitmap): String {
        // ushr 24 leaves only the alpha byte, so fully transparent pixels become white and the
        // reader sees dark modules on a light ground.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            .map { if (it ushr 24 == 0) Color.WHITE else it }.toIntArray() // the ground is transparent
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // PURE_BARCODE tells ZXing the image holds only the code, unrotated, so it reads modules
        // directly instead of searching for the code; the global histogram binarizer picks one
        // threshold for the whole image.
        return QRCodeReader().decode(BinaryBitmap(GlobalHistogramBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    /** A media item holding a 3×1 image; its id. */
    private fun media(): String {
        val id = "0b7c2a1e-5d4f-4c3b-9a8e-1f2d3c4b5a69"
        // Creates media/<id> under the application's files directory with a manifest listing one
        // image, a.png; image and icon properties given this id are expected to load it.
        File(RuntimeEnvironment.getApplication().filesDir, "media/$id").apply { mkdirs() }.let {
            File(it, "manifest.json").writeText("""{"images":[{"image":"a.png"}]}""")
            // A blank 3×1 PNG: a loaded bitmap 3 px wide shows that this file was the one used.
            ImageIO.write(BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB), "png", File(it, "a.png"))
        }
        return id
    }

    @Test
    fun screenTreeBuildsEachTypeInItsLayoutAndSkipsUnknownTypes() {
        val id = media()
        scope.setVariableValueForName("name", Text("Coaster"))
        scope.setVariableValueForName("code", Text("ride-42"))
        // Six children are declared, but id 5 has an unknown type and is expected to be dropped,
        // so the row and overlay land at indices 3 and 4.
        val root = build<DirectionalLayout>("""{"id":1,"type":"vertical_layout_view","properties":{"anchor":"center"},"children":[
            {"id":2,"type":"label","properties":{"text":{"node":"variable","name":"name"},"text_color":"FFFF0000","horizontal_alignment":"center",
              "padding_left":4,"text_shadow_color":"FF0000FF","text_shadow_horizontal_offset":2}},
            {"id":3,"type":"image","properties":{"image":"$id"}},
            {"id":4,"type":"barcode","properties":{"data":{"node":"variable","name":"code"}}},
            {"id":5,"type":"no_such_view"},
            {"id":6,"type":"horizontal_layout_view","children":[
              {"type":"horizontal_layout_container_view","properties":{"width_mode":"full"},"children":[{"type":"label","properties":{"text":"A"}}]},
              {"type":"label","properties":{"text":"B"}}]},
            {"id":7,"type":"overlay_layout_view","children":[
              {"type":"label","properties":{"text":"under"}},
              {"type":"overlay_layout_container_view","properties":{"width_mode":"full","horizontal_anchor":"center","vertical_anchor":"trailing"},
               "children":[{"type":"label","properties":{"text":"over"}}]}]}]}""", top(start()))
        // Width is exactly 400 and height at most 4000, as a column on a screen would be measured.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))

        assertEquals(LinearLayout.VERTICAL, root.orientation)
        assertEquals(Gravity.CENTER_HORIZONTAL, root.gravity and Gravity.HORIZONTAL_GRAVITY_MASK)
        // Six declared minus the unknown type leaves five children.
        assertEquals(5, root.childCount)
        val label = root.getChildAt(0) as Label
        assertEquals("Coaster", label.text.toString())
        assertEquals(0xFFFF0000.toInt(), label.currentTextColor)
        assertEquals(Gravity.CENTER_HORIZONTAL, label.gravity and Gravity.HORIZONTAL_GRAVITY_MASK)
        // The padding of 4 in the JSON goes through DimensionUtils, so the expected value uses the
        // same conversion instead of 4 itself.
        assertEquals(DimensionUtils.toPixels(4f), label.paddingLeft)
        assertEquals(0xFF0000FF.toInt(), label.shadowColor)
        assertEquals(2f, label.shadowDx)
        // Changing the bound variable updates the label's text without building it again.
        scope.setVariableValueForName("name", Text("Wheel"))
        assertEquals("Wheel", label.text.toString())

        val image = (root.getChildAt(1) as ImageV).getChildAt(0) as ImageView
        // The image arrives asynchronously: this polls up to 200 times, 10 ms apart, about 2 s,
        // idling the looper each time so a posted result can land.
        for (i in 0 until 200) { if (image.drawable != null) break; Thread.sleep(10); idle() }
        assertEquals(3, (image.drawable as BitmapDrawable).bitmap.width)
        // An image whose media item is missing shows nothing.
        val missing = build<ImageV>("""{"type":"image","properties":{"image":"9d1c6e1a-0000-4000-8000-000000000000"}}""")
        assertNull((missing.getChildAt(0) as ImageView).drawable)

        val barcode = (root.getChildAt(2) as Barcode).getChildAt(0) as ImageView
        // The default format is read back with a QR reader; the data comes from "code", so it
        // decodes to "ride-42".
        assertEquals("ride-42", decode((barcode.drawable as BitmapDrawable).bitmap))
        // An empty text removes the drawable rather than encoding empty data.
        scope.setVariableValueForName("code", Text(""))
        assertNull(barcode.drawable)

        val row = root.getChildAt(3) as DirectionalLayout
        // In a horizontal row the full-width container is expected to get width 0 and weight 1,
        // taking whatever width the wrap-content label B leaves.
        assertEquals(LinearLayout.HORIZONTAL, row.orientation)
        (row.getChildAt(0).layoutParams as LinearLayout.LayoutParams).let { assertEquals(0, it.width); assertEquals(1f, it.weight) }
        (row.getChildAt(1).layoutParams as LinearLayout.LayoutParams).let { assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, it.width); assertEquals(0f, it.weight) }

        // Overlay children are stacked in order, the first one underneath; leading, center and
        // trailing anchors map to gravities, so horizontal center with vertical trailing gives
        // CENTER_HORIZONTAL or BOTTOM, and full width gives MATCH_PARENT.
        val overlay = root.getChildAt(4) as OverlayLayoutView
        assertEquals("under", (overlay.getChildAt(0) as TextView).text.toString())
        (overlay.getChildAt(1).layoutParams as android.widget.FrameLayout.LayoutParams).let {
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, it.width)
            assertEquals(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM, it.gravity)
        }
    }

    @Test
    fun code128IsMeasuredAndDrawnAtHalfItsWidth() {
        val barcode = build<Barcode>("""{"type":"barcode","properties":{"data":"ride-42","format":"code128"}}""", top(start()))
        barcode.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        barcode.layout(0, 0, 400, barcode.measuredHeight)
        val image = barcode.getChildAt(0) as ImageView
        // The control is 400 px wide, so its image and bitmap are expected to be 200 px high, half
        // the width.
        assertEquals(200, image.height)
        assertEquals(200, (image.drawable as BitmapDrawable).bitmap.height)
    }

    @Test
    fun segmentedControlSelectsATappedItemAndRunsChangeOnlyOnAChange() {
        // Object 5 runs the "change" actions; initial_value 1 selects the second item, and the
        // first item's icon names the media written by media().
        val control = build<SegmentedControl>("""{"id":5,"type":"segmented_control","properties":{"initial_value":1},"children":[
            {"type":"segmented_control_item","properties":{"title":"Day","icon":"${media()}"}},
            {"type":"segmented_control_item","properties":{"title":"Night","accessibility_label":"Evening"}}]}""", context = screen(5, "change"))
        assertEquals(listOf("Day", "Night"), control.segments.map { it.text.toString() })
        assertEquals("Evening", control.segments[1].contentDescription)
        // The selected segment is shaded light_grey and the other stays transparent, matching
        // initial_value 1.
        assertEquals(listOf(false, true), control.segments.map { it.isSelected })
        val shade = RuntimeEnvironment.getApplication().getColor(R.color.light_grey)
        assertEquals(listOf(Color.TRANSPARENT, shade), control.segments.map { (it.background as ColorDrawable).color })
        // The icon loads asynchronously, so this polls the same way as the image in the first
        // test.
        for (i in 0 until 200) { if (control.segments[0].compoundDrawablesRelative[0] != null) break; Thread.sleep(10); idle() }
        assertEquals(3, (control.segments[0].compoundDrawablesRelative[0] as BitmapDrawable).bitmap.width)
        // each segment, and so its shading, fills the control's height
        control.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY))
        control.layout(0, 0, 300, 80)
        // Each segment's height plus the control's top and bottom padding is 80, the control's
        // full height.
        assertEquals(listOf(80, 80), control.segments.map { it.height + control.paddingTop + control.paddingBottom })
        // Tapping the already selected segment is no change, so the change actions don't run and
        // "done" stays unset.
        control.segments[1].performClick()
        assertNull(variable("done"))
        // Tapping segment 0 sets the value to 0, moves selection and shading to it, and runs the
        // change actions once, switching "done" to true.
        control.segments[0].performClick()
        assertEquals(0, (control.properties.mValue.getOptionalValue(DefaultUpdatables.INSTANCE) as Number).toInt())
        assertEquals(listOf(true, false), control.segments.map { it.isSelected })
        assertEquals(listOf(shade, Color.TRANSPARENT), control.segments.map { (it.background as ColorDrawable).color })
        assertEquals(true, (variable("done") as Bool).value)
    }

    @Test
    fun baseStylingFollowsItsKeys() {
        scope.setVariableValueForName("shown", Bool(false))
        // Visibility is bound to "shown", which is false before the label is built.
        val label = build<Label>("""{"id":2,"type":"label","properties":{"text":"Hi","background_color":"FF00FF00","mask_mode":"corner_radius",
            "top_leading_corner_radius":8,"accessibility_label":"Greeting","visible":{"node":"variable","name":"shown"}}}""")
        assertEquals(Color.GREEN, (label.background as ColorDrawable).color)
        assertEquals("Greeting", label.contentDescription)
        // A false visibility gives GONE, not INVISIBLE, so the label takes no space in its layout.
        assertEquals(View.GONE, label.visibility)
        scope.setVariableValueForName("shown", Bool(true))
        assertEquals(View.VISIBLE, label.visibility)
        // no visible key means visible
        assertEquals(View.VISIBLE, build<Label>("""{"type":"label"}""").visibility)
        // every view type takes the base styling, not only labels, images and barcodes
        assertEquals(View.GONE, build<Button>("""{"type":"button","properties":{"title":"Go","visible":false}}""").visibility)
    }

    @Test
    fun interfaceButtonInTheToolbarRunsItsTapActions() {
        val activity = start()
        val menu = top(activity).view!!.globalToolbar.menu
        // Menu item ids are the objects' ids: the first screen's data is expected to hold button
        // 16, titled "Info", whose tap pushes screen 2.
        val item = menu.findItem(16)
        assertEquals("Info", item.title.toString())
        assertTrue(item.isVisible)
        // The click pushes a screen through a fragment transaction, so the looper is idled before
        // reading the new top screen.
        top(activity).onMenuItemClick(item)
        idle()
        assertEquals(2, top(activity).storyboardInterface.id)

        // a "done" button shows the save title whatever its own; a hidden one stays in the menu, hidden
        scope.setVariableValueForName("shown", Bool(true))
        // Class "done" is expected to show the save string whatever its own title; its visibility
        // follows "shown".
        val done = build<InterfaceControl<*>>("""{"id":7,"type":"interface_button","properties":{"class":"done","title":"X",
            "visible":{"node":"variable","name":"shown"}}}""")
        // The button adds its item, with its id 7 as item id, to the same toolbar menu.
        done.addMenuItem(menu, top(activity).view!!.globalToolbar)
        val doneItem = menu.findItem(7)
        assertEquals(activity.getString(R.string.native_objects_interfaceButton_save), doneItem.title.toString())
        scope.setVariableValueForName("shown", Bool(false))
        // Hiding only clears the item's visibility; findItem still returns it, so the item stays
        // in the menu.
        assertFalse(doneItem.isVisible)
    }

    @Test
    fun templateObjectBuildsItsTemplateWithItsConnectionsAndRunsItsTemplateEvents() {
        scope.setVariableValueForName("ride", Text("Coaster"))
        // Template object 40 builds template 1 with the connection "title" bound to "ride"; the
        // screen context wires a tap on object 1 to switch "done".
        val properties = properties("""{"id":40,"template":1,"connections":[{"connection":"title","value":{"node":"variable","name":"ride"}}]}""", screen(1, "tap"))!!
        // the screen's storyboard gives object 40 the template's object 1 events
        val board = StoryboardInterface.fromJson(JSONObject("""{"id":9,"interface":1,"actions":[{"object":40,"actions":[{"template_event":1,
            "actions":[{"action":"switch","properties":{"variable":"templated"}}]}]}]}"""), scope)
        // This Parent supplies the storyboard that maps object 40's template event 1 to switching
        // "templated".
        val label = properties.init(object : Parent {
            override fun getContext() = RuntimeEnvironment.getApplication()
            override fun getStoryboardInterface() = board
        }, null) as Label
        // The "title" connection reaches the label the template builds, so it shows the ride's
        // text.
        assertEquals("Coaster", label.text.toString())
        // The template's object keeps the id of the template object, 40, that built it.
        assertEquals(40, properties.templateParentId)
        // A tap runs the storyboard's template event for 40, switching "templated" in these
        // properties' own scope; the screen's tap action for object 1 is not run, so "done" stays
        // unset.
        properties.performAction(label, "tap")
        assertEquals(true, (properties.variableScope.getValueForVariableName("templated", DefaultUpdatables.INSTANCE) as Bool).value)
        assertNull(properties.variableScope.getValueForVariableName("done", DefaultUpdatables.INSTANCE))
        // A template id that gives no object makes the factory return null properties.
        assertNull(properties("""{"id":41,"template":99,"connections":[]}"""))
    }

    @Test
    fun customTableCellShowsItsChildrenPerMemberAndRunsTap() {
        scope.setVariableValueForName("rides", StaticGenericCollection(Text("Coaster"), Text("Wheel")))
        // The table group repeats custom cell 5 once per member of "rides", binding each member to
        // "ride" in that cell's scope.
        val table = build<RecycleListView>("""{"id":1,"type":"table","children":[{"type":"table_group",
            "properties":{"collection":{"node":"variable","name":"rides"},"variable":"ride"},
            "children":[{"id":5,"type":"custom_table_cell","children":[{"type":"label","properties":{"text":{"node":"variable","name":"ride"}}}]}]}]}""",
            context = screen(5, "tap"))
        val list = table.recyclerView
        // A RecyclerView lays out only the rows that fit, so a 2000 px height makes room for both
        // cells.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 2000)
        // Each RecyclerView child is a holder view whose first child is the cell.
        val cells = (0 until list.childCount).map { (list.getChildAt(it) as ViewGroup).getChildAt(0) as CustomRecyclerViewCell }
        assertEquals(listOf("Coaster", "Wheel"), cells.map { (it.getChildAt(0) as Label).text.toString() })
        cells[1].performClick()
        // The tap ran in the second cell's own scope, so "done" is read there, not from the shared
        // scope.
        assertEquals(true, (cells[1].properties.variableScope.getValueForVariableName("done", DefaultUpdatables.INSTANCE) as Bool).value)
    }
}
