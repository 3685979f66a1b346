/*
 * A WebView subclass that applies its settings from each of its three constructors and controls
 * whether parent views may intercept its touches. On touch down it claims the gesture from its
 * ancestors. Once a drag moves more than 150 pixels in any direction from the down point, it hands
 * interception back so an enclosing scroller can take over. Every event still reaches the
 * WebView's own touch handling.
 */
package com.dalvovel.net.trek.ads.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebSettings
import android.webkit.WebView

open class BaseWebView : WebView {

    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init() }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) { init() }

    /**
     * x1/y1 hold the ACTION_DOWN point and x2/y2 the latest ACTION_MOVE point; they are only
     * compared within one gesture.
     */
    private var x1: Float = 0f
    private var x2: Float = 0f
    private var y1: Float = 0f
    private var y2: Float = 0f

    @SuppressLint("SetJavaScriptEnabled")
    private fun init(){
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.useWideViewPort = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        settings.loadWithOverviewMode = true
        settings.defaultTextEncodingName = "UTF-8"
        settings.mediaPlaybackRequiresUserGesture = false

        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        setInitialScale(100)

        //WebViewDebug
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // This setting is static and applies to every WebView in the process, and it is turned
            // on only when the app is built debuggable.
            setWebContentsDebuggingEnabled(true)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                x1 = event.x
                y1 = event.y
                // This blocks ancestors from stealing the gesture, so small drags and taps stay
                // with the page.
                requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                x2 = event.x
                y2 = event.y

                // Example: down at x=100 and move to x=260 gives x2-x1=160, which is over 150, so
                // interception is released. A distance of exactly 150 keeps it blocked. Only a new
                // ACTION_DOWN claims the gesture again, so later moves in the same gesture never
                // re-block it.
                when {
                    x1 - x2 > 150 -> // left right touch drag
                        requestDisallowInterceptTouchEvent(false)
                    x2 - x1 > 150 -> // left right touch drag
                        requestDisallowInterceptTouchEvent(false)
                    y1 - y2 > 150 -> // up down touch drag
                        requestDisallowInterceptTouchEvent(false)
                    y2 - y1 > 150 -> // up down touch drag
                        requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return super.onTouchEvent(event)
    }

}
