/*
 * Hosts a native ad and ties it to a view-state tracker built for that ad. setNativeAd releases
 * any earlier ad, creates the tracker and launches it with this container and the current media
 * view. setTrekMediaView must therefore be called first for the media view to be included. pause
 * and resume forward to the tracker and do nothing when there is none.
 */
package com.dalvovel.net.trek.ads

import android.content.Context
import android.util.AttributeSet
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.trek.ads.base.TrekBaseView
import com.dalvovel.net.utils.TrekAdViewUtils
import com.dalvovel.net.utils.ViewStateTracker

class TrekNativeAdView : TrekBaseView {

    private val TAG = TrekNativeAdView::class.java.simpleName

    private var trekNativeAd: TrekNativeAd? = null
    private var trekMediaView: TrekMediaView? = null
    private var viewStateTracker: ViewStateTracker? = null


    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)

    fun setTrekMediaView(trekMediaView: TrekMediaView?){
        this.trekMediaView = trekMediaView
    }

    fun setNativeAd(trekNativeAd: TrekNativeAd){

        destroy()

        this.trekNativeAd = trekNativeAd

        this.viewStateTracker = TrekAdViewUtils.createViewStateTracker(trekNativeAd)

        this.viewStateTracker?.launchViewStateTracker(containerView = this, trekMediaView = trekMediaView)
    }

    fun resume(){
        viewStateTracker?.resume()
    }

    fun pause(){
        viewStateTracker?.pause()
    }

    /**
     * Does nothing until an ad has been set. After that it releases the ad through the utils, then
     * destroys and drops the tracker.
     */
    fun destroy(){

        trekNativeAd?.let {
            TrekAdViewUtils.destroyAd(it)

            viewStateTracker?.destroy()

            viewStateTracker = null

        }
    }
}
