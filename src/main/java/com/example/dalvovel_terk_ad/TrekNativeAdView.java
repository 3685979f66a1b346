/*
 * Loads one native ad when load is called. On success it inflates the layout chosen by factoryId,
 * fills the title, body and call to action, and keeps the root as the view Flutter will host. The
 * outcome goes to AdManager as onAdLoaded or onAdError under adId. The isDispose flag set by
 * dispose makes any later callback return without touching views or Dart.
 */
package com.example.dalvovel_terk_ad;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvovel.net.dto.trek.response.TrekNativeAd;
import com.dalvovel.net.trek.ads.TrekAdListener;
import com.dalvovel.net.trek.ads.TrekAdLoader;
import com.dalvovel.net.trek.ads.TrekAdRequest;
import com.example.dalvovel_terk_ad.databinding.TrekNative2Binding;
import com.example.dalvovel_terk_ad.databinding.TrekNative3Binding;

import io.flutter.plugin.platform.PlatformView;

/**
 * Hosts one Trek native ad as a Flutter platform view and reports its load result to the manager
 * under adId. factoryId picks the layout; only "NativeAdFactory2" and "NativeAdFactory3" are
 * rendered.
 */
public class TrekNativeAdView extends FlutterAd {
    private static final String PLACE_UID = "YOUR_TREK_PLACE_UID";

    private final String factoryId;
    private final Context context;
    private final AdManager manager;
    /**
     * Null until onAdLoaded renders; until then the factory serves a blank view.
     */
    private View adView;
    /**
     * The view that holds the ad, kept so dispose can destroy it.
     */
    private com.dalvovel.net.trek.ads.TrekNativeAdView trekNativeAdView;
    private boolean isDispose;

    protected TrekNativeAdView(int adId, String factoryId, Context context, AdManager manager) {
        super(adId);
        this.factoryId = factoryId;
        this.context = context;
        this.manager = manager;
        isDispose = false;
    }

    @Override
    PlatformView getPlatformView() {
        // Returns a new wrapper around the current adView, which may be null; the factory checks
        // for that.
        return new FlutterPlatformView(adView);
    }

    @Override
    void load() {
        Log.i("aaa", "TrekNativeAdView.load");

        // Each load builds its own loader and request, so calling load twice fetches twice.
        TrekAdLoader trekAdLoader = new TrekAdLoader.Builder(context, PLACE_UID)
                .withAdListener(new TrekAdListener() {
                    @Override
                    public void onAdLoaded(@NonNull TrekNativeAd trekNativeAd) {
                        // The load can finish after dispose(); nothing is built or reported then.
                        if (isDispose) {
                            return;
                        }
                        // Calling equals on the literal means a null factoryId falls through to
                        // the error branch.
                        if ("NativeAdFactory2".equals(factoryId)) {
                            // The layout is inflated without a parent; its root is attached only
                            // when Flutter hosts it.
                            TrekNative2Binding binding = TrekNative2Binding.inflate(LayoutInflater.from(context));
                            render(binding.getRoot(), binding.adTitle, binding.adBody, binding.btnClick,
                                    binding.trekNativeAdView, trekNativeAd);
                        } else if ("NativeAdFactory3".equals(factoryId)) {
                            TrekNative3Binding binding = TrekNative3Binding.inflate(LayoutInflater.from(context));
                            render(binding.getRoot(), binding.adTitle, binding.adBody, binding.btnClick,
                                    binding.trekNativeAdView, trekNativeAd);
                        } else {
                            // With an unknown factoryId, a fetched ad is never shown: adView stays
                            // null and Dart is told the load failed.
                            manager.onAdError(adId);
                            return;
                        }
                        // This is reported only after render has set adView, so a view request
                        // made in response finds the layout.
                        manager.onAdLoaded(adId);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull String message) {
                        Log.i("aaa", "TrekNativeAdView.onAdFailedToLoad " + message);
                        if (!isDispose) {
                            manager.onAdError(adId);
                        }
                    }
                })
                .build();
        trekAdLoader.loadAd(new TrekAdRequest.Builder().build());
    }

    /**
     * Fills the layout and hands the ad to its TrekNativeAdView, which tracks impressions and
     * clicks; the call-to-action button clicks through too.
     */
    private void render(View root, TextView titleView, TextView bodyView, Button callToActionView,
                        com.dalvovel.net.trek.ads.TrekNativeAdView nativeAdView, TrekNativeAd trekNativeAd) {
        titleView.setText(trekNativeAd.getTitle());
        bodyView.setText(trekNativeAd.getText());
        // Without a call to action, the button keeps the layout's own text.
        if (trekNativeAd.getCallToAction() != null) {
            callToActionView.setText(trekNativeAd.getCallToAction());
        }
        nativeAdView.setNativeAd(trekNativeAd);
        trekNativeAd.setNativeAdClickAction(callToActionView);
        trekNativeAdView = nativeAdView;
        adView = root;
    }

    @Override
    void dispose() {
        // Set first, so a load that finishes after this point is ignored.
        isDispose = true;
        // Null if the ad never rendered or was already destroyed, so a second dispose does nothing
        // more.
        if (trekNativeAdView != null) {
            trekNativeAdView.destroy();
            trekNativeAdView = null;
        }
    }
}
