// Stand-in for the Vpon ads SDK (an ad service, not served): the members the plug-in calls. It
// fills a request only with an ad its caller queued in VponAdNetwork, else it reports no fill.
package com.vpon.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** One native ad request: the fill, or no fill, is reported on the main thread. */
public class VponNativeAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VponAdListener adListener;
    private OnNativeAdLoadedListener nativeAdLoadedListener;
    private boolean destroyed;

    public VponNativeAd(Context context, String licenseKey) {
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public VponNativeAd withNativeAdLoadedListener(OnNativeAdLoadedListener nativeAdLoadedListener) {
        this.nativeAdLoadedListener = nativeAdLoadedListener;
        return this;
    }

    public void loadAd(VponAdRequest request) {
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            NativeAdData nativeAdData = VponAdNetwork.takeNativeAd();
            if (nativeAdData == null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(VponAdRequest.ERROR_CODE_NO_FILL);
                }
                return;
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            if (nativeAdLoadedListener != null) {
                nativeAdLoadedListener.onNativeAdLoaded(nativeAdData);
            }
        });
    }

    /** A tap on the view leaves the app for the ad. */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdLeftApplication();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        nativeAdLoadedListener = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAdData nativeAdData);
    }

    /** The assets of a filled native ad; body may be null. */
    public static final class NativeAdData {
        private final String title;
        private final String body;
        private final String callToAction;

        public NativeAdData(String title, String body, String callToAction) {
            this.title = title;
            this.body = body;
            this.callToAction = callToAction;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getCallToAction() {
            return callToAction;
        }
    }
}
