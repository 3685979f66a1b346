// Stand-in for the IMA SDK and its ExoPlayer extension (an ad service, not served): the members the
// Trek library calls.
package com.google.ads.interactivemedia.v3.api;

/** Settings handed to the ads loader; the language of the ad UI. */
public final class ImaSdkSettings {
    private String language = "en";

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
