package cynelia.com.occasio.ui.dialog

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.pelvirel.pelvirel.util.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReviewFactoryTest {
    @Test
    fun withoutPlayTheReviewOpensTheStorePage() {
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        val app = RuntimeEnvironment.getApplication()
        ReviewFactory(Robolectric.buildActivity(Activity::class.java).create().get()).requestReview()

        var opened: Intent? = null
        repeat(200) {
            if (opened == null) {
                shadowOf(Looper.getMainLooper()).idle()
                opened = shadowOf(app).nextStartedActivity
                Thread.sleep(10)
            }
        }
        assertEquals("market://details?id=" + app.packageName, opened!!.dataString)
        assertTrue(opened!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
