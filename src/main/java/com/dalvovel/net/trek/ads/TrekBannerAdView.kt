/*
 * A banner layout that asks TrekAdViewModel for native ads, queues each ad with a new
 * TrekMediaView, and shows one at a time, centered. loadAd registers the view for attach/detach
 * and lifecycle events, then either shows a queued ad or starts a request (postAds when preload is
 * set, postAd otherwise). The view model's callback fills the queue and calls setView, which
 * releases the previous ad and its tracker, shows the next one, notifies the listener and arms the
 * refresh timer. With autoRefresh on, the timer calls loadAd again after refreshTime. resume and
 * pause start and cancel the timer, and destroy releases everything.
 */
package com.dalvovel.net.trek.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.request.Payload
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.extension.addObserverExt
import com.dalvovel.net.extension.removeObserverExt
import com.dalvovel.net.network.Resource
import com.dalvovel.net.trek.TrekAds
import com.dalvovel.net.trek.sealed.RefreshTime
import com.dalvovel.net.utils.DeviceUtils
import com.dalvovel.net.utils.TrekAdViewUtils
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.net.utils.UserInfoUtils
import com.dalvovel.net.utils.ViewStateTracker
import com.dalvovel.net.viewmodel.trek.TrekAdViewModel
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TrekBannerAdView : ConstraintLayout, LifecycleEventObserver, View.OnAttachStateChangeListener {

    private val TAG = TrekBannerAdView::class.java.simpleName

    /**
     * Created for each shown ad in startViewTracker, and destroyed whenever that ad is replaced or
     * this view is destroyed.
     */
    private var viewStateTracker: ViewStateTracker? = null

    private var placeUid: String = ""

    private var currentTrekNativeAd: TrekNativeAd? = null

    private var trekAdListener: TrekAdListener? = null

    private var trekAdViewModel: TrekAdViewModel = TrekAdViewModel(context)

    /**
     * Null unless the context is a FragmentActivity, in which case only window attach and detach
     * drive resume and pause.
     */
    private var lifeCycle : Lifecycle? = (context as? FragmentActivity)?.lifecycle

    private var timerScope: CoroutineScope? = null

    /**
     * Stored by loadAd so the refresh timer can repeat the same request; while it is null,
     * launchRefreshTimer does nothing.
     */
    private var trekAdRequest : TrekAdRequest? = null

    /**
     * Ads waiting to be shown, each with its own media view; setView takes them first in, first
     * out.
     */
    private var concurrentLinkedQueue : ConcurrentLinkedQueue<Pair<TrekNativeAd, TrekMediaView>> = ConcurrentLinkedQueue()

    var autoRefresh = false

    var preload = false

    lateinit var refreshTime : RefreshTime

    init {
        // The default refresh delay; set autoRefresh and any other refreshTime before loadAd.
        refreshTime = RefreshTime.REFRESH_TIME_15000_MS
    }

    private val onTrekAdListener : TrekAdViewModel.OnTrekAdListener = object : TrekAdViewModel.OnTrekAdListener{

        override fun onTrekAd(resource: Resource<TrekNativeAd>) {
            // A success with null data does nothing: nothing is shown, no callback fires and no
            // timer starts.
            if(resource is Resource.Success) {
                resource.data?.let { trekNativeAd ->
                    createView(trekNativeAd)
                    setView()
                }
            }else if(resource is Resource.Error) {
                // A failed load keeps the auto refresh going. An error with a null message is not
                // reported to the listener.
                launchRefreshTimer()
                resource.errorMessage?.let { errorMessage ->
                    trekAdListener?.onAdFailedToLoad(errorMessage)
                }
            }
        }

        override fun onTrekAds(resources: List<Resource<TrekNativeAd>>) {
            if(resources.isNotEmpty()) {
                // One resource may add an ad, an error message, or both.
                val trekNativeAds = resources.mapNotNull { resource ->
                    resource.data
                }
                val errorMessages = resources.mapNotNull { resource ->
                    resource.errorMessage
                }
                // If any ad arrived, the errors are dropped; errors are reported only when no ad
                // came back.
                if(trekNativeAds.isNotEmpty()) {
                    trekNativeAds.forEach { trekNativeAd ->
                        createView(trekNativeAd)
                    }
                    setView()
                }else if(errorMessages.isNotEmpty()) {
                    launchRefreshTimer()
                    // Only the first error message reaches the listener.
                    trekAdListener?.onAdFailedToLoad(errorMessages[0])
                }
            }
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun setPlaceUid(placeUid: String) {
        this.placeUid = placeUid
    }

    fun setAdListener(trekAdListener: TrekAdListener?) {
        this.trekAdListener = trekAdListener
    }

    fun loadAd(trekAdRequest: TrekAdRequest) {
        // Throws before any listener or observer is registered.
        if(TrekSdkSettingsUtils.clientId.isEmpty())
            throw IllegalArgumentException("The Trek SDK was initialized incorrectly.")

        // Removing first keeps a refresh's loadAd from registering the listener again.
        removeOnAttachStateChangeListener(this)
        addOnAttachStateChangeListener(this)
        this.lifeCycle?.addObserverExt(this)
        this.trekAdRequest = trekAdRequest
        // Example: if a preload request returned two ads, setView shows the first and the second
        // stays queued, so the next refresh shows it without a request. The refresh after that
        // finds the queue empty and requests again.
        if(concurrentLinkedQueue.isNotEmpty()) {
            setView()
        } else {
            trekAdViewModel.apply {
                setOnTrekAdListener(onTrekAdListener)
                when(preload) {
                    true -> postAds(getAdBo(trekAdRequest), 2)
                    else -> postAd(getAdBo(trekAdRequest))
                }
            }
        }

    }

    private fun getAdBo(trekAdRequest: TrekAdRequest) = AdBo(
        device = DeviceUtils.device,
        user = UserInfoUtils.userInfo,
        sdkVersion = "android_${TrekAds.sdkVersion}",
        sdkVersionCode = 17,
        mediationVersion = trekAdRequest.mediationVersion,
        mediationVersionCode = trekAdRequest.mediationVersionCode,
        placeUid = placeUid,
        payload = Payload(
            category = trekAdRequest.category,
            contentUrl = trekAdRequest.contentUrl,
            contentTitle = trekAdRequest.contentTitle,
            meta = trekAdRequest.meta
        )
    )

    /*
        Call this function in fragment onResume()
     */
    fun resume() {
        // Restarting the timer here waits a full refreshTime again, so each resume pushes the next
        // refresh back.
        viewStateTracker?.resume()
        launchRefreshTimer()
    }

    /*
        Call this function in fragment onPause()
     */
    fun pause() {
        viewStateTracker?.pause()
        cancelTimer()
    }

    /*
        Call this function in fragment onDestroy()
     */
    fun destroy() {
        cancelTimer()
        // The shown ad's tracker is destroyed only if an ad is being shown.
        currentTrekNativeAd?.let {
            TrekAdViewUtils.destroyAd(it)
            viewStateTracker?.destroy()
            viewStateTracker = null
        }
        // Queued ads never shown have only their media views destroyed, not the ads themselves.
        concurrentLinkedQueue.forEach {
            it.second.destroy()
        }
        concurrentLinkedQueue.clear()
        lifeCycle?.removeObserverExt(this)
        removeOnAttachStateChangeListener(this)
        Log.i(TAG, "Banner Ad destroy.")
    }

    private fun createView(trekNativeAd: TrekNativeAd) {
        trekNativeAd.apply {
            // The ad keeps the listener that is set now; a later setAdListener call does not reach
            // ads already queued.
            this.trekAdListener = this@TrekBannerAdView.trekAdListener
            this.trekAdViewModel = this@TrekBannerAdView.trekAdViewModel
            concurrentLinkedQueue.offer(
                trekNativeAd to TrekMediaView(this@TrekBannerAdView.context, null)
            )
        }
    }

    private fun cancelTimer() {
        timerScope?.cancel()
        timerScope = null
    }

    private fun launchRefreshTimer() {
        // Nothing to repeat before the first loadAd.
        val tempTrekAdRequest = trekAdRequest ?: return

        // Cancelling first keeps at most one refresh pending, and stops a pending one even when
        // autoRefresh is off.
        cancelTimer()

        if(!autoRefresh) return

        // A new scope for each timer, so cancelTimer drops exactly this pending refresh.
        timerScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

        timerScope?.launch {
            delay(refreshTime.ms)
            // Goes through loadAd again, which either shows a queued ad or sends a new request.
            loadAd(tempTrekAdRequest)
        }
    }

    private fun setView() {
        // The old ad is released before the queue is checked, so an empty queue leaves the banner
        // blank.
        currentTrekNativeAd?.let {
            TrekAdViewUtils.destroyAd(it)
            viewStateTracker?.destroy()
            viewStateTracker = null
        }

        removeAllViews()

        val queuedAd = concurrentLinkedQueue.poll()

        currentTrekNativeAd = queuedAd?.first

        val trekMediaView = queuedAd?.second

        // With an empty queue, no callback fires and no timer starts, so the refresh chain stops
        // here.
        if(currentTrekNativeAd == null || trekMediaView == null) return

        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )

        layoutParams.apply {
            // Tying all four sides to the parent centers the wrap-content media view.
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
        }

        addView(trekMediaView, layoutParams)

        startViewTracker(currentTrekNativeAd!!, trekMediaView)

        trekAdListener?.onAdLoaded(currentTrekNativeAd!!)

        // Each shown ad schedules the next refresh.
        launchRefreshTimer()
    }

    /**
     * LifecycleEventObserver and OnAttachStateChangeListener callbacks
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                resume()
            }
            Lifecycle.Event.ON_PAUSE -> {
                pause()
            }
            Lifecycle.Event.ON_DESTROY -> {
                // destroy also removes this observer, so the view gets no more lifecycle events
                // after ON_DESTROY.
                destroy()
            }
            else -> {}
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        Log.i(TAG, "Banner Ad attached to window.")
        // Lifecycle resume and attach can both call resume; the timer is not doubled, because
        // launchRefreshTimer cancels first.
        resume()
    }

    override fun onViewDetachedFromWindow(v: View) {
        Log.i(TAG, "Banner Ad detached from window.")
        // Detaching stops the refresh timer and pauses tracking, but keeps the queued ads.
        pause()
    }

    /**
     * View tracker
     */
    private fun startViewTracker(currentTrekNativeAd: TrekNativeAd, trekMediaView: TrekMediaView) {
        // The tracker watches this container and the media view of the ad just shown.
        viewStateTracker = TrekAdViewUtils.createViewStateTracker(trekNativeAd = currentTrekNativeAd)
        viewStateTracker?.launchViewStateTracker(containerView = this, trekMediaView = trekMediaView)
    }
}
