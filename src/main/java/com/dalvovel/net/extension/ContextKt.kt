/*
 * Reads device and app facts from a Context for the networking code: connection type, operator
 * code, Android ID, advertising ID, a memory-cache budget and the app version. Most readers catch
 * exceptions and return a fallback ("UNKNOWN", "" or 0) instead of throwing. getAdId has side
 * effects: it starts an IO coroutine that fetches the advertising ID, stores it through
 * PreferencesDataStoreUtils and copies it into DeviceUtils.device, while the caller gets the
 * stored value straight away.
 */
package com.dalvovel.net.extension

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import com.dalvovel.net.utils.AdvertisingIdClientUtils
import com.dalvovel.net.utils.DeviceUtils
import com.dalvovel.net.utils.PreferencesDataStoreUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun Context.getDeviceNetworkCond(): String {
    try {
        // The as? cast turns a missing or mistyped service into null, which falls through to
        // "UNKNOWN".
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        connectivityManager?.let {
            // The last network with known info decides the result.
            var networkCondition = "UNKNOWN"
            connectivityManager.allNetworks.forEach { network ->
                val networkInfo = connectivityManager.getNetworkInfo(network)
                // Networks that are neither Wi-Fi nor mobile leave the value untouched, while a
                // mobile network with an unmapped subtype resets it to "UNKNOWN"; e.g. [Wi-Fi,
                // mobile LTE] gives "4G" but [mobile LTE, Wi-Fi] gives "WIFI".
                networkInfo?.let {
                    if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        networkCondition = "WIFI"
                    }
                    if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                        // Maps the radio subtype to a generation label: NR is 5G, LTE 4G, the
                        // EVDO, HSPA and UMTS family 3G, and the other listed types 2G.
                        networkCondition = when (networkInfo.subtype) {
                            TelephonyManager.NETWORK_TYPE_1xRTT -> "2G"
                            TelephonyManager.NETWORK_TYPE_CDMA -> "2G"
                            TelephonyManager.NETWORK_TYPE_EDGE -> "2G"
                            TelephonyManager.NETWORK_TYPE_EVDO_0 -> "3G"
                            TelephonyManager.NETWORK_TYPE_GPRS -> "2G"
                            TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
                            TelephonyManager.NETWORK_TYPE_EVDO_B -> "3G"
                            TelephonyManager.NETWORK_TYPE_EVDO_A -> "3G"
                            TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"
                            TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                            TelephonyManager.NETWORK_TYPE_HSPA -> "3G"
                            TelephonyManager.NETWORK_TYPE_HSDPA -> "3G"
                            TelephonyManager.NETWORK_TYPE_UMTS -> "3G"
                            TelephonyManager.NETWORK_TYPE_NR -> "5G"
                            else -> "UNKNOWN"
                        }
                    }
                }
            }
            return networkCondition
        }
        return "UNKNOWN"
    } catch (e: Exception) {
        return "UNKNOWN"
    }
}

fun Context.getDeviceOperator(): String {
    try {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // networkOperator is the operator code string; a failed cast or service error returns an
        // empty string instead.
        return telephonyManager.networkOperator
    } catch (e: Exception) {
        return ""
    }
}

/**
 * Returns the Settings.Secure ANDROID_ID, or "" if the lookup throws.
 */
fun Context.getDeviceId(): String {
    try {
        return Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )
    } catch (e: Exception) {
        return ""
    }
}

@Throws(InterruptedException::class)
fun Context.getAdId(): String {
    // Starts a coroutine on a new IO scope that nothing joins, so the value returned at the end is
    // not guaranteed to include this fetch.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            PreferencesDataStoreUtils.setAdId(
                this@getAdId,
                AdvertisingIdClientUtils.getAdvertisingIdInfoCase1(this@getAdId.applicationContext)
            )
        } catch (e: Exception) {
            Log.e("getAdId", e.toString())
            // If fetching or storing fails, DeviceUtils.device.adID is left unchanged.
            return@launch
        }
        try {
            // Reads back from the store rather than using the fetched value, so
            // DeviceUtils.device.adID matches what persistence holds.
            DeviceUtils.device.adID =
                PreferencesDataStoreUtils.getAdId(
                    this@getAdId
                )
            Log.i("getAdId", "adId : " + DeviceUtils.device.adID)
        } catch (e: Exception) {
            Log.e("getAdId", e.toString())
        }
    }

    // Synchronous read from the preferences store; exceptions here are not caught.
    return PreferencesDataStoreUtils.getAdId(this)
}

/**
 * Turns the per-app heap limit in MB into a byte budget: memoryClass 192 gives 192/8 = 24 MB,
 * under the cap, while 512 gives 64 MB, capped to 30 MB; the division truncates, so 100 gives 12
 * MB.
 */
fun Context.memoryCacheSizeBytes(): Int {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    var memoryClass = activityManager.memoryClass
    try {
        // FLAG_LARGE_HEAP is read reflectively as a static int; if the app's flags include it,
        // largeMemoryClass replaces memoryClass, and if the lookup fails the standard value is
        // kept.
        val flagLargeHeap = ApplicationInfo::class.java.getDeclaredField("FLAG_LARGE_HEAP")
        val value = flagLargeHeap.getInt(null)
        if (applicationInfo.flags and value != 0) {
            memoryClass = activityManager.largeMemoryClass
        }
    } catch (e: Exception) {
        Log.e("memoryCache", "Unable to reflectively determine large heap size.")
    }

    // Target 1/8 of the available heap, at most 30 MB.
    return (30 * 1024 * 1024).coerceAtMost(memoryClass / 8 * 1024 * 1024)
}

/**
 * Returns the installed versionCode, or 0 if the package lookup fails.
 */
fun Context.getVersionCode(): Int {
    try {
        val packageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        return packageInfo.versionCode
    } catch (exception: Exception) {
        return 0
    }
}

fun Context.getVersionName(): String {
    try {
        val packageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        // A null versionName becomes "", the same as a failed lookup.
        return packageInfo.versionName ?: ""
    } catch (exception: Exception) {
        return ""
    }
}
