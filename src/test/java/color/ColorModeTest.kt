/*
 * Checks how the color transformation mode reaches rendering: a map view's frames take the
 * bundle's fixed phase until another mode is set, and a time-of-day mode turns a fixed hour into a
 * phase.
 */
package color

import com.pelvirel.maplayr.TestMaps
import com.pelvirel.maplayr.model.opengl.colortransformation.ColorTransformationMode
import com.pelvirel.maplayr.model.opengl.colortransformation.HourOfTheDaySource
import effects.Effects
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ColorModeTest {

    @Test
    fun framesCarryTheMapsDayNightModeUntilAnotherIsSet() {
        val view = TestMaps.mapView()
        // The bundle's fixed phase 0.25 lies outside its lights range 0.5..1.
        assertEquals(Effects(0.25f, 0f), view.createFrameContext()!!.effects)

        view.setColorTransformationMode(ColorTransformationMode.Fixed(0.75f))
        // Phase 0.75 lies inside 0.5..1, so the second effects value becomes 1.
        assertEquals(Effects(0.75f, 1f), view.createFrameContext()!!.effects)
    }

    @Test
    fun timeOfDayRampsBetweenDayAndNight() {
        // With the hour fixed, noon gives 0, hour 22 gives 1, and hour 18 lands halfway at 0.5.
        fun phaseAt(hour: Float) = ColorTransformationMode.TimeOfDay(6f, 18f, 2f, 30, TimeUnit.SECONDS, HourOfTheDaySource.Fixed(hour))
            .resolveFactor { null }.get()!!
        assertEquals(0f, phaseAt(12f), 1e-6f)
        assertEquals(1f, phaseAt(22f), 1e-6f)
        assertEquals(0.5f, phaseAt(18f), 1e-6f)
    }
}
