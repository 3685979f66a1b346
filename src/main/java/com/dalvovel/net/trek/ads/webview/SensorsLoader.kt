/*
 * Streams motion readings into the page by emitting ACCELEROMETER and GYROSCOPE events on
 * window.WebViewBridge. Each sensor is created only when requested, and register, unregister and
 * destroy act on whichever sensors exist.
 */
package com.dalvovel.net.trek.ads.webview

import android.content.Context
import android.webkit.WebView
import com.dalvovel.net.trek.sensors.Accelerometer
import com.dalvovel.net.trek.sensors.Gyroscope

class SensorsLoader (private val context: Context, private val webView: WebView){
    private var accelerometer: Accelerometer? = null
    private var gyroscope: Gyroscope? = null

    fun initAccelerometer() {
        // The previous instance is unregistered before it is replaced, so its listener stops
        // pushing values into the page.
        accelerometer?.unregister()
        accelerometer = Accelerometer(context).apply {
            this.setAccelerometerListener(object : Accelerometer.AccelerometerListener{
                override fun onTranslation(tx: Float, ty: Float, tz: Float) {
                    // Readings are written straight into a JavaScript object literal, so tx 0.5,
                    // ty 1.0 and tz 0.0 emit {x: 0.5, y: 1.0, z: 0.0}.
                    webView.evaluateJavascript("javascript:window.WebViewBridge.emit('ACCELEROMETER', { payload: {x: $tx, y: $ty, z: $tz} })") {}
                }
            })
        }
    }

    fun initGyroscope() {
        gyroscope?.unregister()
        gyroscope = Gyroscope(context).apply {
            this.setGyroscopeListener(object : Gyroscope.GyroscopeListener{
                override fun onRotation(tx: Float, ty: Float, tz: Float) {
                    webView.evaluateJavascript("javascript:window.WebViewBridge.emit('GYROSCOPE', { payload: {x: $tx, y: $ty, z: $tz} })") {}
                }
            })
        }
    }

    fun register() {
        gyroscope?.register()
        accelerometer?.register()
    }

    fun unregister(){
        gyroscope?.unregister()
        accelerometer?.unregister()
    }

    fun destroy(){
        // Both sensors are dropped after unregistering, so a later register does nothing until
        // initAccelerometer or initGyroscope runs again.
        unregister()
        gyroscope = null
        accelerometer = null
    }
}
