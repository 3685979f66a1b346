/*
 * Keeps SDK-wide state in one object: the client id and server URLs that requests read, a shared
 * Json configuration, a bitmap cache sized in bytes, a bounded set of unit instance ids and the
 * default WebView user agent. The init and set functions fill or replace these values, and nothing
 * here does so by itself. openBrowser opens click-through URLs outside the app.
 */
package com.dalvovel.net.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.util.LruCache
import android.webkit.WebSettings
import androidx.browser.customtabs.CustomTabsIntent
import com.dalvovel.net.extension.memoryCacheSizeBytes
import com.dalvovel.net.trek.ads.webview.TrekCustomTabsServiceConnection
import kotlinx.serialization.json.Json

/**
 * The SDK's process-wide settings and caches. TrekAds.initialize fills them.
 */
object TrekSdkSettingsUtils {
    private const val TAG = "TrekSdkSettingsUtils"

    /**
     * Empty until TrekAds.initialize; loading ads and sending reports need it.
     */
    var clientId: String = ""

    /**
     * The Trek ad server, the tracker server and the OM service script. A run may point them
     * elsewhere, before ads are loaded.
     */
    var adServerUrl: String = "https://ad-server.example"
    var trackerServerUrl: String = "https://bb8.example"
    var omServiceScriptUrl: String = "https://static.cdn.example/trek/om/omsdk-v1.js"

    /**
     * Replies and page messages carry keys the DTOs don't name.
     */
    val json = Json {
        ignoreUnknownKeys = true
        // A null or unknown enum value for a property that has a default takes the default instead
        // of failing.
        coerceInputValues = true
    }

    /**
     * Downloaded images by URL, sized in bytes.
     */
    var imageCache: LruCache<String, Bitmap> = LruCache(1)
        /**
         * Until initImageCache runs, this is LruCache(1), whose default sizeOf counts entries, so
         * it keeps a single bitmap.
         */
        private set

    /**
     * Units whose impression was already reported, by unit instance id.
     */
    var unitInstanceIdCache: LruCache<String, String> = LruCache(UNIT_INSTANCE_ID_CACHE_SIZE)
        private set

    var defaultUserAgent: String = ""
        private set

    fun initImageCache(context: Context) {
        imageCache = object : LruCache<String, Bitmap>(context.memoryCacheSizeBytes()) {
            // Counts each entry by its bytes to match the byte budget; for example, a 100 by 100
            // ARGB_8888 bitmap counts 40,000.
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
        }
    }

    fun setImageCache(url: String, bitmap: Bitmap) {
        // Putting a URL that is already cached replaces its bitmap; when the total passes the
        // budget, the least recently used entries are evicted.
        imageCache.put(url, bitmap)
    }

    fun initUnitInstanceIdCache(context: Context) {
        // The context is unused, and the new cache forgets every id recorded so far.
        unitInstanceIdCache = LruCache(UNIT_INSTANCE_ID_CACHE_SIZE)
    }

    fun setUnitInstanceIdCache(unitInstanceId: String) {
        // Key and value are the same id, so the cache works as a bounded set: the 1001st distinct
        // id evicts the least recently used one.
        unitInstanceIdCache.put(unitInstanceId, unitInstanceId)
    }

    fun setDefaultUserAgent(context: Context) {
        defaultUserAgent = WebSettings.getDefaultUserAgent(context)
    }

    /**
     * Opens the URL outside the app: in a Custom Tab on the warmed session when there is one,
     * else in the default browser. The context may be the application's.
     */
    fun openBrowser(context: Context, url: String) {
        try {
            val uri = Uri.parse(url)
            val session = TrekCustomTabsServiceConnection.customTabsSession
            if (session != null) {
                CustomTabsIntent.Builder(session).build().apply {
                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK, so both branches add it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.launchUrl(context, uri)
            } else {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } catch (e: ActivityNotFoundException) {
            // Only a missing handler activity is caught; it is logged and nothing is opened.
            Log.e(TAG, e.toString())
        }
    }

    private const val UNIT_INSTANCE_ID_CACHE_SIZE = 1000
}
