/*
 * Small checks of utilities: JSON object to map conversion, sensor accuracy status to degrees,
 * ReferenceRegistry ids, RoundingDirection parsing and rounding, and WeakTargetRunnable after
 * clear.
 */
package cynelia.com.occasio.utils

import android.hardware.SensorManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmallUtilsTest {

    @Test
    fun toMapCopiesEveryKeyAndGivesNullForEmptyObjects() {
        assertEquals(mapOf("a" to 1, "b" to "x"), JsonUtils.toMap<Any>(JSONObject("{\"a\":1,\"b\":\"x\"}")))
        // An empty object gives null rather than an empty map, the same as a null object does.
        assertNull(JsonUtils.toMap<Any>(JSONObject()))
        assertNull(JsonUtils.toMap<Any>(null))
    }

    @Test
    fun accuracyStatusesMapToDegrees() {
        assertEquals(60f, MagneticBearing.accuracyToDegrees(SensorManager.SENSOR_STATUS_UNRELIABLE))
        assertEquals(40f, MagneticBearing.accuracyToDegrees(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM))
        assertEquals(20f, MagneticBearing.accuracyToDegrees(SensorManager.SENSOR_STATUS_ACCURACY_HIGH))
        try {
            // 9 is not an accuracy status, so an IllegalArgumentException is expected. fail() ends
            // the test if nothing is thrown, and any other exception escapes and fails it too.
            MagneticBearing.accuracyToDegrees(9)
            fail()
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun registryHandsOutIdsForStrongAndWeakValues() {
        val registry = object : ReferenceRegistry<String>() {}
        val value = "held"
        val strong = registry.addStrong(value)
        val weak = registry.addWeak(value)
        // The strong and weak additions get 1 and 2 in turn from one counter.
        assertEquals(listOf(1, 2), listOf(strong, weak))
        // The weak entry still resolves while the test holds the value.
        assertSame(value, registry.get(weak))
        registry.remove(strong)
        // A removed id and one never handed out both give null.
        assertNull(registry.get(strong))
        assertNull(registry.get(99))
    }

    @Test
    fun roundingFollowsItsDirection() {
        // up rounds toward positive infinity, so -1.5 becomes -1.0. down gives -2.0.
        assertEquals(-1.0, RoundingDirection.parse("up").round(-1.5), 0.0)
        assertEquals(-2.0, RoundingDirection.parse("down").round(-1.5), 0.0)
        // A null name still yields a direction; with it, 2.5 rounds to 3.0.
        assertEquals(3.0, RoundingDirection.parse(null).round(2.5), 0.0)
        // Names are case-sensitive: "UP" is not read as "up" and gives NEAREST.
        assertEquals(RoundingDirection.NEAREST, RoundingDirection.parse("UP"))
    }

    @Test
    fun weakTargetRunnableSkipsAClearedTarget() {
        val seen = mutableListOf<String>()
        val runnable = object : WeakTargetRunnable<String>("target") {
            override fun run(target: String) { seen += target }
        }
        runnable.run()
        runnable.clear()
        // After clear, run finds no target and does nothing, so "target" is recorded once.
        runnable.run()
        assertEquals(listOf("target"), seen)
    }
}
