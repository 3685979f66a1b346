/*
 * Holds one process-wide Device snapshot built from Context extension lookups and Build constants.
 * It stays a default Device() until setDevice runs, and each call replaces it.
 */
package com.dalvovel.net.utils

import android.content.Context
import android.os.Build

import com.dalvovel.net.dto.Device
import com.dalvovel.net.extension.getAdId
// Context.getDeviceId() (API 34) is the virtual device's number; this one is the Android ID.
import com.dalvovel.net.extension.getDeviceId as getAndroidId
import com.dalvovel.net.extension.getDeviceNetworkCond
import com.dalvovel.net.extension.getDeviceOperator
import com.dalvovel.net.extension.getVersionName

object DeviceUtils {
    private const val TAG = "DeviceUtils"

    var device = Device()
        private set

    /**
     * Rebuilds every field at once, so values read from the context are only as current as the
     * last call.
     */
    fun setDevice(context: Context) {
        device = Device(
            context.getAdId(),
            context.getVersionName(),
            Build.MANUFACTURER,
            context.getAndroidId(),
            Build.MODEL,
            context.getDeviceNetworkCond(),
            context.getDeviceOperator(),
            Build.VERSION.RELEASE,
            Build.VERSION.SDK_INT,
        )
    }
}
