// Stand-in for the Vpon ads SDK (an ad service, not served): the members the plug-in calls. It
// fills a request only with an ad its caller queued in VponAdNetwork, else it reports no fill.
package com.vpon.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner view: a fill is shown in it, at its size, and reported on the main thread. */
public class VponBanner extends FrameLayout {
    private final VponAdSize adSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VponAdListener adListener;
    private boolean destroyed;

    /**
     * licenseKey is ignored in this stub, while the real banner requests ads for the unit that key
     * names.
     */
    public VponBanner(Context context, String licenseKey, VponAdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(VponAdRequest request) {
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            String headline = VponAdNetwork.takeBannerAd();
            if (headline == null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(VponAdRequest.ERROR_CODE_NO_FILL);
                }
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            TextView creative = new TextView(getContext());
            creative.setText(headline);
            creative.setGravity(Gravity.CENTER);
            removeAllViews();
            addView(creative, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }
}
