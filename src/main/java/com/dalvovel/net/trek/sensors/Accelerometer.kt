package com.dalvovel.net.trek.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.util.Locale

/**
 * Single point of management to intercept returns from accelerometer
 * x、y、z are vectors from the device coordinate system and forces from the direction of the earth
 *
 * Create an instance
 * var accelerometer: Accelerometer = Accelerometer(context)
 * Set a listener to put in onCreate
 * accelerometer.setAccelerometerListener(object : Accelerometer.AccelerometerListener {
            override fun onTranslation(tx: Float, ty: Float, tz: Float) {
                x.text = "Accelerometer x: $tx"
                y.text = "Accelerometer y: $ty"
                z.text = "Accelerometer z: $tz"
            }
        })
 * Designed to register/deregister in onResume & onPause
 accelerometer.register()

 accelerometer.unregister()
 *
 */
class Accelerometer(private val context: Context) {
    /**
     * The cast is to a non-null type, so it throws if the service is absent. The nullable field
     * only guards later calls.
     */
    private var sensorManager: SensorManager? = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Null on devices without an accelerometer.
     */
    private var sensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    interface AccelerometerListener {
        /**
         * As returned by the accelerometer:
         * acceleration along the x, y and z axes, rounded to two decimals.
         */
        fun onTranslation(tx : Float, ty : Float, tz : Float)
    }
    private var accelerometerListener: AccelerometerListener? = null
    fun setAccelerometerListener(accelerometerListener: AccelerometerListener) {
        // Replaces any earlier listener. Events that arrive before one is set are dropped.
        this.accelerometerListener = accelerometerListener
    }

    /**
     * Event Listener of the Accelerometer.
     * Passes the x, y and z values to the listener, rounded to two decimals.
     */
    private var sensorEventListener: SensorEventListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
        override fun onSensorChanged(event: SensorEvent) {
            // Events from any other sensor type are ignored.
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // Locale.US forces a '.' decimal separator so toFloat can parse the text. For
                // example, 9.8066 becomes 9.81.
                accelerometerListener?.onTranslation(
                        String.format(Locale.US, "%.2f", event.values[0]).toFloat(),
                        String.format(Locale.US, "%.2f", event.values[1]).toFloat(),
                        String.format(Locale.US, "%.2f", event.values[2]).toFloat())
            }
        }
    }

    fun register() {
        // Pair each call with unregister, or the listener stays registered and keeps receiving
        // events.
        sensorManager?.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun unregister() {
        // Removes this listener from every sensor it was registered on.
        sensorManager?.unregisterListener(sensorEventListener)
    }

}
