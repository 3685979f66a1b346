/*
 * Checks impression detection and viewability percents for a view inside a small window, the
 * limits of ImpressionRequest settings, and Gyroscope rounding. track lays out one view inside a
 * 200 x 100 area. It attaches an ImpressionManager provider that asks for 50% visibility over 100
 * ms, records the visible fraction on each change, and records every impression. The provider is
 * kept in a field so a test can destroy it and show that later layout and draw changes report
 * nothing.
 */
package com.dalvovel.trek.impression

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dalvovel.net.extension.getDetectPercent
import com.dalvovel.net.settle
import com.dalvovel.net.trek.sensors.Gyroscope
import com.dalvovel.net.waitUntil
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
class ImpressionTest {
    private val impressions = mutableListOf<View>()
    private val percents = mutableListOf<Double>()
    private lateinit var provider: ImpressionProvider

    /** Tracks a view of the given height inside a 200 x 100 window area. */
    private fun track(height: Int): View {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val frame = FrameLayout(activity)
        val view = View(activity)
        frame.addView(view, ViewGroup.LayoutParams(200, height))
        activity.setContentView(frame, ViewGroup.LayoutParams(200, 100))
        // The provider field is replaced on every call, so only the last tracked view can be
        // destroyed.
        provider = ImpressionManager().with(view)
        provider.impressionRequest(ImpressionRequest().setVisibleRangePercent(50).millisInFuture(100))
            .impressionListener(object : ImpressionListener {
                override fun onImpression(view: View) { impressions.add(view) }
            })
            .viewabilityListener(object : ViewabilityListener {
                override fun onVisibleRangePercent(percent: Double) { percents.add(percent) }
            })
            .apply()
        return view
    }

    @Test
    fun visibleViewGetsOneImpression() {
        // A view 100 high fills the 100-high area: the fraction is 1.0 and only one impression
        // arrives, even after extra settling.
        val view = track(100)
        waitUntil { impressions.isNotEmpty() }
        settle()
        assertEquals(listOf(view), impressions)
        assertEquals(1.0, percents.last(), 0.0)
    }

    @Test
    fun viewMostlyHiddenGetsItsPercentAndNoImpression() {
        val view = track(400)
        settle()
        // A view 400 high shows only 100 pixels: 100 / 400 = 0.25, below the 50% rule, so there is
        // no impression.
        assertEquals(listOf(0.25), percents)
        assertTrue(impressions.isEmpty())
        // After destroy, resizing the view to fully visible and forcing a draw add no new percent.
        provider.destroy()
        view.layoutParams.height = 100
        view.requestLayout()
        settle()
        view.viewTreeObserver.dispatchOnDraw()
        settle()
        assertEquals(listOf(0.25), percents)
    }

    @Test
    fun requestKeepsSettingsOutsideTheirRangeAndServerFractionBecomesPercent() {
        // Out-of-range values are ignored: 0 and 101 leave the default 50, and 0 ms leaves the
        // default 1000 ms.
        val request = ImpressionRequest().setVisibleRangePercent(0).setVisibleRangePercent(101).millisInFuture(0)
        assertEquals(50, request.visibleRangePercent)
        assertEquals(1000L, request.millisInFuture)
        // getDetectPercent turns the server fraction into a whole percent: 0.5 gives 50.
        assertEquals(50, getDetectPercent(0.5))
        assertEquals(70, getDetectPercent(0.7))
    }

    @Test
    fun gyroscopeReadingsRoundedToTwoDecimals() {
        val sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)!!
        val gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE)
        shadowOf(sensorManager).addSensor(gyroscope)
        val readings = mutableListOf<List<Float>>()
        Gyroscope(RuntimeEnvironment.getApplication()).apply {
            setGyroscopeListener(object : Gyroscope.GyroscopeListener {
                override fun onRotation(tx: Float, ty: Float, tz: Float) { readings.add(listOf(tx, ty, tz)) }
            })
            register()
        }
        // The same values are sent from a gyroscope and from an accelerometer; only the gyroscope
        // event should produce a reading.
        fun send(sensor: Sensor) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0.456f, 1.0049f, -2.5f)).build())
        send(gyroscope)
        send(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        // 0.456 rounds to 0.46 and 1.0049 to 1.0, while -2.5 stays the same.
        assertEquals(listOf(listOf(0.46f, 1.0f, -2.5f)), readings)
    }
}
