/*
 * Drives BearingSensor through Robolectric's sensor shadows. A rotation-vector sensor is
 * registered, and a reading and then an accuracy change are fed to the listener that BearingSensor
 * registered. The test checks the resulting MagneticBearing. It also shows that a second start
 * adds no second listener, that nothing is reported before an accuracy is known, and that stop
 * unregisters the listener.
 */
package cynelia.com.occasio.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class BearingSensorTest {

    @Test
    fun reportsTheRotationAsACompassBearingOnceAccuracyIsKnown() {
        val context = RuntimeEnvironment.getApplication()
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // A rotation-vector sensor is added to the shadowed SensorManager so that BearingSensor
        // has a sensor to listen to.
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sensorManager).addSensor(sensor)
        val bearings = mutableListOf<MagneticBearing>()
        val bearingSensor = BearingSensor(context, object : BearingSensor.BearingListener {
            override fun onBearingChanged(bearing: MagneticBearing) { bearings += bearing }
        })
        bearingSensor.start()
        // A repeated start must not register a second listener; single() on the next line fails if
        // it did.
        bearingSensor.start()
        val listener = shadowOf(sensorManager).listeners.single()
        // a quarter turn about the vertical axis, counter-clockwise seen from above
        val half = Math.sqrt(0.5).toFloat()
        // Rotation-vector values are x·sin(θ/2), y·sin(θ/2), z·sin(θ/2) and cos(θ/2). With z = cos
        // = √0.5 this gives θ = 90° about z, which the test expects as bearing 270.
        listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
            .setValues(floatArrayOf(0f, 0f, half, half)).build())
        // The reading came before any accuracy, so nothing has been reported yet.
        assertTrue(bearings.isEmpty())
        listener.onAccuracyChanged(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
        // The held reading is reported once accuracy arrives: bearing 270°, with
        // SENSOR_STATUS_ACCURACY_HIGH turned into 20 degrees of accuracy.
        assertEquals(270f, bearings.single().bearing, 0.01f)
        assertEquals(20f, bearings.single().accuracy)
        bearingSensor.stop()
        // stop must remove the listener from the sensor manager.
        assertTrue(shadowOf(sensorManager).listeners.isEmpty())
    }
}
