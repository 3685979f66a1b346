/*
 * Ties one native ad's impression counting and OM session to the view that shows it. The
 * constructor replaces any OM factory already on the ad with a new one. launchViewStateTracker
 * then registers this object as the view's attach-state listener and as the activity's lifecycle
 * observer: attach and ON_RESUME resume tracking, detach and ON_PAUSE pause it, and ON_DESTROY
 * tears everything down. Impression and OM registration run on the container straight away, or
 * wait for the media view's onLoaded. onImpression reports a unit instance only once, using a
 * shared cache.
 */
package com.dalvovel.net.utils

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.extension.addObserverExt
import com.dalvovel.net.extension.getDetectPercent
import com.dalvovel.net.extension.removeObserverExt
import com.dalvovel.net.trek.ads.TrekMediaView
import com.dalvovel.net.trek.ads.vast.DalvovelPlayerView
import com.dalvovel.net.trek.ads.webview.DalvovelWebView
import com.dalvovel.net.trek.om.TrekOmCustomReferenceData
import com.dalvovel.net.trek.om.TrekOmFactory
import com.dalvovel.trek.impression.ImpressionListener
import com.dalvovel.trek.impression.ImpressionManager
import com.dalvovel.trek.impression.ImpressionProvider
import com.dalvovel.trek.impression.ImpressionRequest
import kotlinx.serialization.encodeToString

class ViewStateTracker (private val trekNativeAd: TrekNativeAd) :
    View.OnAttachStateChangeListener, LifecycleEventObserver, ImpressionListener {

    /**
     * Stays null when the container's context is not a FragmentActivity; then only attach and
     * detach drive resume and pause, and destroy must be called directly.
     */
    private var lifecycle: Lifecycle? = null
    private var containerView: View? = null
    private var trekMediaView: TrekMediaView? = null
    private var impressionProvider: ImpressionProvider? = null

    init {
        initOm()
    }

    override fun onViewAttachedToWindow(v: View) {
        resume()
    }

    override fun onViewDetachedFromWindow(v: View) {
        pause()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> resume()
            Lifecycle.Event.ON_PAUSE -> pause()
            Lifecycle.Event.ON_DESTROY -> destroy()
            else -> {}
        }
    }

    fun resume() {
        impressionProvider?.resume()
        trekMediaView?.resume()
    }

    fun pause() {
        impressionProvider?.pause()
        trekMediaView?.pause()
    }

    /**
     * The attach and lifecycle listeners are removed so no later callback reaches a torn-down
     * tracker. Clearing trekOmFactory makes later addFriendlyObstruction and buildOmTracker calls
     * do nothing.
     */
    fun destroy() {
        destroyImpressionManager()
        lifecycle?.removeObserverExt(this)
        containerView?.removeOnAttachStateChangeListener(this)
        trekNativeAd.trekOmFactory?.stopAdSession()
        trekNativeAd.trekOmFactory = null
        trekMediaView?.destroy()
    }

    fun launchViewStateTracker(containerView: View, trekMediaView: TrekMediaView?) {
        this.trekMediaView = trekMediaView
        containerView.addOnAttachStateChangeListener(this)
        // A wrapped context, such as a ContextThemeWrapper, fails this cast and leaves lifecycle
        // null.
        lifecycle = (containerView.context as? FragmentActivity)?.lifecycle
        lifecycle?.addObserverExt(this)
        (containerView as?  ViewGroup)?.let {
            val count = it.childCount
            for (i in 0 until count) {
                val childView = it.getChildAt(i)
                addFriendlyObstruction(childView)
            }
        }
        // add click view
        trekNativeAd.setNativeAdClickAction(containerView)
        // Kept so destroy can remove the attach-state listener.
        this.containerView = containerView
        // With a media view, impression and OM tracking wait for onLoaded. Only DalvovelWebView gets
        // an OM session here.
        if (trekMediaView != null) {
            trekMediaView.trekMediaViewListener = object : TrekMediaView.TrekMediaViewListener {
                override fun onLoaded(loadedView: View) {
                    launchImpression(trekMediaView)
                    when (loadedView) {
                        is DalvovelWebView -> {
                            buildOmTracker(trekMediaView)
                        }
                        is DalvovelPlayerView -> {
                            trekMediaView.pause()
                            trekMediaView.resume()
                        }
                    }
                }
            }
            trekMediaView.load(trekNativeAd)
        } else {
            launchImpression(containerView)
            buildOmTracker(containerView)
        }
    }

    fun addFriendlyObstruction(view: View) {
        trekNativeAd.trekOmFactory?.addFriendlyObstruction(view)
    }

    fun removeAllFriendlyObstructions() {
        trekNativeAd.trekOmFactory?.removeAllFriendlyObstructions()
    }

    private fun buildOmTracker(trackView: View) {
        // The view is registered before the session starts, and the loaded event is sent only once
        // the session has started.
        trekNativeAd.trekOmFactory?.registerAdView(trackView)
        trekNativeAd.trekOmFactory?.startAdSession()
        trekNativeAd.trekOmFactory?.loadedAdEvents()
    }

    private fun initOm() {
        // Stops any session an earlier tracker left on the same ad before the factory is replaced.
        trekNativeAd.trekOmFactory?.stopAdSession()
        trekNativeAd.trekOmFactory = null
        trekNativeAd.trekOmFactory = TrekOmFactory().apply {
            this.setContentUrl(trekNativeAd.contentUrl)
            // The custom reference data is the content title, serialized as JSON.
            this.setCustomReferenceData(TrekSdkSettingsUtils.json.encodeToString(TrekOmCustomReferenceData(trekNativeAd.contentTitle)))
            this.initNativeAdSession(trekNativeAd.omRes)
        }
    }

    private fun destroyImpressionManager() {
        impressionProvider?.destroy()
        impressionProvider = null
    }

    /**
     * The previous provider is destroyed first, so repeated onLoaded calls never leave two
     * providers counting the same ad.
     */
    private fun launchImpression(registerView: View) {
        destroyImpressionManager()
        impressionProvider = ImpressionManager().with(registerView)

        val impressionRequest = ImpressionRequest()
            .setVisibleRangePercent(getDetectPercent(trekNativeAd.impSetting.impDetectPercent))
            .millisInFuture(trekNativeAd.impSetting.impRefreshMillis)

        (trekNativeAd.impressionListener ?: this).also { listener ->
            impressionProvider?.impressionRequest(impressionRequest)?.impressionListener(listener)?.apply()
        }
    }

    /**
     * The cache holds a unit instance id mapped to itself once it has been reported, so matching
     * ids mean the impression was already sent.
     */
    override fun onImpression(view: View) {

        // An impression is reported only once per unit instance
        if (TrekSdkSettingsUtils.unitInstanceIdCache[trekNativeAd.unitInstanceId] == trekNativeAd.unitInstanceId) return

        // The Elvis operator sends the view-model impression URLs when there is no media view, or
        // when its notify call returns null.
        trekMediaView?.notifyCatrunImpressionOccurred() ?: run {
            trekNativeAd.trekAdViewModel?.getImpressionEvent(trekNativeAd.url_imp)
            trekNativeAd.third_party_imp.forEach { item ->
                trekNativeAd.trekAdViewModel?.getThirdPartyImpressionEvent(item)
            }
        }

        trekNativeAd.trekOmFactory?.fireImpression()
        trekNativeAd.trekAdListener?.onAdImpression()
        // The id is cached only after every report is sent, so an early return above skips all of
        // them together.
        TrekSdkSettingsUtils.setUnitInstanceIdCache(trekNativeAd.unitInstanceId)
    }
}
