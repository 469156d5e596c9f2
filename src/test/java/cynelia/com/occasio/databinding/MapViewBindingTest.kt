package cynelia.com.occasio.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MapViewBindingTest {
    @Test
    fun mapLayoutMergesIntoItsParentAndBindsEveryView() {
        val context = RuntimeEnvironment.getApplication()
        val parent = FrameLayout(context)
        val binding = MapViewBinding.inflate(LayoutInflater.from(context), parent)
        assertEquals(2, parent.childCount)
        assertSame(parent.getChildAt(0), binding.mapView)
        assertSame(binding.controlsContainer, binding.myLocationButton.parent)
        assertSame(binding.controlsContainer, binding.routeOptionsButton.parent)
    }
}
