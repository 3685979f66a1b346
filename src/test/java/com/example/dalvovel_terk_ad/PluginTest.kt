package com.example.dalvovel_terk_ad

import android.os.Build
import android.widget.TextView
import com.dalvovel.net.adJson
import com.dalvovel.net.startTrek
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.net.waitUntil
import com.dalvovel.standin.TrekServerStandIn
import com.vpon.ads.VponAdNetwork
import com.vpon.ads.VponNativeAd
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PluginTest {
    private val context = RuntimeEnvironment.getApplication()
    private val engine = FlutterEngine(context)
    /**
     * JUnit makes a new instance for each test, so engine and events start fresh each time; events
     * keeps, in order, every call the plugin sent to Dart.
     */
    private val events = mutableListOf<MethodCall>()
    /**
     * Set in attach and replaced in one test, so stop shuts down whichever server was started
     * last.
     */
    private lateinit var server: TrekServerStandIn

    @Before
    fun attach() {
        server = startTrek("""{"YOUR_TREK_PLACE_UID": [${adJson()}]}""")
        // VponAdNetwork's queues are static and outlive a test, so ads left over from an earlier
        // test would otherwise fill this test's requests.
        VponAdNetwork.clear()
        // The reply argument is ignored, so the plugin's outgoing calls get no answer; they are
        // only recorded.
        engine.dartExecutor.setDartMessageHandler("dalvovel_terk_ad") { message, _ ->
            events.add(StandardMethodCodec.INSTANCE.decodeMethodCall(message))
        }
        engine.plugins.add(DalvovelTerkAdPlugin())
    }

    @After
    fun stop() = server.stop()

    /** Sends a call as Dart does; the reply is the result, "notImplemented", or "none". */
    private fun call(method: String, vararg args: Pair<String, Any?>): Any? {
        // The reply is read as soon as sendFromDart returns, so an answer that comes later leaves
        // "none".
        var reply: Any? = "none"
        val message = StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, mapOf(*args)))
        engine.dartExecutor.sendFromDart("dalvovel_terk_ad", message) { r: ByteBuffer? ->
            reply = if (r == null) "notImplemented" else StandardMethodCodec.INSTANCE.decodeEnvelope(r)
        }
        return reply
    }

    private fun viewTexts(viewType: String, adId: Int): List<String> {
        val view = engine.platformViewRegistry.createView(context, viewType, 1, adId).view
        val texts = mutableListOf<String>()
        // Depth-first, parent before children, so texts follow view-tree order; the adId 1 test
        // relies on title, body, then "Buy".
        fun collect(v: android.view.View) {
            if (v is TextView) texts.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(view)
        return texts
    }

    /**
     * Arguments must equal exactly {adId: adId}, so an event that carries any extra argument does
     * not match.
     */
    private fun event(method: String, adId: Int) = MethodCall(method, mapOf("adId" to adId)).let { e ->
        events.any { it.method == e.method && it.arguments == e.arguments }
    }

    @Test
    fun attachesAndAnswersPlatformVersion() {
        assertEquals("Android ${Build.VERSION.RELEASE}", call("getPlatformVersion"))
        // Flutter's registry returns false when a factory is already registered under that type,
        // so this proves the plugin registered all four on attach; the null factory is never
        // stored.
        for (viewType in listOf("flutter_super", "flutter_native", "flutter_vpon_native", "flutter_vpon_banner")) {
            assertEquals(false, engine.platformViewRegistry.registerViewFactory(viewType, null))
        }
        assertEquals("YOUR_TREK_APP_ID", TrekSdkSettingsUtils.clientId)
        assertEquals("notImplemented", call("unknownMethod"))
    }

    @Test
    fun loadsTrekNativeAdAndShowsItsView() {
        // The reply comes back at once; the load itself ends later as an onAdLoaded event, hence
        // waitUntil.
        assertEquals("Android loadNativeAd", call("loadNativeAd", "adId" to 1, "factoryId" to "NativeAdFactory2"))
        waitUntil { event("onAdLoaded", 1) }
        assertEquals(listOf("Ad title", "Ad body", "Buy"), viewTexts("flutter_native", 1))
    }

    @Test
    fun trekAdThatFailsOrHasUnknownFactoryReportsError() {
        // Unlike NativeAdFactory2 in the test above, the id "Other" is expected to end in
        // onAdError although the server still has an ad.
        call("loadNativeAd", "adId" to 2, "factoryId" to "Other")
        waitUntil { event("onAdError", 2) }
        server.stop()
        // startTrek is called here without attach's ad JSON, and the result is assigned to server
        // so that stop shuts it down; the first server is stopped by hand just above.
        server = startTrek()
        call("loadNativeAd", "adId" to 3, "factoryId" to "NativeAdFactory3")
        waitUntil { event("onAdError", 3) }
    }

    @Test
    fun loadsVponNativeAdOnlyWithKnownFactory() {
        VponAdNetwork.queueNativeAd(VponNativeAd.NativeAdData("Vpon title", null, "Install"))
        VponAdNetwork.queueNativeAd(VponNativeAd.NativeAdData("Other", "Body", "Go"))
        // adId 4 shows "Vpon title", the ad queued first, because the queue is first in, first
        // out.
        assertEquals("Android loadVponNativeAd", call("loadVponNativeAd", "adId" to 4, "factoryId" to "NativeAdFactory3"))
        waitUntil { event("onAdLoaded", 4) }
        assertEquals(listOf("Vpon title", "Install", "Learn more"), viewTexts("flutter_vpon_native", 4))
        // Only one ad remains queued, so at most one of adIds 5 and 6 could be filled; both are
        // expected to end in onAdError.
        call("loadVponNativeAd", "adId" to 5, "factoryId" to "NativeAdFactory9")
        waitUntil { event("onAdError", 5) }
        call("loadVponNativeAd", "adId" to 6, "factoryId" to "NativeAdFactory2")
        waitUntil { event("onAdError", 6) }
    }

    @Test
    fun loadsVponBannerOrReportsNoFill() {
        VponAdNetwork.queueBannerAd("Banner headline")
        // The stub banner takes its ad on a task posted to the main looper, so the fill comes
        // after this reply; adId 8 then finds the queue empty and gets the no-fill code.
        assertEquals("Android loadVponBannerAd", call("loadVponBannerAd", "adId" to 7))
        waitUntil { event("onAdLoaded", 7) }
        assertEquals(listOf("Banner headline"), viewTexts("flutter_vpon_banner", 7))
        call("loadVponBannerAd", "adId" to 8)
        waitUntil { event("onAdError", 8) }
    }

    @Test
    fun disposeForgetsTheAdAndALateLoadReportsNothing() {
        VponAdNetwork.queueNativeAd(VponNativeAd.NativeAdData("Late", "Body", "Go"))
        call("loadVponNativeAd", "adId" to 9, "factoryId" to "NativeAdFactory2")
        // Disposed before any event for adId 9; null is a success reply, distinct from
        // "notImplemented" and "none".
        assertEquals(null, call("disposeVponNativeAd", "adId" to 9))
        call("loadNativeAd", "adId" to 10, "factoryId" to "NativeAdFactory2")
        waitUntil { event("onAdLoaded", 10) }
        for (method in listOf("disposeNativeAd", "disposeBannerAd", "disposeSuperAd")) assertEquals(null, call(method, "adId" to 10))
        // Views built for disposed ads carry no text.
        assertEquals(emptyList<String>(), viewTexts("flutter_super", 10))
        assertEquals(emptyList<String>(), viewTexts("flutter_vpon_native", 9))
        // Only adId 10's load reached Dart: adId 9 sent neither onAdLoaded nor onAdError after its
        // dispose, and the disposes sent nothing.
        assertEquals(listOf("onAdLoaded"), events.map { it.method })
    }

    @Test
    fun registersNativeAdFactory() {
        val factory = object : DalvovelTerkAdPlugin.NativeAdFactory {
            override fun createTrekNativeAd() = TextView(context)
            override fun createVponNativeAd(vponNativeAd: VponNativeAd, nativeAdData: VponNativeAd.NativeAdData) =
                TextView(context)
        }
        // Only the registration result is checked; the factory's views are never built here.
        assertEquals(true, DalvovelTerkAdPlugin.registerNativeAdFactory(engine, "custom", factory))
    }
}
