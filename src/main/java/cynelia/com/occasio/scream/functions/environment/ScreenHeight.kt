package cynelia.com.occasio.scream.functions.environment

import android.content.res.Resources

/**
 * The screen's height in density-independent pixels.
 */
object ScreenHeight {
    fun getScreenHeight(): Float =
        Resources.getSystem().displayMetrics.let { it.heightPixels / it.density }
}
