/*
 * Answers a Flutter view request by reading its creation args as an adId, looking that ad up in
 * AdManager and returning the ad's platform view.
 */
package com.example.dalvovel_terk_ad;

import android.content.Context;
import android.util.Log;
import android.view.View;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Answers a view request with the platform view of the ad whose id the request carries. An
 * unknown id, or an ad with no view yet, gets an empty view.
 */
class FlutterPlatformViewFactory extends PlatformViewFactory {
    private final AdManager adManager;

    FlutterPlatformViewFactory(AdManager adManager) {
        super(StandardMessageCodec.INSTANCE);
        this.adManager = adManager;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // args must be a Number; viewId is not used, so only args chooses the ad.
        int adId = ((Number) args).intValue();
        FlutterAd ad = adManager.adForId(adId);
        PlatformView platformView = ad == null ? null : ad.getPlatformView();
        // Both checks are needed: an ad can exist yet return a wrapper whose view is still null
        // because it has not loaded.
        if (platformView == null || platformView.getView() == null) {
            Log.e("FlutterPlatformViewFactory", "No ad view for adId " + adId);
            // A blank view keeps Flutter's request from failing.
            return new FlutterPlatformView(new View(context));
        }
        return platformView;
    }
}
