// Stand-in for the Vpon ads SDK (an ad service, not served): the members the plug-in calls. It
// fills a request only with an ad its caller queued in VponAdNetwork, else it reports no fill.
package com.vpon.ads;

public final class VponAdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private VponAdRequest() {
    }

    public static final class Builder {
        public VponAdRequest build() {
            return new VponAdRequest();
        }
    }
}
