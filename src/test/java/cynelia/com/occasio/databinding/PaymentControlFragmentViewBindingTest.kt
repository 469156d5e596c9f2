package cynelia.com.occasio.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PaymentControlFragmentViewBindingTest {

    @Test
    fun inflatesTheLayoutAndFindsItsViews() {
        val context = RuntimeEnvironment.getApplication()
        val parent = FrameLayout(context)
        val binding = PaymentControlFragmentViewBinding.inflate(LayoutInflater.from(context), parent, true)
        assertSame(binding.root, parent.getChildAt(0))
        assertSame(binding.root, binding.rootFrame)
        assertEquals(View.GONE, binding.loadingFrame.visibility)
        assertSame(binding.loadingFrame, binding.loadingProgressBar.parent)
    }
}
