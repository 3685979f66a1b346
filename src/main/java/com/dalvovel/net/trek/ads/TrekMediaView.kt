/*
 * Shows one native ad's media by choosing a video player or a web view from the ad's video flag.
 * load tears down both children, sizes the view, sets a background image and then shows one child.
 * When that child reports it is ready, the background fades out, the animator listener set up in
 * init hides it, and the registered listener receives the ready child. pause, resume and destroy
 * forward to both children.
 */
package com.dalvovel.net.trek.ads

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvovel.net.R
import com.dalvovel.net.databinding.ViewDalvovelMediaBinding
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.extension.resize
import com.dalvovel.net.extension.setImage
import com.dalvovel.net.trek.ads.base.TrekBaseView
import com.dalvovel.net.trek.ads.vast.DalvovelPlayerView
import com.dalvovel.net.trek.ads.webview.DalvovelWebView

class TrekMediaView : TrekBaseView {

    private val TAG = TrekMediaView::class.java.simpleName

    /**
     * Bound in init from the inflated layout. It holds the player view, the web view and the
     * background holder, which every other method uses.
     */
    lateinit var viewBinding: ViewDalvovelMediaBinding

    /**
     * Optional. It receives onLoaded with whichever child finished loading.
     */
    var trekMediaViewListener: TrekMediaViewListener? = null

    constructor(context: Context): super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle){
        init()
    }

    private fun init(){

        // Inflates with this view as parent, so the children attach here and the binding wraps
        // them.
        viewBinding = ViewDalvovelMediaBinding.bind(
            ConstraintLayout.inflate(
                context,
                R.layout.view_dalvovel_media,
                this
            )
        )

        tag = TrekMediaView::class.java.simpleName

        // Registered once because a view's animate() returns the same animator each time, so the
        // later fades started in both load paths end in this listener.
        initAnimatorListener()
    }

    /**
     * Returns whether the resize task was queued. BANNER ads take the source's fixed width and
     * height; other ads keep the measured width and derive the height from the aspect ratio. post
     * defers the work, so measuredWidth is read when the queued task runs rather than at call
     * time.
     */
    private fun resetSize(trekNativeAd: TrekNativeAd): Boolean{
        return post {
            if(trekNativeAd.adType == "BANNER"){
                resize(trekNativeAd.suprAdSrc.width, trekNativeAd.suprAdSrc.height)
            }else{
                resize(measuredWidth, trekNativeAd.mediaContentAspectRatio)
            }
        }
    }

    fun load(trekNativeAd: TrekNativeAd){

        // Clears any previous ad first, so a reused view does not keep the earlier child running
        // or visible.
        destroy()

        resetSize(trekNativeAd)

        viewBinding.backgroundHolder.run {
            setImage(trekNativeAd)
        }

        // Only one child is made visible here; the other stays GONE from destroy.
        if (trekNativeAd.isVideoAd) {
            loadDalvovelPlayerView(trekNativeAd)
        } else {
            loadDalvovelWebView(trekNativeAd)
        }
    }

    /**
     * Destroys both children whichever one was loaded, and hides all three views; load calls this
     * before showing new content.
     */
    fun destroy() {
        viewBinding.dalvovelPlayerView.destroy()
        viewBinding.dalvovelWebView.destroy()

        viewBinding.dalvovelPlayerView.visibility = View.GONE
        viewBinding.dalvovelWebView.visibility = View.GONE
        viewBinding.backgroundHolder.visibility = View.GONE
    }

    fun pause(){
        viewBinding.dalvovelPlayerView.pause()
        viewBinding.dalvovelWebView.pause()
    }

    fun resume(){
        viewBinding.dalvovelPlayerView.resume()
        viewBinding.dalvovelWebView.resume()
    }

    /**
     * Forwarded only to the web view; the player view gets no impression notice here.
     */
    fun notifyCatrunImpressionOccurred(){
        viewBinding.dalvovelWebView.notifyCatrunImpressionOccurred()
    }

    private fun loadDalvovelPlayerView(trekNativeAd: TrekNativeAd) {

        viewBinding.dalvovelPlayerView.let { dalvovelPlayerView ->

            dalvovelPlayerView.visibility = View.VISIBLE

            dalvovelPlayerView.setDalvovelPlayerViewListener(object : DalvovelPlayerView.DalvovelPlayerViewListener {

                override fun onVideoReady() {
                    // Starts the fade; the listener from initAnimatorListener hides the holder
                    // when the fade ends.
                    viewBinding.backgroundHolder.animate().alpha(0f).setDuration(300)

                    trekMediaViewListener?.onLoaded(dalvovelPlayerView)
                }
            })

            dalvovelPlayerView.initialize(trekNativeAd)
        }
    }

    private fun loadDalvovelWebView(trekNativeAd: TrekNativeAd) {

        viewBinding.dalvovelWebView.let { dalvovelWebView ->

            dalvovelWebView.visibility = View.VISIBLE

            dalvovelWebView.setDalvovelWebViewListener(object : DalvovelWebView.DalvovelWebViewListener {

                override fun onSendUrlClc(urlClcString: String) {
                    // The click URL string goes to the ad's view model, if it has one.
                    trekNativeAd.trekAdViewModel?.getClickEvent(urlClcString)
                }

                override fun onPageLoaded() {
                    viewBinding.backgroundHolder.animate().alpha(0f).setDuration(300)
                    trekMediaViewListener?.onLoaded(dalvovelWebView)
                }

                override fun onClicked() {
                    trekNativeAd.trekAdListener?.onAdClicked()
                }
            })

            dalvovelWebView.loadAd(trekNativeAd)
        }
    }

    private fun initAnimatorListener(){
        viewBinding.backgroundHolder.animate().setListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                viewBinding.backgroundHolder.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
    }

    /**
     * onLoaded has an empty default body, so implementers may leave it out.
     */
    interface TrekMediaViewListener {
        fun onLoaded(view: View){}
    }
}
