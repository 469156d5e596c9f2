/*
 * Tests the permission and modal_pop bridges against a fully set-up MainActivity. Setup defines
 * the script functions didAsk and didClose. Tests run them through JavaScriptEnvironment.run with
 * an EventContext on the activity, so the bridges act on that activity; status is evaluated
 * directly. Permission answers are fed by calling onRequestPermissionsResult with the request code
 * the activity used.
 */
package cynelia.com.occasio.javascript.action_bridges

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import cynelia.com.occasio.actions.segue.SegueConnections
import cynelia.com.occasio.javascript.JavaScriptEnvironment
import cynelia.com.occasio.javascript.evaluate
import cynelia.com.occasio.storyboard.EventContext
import cynelia.com.occasio.ui.MainActivity
import cynelia.com.occasio.variables_scope.VariableScope
import modal.ModalPresenter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.WrappedException
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The bridges that act on the main activity, called from an event's script as the app does. */
@RunWith(RobolectricTestRunner::class)
class PermissionBridgeTest {
    private lateinit var activity: MainActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Gives the bridge's status as "granted requestable", for example "false true".
     */
    private fun status(name: String) = evaluate("var s = Occasio.bridge('permission', {action: 'status', permission: '$name'});" +
        " s.granted + ' ' + s.requestable").asString()

    private fun ask(name: String) =
        JavaScriptEnvironment.getInstance().run("didAsk", EventContext(activity, VariableScope()), arrayOf(name))

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling after setup lets work the activity posted at start finish before a test begins.
        idle()
        evaluate("function didAsk(name) { Occasio.bridge('permission', {action: 'request', permission: name}); }" +
            " function didClose() { Occasio.bridge('modal_pop', {}); }")
    }

    @Test
    fun grantedLocationLeadsOnToBackgroundLocation() {
        assertEquals("false true", status("location"))
        ask("location")
        val request = shadowOf(activity).lastRequestedPermission
        // Location is requested with code 103, asking for coarse and fine together. After both are
        // granted, the activity goes on to a request with code 102.
        assertEquals(103, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions)
        // The grant is also made on the application's shadow, so the later status check reads it
        // as granted.
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(103, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertEquals(102, shadowOf(activity).lastRequestedPermission.requestCode)
        assertTrue(status("location")!!.startsWith("true "))
    }

    @Test
    fun deniedTwiceIsNoLongerAskedFor() {
        ask("notifications")
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(101, request.requestCode)
        // After two denials notifications is no longer requestable. Asking again starts no new
        // request, so the last request is still the same object.
        repeat(2) { activity.onRequestPermissionsResult(101, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)) }
        assertEquals("false false", status("notifications"))
        ask("notifications")
        assertSame(request, shadowOf(activity).lastRequestedPermission)
        // An unknown permission name throws EnumConstantNotPresentException inside the script,
        // which reaches the test wrapped in Rhino's WrappedException.
        assertTrue(assertThrows(WrappedException::class.java) { status("camera") }.wrappedException is EnumConstantNotPresentException)
    }

    @Test
    fun modalPopClosesThePresentedModal() {
        // A modal is presented and the looper idled, so it is showing before didClose pops it.
        ModalPresenter.present(activity, 3, SegueConnections())
        idle()
        assertTrue(ModalPresenter.isModalPresented)
        JavaScriptEnvironment.getInstance().run("didClose", EventContext(activity, VariableScope()))
        idle()
        assertFalse(ModalPresenter.isModalPresented)
    }
}
