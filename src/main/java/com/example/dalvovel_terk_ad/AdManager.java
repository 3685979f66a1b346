/*
 * Keeps the plug-in's ads in a map keyed by the Dart-side id, so the view factory can find them.
 * It forwards each ad's load outcome to Dart as a channel call that carries that id.
 */
package com.example.dalvovel_terk_ad;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * Holds the plug-in's ads by id and tells the Dart side, on the plug-in's channel, when one has
 * loaded ("onAdLoaded") or failed ("onAdError"), each with the argument {"adId": adId}.
 */
class AdManager {
    private final MethodChannel channel;
    private final Map<Integer, FlutterAd> ads = new HashMap<>();

    AdManager(MethodChannel channel) {
        this.channel = channel;
    }

    void addAd(FlutterAd ad, int adId) {
        // An ad already stored under adId is replaced by the new one.
        ads.put(adId, ad);
    }

    FlutterAd adForId(int adId) {
        return ads.get(adId);
    }

    void disposeAd(int adId) {
        // Only removes the entry; the ad's own dispose is not called here.
        ads.remove(adId);
    }

    void onAdLoaded(int adId) {
        sendAdEvent("onAdLoaded", adId);
    }

    void onAdError(int adId) {
        sendAdEvent("onAdError", adId);
    }

    private void sendAdEvent(String method, int adId) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("adId", adId);
        // No result callback is passed, so Dart's reply is ignored.
        channel.invokeMethod(method, arguments);
    }
}
