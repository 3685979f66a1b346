/*
 * Keeps a registry of ViewStateTracker objects keyed by each ad's unitInstanceId, so that the
 * tracker created for an ad can later be found and destroyed.
 */
package com.dalvovel.net.utils

import android.util.Log

import com.dalvovel.net.dto.trek.response.TrekNativeAd

import java.util.concurrent.ConcurrentHashMap

object TrekAdViewUtils {
    private const val TAG = "TrekAdViewUtils"
    private val concurrentHashMap = ConcurrentHashMap<String, ViewStateTracker>()

    fun createViewStateTracker(trekNativeAd: TrekNativeAd): ViewStateTracker {
        val viewStateTracker = ViewStateTracker(trekNativeAd)
        // A second ad with the same unitInstanceId replaces the earlier tracker in the map without
        // destroying it.
        concurrentHashMap[trekNativeAd.unitInstanceId] = viewStateTracker
        Log.i(TAG, "Current count of viewStateTracker: ${concurrentHashMap.size}")
        return viewStateTracker
    }

    fun destroyAd(trekNativeAd: TrekNativeAd) {
        try {
            // 如果有就執行摧毀，並且 Remove item 由 concurrentHashMap 中
            concurrentHashMap[trekNativeAd.unitInstanceId]?.also { viewStateTracker ->
                viewStateTracker.destroy()
                // Runs only after destroy returns. If destroy throws, the catch logs the error and
                // the entry stays in the map.
                concurrentHashMap.remove(trekNativeAd.unitInstanceId)
            }
            Log.i(TAG, "Destroy ad success. Current count of viewStateTracker: ${concurrentHashMap.size}")
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }
}
