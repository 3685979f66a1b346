/*
 * Attaches itself as the WebView's client and exposes a native bridge to page script, then pushes
 * ad state into the page as WebViewBridge events. Each page start resets a finish flag and injects
 * a bridgeInit hook, and the first finish after it can report a load to the listener. Every link
 * request is handed to the external browser. Lifecycle calls and parallax gating go to the bridge
 * object created in the constructor.
 */
package com.dalvovel.net.trek.ads.webview

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.trek.sealed.SrcShowField
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import java.util.concurrent.atomic.AtomicBoolean

class WebViewLoader internal constructor(
    private val context: Context,
    private val dalvovelWebViewListener: DalvovelWebView.DalvovelWebViewListener?,
    private val webview: WebView,
    private val trekNativeAd: TrekNativeAd?) : WebViewClient() {

    private val TAG = "WebViewLoader"

    /**
     * Reset on every page start so onPageFinished acts only once per page.
     */
    private val isWebViewFinished = AtomicBoolean(false)
    private var catRunInitBridge: CatRunInitBridge? = null

    init {
        webview.webViewClient = this
        val bridge = CatRunInitBridge(context, dalvovelWebViewListener, webview)
        // Removing first keeps a single bridge under this name if the WebView already had one.
        webview.removeJavascriptInterface(CATRUN_INIT_BRIDGE)
        webview.addJavascriptInterface(bridge, CATRUN_INIT_BRIDGE)
        catRunInitBridge = bridge
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        isWebViewFinished.set(false)
        webview.evaluateJavascript("javascript:window.bridgeInit = () => { CatRunInitBridge.initBridge(); }") { }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Handle only the first finish after a page start
        if (isWebViewFinished.getAndSet(true)) {
            return
        }
        // The load is reported only for ads whose source show field matches the ADM type.
        if (trekNativeAd?.suprAdSrc?.srcShowField == SrcShowField.ADM.type) {
            dalvovelWebViewListener?.onPageLoaded()
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Web links open in the browser; the WebView itself never navigates
        request?.url.toString().let {
            // A null request becomes the string "null" and fails this check. Non-web URLs are
            // dropped silently because true is still returned.
            if (it.startsWith("http")) {
                TrekSdkSettingsUtils.openBrowser(context, it)
                dalvovelWebViewListener?.onClicked()
            }
        }
        return true
    }

    fun resumeWebView() {
        catRunInitBridge?.resume()
    }

    fun pauseWebView() {
        catRunInitBridge?.pause()
    }

    fun destroyWebView() {
        catRunInitBridge?.destroy()
    }

    fun notifyCatrunImpressionOccurred() {
        Log.i(TAG, "WebView impression.")
        webview.evaluateJavascript("javascript:window.WebViewBridge.emit('ON_DISPLAY')") { }
    }

    fun intersecting(percent: Double) {
        // For example, 0.4 emits isIntersecting true with ratio 0.4, while 0 or below emits false.
        val isIntersecting = percent > 0
        webview.evaluateJavascript("javascript:window.WebViewBridge.emit('INTERSECTION', { payload: { isIntersecting: $isIntersecting, intersectionRatio: $percent } })") { }
    }

    fun calculateRollingParallax(position: Int) {
        // Skips only when the bridge reports no parallax; a missing bridge yields null here, so
        // the event is still sent.
        if (catRunInitBridge?.isParallax == false) return
        webview.evaluateJavascript("javascript:window.WebViewBridge.emit('PARALLAX', { payload: {position: $position} })") { }
    }

    companion object {
        private const val CATRUN_INIT_BRIDGE = "CatRunInitBridge"
    }
}
