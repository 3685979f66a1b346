/*
 * Sends ad requests for one placement and passes the results back to a caller's listener. The
 * Builder creates a TrekAdViewModel, registers its own callback on it, and keeps the placement ID
 * and optional TrekAdListener; build() wraps that Builder, so loadAd and loadAds read its shared
 * state. Each load checks for a client ID, packs device, user, SDK and request data into an AdBo,
 * and hands it to the view model. Results return through the Builder's callback, which attaches
 * the listener and view model to each ad before reporting it.
 */
package com.dalvovel.net.trek.ads

import android.content.Context
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.request.Payload
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.network.Resource
import com.dalvovel.net.trek.TrekAds
import com.dalvovel.net.utils.DeviceUtils
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.net.utils.UserInfoUtils
import com.dalvovel.net.viewmodel.trek.TrekAdViewModel

/**
 * The class to load a Trek ad quickly.
 * @property build the [Builder] object.
 */
class TrekAdLoader(private val build: Builder) {
    /**
     * Starts to load ads for this AdLoader.
     * @param trekAdRequest The [TrekAdRequest] object.
     * @param maxNumberOfAds The number of ads to request. The range number of requests is 2 to 5.
     */
    fun loadAds(trekAdRequest: TrekAdRequest, maxNumberOfAds: Int) {
        // Counts outside 2..5, such as 1 or 6, throw IllegalArgumentException here, before the
        // client ID check runs.
        require(maxNumberOfAds in 2..5) { "Exceeding the number of request. The range number of requests is 2 to 5." }

        // TrekAds.initialize sets the client ID and clears it again when its setup throws, so an
        // empty value means initialization never finished.
        if (TrekSdkSettingsUtils.clientId.isEmpty()) {
            throw IllegalArgumentException("The Trek SDK was initialized incorrectly.")
        }

        build.trekAdViewModel.postAds(getAdBo(trekAdRequest), maxNumberOfAds)
    }

    /**
     * Start loading ad for this AdLoader.
     * @param trekAdRequest The [TrekAdRequest] object.
     */
    fun loadAd(trekAdRequest: TrekAdRequest) {
        if (TrekSdkSettingsUtils.clientId.isEmpty()) {
            throw IllegalArgumentException("The Trek SDK was initialized incorrectly.")
        }

        build.trekAdViewModel.postAd(getAdBo(trekAdRequest))
    }

    /**
     * A new AdBo is built for each load, so changes to DeviceUtils.device or
     * UserInfoUtils.userInfo between calls go into the next request.
     */
    private fun getAdBo(trekAdRequest: TrekAdRequest): AdBo {
        // The arguments are positional. The version code must match the initialization log.
        return AdBo(
            DeviceUtils.device,
            UserInfoUtils.userInfo,
            "android_${TrekAds.sdkVersion}",
            17,
            trekAdRequest.mediationVersion,
            trekAdRequest.mediationVersionCode,
            build.placeUid,
            Payload(
                trekAdRequest.category,
                trekAdRequest.contentUrl,
                trekAdRequest.contentTitle,
                trekAdRequest.meta
            )
        )
    }

    /**
     * Builds the [TrekAdLoader].
     */
    class Builder(private val context: Context, placeUid: String) {
        /**
         * Read when a result arrives, not when the load starts, so a listener set after build()
         * still receives later results; while it is null, results are dropped.
         */
        private var trekAdListener: TrekAdListener? = null

        internal var placeUid: String = placeUid
        internal var trekAdViewModel: TrekAdViewModel

        private val onTrekAdListener = object: TrekAdViewModel.OnTrekAdListener {
            override fun onTrekAd(resource: Resource<TrekNativeAd>) {
                // A Success with null data or an Error with a null message reports nothing.
                when (resource) {
                    is Resource.Success -> {
                        val ad = resource.data

                        ad?.also {
                            // Copies the Builder's current listener and view model onto the ad
                            // before the ad is handed to the caller.
                            it.apply {
                                trekAdListener = this@Builder.trekAdListener
                                trekAdViewModel = this@Builder.trekAdViewModel
                            }

                            trekAdListener?.onAdLoaded(it)
                        }
                    }
                    is Resource.Error -> {
                        resource.errorMessage?.also { trekAdListener?.onAdFailedToLoad(it) }
                    }
                }
            }

            // Ads win over errors: three results holding two ads and one error give onAdsLoaded
            // with the two ads and no error report. Errors are reported only when no ad came back,
            // and an empty list reports nothing.
            override fun onTrekAds(resources: List<Resource<TrekNativeAd>>) {
                if (resources.isNotEmpty()) {
                    val ads = resources.mapNotNull { r ->
                        r.data
                    }
                    val errorMessages = resources.mapNotNull { r ->
                        r.errorMessage
                    }

                    if (ads.isNotEmpty()) {
                        ads.forEach {
                            it.apply {
                                trekAdListener = this@Builder.trekAdListener
                                trekAdViewModel = this@Builder.trekAdViewModel
                            }
                        }

                        trekAdListener?.onAdsLoaded(ads)
                    } else if (errorMessages.isNotEmpty()) {
                        trekAdListener?.onAdsFailedToLoad(errorMessages)
                    }
                }
            }
        }

        /**
         * The callback is registered once here, so every TrekAdLoader built from this Builder
         * shares one view model, one callback and one listener.
         */
        init {
            trekAdViewModel = TrekAdViewModel(context)

            initTrekAdListener()
        }

        private fun initTrekAdListener() {
            trekAdViewModel.setOnTrekAdListener(onTrekAdListener)
        }

        /**
         * Sets an [TrekAdListener].
         * @param trekAdListener An [TrekAdListener] object.
         */
        fun withAdListener(trekAdListener: TrekAdListener?) = apply {
            // Returns the Builder for chaining; passing null removes the listener.
            this.trekAdListener = trekAdListener
        }

        /**
         * Creates the [TrekAdLoader] with the current configuration.
         */
        fun build(): TrekAdLoader {
            return TrekAdLoader(this)
        }
    }
}
