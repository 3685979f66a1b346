// Stand-in for the Vpon ads SDK (an ad service, not served): the members the plug-in calls. It
// fills a request only with an ad its caller queued in VponAdNetwork, else it reports no fill.
package com.vpon.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Where a native ad's media is shown. */
public class VponMediaView extends FrameLayout {
    public VponMediaView(Context context) {
        super(context);
    }

    public VponMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
