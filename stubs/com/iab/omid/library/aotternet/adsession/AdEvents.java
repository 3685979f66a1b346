// Stand-in for the OM (Open Measurement) SDK (a measurement service, not served): the members the
// Trek library calls, keeping the session state they imply.
package com.iab.omid.library.aotternet.adsession;

/** The loaded and impression events of one session; each may be sent once, while it runs. */
public final class AdEvents {
    private final AdSession adSession;
    private boolean loaded;
    private boolean impressionOccurred;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        if (adSession.adEvents != null) {
            throw new IllegalStateException("AdEvents already exists for AdSession");
        }
        if (adSession.isFinished()) {
            throw new IllegalStateException("AdSession is finished");
        }
        adSession.adEvents = new AdEvents(adSession);
        return adSession.adEvents;
    }

    public void loaded() {
        checkRunning();
        if (loaded) {
            throw new IllegalStateException("Loaded event can only be sent once");
        }
        loaded = true;
    }

    public void impressionOccurred() {
        checkRunning();
        if (!adSession.getConfiguration().isNativeImpressionOwner()) {
            throw new IllegalStateException("Impression event is not owned by this session");
        }
        if (impressionOccurred) {
            throw new IllegalStateException("Impression event can only be sent once");
        }
        impressionOccurred = true;
    }

    public boolean isImpressionOccurred() {
        return impressionOccurred;
    }

    private void checkRunning() {
        if (!adSession.isStarted()) {
            throw new IllegalStateException("AdSession is not started");
        }
        if (adSession.isFinished()) {
            throw new IllegalStateException("AdSession is finished");
        }
    }
}
