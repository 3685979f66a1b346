/*
 * Wraps one native ad from the Vpon SDK so it can be shown as a Flutter platform view. load()
 * creates the ad, attaches two listeners and starts the request. When the SDK delivers ad data,
 * the native-loaded callback inflates one of two layouts, chosen by factoryId, into adView, fills
 * in its title and body, registers adView for interaction and reports adId as loaded to AdManager.
 * Load failures and unknown factory ids are reported to AdManager as errors. getPlatformView()
 * wraps whatever adView holds, so it has content only after that callback has rendered. dispose()
 * destroys the SDK ad and makes any later native callback a no-op.
 */
package com.example.dalvovel_terk_ad;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponMediaView;
import com.vpon.ads.VponNativeAd;

import io.flutter.plugin.platform.PlatformView;

public class VponNativeAdView extends FlutterAd {
    /**
     * Selects the layout: "NativeAdFactory2" or "NativeAdFactory3"; any other value makes a
     * successful load report an error instead.
     */
    private String factoryId;
    private final Context context;
    private final AdManager manager;
    /**
     * Root of the inflated ad layout, set by renderNative2View or renderNative3View; it stays null
     * until a render succeeds.
     */
    private View adView;
    private VponMediaView nativeMediaView;
    private VponNativeAd vponNativeAd;
    /**
     * Set by dispose(); the native-loaded callback checks it so data arriving after disposal is
     * neither rendered nor reported.
     */
    private Boolean isDispose;

    /**
     * 從外部傳入 Context & AdManager
     *
     * @param context
     * @param manager
     */
    protected VponNativeAdView(int adId, String factoryId, Context context, AdManager manager) {
        super(adId);
        this.factoryId = factoryId;
        this.context = context;
        this.manager = manager;
        isDispose = false;
    }

    @Override
    PlatformView getPlatformView() {
        Log.i("aaa", "TrekNativeAd.getPlatformView");

        return new FlutterPlatformView(adView);
    }

    @Override
    void load() {
        Log.i("aaa", "TrekNativeAd.load");

        vponNativeAd = new VponNativeAd(context, "YOUR_VPON_LICENSE_KEY");
        // Only the failure callback acts here; success is handled by the native-loaded listener
        // below, which receives the ad data.
        vponNativeAd.setAdListener(new VponAdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.i("aaa", "VponNativeAdView.onAdFailedToLoad");
                manager.onAdError(adId);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

        vponNativeAd.withNativeAdLoadedListener(new VponNativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(final VponNativeAd.NativeAdData nativeAdData) {
                // A result can arrive after dispose() has destroyed the ad; returning here keeps
                // it from inflating views or calling the manager.
                if (isDispose) {
                    Log.e("vvv", "onNativeAdLoaded but isDispose");
                    return;
                }


                // Exceptions from rendering are logged and swallowed, so in that case neither
                // onAdLoaded nor onAdError reaches the manager.
                try {
                    Log.i("aaa", "VponNativeAdView.onNativeAdLoaded");

                    // For example, "NativeAdFactory3" inflates vpon_native3, while
                    // "NativeAdFactory1" falls to default, reports an error and returns before
                    // registration.
                    switch (factoryId) {
                        case "NativeAdFactory2":
                            renderNative2View(vponNativeAd, nativeAdData);
                            break;
                        case "NativeAdFactory3":
                            renderNative3View(vponNativeAd, nativeAdData);
                            break;
                        default:
                            manager.onAdError(adId);
                            return;
                    }
                    // Registration must follow rendering because it needs the freshly inflated
                    // adView.
                    vponNativeAd.registerViewForInteraction(adView);

                    // Reported last, so the manager hears of success only once adView exists and
                    // is registered.
                    manager.onAdLoaded(adId);
                }catch (NullPointerException e) {
                    Log.e("aaa", e.toString());
                } catch (Exception e) {
                    Log.e("aaa", e.toString());
                }
            }
        });

        VponAdRequest.Builder builder = new VponAdRequest.Builder();
        VponAdRequest adRequest = builder.build();
        vponNativeAd.loadAd(adRequest);

    }

    /**
     * 顯示Native2
     *
     * @param vponNativeAd
     * @param nativeAdData
     */
    private void renderNative2View(VponNativeAd vponNativeAd, VponNativeAd.NativeAdData nativeAdData) {
        try {
            // Inflated with no parent, so the layout root's own layout_* attributes are not
            // applied at this point.
            adView = LayoutInflater.from(context).inflate(R.layout.vpon_native2, null);
            TextView headlineView = adView.findViewById(R.id.vponAdTitle);
            TextView bodyView = adView.findViewById(R.id.vponAdBody);

            headlineView.setText(nativeAdData.getTitle());
            //It may return NULL if no content, use callToAction instead.
            if (nativeAdData.getBody() != null) {
                bodyView.setText(nativeAdData.getBody());
            } else {
                bodyView.setText(nativeAdData.getCallToAction());
            }
        } catch (NullPointerException e) {
            Log.e("aaa", e.toString());
            throw e;
        } catch (Exception e) {
            Log.e("aaa", e.toString());
            throw e;
        }
    }

    /**
     * 顯示Native3
     *
     * @param vponNativeAd
     * @param nativeAdData
     */
    private void renderNative3View(VponNativeAd vponNativeAd, VponNativeAd.NativeAdData nativeAdData) {
        // Same steps as renderNative2View but inflates vpon_native3; both layouts expose the ids
        // vponAdTitle and vponAdBody.
        try {
            adView = LayoutInflater.from(context).inflate(R.layout.vpon_native3, null);
            TextView headlineView = adView.findViewById(R.id.vponAdTitle);
            TextView bodyView = adView.findViewById(R.id.vponAdBody);

            headlineView.setText(nativeAdData.getTitle());
            //It may return NULL if no content, use callToAction instead.
            if (nativeAdData.getBody() != null) {
                bodyView.setText(nativeAdData.getBody());
            } else {
                bodyView.setText(nativeAdData.getCallToAction());
            }
        } catch (NullPointerException e) {
            Log.e("aaa", e.toString());
            throw e;
        } catch (Exception e) {
            Log.e("aaa", e.toString());
            throw e;
        }
    }

    @Override
    void dispose() {
        // The null check makes a repeat dispose, or one before load(), do nothing; in the latter
        // case isDispose stays false.
        if (vponNativeAd != null) {
            Log.e("vvv", "vponNativeAd.destroy");
            isDispose = true;
            vponNativeAd.destroy();
            // Cleared so that a second dispose() skips this block.
            vponNativeAd = null;
        }
    }
}
