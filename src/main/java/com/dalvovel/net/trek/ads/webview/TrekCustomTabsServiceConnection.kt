/*
 * Keeps one process-wide Custom Tabs client and session. When the browser's Custom Tabs service
 * connects, the client is stored, warmed up and used to open a session. Both are cleared on
 * disconnect, so readers see null until the next connection.
 */
package com.dalvovel.net.trek.ads.webview

import android.content.ComponentName
import android.util.Log
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

object TrekCustomTabsServiceConnection : CustomTabsServiceConnection() {
    private const val TAG = "TrekCustomTabsServiceConnection"
    const val CHROME_PACKAGE_NAME = "com.android.chrome"

    var customTabsClient: CustomTabsClient? = null
        private set

    var customTabsSession: CustomTabsSession? = null
        private set

    override fun onServiceDisconnected(name: ComponentName?) {
        customTabsClient = null
        customTabsSession = null
    }

    override fun onCustomTabsServiceConnected(
        name: ComponentName,
        client: CustomTabsClient
    ) {
        this.customTabsClient = client
        this.customTabsClient?.warmup(0L)
        // A null callback opens the session without receiving navigation events.
        customTabsSession = this.customTabsClient?.newSession(null)
        Log.i(TAG, "CustomTabsService connected.")
    }
}
