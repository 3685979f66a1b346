/*
 * Creates a VponBanner inside the inflated vpon_banner1 container when load is called and forwards
 * its listener results to AdManager under adId. The container's root is what Flutter hosts.
 */
package com.example.dalvovel_terk_ad;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import com.example.dalvovel_terk_ad.databinding.VponBanner1Binding;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponBanner;

import io.flutter.plugin.platform.PlatformView;

/**
 * Hosts one Vpon banner in the vpon_banner1 container as a Flutter platform view and reports its
 * load result to the manager under adId.
 */
public class VponBannerAdView extends FlutterAd {
    private final Context context;
    private final AdManager manager;
    private VponBanner1Binding binding;
    private VponBanner vponBanner;

    protected VponBannerAdView(int adId, Context context, AdManager manager) {
        super(adId);
        this.context = context;
        this.manager = manager;
    }

    @Override
    PlatformView getPlatformView() {
        // Before load there is no binding, so the wrapper holds null and the factory serves a
        // blank view.
        return new FlutterPlatformView(binding == null ? null : binding.getRoot());
    }

    @Override
    void load() {
        Log.i("aaa", "VponBannerAdView.load");

        binding = VponBanner1Binding.inflate(LayoutInflater.from(context));
        vponBanner = new VponBanner(context, "YOUR_VPON_LICENSE_KEY", VponAdSize.BANNER);
        vponBanner.setAdListener(new VponAdListener() {
            @Override
            public void onAdLoaded() {
                manager.onAdLoaded(adId);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.i("aaa", "VponBannerAdView.onAdFailedToLoad");
                // The error code is not passed on; Dart receives only the adId.
                manager.onAdError(adId);
            }
        });
        // The banner joins the container before loading starts, so the hosted root already holds
        // it when onAdLoaded reaches Dart.
        binding.container.addView(vponBanner);
        vponBanner.loadAd(new VponAdRequest.Builder().build());
    }

    @Override
    void dispose() {
        // Null before load or after an earlier dispose, and then nothing is done.
        if (vponBanner != null) {
            vponBanner.destroy();
            binding.container.removeView(vponBanner);
            vponBanner = null;
        }
    }
}
