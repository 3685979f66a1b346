package com.dalvovel.net.trek

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.browser.customtabs.CustomTabsClient
import com.dalvovel.net.trek.ads.webview.TrekCustomTabsServiceConnection
import com.dalvovel.net.trek.om.TrekOmLauncher
import com.dalvovel.net.utils.DeviceUtils
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.iab.omid.library.aotternet.Omid
import java.util.Locale

/**
 * The main class of Trek Mobile SDK.
 */
object TrekAds {
    private const val TAG = "TrekAds"

    /**
     * Returns the Trek Mobile SDK version.
     */
    val sdkVersion = "4.8.3"

    /**
     * Should be called before loading ads. This method initializes the Trek Mobile Ads SDK and should only be called once, preferably as early as possible in your application.
     * @param context The requesting context.
     * @param clientId Unique client ID.
     * @param listener The listener of initialization complete event. This listener will be called when the initialization is completed.
     */
    fun initialize(
        context: Context,
        clientId: String,
        listener: OnInitializationCompleteListener
    ) {
        try {
            // A repeat call only replaces the client ID and calls the listener. The OM, device,
            // cache and user-agent setup below runs only on a call made while the client ID is
            // empty. Passing "" as the ID therefore reruns the full setup on every call.
            if (TrekSdkSettingsUtils.clientId.isNotEmpty()) {
                TrekSdkSettingsUtils.clientId = clientId

                listener.onInitializationComplete()

                return
            }

            val applicationContext: Context = context.applicationContext
            // The client ID is set before the setup steps. If one of them throws, it is cleared
            // again below, so a later call runs the whole setup.
            TrekSdkSettingsUtils.clientId = clientId
            TrekOmLauncher.activateOm(applicationContext)
            DeviceUtils.setDevice(applicationContext)
            TrekSdkSettingsUtils.initImageCache(applicationContext)
            TrekSdkSettingsUtils.initUnitInstanceIdCache(applicationContext)
            TrekSdkSettingsUtils.setDefaultUserAgent(applicationContext)
            // Binds where a Custom Tabs browser is installed; elsewhere the session stays null.
            CustomTabsClient.getPackageName(applicationContext, listOf(TrekCustomTabsServiceConnection.CHROME_PACKAGE_NAME))
                ?.let { CustomTabsClient.bindCustomTabsService(applicationContext, it, TrekCustomTabsServiceConnection) }

            listener.onInitializationComplete()

            printInitializedLog()
        } catch (error: Exception) {
            TrekSdkSettingsUtils.clientId = ""
            // The rethrown plain Exception carries only the original's toString(), so callers
            // cannot catch it by the original type.
            throw Exception(error.toString())
        }
    }

    /**
     * The version code is written out by hand and must be kept in step with the one sent in
     * TrekAdLoader.getAdBo.
     */
    private fun printInitializedLog() {
        Log.i(
            TAG,
            "[TrekSdk]" +
                    "\n========================================" +
                    "\n=====Trek SDK=====" +
                    "\n===SDK Versions===" +
                    "\nTrek SDK Version: $sdkVersion" +
                    "\nTrek SDK Version Code: 17" +
                    "\nOM SDK Version: ${Omid.getVersion()}" +
                    "\nExoPlayer SDK Version: 2.18.1" +
                    "\n===Trek SDK Settings===" +
                    "\nClient ID: ${TrekSdkSettingsUtils.clientId}" +
                    "\n===Device Info===" +
                    "\nOS Version: ${DeviceUtils.device.osVersion}" +
                    "\nAPI Level: ${DeviceUtils.device.SDK_INT}" +
                    "\nBuild ID: ${Build.ID}" +
                    "\nGAID: ${DeviceUtils.device.adID}" +
                    "\nDevice ID: ${DeviceUtils.device.deviceID}" +
                    "\nDevice Brand: ${DeviceUtils.device.deviceBrand}" +
                    "\nDevice Model: ${DeviceUtils.device.deviceModel}" +
                    "\nNetwork Cond: ${DeviceUtils.device.networkCond}" +
                    "\nLocale: ${Locale.getDefault()}" +
                    "\n========================================\n"
        )
    }

    /**
     * Interface definition for a callback to be invoked when [TrekAds] has been initialized.
     */
    fun interface OnInitializationCompleteListener {
        /**
         * Called when [TrekAds] is completed initialization.
         */
        fun onInitializationComplete()
    }
}
