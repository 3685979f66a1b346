package com.dalvovel.net.trek.ads

import com.dalvovel.net.dto.trek.response.TrekNativeAd

/**
 * Trek Ad listener interface.
 */
interface TrekAdListener {
    /**
     * Notified when a Trek Ad is loaded and ready to be displayed.
     * @param trekNativeAd Trek Ad
     */
    fun onAdLoaded(trekNativeAd: TrekNativeAd) {}

    /**
     * Notified when Trek Ads are loaded and ready to be displayed.
     * @param trekNativeAds Trek Ads
     */
    fun onAdsLoaded(trekNativeAds: List<TrekNativeAd>) {}

    /**
     * Notified when an error occurs. Ad does not load.
     */
    fun onAdFailedToLoad(message: String) {}

    /**
     * Notified when an error occurs. Ad does not load.
     */
    fun onAdsFailedToLoad(messages: List<String>) {}

    /**
     * Notify listener the ad has been clicked on
     */
    fun onAdClicked() {}

    /**
     * Called each time an ad impression (view) is tracked
     */
    fun onAdImpression() {}
}
