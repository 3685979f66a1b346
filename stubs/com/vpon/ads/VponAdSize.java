// Stand-in for the Vpon ads SDK (an ad service, not served): the members the plug-in calls. It
// fills a request only with an ad its caller queued in VponAdNetwork, else it reports no fill.
package com.vpon.ads;

/** A banner's size in dp. */
public final class VponAdSize {
    public static final VponAdSize BANNER = new VponAdSize(320, 50);

    private final int width;
    private final int height;

    private VponAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
