/*
 * Checks how TrekBannerAdView preloads, auto-refreshes, pauses and reports errors, first against
 * the server from startTrek and then against a MockWebServer with queued responses. One listener
 * is shared by all three banners: it adds unit ids to shown and messages to failures. Each refresh
 * is forced by idling the main looper for one refreshTime. The steps must stay in this order,
 * because later counts include the entries left by earlier banners.
 */
package com.dalvovel.net

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.trek.ads.TrekAdListener
import com.dalvovel.net.trek.ads.TrekAdRequest
import com.dalvovel.net.trek.ads.TrekBannerAdView
import com.dalvovel.net.trek.ads.TrekMediaView
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    @Test
    fun bannerShowsPreloadedAdsInTurnAndReportsErrors() {
        // Place B holds three ads whose unitInstanceId values become unit-1, unit-2 and unit-3.
        val server = startTrek("""{"B": [${adJson("1")}, ${adJson("2")}, ${adJson("3")}]}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val shown = mutableListOf<String>()
        val failures = mutableListOf<String>()
        val listener = object : TrekAdListener {
            override fun onAdLoaded(trekNativeAd: TrekNativeAd) { shown.add(trekNativeAd.unitInstanceId) }
            override fun onAdFailedToLoad(message: String) { failures.add(message) }
        }
        val banner = TrekBannerAdView(activity).apply {
            setPlaceUid("B")
            setAdListener(listener)
            preload = true
            autoRefresh = true
        }
        activity.setContentView(banner, ViewGroup.LayoutParams(300, 250))
        banner.loadAd(TrekAdRequest.Builder().build())
        waitUntil { shown.size == 1 }
        assertTrue(banner.getChildAt(0) is TrekMediaView)
        // With preload on, a second fetch is expected as soon as the first ad shows, before any
        // refresh.
        assertEquals(2, server.paths().count { it == "/api/v2/fetch" })

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(banner.refreshTime.ms))
        // After one refresh period a second distinct ad is shown, but the fetch count stays at
        // two, so the refresh used the ad fetched ahead.
        assertEquals(2, shown.toSet().size)
        assertEquals(2, server.paths().count { it == "/api/v2/fetch" })

        banner.pause()
        // While paused, a further refresh period adds nothing to shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(banner.refreshTime.ms))
        assertEquals(2, shown.size)
        banner.destroy()

        // The server data has no place "none", so the error message names the place.
        val other = TrekBannerAdView(activity).apply { setPlaceUid("none"); setAdListener(listener) }
        other.loadAd(TrekAdRequest.Builder().build())
        waitUntil { failures.isNotEmpty() }
        assertEquals("No ad for place none", failures[0])
        server.stop()

        // Responses are served in queue order: ad, error, ad. Each refresh takes the next one,
        // which moves shown from 2 to 3, failures from 1 to 2, then shown to 4.
        val plain = MockWebServer().apply {
            enqueue(MockResponse().setBody("""{"success":${adJson("4")}}"""))
            enqueue(MockResponse().setBody("""{"errors":[{"code":1,"key":"K","message":"Out of stock"}]}"""))
            enqueue(MockResponse().setBody("""{"success":${adJson("5")}}"""))
            start()
        }
        // Fetches from this point go to plain instead of the first server, which is already
        // stopped.
        TrekSdkSettingsUtils.adServerUrl = plain.url("/").toString()
        val refreshing = TrekBannerAdView(activity).apply { setPlaceUid("B"); setAdListener(listener); autoRefresh = true }
        refreshing.loadAd(TrekAdRequest.Builder().build())
        waitUntil { shown.size == 3 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(refreshing.refreshTime.ms))
        waitUntil { failures.size == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(refreshing.refreshTime.ms))
        waitUntil { shown.size == 4 }
        refreshing.destroy()
        plain.shutdown()
    }
}
