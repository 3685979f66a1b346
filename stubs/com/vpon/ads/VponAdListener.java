// Stand-in for the Vpon ads SDK (an ad service, not served): the members the plug-in calls. It
// fills a request only with an ad its caller queued in VponAdNetwork, else it reports no fill.
package com.vpon.ads;

/** Callbacks of one ad; every one is optional. */
public abstract class VponAdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
