/*
 * Holds one BaseWebView at a time that shows an HTML string or URL ad, and ties it to viewability
 * tracking. Every load call goes through initWebView, which first calls destroy() to drop the
 * previous tracker and web view. It then adds a fresh BaseWebView together with a WebViewLoader
 * that wraps it. loadAd also sizes the container from the ad data and starts an ImpressionManager
 * tracker. That tracker's onRatio and onVisibleRangePercent callbacks drive parallax, pause and
 * resume, and intersection updates through the WebViewLoader.
 */
package com.dalvovel.net.trek.ads.webview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.dalvovel.net.R
import com.dalvovel.net.databinding.ViewDalvovelWebBinding
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.extension.resize
import com.dalvovel.net.trek.ads.base.BaseWebView
import com.dalvovel.net.trek.ads.base.TrekBaseView
import com.dalvovel.net.trek.sealed.SrcShowField
import com.dalvovel.trek.impression.ImpressionManager
import com.dalvovel.trek.impression.ViewabilityListener

/**
 * 負責執行網頁廣告的容器
 */
internal class DalvovelWebView : TrekBaseView, ViewabilityListener {

    private val TAG = "DalvovelWebView"

    lateinit var viewBinding: ViewDalvovelWebBinding

    // WebView 客戶端
    private var webViewLoader: WebViewLoader? = null

    // 網頁內容
    private var webview: BaseWebView? = null

    // DalvovelWebView 事件監聽器
    private var dalvovelWebViewListener: DalvovelWebViewListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    private fun init() {
        // The layout is inflated straight into this view, and the binding wraps the result.
        val inflatedView = inflate(context, R.layout.view_dalvovel_web, this)
        viewBinding = ViewDalvovelWebBinding.bind(inflatedView)
    }

    /**
     * 註冊上層事件監聽器。
     *
     * @param dalvovelWebViewListener 事件監聽器介面。
     */
    fun setDalvovelWebViewListener(dalvovelWebViewListener: DalvovelWebViewListener) {
        // A WebViewLoader that already exists keeps the listener it was created with.
        this.dalvovelWebViewListener = dalvovelWebViewListener
    }

    /**
     * 恢復可見性追蹤。
     */
    fun resume() {
        // Only the tracker resumes here; the web view is resumed by onVisibleRangePercent.
        impressionProvider?.resume()
    }

    /**
     * 暫停網頁。
     */
    fun pause() {
        // Only the web view pauses; viewability tracking keeps running.
        webViewLoader?.pauseWebView()
    }

    /**
     * 停止可見性追蹤並清除網頁。
     */
    fun destroy() {
        destroyViewabilityTracker()

        webViewLoader?.destroyWebView()

        // A blank page is loaded and the history cleared before the view is detached from its
        // parent and destroyed.
        webview?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webview?.clearHistory()

        val parent: ViewParent? = webview?.parent
        (parent as? ViewGroup)?.removeView(webview)

        webview?.destroy()
        webview = null
        // This also removes the layout inflated by init, so after the first load the container
        // holds only the web view.
        removeAllViews()
    }

    private fun initWebView(trekNativeAd: TrekNativeAd?) {
        // Tearing down first means at most one web view and one loader exist at a time.
        destroy()

        val w = BaseWebView(context)
        this.addView(
            w,
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    bottomToBottom = ConstraintSet.PARENT_ID
                    endToEnd = ConstraintSet.PARENT_ID
                    startToStart = ConstraintSet.PARENT_ID
                    topToTop = ConstraintSet.PARENT_ID
                }
        )

        // Sizing happens only for loadAd; loadHtmlAd and loadUrlAd pass null, which leaves the
        // container size as it is.
        trekNativeAd?.let { resetWebViewSize(adType = it.adType, width = it.suprAdSrc.width, height = it.suprAdSrc.height, aspectRatio = it.mediaContentAspectRatio) }

        webViewLoader = WebViewLoader(context, dalvovelWebViewListener, w, trekNativeAd)
        webview = w
    }

    private fun resetWebViewSize(
        adType: String,
        width: Int,
        height: Int,
        aspectRatio: Float?
    ) {
        // Posting the work defers the sizing, so measuredWidth is read later than the load call
        // instead of right away.
        post {
            // BANNER ads use the ad's own width and height, while every other type keeps the
            // current measured width and passes the aspect ratio, which may be null.
            when (adType) {
                "BANNER" -> resize(
                    width,
                    height
                )

                else -> resize(
                    this.measuredWidth,
                    aspectRatio
                )
            }
        }
    }

    /**
     * 載入 Html 字串類型廣告。
     */
    fun loadHtmlAd(loadHtmlString: String) {
        // Check content.
        if (loadHtmlString.isEmpty()) return

        // Init webview & webviewloader.
        initWebView(null)

        // The empty string was already rejected above. Unlike loadAd, this path starts no
        // viewability tracking.
        webview?.loadDataWithBaseURL(
            /* baseUrl = */ null,
            /* data = */ loadHtmlString,
            /* mimeType = */ "text/html",
            /* encoding = */ "UTF-8",
            /* historyUrl = */ null
        )
    }

    /**
     * 載入 Url 網頁廣告。
     */
    fun loadUrlAd(loadUrlString: String) {
        // Check content.
        if (loadUrlString.isEmpty()) return

        // Init webview & webviewloader.
        initWebView(null)

        webview?.loadUrl(loadUrlString)
    }

    /**
     * 載入 Dalvovel Trek 使用的 Html / URL 廣告，並啟動可見性追蹤。
     */
    fun loadAd(trekNativeAd: TrekNativeAd) {
        // Init webview & webviewloader.
        initWebView(trekNativeAd)

        val adm: String? = trekNativeAd.suprAdSrc.adm
        val widget_url: String? = trekNativeAd.suprAdSrc.widget_url
        val srcShowField: String? = trekNativeAd.suprAdSrc.srcShowField

        // ADM loads adm as HTML. URL, any other value and null all load widget_url, and a missing
        // value becomes an empty string.
        when (srcShowField) {
            SrcShowField.ADM.type -> {
                webview?.loadDataWithBaseURL(
                    /* baseUrl = */ null,
                    /* data = */ adm ?: "",
                    /* mimeType = */ "text/html",
                    /* encoding = */ "UTF-8",
                    /* historyUrl = */ null
                )
            }
            SrcShowField.URL.type -> webview?.loadUrl(widget_url ?: "")
            else -> webview?.loadUrl(widget_url ?: "")
        }

        // 啟動可見性追蹤
        launchViewabilityTracker(this)
    }

    fun notifyCatrunImpressionOccurred() {
        // This does nothing when no ad has been loaded.
        webViewLoader?.notifyCatrunImpressionOccurred()
    }

    // 停止可見性追蹤
    private fun destroyViewabilityTracker() {
        impressionProvider?.destroy()
        impressionProvider = null
    }

    // 啟動可見性追蹤
    private fun launchViewabilityTracker(registerView: View) {
        // Drops any earlier tracker so that only one tracker ever reports to this view.
        destroyViewabilityTracker()

        impressionProvider = ImpressionManager().with(registerView)

        // This view receives the tracker's callbacks.
        impressionProvider?.viewabilityListener(this)?.apply()
    }

    override fun onRatio(ratio: Double) {
        // The ratio is scaled to a percentage and truncated, so 0.456 becomes 45.
        webViewLoader?.calculateRollingParallax((ratio * 100).toInt())
    }

    override fun onVisibleRangePercent(percent: Double) {
        when {
            // A value above 0 and up to 1.0 resumes the web view. A value of 0, a negative value
            // or one above 1.0 pauses it; for example 0.5 resumes and 0 pauses.
            percent > 0 && percent <= 1.0 -> {
                webViewLoader?.resumeWebView()
            }
            else -> {
                pause()
            }
        }

        // The raw value is forwarded in every case, whichever branch ran above.
        webViewLoader?.intersecting(percent)
    }

    /**
     * DalvovelWebView 用來通知上層觸發行為的監聽器介面。
     */
    interface DalvovelWebViewListener {
        /**
         * 網頁載入完成。
         */
        fun onPageLoaded()

        /**
         * 用戶點擊網頁時，呼叫此執行點擊事件。
         */
        fun onClicked()

        /**
         * 收到網頁廣告點擊連結
         */
        fun onSendUrlClc(urlClcString: String)
    }
}
