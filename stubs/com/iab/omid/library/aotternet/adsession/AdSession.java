// Stand-in for the OM (Open Measurement) SDK (a measurement service, not served): the members the
// Trek library calls, keeping the session state they imply.
package com.iab.omid.library.aotternet.adsession;

import android.view.View;

import com.iab.omid.library.aotternet.Omid;

import java.util.ArrayList;
import java.util.List;

/** One measured ad: registered view, friendly obstructions, started and finished state. */
public final class AdSession {
    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private final List<View> friendlyObstructions = new ArrayList<>();
    private View adView;
    private boolean started;
    private boolean finished;
    AdEvents adEvents;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Configuration and context are required");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View adView) {
        if (finished) {
            return;
        }
        if (adView == null) {
            throw new IllegalArgumentException("AdView is null");
        }
        this.adView = adView;
    }

    /**
     * This stub keeps only the view and ignores purpose and detailedReason, unlike the OM SDK,
     * which stores both with the obstruction and rejects a detailed reason that breaks its length
     * or character rules.
     */
    public void addFriendlyObstruction(View friendlyObstruction, FriendlyObstructionPurpose purpose,
                                       String detailedReason) {
        if (finished) {
            return;
        }
        if (friendlyObstruction == null) {
            throw new IllegalArgumentException("FriendlyObstruction is null");
        }
        if (!friendlyObstructions.contains(friendlyObstruction)) {
            friendlyObstructions.add(friendlyObstruction);
        }
    }

    public void removeAllFriendlyObstructions() {
        if (!finished) {
            friendlyObstructions.clear();
        }
    }

    public void start() {
        if (!finished) {
            started = true;
        }
    }

    public void finish() {
        if (started && !finished) {
            adView = null;
        }
        finished = true;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    AdSessionConfiguration getConfiguration() {
        return configuration;
    }
}
