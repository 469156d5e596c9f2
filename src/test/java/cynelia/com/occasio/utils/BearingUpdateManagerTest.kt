/*
 * Follows a compass reading from the rotation-vector sensor through BearingUpdateManager to a
 * registered observer while MainActivity screens start and stop. The manager is first used after a
 * screen has started, yet the sensor listener is expected to exist at once. A repeated identical
 * heading must be posted only once. The sensor must stay registered until the last started screen
 * has stopped. The observer is removed at the end so it receives nothing further.
 */
package cynelia.com.occasio.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.pelvirel.pelvirel.util.ApplicationContextProvider
import cynelia.com.occasio.ui.MainActivity
import cynelia.com.occasio.update_notifications.DetailedObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class BearingUpdateManagerTest {

    @Test
    fun compassBearingsReachTheObserverFromTheFirstScreenUntilItStops() {
        // ApplicationContextProvider is set up explicitly before the activity and the manager are
        // used.
        Robolectric.setupContentProvider(ApplicationContextProvider::class.java)
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        // The shadowed SensorManager needs a rotation-vector sensor for the bearing code to
        // register against.
        sensors.addSensor(sensor)
        val bearings = mutableListOf<Float>()
        val observer = object : DetailedObserver<MagneticBearing, BearingUpdateManager.BearingCondition>() {
            override fun update(bearing: MagneticBearing) { bearings += bearing.bearing }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // first asked for by a screen already started, as the map view does
        val manager = BearingUpdateManager.getInstance()
        // This is the first observer, added after the activity has started. The next line expects
        // exactly one sensor listener to be registered by now.
        manager.add(observer, BearingUpdateManager.BearingCondition())
        val listener = sensors.listeners.single()
        // Accuracy is sent before the reading here, so the reading can be reported straight away.
        listener.onAccuracyChanged(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
        val half = Math.sqrt(0.5).toFloat()
        listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0f, 0f, half, half)).build())
        // the same heading again is not posted
        Thread.sleep(10)
        // The same values a little later. The assertion below expects a single 270 in the list.
        listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0f, 0f, half, half)).build())
        // Rounded because the computed bearing is only close to 270, not exactly 270.
        assertEquals(listOf(270f), bearings.map { Math.round(it).toFloat() })

        // the next screen starts before this one stops, and the compass runs on for it
        val next = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The first screen stops while the second is still started, so the same single listener
        // must remain registered.
        activity.pause().stop()
        assertEquals(listOf(listener), sensors.listeners.toList())
        next.pause().stop()
        // Once the last started screen stops, the sensor listener is gone even though the observer
        // is still added.
        assertTrue(sensors.listeners.isEmpty())
        // Detaches the observer from the manager that getInstance returned.
        manager.remove(observer)
    }
}
