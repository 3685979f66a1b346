/*
 * An ad view that plays a TrekNativeAd's video, with a tap-to-mute button. initialize sizes the
 * player and replaces any earlier PlayerLoader. When the ad source has an ad tag URI, it also
 * prepares the player and starts a viewability tracker on this view. The tracker's
 * onVisibleRangePercent callbacks drive play and pause. The mute button goes through the loader's
 * audio-focus helper. destroy releases both the player and the tracker.
 */
package com.dalvovel.net.trek.ads.vast

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View

import androidx.multidex.MultiDex

import com.dalvovel.net.R
import com.dalvovel.net.databinding.ViewDalvovelPlayerBinding
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.extension.resize
import com.dalvovel.net.trek.ads.base.TrekBaseView
import com.dalvovel.trek.impression.ImpressionManager
import com.dalvovel.trek.impression.ViewabilityListener

class DalvovelPlayerView : TrekBaseView, ViewabilityListener {

    /**
     * Every constructor runs init, which sets this before any other member can be used.
     */
    lateinit var viewBinding: ViewDalvovelPlayerBinding

    private var TAG: String = "DalvovelPlayerView"

    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init() }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) { init() }

    private var dalvovelPlayerViewListener: DalvovelPlayerViewListener? = null
    private var playerLoader: PlayerLoader? = null


    interface DalvovelPlayerViewListener {
        fun onVideoReady()
    }

    fun setDalvovelPlayerViewListener(dalvovelPlayerViewListener: DalvovelPlayerViewListener?){
        this.dalvovelPlayerViewListener = dalvovelPlayerViewListener
    }

    private fun init(){
        val inflatedView = inflate(context, R.layout.view_dalvovel_player, this)
        viewBinding = ViewDalvovelPlayerBinding.bind(inflatedView)
        MultiDex.install(context)

        // The toggle reads the player volume. Exactly 1f counts as unmuted and releases focus,
        // which mutes. Any other value, including null when no loader or player exists, requests
        // focus, which unmutes only if focus is granted.
        viewBinding.volumeImageView.setOnClickListener {
            val volume =  playerLoader?.player?.volume
            if(volume == 1f){
                playerLoader?.audioFocusChangeLoader?.releaseAbandonAudioFocus()
                Log.i(TAG,"Player muted.")
            }else{
                playerLoader?.audioFocusChangeLoader?.requestAudioFocus()
                Log.i(TAG,"Player not muted.")
            }
        }
    }

    private fun resetPlayerViewSize(adType: String, width: Int, height: Int, aspectRatio: Float?) {
        // Posting defers sizing until the view has been measured, so measuredWidth is valid.
        // BANNER ads use the source's width and height. Every other type passes the measured width
        // and the possibly null aspect ratio to resize.
        viewBinding.dalvovelPlayerView.post {

            if (adType == "BANNER") {
                viewBinding.dalvovelPlayerView.resize(width, height)
            } else {
                viewBinding.dalvovelPlayerView.resize(viewBinding.dalvovelPlayerView.measuredWidth, aspectRatio)
            }

        }
    }

    fun initialize(trekNativeAd: TrekNativeAd) {

        resetPlayerViewSize(trekNativeAd.adType, trekNativeAd.suprAdSrc.width, trekNativeAd.suprAdSrc.height, trekNativeAd.mediaContentAspectRatio)

        val dalvovelPlayerView = viewBinding.dalvovelPlayerView
        val volumeImageView = viewBinding.volumeImageView

        // A view bound again releases the previous ad's player first. playerLoader is kept even
        // without adTagUri. In that case no tracker starts, so visibility never triggers playback.
        playerLoader?.releasePlayer()
        // The listener is passed in at construction, so setDalvovelPlayerViewListener must be
        // called before initialize for this loader to receive onVideoReady.
        PlayerLoader(context, dalvovelPlayerViewListener, dalvovelPlayerView, volumeImageView).apply {
            trekNativeAd.suprAdSrc.getAdTagUri()?.let { initializePlayer(it)
                launchViewabilityTracker(this@DalvovelPlayerView)
            }
        }.also { playerLoader = it }

    }

    private fun play() {
        playerLoader?.playPlayer()
    }

    /**
     * This does not start the player. Playback resumes only through onVisibleRangePercent.
     */
    fun resume() {
        impressionProvider?.resume()
    }

    fun pause() {
        playerLoader?.pausePlayer()
    }

    fun destroy() {
        playerLoader?.releasePlayer()
        destroyViewabilityTracker()
    }

    private fun destroyViewabilityTracker() {
        impressionProvider?.destroy()
        impressionProvider = null
    }

    private fun launchViewabilityTracker(registerView: View) {
        // Any earlier tracker is torn down first, so a re-initialized view does not keep the old
        // one feeding play and pause.
        destroyViewabilityTracker()

        impressionProvider = ImpressionManager().with(registerView)
        impressionProvider?.viewabilityListener(this)?.apply()
    }

    override fun onVisibleRangePercent(percent: Double) {
        // Example: 0.5 plays, while 0.49 pauses. The threshold is inclusive.
        if (percent >= 0.5) {
            play()
        } else {
            pause()
        }
    }

}
