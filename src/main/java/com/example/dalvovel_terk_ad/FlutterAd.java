/*
 * Base for every hosted ad: load starts fetching, getPlatformView exposes the result, and dispose
 * releases it, all under a fixed adId.
 */
package com.example.dalvovel_terk_ad;

import io.flutter.plugin.platform.PlatformView;

/**
 * An ad the plug-in holds under the id the Dart side gave it.
 */
abstract class FlutterAd {
    protected final int adId;

    FlutterAd(int adId) {
        this.adId = adId;
    }

    /** The view that hosts the ad, once it has loaded. */
    abstract PlatformView getPlatformView();

    abstract void load();

    abstract void dispose();
}
