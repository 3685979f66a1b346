// Stand-in for the Vpon ads SDK (an ad service, not served): the members the plug-in calls. It
// fills a request only with an ad its caller queued in VponAdNetwork, else it reports no fill.
package com.vpon.ads;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The ad network's inventory in this stand-in: each queued ad fills one request, in order. A caller
 * (the example, a test) queues them; nothing else does.
 */
public final class VponAdNetwork {
    private static final Deque<VponNativeAd.NativeAdData> nativeAds = new ArrayDeque<>();
    private static final Deque<String> bannerAds = new ArrayDeque<>();

    private VponAdNetwork() {
    }

    public static synchronized void queueNativeAd(VponNativeAd.NativeAdData nativeAdData) {
        nativeAds.add(nativeAdData);
    }

    /** A banner creative, shown as its headline. */
    public static synchronized void queueBannerAd(String headline) {
        bannerAds.add(headline);
    }

    public static synchronized void clear() {
        nativeAds.clear();
        bannerAds.clear();
    }

    static synchronized VponNativeAd.NativeAdData takeNativeAd() {
        return nativeAds.poll();
    }

    static synchronized String takeBannerAd() {
        return bannerAds.poll();
    }
}
