/*
 * Covers the public flow of TrekAds: initialisation, refused loads, single and batch loading with
 * images, server error messages, impression and click tracking on TrekNativeAdView, and Tracker
 * reports with hashed user data. All callbacks feed the shared lists loaded, failures and events,
 * and checks read them along with the paths and bodies the server recorded. Tests that need a
 * server start it through startTrek and the After method stops it.
 */
package com.dalvovel.net

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.ViewGroup
import com.dalvovel.net.dto.Entity
import com.dalvovel.net.dto.TrekJsonObject
import com.dalvovel.net.dto.User
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.trek.ads.TrekAdListener
import com.dalvovel.net.trek.ads.TrekAdLoader
import com.dalvovel.net.trek.ads.TrekAdRequest
import com.dalvovel.net.trek.ads.TrekNativeAdView
import com.dalvovel.net.trek.om.TrekOmLauncher
import com.dalvovel.net.trek.tracker.Tracker
import com.dalvovel.net.trek.sealed.ActionType
import com.dalvovel.net.utils.DeviceUtils
import com.dalvovel.net.utils.EncryptionUtils
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.net.utils.UserInfoUtils
import com.dalvovel.standin.TrekServerStandIn
import com.iab.omid.library.aotternet.Omid
import com.iab.omid.library.aotternet.adsession.AdEvents
import java.io.ByteArrayOutputStream
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import javax.net.ssl.HttpsURLConnection
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrekAdsTest {
    private val context = RuntimeEnvironment.getApplication()
    private var server: TrekServerStandIn? = null
    private val loaded = mutableListOf<TrekNativeAd>()
    private val failures = mutableListOf<String>()
    private val events = mutableListOf<String>()

    private val listener = object : TrekAdListener {
        override fun onAdLoaded(trekNativeAd: TrekNativeAd) { loaded.add(trekNativeAd) }
        // Batch loads report through the plural callbacks, so both forms go into the same lists.
        override fun onAdsLoaded(trekNativeAds: List<TrekNativeAd>) { loaded.addAll(trekNativeAds) }
        override fun onAdFailedToLoad(message: String) { failures.add(message) }
        override fun onAdsFailedToLoad(messages: List<String>) { failures.addAll(messages) }
        override fun onAdClicked() { events.add("clicked") }
        override fun onAdImpression() { events.add("impression") }
    }

    private fun loader(place: String = "P") = TrekAdLoader.Builder(context, place).withAdListener(listener).build()

    /**
     * The content url, title and meta tag set here are checked later in the loaded ad and in the
     * fetch body.
     */
    private fun request() = TrekAdRequest.Builder().setContentUrl("https://news.example/a")
        .setContentTitle("Story").setMeta(TrekJsonObject(mapOf("tag" to JsonPrimitive("x")))).build()

    @After
    fun stop() {
        server?.stop()
    }

    @Test
    fun initializeSetsClientDeviceOmAndUserAgent() {
        server = startTrek()
        assertEquals("client-1", TrekSdkSettingsUtils.clientId)
        assertEquals(Build.MODEL, DeviceUtils.device.deviceModel)
        assertEquals(Build.VERSION.SDK_INT, DeviceUtils.device.SDK_INT)
        assertTrue(Omid.isActive())
        assertNotNull(TrekOmLauncher.getTrekPartner())
        assertTrue(TrekSdkSettingsUtils.defaultUserAgent.isNotEmpty())
    }

    @Test
    fun loadsBeforeInitializeOrOutOfRangeAreRefused() {
        // An empty clientId counts as not initialised, so loads and tracker reports throw
        // IllegalArgumentException.
        TrekSdkSettingsUtils.clientId = ""
        assertThrows(IllegalArgumentException::class.java) { loader().loadAd(request()) }
        assertThrows(IllegalArgumentException::class.java) { loader().loadAds(request(), 2) }
        assertThrows(IllegalArgumentException::class.java) { Tracker(context).sendTrackerReport() }
        server = startTrek()
        // Batch sizes 1 and 6 are refused after initialisation, while 3 is accepted in
        // loadAdsGivesEachAdOrAllErrors.
        assertThrows(IllegalArgumentException::class.java) { loader().loadAds(request(), 1) }
        assertThrows(IllegalArgumentException::class.java) { loader().loadAds(request(), 6) }
    }

    @Test
    fun loadAdPostsRequestAndFillsAdWithImagesAndAspectRatio() {
        // Builds a 4 x 2 PNG that the image server returns.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", it) }
        val localhost = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        val images = MockWebServer().apply {
            // Images are served over HTTPS with a certificate made for localhost, and the default
            // socket factory is set to trust it so the download succeeds.
            useHttps(HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory(), false)
            enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())))
            start()
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(
            HandshakeCertificates.Builder().addTrustedCertificate(localhost.certificate).build().sslSocketFactory())
        val img = images.url("/main.png")
        // The image is listed with label img_main, which becomes imgMain on the ad.
        server = startTrek("""{"P": [${adJson(extra = ""","imgs":[{"height":2,"label":"img_main","src":"$img","width":4}]""")}]}""")
        loader().loadAd(request())
        waitUntil { loaded.isNotEmpty() }
        val ad = loaded[0]
        assertEquals("Ad title", ad.title)
        assertEquals("https://news.example/a", ad.contentUrl)
        assertEquals("Story", ad.contentTitle)
        val density = context.resources.displayMetrics.density
        // Width 300 and height 250 are each converted to pixels, rounded by adding 0.5, then
        // divided. At density 1 this gives 250 / 300, about 0.833.
        assertEquals((250 * density + 0.5f).toInt().toFloat() / (300 * density + 0.5f).toInt(), ad.mediaContentAspectRatio)
        assertEquals(img.toString(), ad.imgMain.uri.toString())
        assertNotNull(ad.imgMain.drawable)
        // The downloaded image is cached under its URL string.
        assertNotNull(TrekSdkSettingsUtils.imageCache.get(img.toString()))
        val body = server!!.hits.first { it.path == "/api/v2/fetch" }.body
        // The fetch body carries the placeUid, the meta from request() and the SDK string
        // android_4.8.3.
        assertTrue(body, body.contains("\"placeUid\":\"P\"") && body.contains("\"tag\":\"x\"") && body.contains("android_4.8.3"))
        images.shutdown()
    }

    @Test
    fun loadAdReportsServerErrorsAndUnreachableServer() {
        server = startTrek()
        // Messages arrive in order: a missing place, the server's own error message, a generic
        // text for an HTTP 400, and a connection message once plain is shut down.
        loader("missing").loadAd(request())
        waitUntil { failures.isNotEmpty() }
        assertEquals("No ad for place missing", failures[0])
        val plain = MockWebServer().apply {
            enqueue(MockResponse().setBody("""{"errors":[{"code":1,"key":"K","message":"Out of stock"}]}"""))
            enqueue(MockResponse().setResponseCode(400).setBody("Bad request"))
            start()
        }
        TrekSdkSettingsUtils.adServerUrl = plain.url("/").toString()
        loader().loadAd(request())
        waitUntil { failures.size == 2 }
        assertEquals("Out of stock", failures[1])
        loader().loadAd(request())
        waitUntil { failures.size == 3 }
        assertEquals("An unexpected error occurred", failures[2])
        plain.shutdown()
        loader().loadAd(request())
        waitUntil { failures.size == 4 }
        assertEquals("Couldn't reach server. Check your internet connection.", failures[3])
        assertTrue(loaded.isEmpty())
    }

    @Test
    fun loadAdsGivesEachAdOrAllErrors() {
        // Place P has two ads, yet three are requested; the test expects three ads with distinct
        // unitInstanceId values.
        server = startTrek("""{"P": [${adJson("a")}, ${adJson("b")}]}""")
        loader().loadAds(request(), 3)
        waitUntil { loaded.size == 3 }
        assertEquals(3, loaded.map { it.unitInstanceId }.toSet().size)
        // When the place has no ads, a batch of two yields two failure messages.
        loader("none").loadAds(request(), 2)
        waitUntil { failures.size == 2 }
    }

    private fun shownAd(): Pair<TrekNativeAd, TrekNativeAdView> {
        // The ad carries one omRes verification entry, so the ad gets a trekOmFactory for the
        // impression check.
        server = startTrek("""{"P": [${adJson(extra = ""","omRes":[{"vendorKey":"v","javascriptResourceUrl":"https://om.example/v.js","verificationParameters":"p"}]""")}]}""")
        loader().loadAd(request())
        waitUntil { loaded.isNotEmpty() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adView = TrekNativeAdView(activity)
        activity.setContentView(adView, ViewGroup.LayoutParams(300, 200))
        return loaded[0] to adView
    }

    @Test
    fun nativeAdViewReportsImpressionOnceAndClicks() {
        val (ad, adView) = shownAd()
        adView.setNativeAd(ad)
        waitUntil { events.contains("impression") }
        waitUntil { server!!.paths().containsAll(listOf("/imp", "/tp-imp")) }
        // adEvents is private, so it is read by reflection to confirm the OM impression was
        // recorded.
        val omEvents = ad.trekOmFactory!!.javaClass.getDeclaredField("adEvents").apply { isAccessible = true }
        assertTrue((omEvents.get(ad.trekOmFactory) as AdEvents).isImpressionOccurred)
        // Setting the same ad again must not report a second impression or send a second /imp.
        adView.setNativeAd(ad)
        settle()
        assertEquals(listOf("impression"), events)
        assertEquals(1, server!!.paths().count { it == "/imp" })

        adView.performClick()
        // A click calls url_clc and third_party_clc, then opens url_original in an ACTION_VIEW
        // intent.
        waitUntil { server!!.paths().containsAll(listOf("/clc", "/tp-clc")) }
        assertEquals(listOf("impression", "clicked"), events)
        val browser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://shop.example/", browser.dataString)
    }

    @Test
    fun destroyedNativeAdViewReportsNoImpression() {
        val (ad, adView) = shownAd()
        adView.setNativeAd(ad)
        // Destroying the view right after setNativeAd stops both the listener impression and the
        // /imp call.
        adView.destroy()
        settle()
        assertFalse(events.contains("impression"))
        assertFalse(server!!.paths().contains("/imp"))
    }

    @Test
    fun trackerReportsWithHashedUserOrRefusesWithoutEntityOrUser() {
        server = startTrek()
        val entity = Entity("e1", "Title", "POST", "https://news.example/a", listOf("c"), listOf("t"), TrekJsonObject())
        // A report without an entity or without a user throws NullPointerException.
        assertThrows(NullPointerException::class.java) { Tracker(context).setUser(User()).sendTrackerReport() }
        assertThrows(NullPointerException::class.java) { Tracker(context).setEntity(entity).sendTrackerReport() }
        // The email is trimmed and lower-cased, and spaces are removed from the phone, before each
        // is hashed with sha256. READ_POST is sent to /v2/report/read.
        Tracker(context).setEntity(entity).setUser(User(email = " Me@Mail.com ", phone = "0912 345 678")).setActionType(ActionType.READ_POST).timeSpan(5).sendTrackerReport()
        waitUntil { server!!.paths().contains("/v2/report/read") }
        val body = server!!.hits.first { it.path == "/v2/report/read" }.body
        assertEquals(EncryptionUtils.sha256("me@mail.com"), UserInfoUtils.userInfo.email)
        assertEquals(EncryptionUtils.sha256("0912345678"), UserInfoUtils.userInfo.phone)
        assertTrue(body, body.contains(UserInfoUtils.userInfo.email) && body.contains("\"type\":\"READ_POST\"") &&
            body.contains("\"deviceModel\":\"${Build.MODEL}\"") && body.contains("\"id\":\"e1\""))
    }

    @Test
    fun emptyEmailAndPhoneStayEmpty() {
        // An empty User keeps empty strings, so empty email and phone are not hashed.
        UserInfoUtils.userInfo = User()
        assertEquals("", UserInfoUtils.userInfo.email)
        assertEquals("", UserInfoUtils.userInfo.phone)
    }
}
