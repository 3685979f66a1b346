/*
 * Connects an ad page in a WebView to native behaviour. The constructor exposes the inner action
 * bridge to the page under a fixed JavaScript name. initBridge then creates the sensor loader and
 * subscribes the page's 'send' events to that bridge. Each message is decoded from JSON and
 * dispatched by its action: it can set up parallax, sensors and preloading, open or close a popup,
 * or open an external browser. Afterwards any click-tracking URL goes to the listener. The host's
 * resume, pause and destroy calls drive the sensors and the popup, and all shared state is changed
 * on the main thread through the coroutine scope.
 */
package com.dalvovel.net.trek.ads.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.dalvovel.net.dto.trek.response.CatRunJavascriptInterfaceDto
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString

/**
 * The context decides whether popups open as a dialog fragment or as a separate activity, and the
 * listener may be null, so every callback is optional.
 */
class CatRunInitBridge internal constructor(internal val context: Context, internal val dalvovelWebViewListener: DalvovelWebView.DalvovelWebViewListener?, private val webview: WebView) {
    companion object {
        private const val CATRUN_INIT_ACTION_BRIDGE = "CatRunInitActionBridge"
        private const val POPUP_WEB_VIEW_DIALOG_FRAGMENT_TAG = "PopupWebViewDialogFragment"
    }

    /**
     * Set only when the context is a FragmentActivity and only the latest popup is kept, so CLOSE
     * and destroy dismiss just that one.
     */
    internal var popupWebViewDialogFragment: PopupWebViewDialogFragment? = null
    /**
     * Stays null until initBridge runs, so resume, pause and LOADED sensor requests before then do
     * nothing.
     */
    internal var sensorsLoader: SensorsLoader? = null

    private val TAG = javaClass.simpleName
    /**
     * JavaScript interface methods are invoked off the main thread, so work is launched here on
     * Main.immediate before it touches the WebView or fragments. The SupervisorJob keeps one
     * failed message from cancelling later ones.
     */
    private var scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    /**
     * Starts true and is rewritten only when a LOADED message arrives.
     */
    var isParallax: Boolean = true
    init {
        with (webview) {
            // Removing the name first means a new bridge on the same WebView replaces the earlier
            // object rather than sitting beside it.
            removeJavascriptInterface(CATRUN_INIT_ACTION_BRIDGE)
            addJavascriptInterface(CatRunActionBridge(), CATRUN_INIT_ACTION_BRIDGE)
        }
    }

    @JavascriptInterface
    fun initBridge() {
        scope.launch {
            Log.i(TAG, "initBridge")
            sensorsLoader = SensorsLoader(context, webview)
            with(webview) {
                // Forward every 'send' message of the page to the action bridge
                val script = "javascript:window.WebViewBridge.on('send', " +
                        "function(message) { " +
                        "CatRunInitActionBridge.initActionBridge(message);" +
                        "}" +
                        ")"
                // The script's result is ignored, and a page without window.WebViewBridge only
                // fails inside the page.
                evaluateJavascript(script) { }
            }
        }
    }

    inner class CatRunActionBridge {
        @JavascriptInterface
        fun initActionBridge(message: String) {
            // message is a JSON string in the shape of CatRunJavascriptInterfaceDto.
            Log.i(TAG, "action : $message")
            scope.launch {
                try {
                    // Malformed JSON throws here and is logged by the catch below, so a bad
                    // message is dropped without affecting later ones.
                    val resp = TrekSdkSettingsUtils.json.decodeFromString<CatRunJavascriptInterfaceDto>(message)
                    // Actions are compared with each enum's value string. A string that matches
                    // none of them does nothing here, but it still reaches the url_clc handling
                    // below.
                    when (resp.message.action) {
                        CatRunActionType.LOADED.value -> {
                            // Parallax stays on unless the page explicitly disables it
                            isParallax = resp.message.payload?.events?.PARALLAX?.enabled != false
                            // Each sensor starts only when it is explicitly enabled, so a null or
                            // false flag leaves it off.
                            if (resp.message.payload?.events?.ACCELEROMETER?.enabled == true) {
                                sensorsLoader?.initAccelerometer()
                            }
                            if (resp.message.payload?.events?.GYROSCOPE?.enabled == true) {
                                sensorsLoader?.initGyroscope()
                            }
                            // These are preload hints only, and they are skipped when no custom
                            // tabs session exists.
                            resp.message.payload?.preloadUrls?.forEach {
                                TrekCustomTabsServiceConnection.customTabsSession?.mayLaunchUrl(Uri.parse(it), null, null)
                            }
                            // The listener is told the page has loaded only after sensors and
                            // preloading have been set up.
                            dalvovelWebViewListener?.onPageLoaded()
                        }
                        CatRunActionType.POPUP.value -> {
                            showWebViewPage(resp.message.payload?.url)
                        }
                        CatRunActionType.CLOSE.value -> {
                            popupWebViewDialogFragment?.dismissAllowingStateLoss()
                        }
                        CatRunActionType.CLICK.value -> {
                            // CLICK and POPUP both open the same in-app page for the payload URL.
                            showWebViewPage(resp.message.payload?.url)
                        }
                        CatRunActionType.OPEN_EXTERNAL_BROWSER.value -> {
                            // A missing URL is passed on as an empty string.
                            TrekSdkSettingsUtils.openBrowser(context, resp.message.payload?.url ?: "")
                        }
                        CatRunActionType.UNKNOWN.value -> {
                        }
                    }
                    // onClicked fires only when the action and url_clc are both non-empty, for
                    // example action LOADED with a url_clc set. With an empty url_clc only the
                    // action runs.
                    if (resp.message.action.isNotEmpty() && resp.message.url_clc?.isNotEmpty() == true) {
                        dalvovelWebViewListener?.onClicked()
                    }
                    // This runs for every decoded message whatever its action, and sendUrlClc
                    // itself skips null or empty values.
                    sendUrlClc(resp.message.url_clc)
                } catch (e: Exception) {
                    Log.e(TAG, e.toString())
                }
            }
        }
    }

    /**
     * A null or empty URL opens nothing.
     */
    internal fun showWebViewPage(urlString: String?) {
        if (urlString.isNullOrEmpty()) {
            return
        }
        with (context) {
            if (this is FragmentActivity) {
                PopupWebViewDialogFragment.newInstance(urlString).also {
                    it.show(this.supportFragmentManager, POPUP_WEB_VIEW_DIALOG_FRAGMENT_TAG)
                    popupWebViewDialogFragment = it
                }

            } else {
                Intent().also {
                    it.putExtra(PopupWebViewActivity.URL, urlString)
                    // A context that is not an activity can only start an activity with
                    // FLAG_ACTIVITY_NEW_TASK.
                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    it.setClass(this@CatRunInitBridge.context, PopupWebViewActivity::class.java)
                    this@CatRunInitBridge.context.startActivity(it)
                }
            }
        }
    }

    internal fun sendUrlClc(urlClcString: String?) {
        if (urlClcString.isNullOrEmpty()) {
            return
        }
        dalvovelWebViewListener?.onSendUrlClc(urlClcString)
    }

    /**
     * Re-attaches whichever sensors were initialised, and does nothing before initBridge.
     */
    fun resume() {
        sensorsLoader?.register()
    }

    fun pause() {
        sensorsLoader?.unregister()
    }

    /**
     * Dismissing while allowing state loss avoids the exception thrown after the host's state is
     * saved. Clearing the reference lets a later CLOSE do nothing.
     */
    fun destroy() {
        sensorsLoader?.destroy()
        popupWebViewDialogFragment?.dismissAllowingStateLoss()
        popupWebViewDialogFragment = null
    }
}
