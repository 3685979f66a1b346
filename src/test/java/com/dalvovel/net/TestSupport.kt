/*
 * Shared helpers for the Robolectric tests: polling loops for the main looper, a JSON builder for
 * one server ad, and setup of the server together with SDK initialisation.
 */
package com.dalvovel.net

import android.os.Looper
import com.dalvovel.net.trek.TrekAds
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.standin.TrekServerStandIn
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds, while network and IO threads work. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    // The deadline uses wall-clock time because network and IO threads run in real time, not on
    // the paused looper.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // The condition is checked before the deadline, so a condition met on the last pass still
        // passes.
        if (condition()) return
        assertTrue("condition not reached in $timeoutMs ms", System.currentTimeMillis() < end)
        // The real sleep gives background threads time to post results before the next looper
        // pass.
        Thread.sleep(10)
    }
}

/** Runs the main looper for a while, for checks that something does not happen. */
fun settle(ms: Long = 300) {
    val end = System.currentTimeMillis() + ms
    // Unlike waitUntil, this always runs for the full time, so late callbacks get a chance to
    // appear.
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** A Trek ad as the server sends it; suprAdSrc and the rest take extra fields. */
fun adJson(place: String = "", src: String = "", extra: String = "") = """{"adType":"NATIVE",
  "advertiserName":"Trek","category":"news","imgs":[],"sponsor":"Sponsor","text":"Ad body",
  "title":"Ad title","callToAction":"Buy","unitInstanceId":"unit-$place","uuid":"uuid-1",
  "url_clc":"https://trk.example/clc","url_imp":"https://trk.example/imp","url_original":"https://shop.example/",
  "url_pop":"","url_session":"","third_party_clc":["https://tp.example/tp-clc"],
  "third_party_imp":["https://tp.example/tp-imp"],"isOutAppBrowser":true,"setId":"set-1",
  "impSetting":{"impDetectPercent":0.5,"impRefreshMillis":100},
  "suprAdSrc":{"bg_placeholder":"","height":250,"width":300,"isHasPopupRatio":false,
  "popupHeight":0,"popupWidth":0$src}$extra}"""

/** Starts the server stand-in with these ads and initialises the SDK against it. */
fun startTrek(ads: String = "{}"): TrekServerStandIn {
    // clientId is cleared first, so initialize sets it again on a known empty value.
    TrekSdkSettingsUtils.clientId = ""
    val server = TrekServerStandIn(ads).apply { start() }
    TrekAds.initialize(RuntimeEnvironment.getApplication(), "client-1") {}
    return server
}

/**
 * Lists request paths in the order the server received them, duplicates included.
 */
fun TrekServerStandIn.paths() = hits.map { it.path }
