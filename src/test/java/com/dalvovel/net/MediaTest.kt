/*
 * Shows ads in a TrekMediaView and drives their HTML pages and video players under Robolectric.
 * Web ads are tested by calling the JavaScript interfaces that WebViewLoader registers, then
 * reading the last script evaluated and the activities started. show loads one ad through
 * TrekAdLoader and attaches it to a TrekNativeAdView. send posts one action message through the
 * page bridge, and the helper request feeds link checks. Listener calls go into events, so later
 * tests compare the exact order of impressions and clicks.
 */
package com.dalvovel.net

import android.app.Application
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.trek.ads.TrekAdListener
import com.dalvovel.net.trek.ads.TrekAdLoader
import com.dalvovel.net.trek.ads.TrekAdRequest
import com.dalvovel.net.trek.ads.TrekMediaView
import com.dalvovel.net.trek.ads.TrekNativeAdView
import com.dalvovel.net.trek.ads.vast.DalvovelPlayerView
import com.dalvovel.net.trek.ads.webview.CatRunInitBridge
import com.dalvovel.net.trek.ads.webview.DalvovelWebView
import com.dalvovel.net.trek.ads.webview.PopupWebViewActivity
import com.dalvovel.net.trek.ads.webview.PopupWebViewDialogFragment
import com.dalvovel.net.trek.ads.webview.WebViewLoader
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.standin.TrekServerStandIn
import com.google.android.exoplayer2.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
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
class MediaTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: TrekServerStandIn? = null
    private val events = mutableListOf<String>()
    /**
     * Holds the last script evaluated at the moment onAdImpression fires, so the check can see
     * what ran then rather than what ran later.
     */
    private var scriptAtImpression = ""
    /**
     * Only the web ad test assigns this, which is why the impression callback checks isInitialized
     * before reading it.
     */
    private lateinit var web: WebView
    private var ad: TrekNativeAd? = null

    @After
    fun stop() {
        server?.stop()
    }

    /** Loads an ad with these suprAdSrc fields and shows it in a TrekNativeAdView with a media view. */
    private fun show(src: String): TrekMediaView {
        // src is pasted inside suprAdSrc after the last field, so it must begin with a comma.
        server = startTrek("""{"P": [${adJson(src = src)}]}""")
        TrekAdLoader.Builder(app, "P").withAdListener(object : TrekAdListener {
            override fun onAdLoaded(trekNativeAd: TrekNativeAd) { ad = trekNativeAd }
            override fun onAdClicked() { events.add("clicked") }
            override fun onAdImpression() {
                events.add("impression")
                if (::web.isInitialized) scriptAtImpression = shadowOf(web).lastEvaluatedJavascript
            }
        }).build().loadAd(TrekAdRequest.Builder().build())
        // Loading is asynchronous, so the test waits until the listener has stored the ad before
        // building views.
        waitUntil { ad != null }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val mediaView = TrekMediaView(activity)
        val adView = TrekNativeAdView(activity).apply { addView(mediaView, ViewGroup.LayoutParams(300, 300)) }
        activity.setContentView(adView, ViewGroup.LayoutParams(300, 300))
        // The media view is registered before setNativeAd, so the ad can render into it.
        adView.setTrekMediaView(mediaView)
        adView.setNativeAd(ad!!)
        return mediaView
    }

    /**
     * Returns the object the page calls to send action messages back to native code.
     */
    private fun page(webView: WebView) = shadowOf(webView).getJavascriptInterface("CatRunInitActionBridge")
        as CatRunInitBridge.CatRunActionBridge

    private fun send(webView: WebView, action: String, payload: String = "{}", urlClc: String? = null) {
        // When urlClc is null, the message carries no url_clc key at all.
        val clc = urlClc?.let { ""","url_clc":"$it"""" } ?: ""
        // A message has this shape: a date, then a message with action, payload and an optional
        // url_clc. The settle afterwards lets posted main-thread work run.
        page(webView).initActionBridge("""{"date":1,"message":{"action":"$action","payload":$payload$clc}}""")
        settle(50)
    }

    /**
     * Gives shouldOverrideUrlLoading a main-frame GET with a gesture and no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun webAdRunsThroughThePageBridge() {
        val sensorManager = app.getSystemService(SensorManager::class.java)!!
        // An accelerometer is added first, because the page later enables ACCELEROMETER events and
        // the loader needs a sensor to register with.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val mediaView = show(""","srcShowField":"adm","adm":"<p>ad</p>"""")
        // The platform WebView is the first child of the DalvovelWebView wrapper.
        web = mediaView.viewBinding.dalvovelWebView.getChildAt(0) as WebView
        // The adm field, named by srcShowField, is loaded as page data.
        assertEquals("<p>ad</p>", shadowOf(web).lastLoadDataWithBaseURL.data)

        (shadowOf(web).getJavascriptInterface("CatRunInitBridge") as CatRunInitBridge).initBridge()
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("WebViewBridge.on('send'"))
        // A LOADED message with the accelerometer enabled leads to an impression, and the script
        // run at that moment emits ON_DISPLAY.
        send(web, "LOADED", """{"events":{"ACCELEROMETER":{"enabled":true}}}""")
        waitUntil { events.contains("impression") }
        assertTrue(scriptAtImpression, scriptAtImpression.contains("emit('ON_DISPLAY')"))
        // The sensor listener is registered only after resume, so the wait below checks for it.
        mediaView.resume()
        waitUntil { shadowOf(sensorManager).listeners.isNotEmpty() }
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor!!).setValues(floatArrayOf(0.123f, -9.8066f, 1f)).build())
        // Readings are rounded to two decimals: 0.123 gives 0.12, -9.8066 gives -9.81, and 1 gives
        // 1.0.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("{x: 0.12, y: -9.81, z: 1.0}"))

        // CLICK calls url_clc on the server (seen as /page-clc), reports one click and opens the
        // payload url in a popup dialog fragment.
        send(web, "CLICK", """{"url":"https://popup.example/"}""", urlClc = TrekSdkSettingsUtils.adServerUrl + "page-clc")
        waitUntil { server!!.paths().contains("/page-clc") }
        assertEquals(listOf("impression", "clicked"), events)
        val activity = mediaView.context as FragmentActivity
        val popup = activity.supportFragmentManager.findFragmentByTag("PopupWebViewDialogFragment")
        assertTrue(popup is PopupWebViewDialogFragment && popup.isAdded)
        // CLOSE removes the popup fragment again.
        send(web, "CLOSE")
        assertNull(activity.supportFragmentManager.findFragmentByTag("PopupWebViewDialogFragment"))

        send(web, "OPEN_EXTERNAL_BROWSER", """{"url":"https://outside.example/"}""")
        assertEquals("https://outside.example/", shadowOf(app).nextStartedActivity.dataString)
        // Returning true means the WebView does not load the link itself; it is opened in an
        // outside activity and counted as a second click.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, request("https://link.example/")))
        assertEquals("https://link.example/", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(listOf("impression", "clicked", "clicked"), events)
    }

    @Test
    fun bridgeRules() {
        val listened = mutableListOf<String>()
        val webView = WebView(app)
        // The loader is built directly, with a listener and no media view, so bridge rules can be
        // checked without loading an ad.
        val loader = WebViewLoader(app, object : DalvovelWebView.DalvovelWebViewListener {
            override fun onPageLoaded() { listened.add("loaded") }
            override fun onClicked() { listened.add("clicked") }
            override fun onSendUrlClc(urlClcString: String) { listened.add(urlClcString) }
        }, webView, null)
        (shadowOf(webView).getJavascriptInterface("CatRunInitBridge") as CatRunInitBridge).initBridge()
        settle(50)
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.currentThread().uncaughtExceptionHandler
        // Bridge messages that fail to parse must not throw. An uncaught-exception handler records
        // any crash, and the old handler is restored afterwards.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        page(webView).initActionBridge("not json")
        page(webView).initActionBridge("""{"date":1}""")
        Thread.currentThread().uncaughtExceptionHandler = handler
        assertEquals(emptyList<Throwable>(), crashes)
        // An unknown action that carries url_clc still reports a click and passes the url on.
        send(webView, "SOMETHING_ELSE", urlClc = "https://trk.example/x")
        assertEquals(listOf("clicked", "https://trk.example/x"), listened)
        send(webView, "POPUP")
        send(webView, "POPUP", """{"url":""}""")
        // POPUP with no url, or with an empty url, starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)
        loader.calculateRollingParallax(40)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("{position: 40}"))
        // After LOADED disables PARALLAX, further parallax positions evaluate no script, so the
        // last script stays the same.
        send(webView, "LOADED", """{"events":{"PARALLAX":{"enabled":false}}}""")
        val before = shadowOf(webView).lastEvaluatedJavascript
        loader.calculateRollingParallax(41)
        assertEquals(before, shadowOf(webView).lastEvaluatedJavascript)
        loader.resumeWebView()
        // No sensor event was enabled, so resume registers no sensor listener.
        assertTrue(shadowOf(app.getSystemService(SensorManager::class.java)!!).listeners.isEmpty())
        loader.intersecting(0.0)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("isIntersecting: false, intersectionRatio: 0.0"))
        // A tel: link is still overridden, but nothing is started for it.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, request("tel:123")))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun popupActivityShowsUrlAndCloses() {
        val webView = WebView(app)
        WebViewLoader(app, null, webView, null)
        (shadowOf(webView).getJavascriptInterface("CatRunInitBridge") as CatRunInitBridge).initBridge()
        settle(50)
        // Without an activity context, POPUP starts PopupWebViewActivity with an intent that
        // carries the url. The test then builds that activity from the same intent.
        send(webView, "POPUP", """{"url":"https://popup.example/"}""")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PopupWebViewActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(PopupWebViewActivity::class.java, intent).setup().get()
        val popupWeb = activity.findViewById<DalvovelWebView>(com.dalvovel.net.R.id.webView)!!.getChildAt(0) as WebView
        assertEquals("https://popup.example/", shadowOf(popupWeb).lastLoadedUrl)
        activity.findViewById<Button>(com.dalvovel.net.R.id.closeBtn)!!.performClick()
        // The close button finishes the popup activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun popupDialogShowsUrlAndCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The dialog fragment takes its url from newInstance and loads it into its own
        // DalvovelWebView.
        PopupWebViewDialogFragment.newInstance("https://popup.example/").show(activity.supportFragmentManager, "popup")
        settle(50)
        val view = activity.supportFragmentManager.findFragmentByTag("popup")!!.requireView()
        val popupWeb = view.findViewById<DalvovelWebView>(com.dalvovel.net.R.id.popupWebView)!!.getChildAt(0) as WebView
        assertEquals("https://popup.example/", shadowOf(popupWeb).lastLoadedUrl)
        view.findViewById<View>(com.dalvovel.net.R.id.closePopupWebViewBtn)!!.performClick()
        settle(50)
        // After the close click and a settle, the fragment is no longer found by its tag.
        assertNull(activity.supportFragmentManager.findFragmentByTag("popup"))
    }

    @Test
    fun videoAdPlaysWhenVisibleMutesAndRebuildsOnEnd() {
        val mediaView = show(""","srcShowField":"vastXml","vastXml":"<VAST version=\"3.0\"/>"""")
        val playerView = mediaView.viewBinding.dalvovelPlayerView
        // The styled player view sits inside DalvovelPlayerView's binding under the same name.
        val styled = playerView.viewBinding.dalvovelPlayerView
        waitUntil(10000) { styled.player?.playbackState == Player.STATE_READY }
        val player = styled.player!!
        assertEquals(View.VISIBLE, playerView.visibility)
        waitUntil { events.contains("impression") }
        waitUntil { player.playWhenReady }
        // Video starts muted, and each tap on the volume icon switches between 0 and 1.
        assertEquals(0f, player.volume)
        playerView.viewBinding.volumeImageView.performClick()
        assertEquals(1f, player.volume)
        playerView.viewBinding.volumeImageView.performClick()
        assertEquals(0f, player.volume)
        // 0.49 is below the 0.5 impDetectPercent from adJson, so playback pauses.
        playerView.onVisibleRangePercent(0.49)
        assertFalse(player.playWhenReady)
        // At 0.5 a new player instance replaces the old one, which the next waits detect by
        // identity.
        playerView.onVisibleRangePercent(0.5)
        waitUntil(10000) { styled.player !== player }
        assertNotSame(player, styled.player)
        val rebuilt = styled.player!!
        waitUntil(10000) { rebuilt.playbackState == Player.STATE_READY }
        // Calling initialize again with the same ad leaves the rebuilt player idle.
        playerView.initialize(ad!!)
        assertEquals(Player.STATE_IDLE, rebuilt.playbackState)
    }
}
