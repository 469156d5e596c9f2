/*
 * Drives the app's configured screens through MainActivity: tapping buttons by title, the toolbar
 * menu and back arrow, modals, sharing, URL opening, deep-link routing and a saved user
 * collection. Each test starts the activity, idles the main looper after every step so posted
 * actions and fragment changes run, then reads the top screen's interface id. Script hooks are
 * defined in the shared JavaScript environment before the step that should call them. Any modal
 * still presented when a test ends is cleared.
 */
package start

import actions.ActionParser
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cynelia.com.occasio.BaseOccasioApplication
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.storyboard.EventContext
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.variables_scope.VariableScope
import cynelia.com.occasio.scream.schema.Record
import cynelia.com.occasio.scream.schema.RecordIdentifier
import cynelia.com.occasio.scream.schema.Schema
import cynelia.com.occasio.scream.schema.collections.UserRecordCollection
import cynelia.com.occasio.ui.MainActivity
import cynelia.com.occasio.ui.presentation.GlobalToolbar
import cynelia.com.occasio.utils.LocationManager
import modal.ModalPresenter
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The jobs of assets/Occasio.json's screens, through their buttons, toolbar and deep links. */
@RunWith(RobolectricTestRunner::class)
class ScreenActionsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A single environment from getInstance, the one whose hooks the app calls, so functions
     * defined through script() are the ones the app runs.
     */
    private val env = JavaScriptEnvironment.getInstance()

    @After
    fun closeModals() = ModalPresenter.clearModal()

    /**
     * Runs everything queued on the main looper. Clicks, pushes and modal changes post their work,
     * so every UI step here is followed by this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    private fun script(source: String) = env.jsContext.evaluateString(env.scope, source, "t", 1, null)

    /**
     * Throws if there is no push fragment or the top screen isn't a ScreenFragment.
     */
    private fun topId(activity: MainActivity) =
        (activity.pushFragment!!.topScreen as screens.ScreenFragment).storyboardInterface.id

    /**
     * Pre-order, depth-first search that includes the root and returns the first match. It ignores
     * visibility.
     */
    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    /** Taps the button titled so on the given screen root (the activity's, or a modal's). */
    private fun tap(root: View, title: String) {
        (find(root) { it is TextView && it.text == title }!!.parent as View).performClick()
        // The click goes to the title's parent, not to the TextView. Idling then runs what the
        // click posted. A title that isn't found fails at the !!.
        idle()
    }

    /**
     * Looks only in the top screen's own fragment view, so after a push this is the new screen's
     * toolbar. The cast fails if none is found.
     */
    private fun toolbar(activity: MainActivity) =
        find(activity.pushFragment!!.topScreen!!.fragment.requireView()) { it is GlobalToolbar } as GlobalToolbar

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun buttonPushesAndOnlyAPushedScreenHasABackArrowThatGoesBack() {
        val activity = start()
        // The first screen isn't pushed, so its toolbar has no navigation icon.
        assertNull(toolbar(activity).navigationIcon)
        tap(activity.window.decorView, "Details")
        assertEquals(2, topId(activity))
        val bar = toolbar(activity)
        // the arrow drawn in the style's accessory colour, white when the style gives none
        val arrow = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        bar.navigationIcon!!.apply { setBounds(0, 0, 48, 48) }.draw(Canvas(arrow))
        // Each visible pixel is forced to full alpha before comparing, so anti-aliased edges count
        // too. For example 0x80FFFFFF or BLACK is 0xFFFFFFFF, which is white. Index it maps to x =
        // it % 48 and y = it / 48.
        assertEquals(setOf(Color.WHITE), (0 until 48 * 48).map { arrow.getPixel(it % 48, it / 48) }.filter { Color.alpha(it) > 0 }.map { it or Color.BLACK }.toSet())
        // The back arrow is the toolbar's ImageButton. Clicking it pops back to screen 1.
        find(bar) { it is android.widget.ImageButton }!!.performClick()
        idle()
        assertEquals(1, topId(activity))
    }

    @Test
    fun toolbarButtonRunsItsActions() {
        val activity = start()
        // performIdentifierAction returns true when a menu item with id 16 exists and was
        // performed. Its actions run during the idle that follows.
        assertTrue(toolbar(activity).menu.performIdentifierAction(16, 0))
        idle()
        assertEquals(2, topId(activity))
    }

    @Test
    fun modalOpensFromAButtonAndItsCloseButtonPopsIt() {
        val activity = start()
        tap(activity.window.decorView, "Notes")
        assertTrue(ModalPresenter.isModalPresented)
        // single() also checks that exactly one modal fragment exists.
        val modal = activity.supportFragmentManager.fragments.filterIsInstance<cynelia.com.occasio.ui.ModalFragment>().single()
        // The modal's content lives in its dialog's window, so the close button is searched there
        // and not in the activity's decor view.
        tap(modal.dialog!!.window!!.decorView, "Close")
        assertFalse(ModalPresenter.isModalPresented)
    }

    @Test
    fun aPushFromAModalScreenStacksInTheModal() {
        val activity = start()
        tap(activity.window.decorView, "Notes")
        val modal = activity.supportFragmentManager.fragments.filterIsInstance<cynelia.com.occasio.ui.ModalFragment>().single()
        val screen = modal.pushFragment!!.topScreen as screens.ScreenFragment
        // The push runs with the modal's top screen as its parent. It stacks onto the modal's own
        // push fragment, and the activity's top stays screen 1.
        ActionParser.createAction(JSONObject("""{"action":"push","interface":2}""")).execute(EventContext(screen as Parent, VariableScope()), false)
        idle()
        assertEquals(2, (modal.pushFragment!!.topScreen as screens.ScreenFragment).storyboardInterface.id)
        assertEquals(1, topId(activity))
    }

    @Test
    fun shareButtonSharesItsText() {
        tap(start().window.decorView, "Share")
        // Sharing starts a chooser that wraps the ACTION_SEND intent. nextStartedActivity takes
        // the recorded intent off the queue.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("See you at the Sample Resort", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun urlButtonRunsDidOpenUrlAndOpensTheBrowser() {
        // The stub records the URL and returns a promise-like object whose then calls done right
        // away, so the browser opens within the tap's own idle.
        script("var seen = null; function didOpenUrl(url) { seen = url; return { then: function (done) { done(url); } }; }")
        tap(start().window.decorView, "Park website")
        assertEquals("https://example.org/resort", script("seen").toString())
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.org/resort", browser.dataString)
    }

    @Test
    fun locationAndMapLinksAreRoutedAndNotHandedToTheScript() {
        script("var links = 0; function didOpenDeepLink() { links++; }")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("occasio://open/location?override=51.5,-0.12")).addCategory(Intent.CATEGORY_BROWSABLE)
        // Checks the manifest: a browsable view intent with this link resolves to MainActivity.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        start(Intent(Intent.ACTION_VIEW, Uri.parse("occasio://open/location?override=51.5,-0.12")))
        val fixed = LocationManager.getInstance().location!!
        assertEquals(51.5, fixed.latitude, 0.0)
        assertEquals(-0.12, fixed.longitude, 0.0)
        // an override that is no pair of numbers is ignored
        start(Intent(Intent.ACTION_VIEW, Uri.parse("occasio://open/location?override=north,west")))
        // The invalid override left the earlier 51.5,-0.12 location in place.
        assertEquals(51.5, LocationManager.getInstance().location!!.latitude, 0.0)
        start(Intent(Intent.ACTION_VIEW, Uri.parse("occasio://open/map?color-map-mode=1.2")))
        start(Intent(Intent.ACTION_VIEW, Uri.parse("occasio://open/location?override=none")))
        // override=none clears the fixed location.
        assertNull(LocationManager.getInstance().location)
        // None of these location or map links reached didOpenDeepLink.
        assertEquals(0, (script("links") as Number).toInt())
    }

    @Test
    fun userCollectionIsShownAndKeptAfterARestart() {
        val activity = start()
        val notes = BaseOccasioApplication.schema.getCollection("notes") as UserRecordCollection
        // Adds one record whose source is User straight to the schema's notes collection, before
        // the modal that lists it is opened.
        notes.addAll(listOf(Record.fromJson(notes.entity, RecordIdentifier.Source.User, JSONObject("""{"_id":"6f1c2a34-5b6d-4e7f-8091-a2b3c4d5e6f7","title":"Pool at 3"}"""))))
        tap(activity.window.decorView, "Notes")
        val modal = activity.supportFragmentManager.fragments.filterIsInstance<cynelia.com.occasio.ui.ModalFragment>().single()
        assertNotNull(find(modal.dialog!!.window!!.decorView) { it is TextView && it.text == "Pool at 3" })
        // A restart loads the schema from Occasio.json and the saved user data, as the app does.
        val json = JSONObject(app.assets.open("Occasio.json").bufferedReader().readText())
        val restarted = Schema(json.getJSONObject("entities"), json.getJSONArray("collections")).apply { loadUserData() }
        // single() checks that the restarted schema holds exactly the one saved note.
        val kept = (restarted.getCollection("notes") as UserRecordCollection).values.single()
        assertEquals("Pool at 3", kept.toJson().getString("title"))
    }
}
