package com.dalvovel.net.trek.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.util.Locale

/**
 * Single point of management to intercept returns from gyroscope
 * x、y、z are vectors from the direction movement output of its own coordinate system
 *
 * Create an instance
 * var gyroscope : Gyroscope = Gyroscope(this)
 * Set a listener to put in onCreate
 * gyroscope.setGyroscopeListener(object : Gyroscope.GyroscopeListener {
            override fun onRotation(tx: Float, ty: Float, tz: Float) {
                x.text = "Gyroscope x: $tx"
                y.text = "Gyroscope y: $ty"
                z.text = "Gyroscope z: $tz"
            }

        })
 * Designed to register/deregister in onResume & onPause
 gyroscope.register()
 gyroscope.unregister()
 *
 */
class Gyroscope(private val context: Context) {
    /**
     * The cast is to a non-null type, so it throws if the service is absent.
     */
    private var sensorManager: SensorManager? = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Null on devices without a gyroscope.
     */
    private var sensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)

    interface GyroscopeListener {
        /**
         * As returned by the gyroscope:
         * rate of rotation around the x, y and z axes, rounded to two decimals.
         */
        fun onRotation(tx : Float, ty : Float, tz : Float)

    }
    private var gyroscopeListener: GyroscopeListener? = null

    /**
     * Setup Listener
     */
    fun setGyroscopeListener(gyroscopeListener: GyroscopeListener) {
        // Replaces any earlier listener. Events before one is set are dropped.
        this.gyroscopeListener = gyroscopeListener
    }

    private var sensorEventListener: SensorEventListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }

        override fun onSensorChanged(event: SensorEvent) {
            // Events from any other sensor type are ignored.
            if (event.sensor.type == Sensor.TYPE_GYROSCOPE) {
                // Locale.US keeps '.' as the separator so toFloat parses it. For example, -0.1234
                // becomes -0.12.
                gyroscopeListener?.onRotation(
                        String.format(Locale.US, "%.2f", event.values[0]).toFloat(),
                        String.format(Locale.US, "%.2f", event.values[1]).toFloat(),
                        String.format(Locale.US, "%.2f", event.values[2]).toFloat())
            }
        }
    }

    fun register() {
        sensorManager?.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun unregister() {
        // Removes this listener from every sensor it was registered on.
        sensorManager?.unregisterListener(sensorEventListener)
    }

}
