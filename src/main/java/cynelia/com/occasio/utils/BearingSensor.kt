/*
 * Turns rotation-vector sensor readings into compass bearings and hands them to a BearingListener.
 * The inner sensor listener keeps the latest azimuth and accuracy, and every update of either one
 * calls dispatchBearing. dispatchBearing sends nothing until both values have arrived. start
 * registers on a handler bound to the main looper, and stop unregisters. The started flag turns
 * repeated start or stop calls into no-ops.
 */
package cynelia.com.occasio.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper

class BearingSensor(private val context: Context, private val listener: BearingListener) {

	interface BearingListener {
		fun onBearingChanged(bearing: MagneticBearing)
	}

	private var started: Boolean = false
	private val sensorListener = object : SensorEventListener {

		// Reused 3x3 buffer that each event overwrites, so no new array is made per event.
		private val rotationMatrix = FloatArray(9)
		var lastAzimuth: Float? = null
		var lastAccuracy: Int? = null

		override fun onSensorChanged(event: SensorEvent) {
			val rotationVectorValues = event.values
			if (rotationVectorValues != null) {
				SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVectorValues)

				val orientation = FloatArray(3)
				SensorManager.getOrientation(rotationMatrix, orientation)
				// getOrientation gives azimuth in radians within [-π, π]. Adding 360 after the
				// degree conversion and then taking modulo 360 maps it to [0, 360), e.g. -90°
				// becomes 270° and 90° stays 90°.
				lastAzimuth = (Math.toDegrees(orientation[0].toDouble()).toFloat() + 360f) % 360
				dispatchBearing()
			}
		}

		// Accuracy arrives separately from readings, so changing it alone re-sends the last
		// azimuth with the new accuracy.
		override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
			lastAccuracy = accuracy
			dispatchBearing()
		}

	}

	private fun dispatchBearing() {
		val azimuth = sensorListener.lastAzimuth
		val accuracy = sensorListener.lastAccuracy
		if (azimuth != null && accuracy != null) {
			listener.onBearingChanged(MagneticBearing(
				System.currentTimeMillis(),
				azimuth,
				MagneticBearing.accuracyToDegrees(accuracy)
			))
		}
	}

	fun start() {
		if (started) return
		// A main-looper handler means sensor callbacks, and so listener calls, run on the main
		// thread.
		val handler = Handler(Looper.getMainLooper())
		val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
		val rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
		sensorManager.registerListener(sensorListener, rotationVectorSensor, SensorManager.SENSOR_DELAY_UI, handler)
		started = true
	}

	fun stop() {
		if (!started) return
		val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
		sensorManager.unregisterListener(sensorListener)
		started = false
	}

}
