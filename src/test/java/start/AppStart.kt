/*
 * Launches MainActivity with an optional deep link or notification taken from system properties.
 * It idles the main looper, forces a 1080×1920 layout on the decor view, then walks the view tree
 * for texts and draws it into a bitmap. The layout must come before both the walk and the drawing,
 * or views would have no size.
 */
package start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cynelia.com.occasio.notification.Notification
import cynelia.com.occasio.notification.NotificationIntentKeys
import cynelia.com.occasio.ui.MainActivity
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import java.io.File

/**
 * Starts the app on Robolectric (the device's stand-in): the application from the manifest, then
 * MainActivity; prints the texts on screen and writes target/app-start.png. Not part of the test
 * run: `mvn -o -q test -Dtest=AppStart [-Dstart.link=URI | -Dstart.notification=JSON]`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * Walks depth-first in child order. An invisible or gone view ends the walk of its branch, so
     * its descendants aren't listed even if they are visible themselves.
     */
    private fun texts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    @Test
    fun start() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // A link turns the intent into ACTION_VIEW with the URI as data. Both properties can be
        // given at once.
        System.getProperty("start.link")?.let { intent.action = Intent.ACTION_VIEW; intent.data = Uri.parse(it) }
        System.getProperty("start.notification")?.let {
            intent.putExtra(NotificationIntentKeys.NOTIFICATION, Notification(JSONObject(it)))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Runs the tasks posted during setup, such as fragment transactions, before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val found = mutableListOf<String>()
        texts(root, found)
        println("Visible texts:")
        found.forEach { println("  $it") }
        // The bitmap matches the forced layout size. NATIVE graphics mode makes draw produce real
        // pixels.
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/app-start.png")
        // PNG is lossless, so the quality of 100 has no effect. Opening the stream throws if the
        // target directory doesn't exist.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${png.absolutePath}")
    }
}
