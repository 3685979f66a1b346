// Stand-in for the OM (Open Measurement) SDK (a measurement service, not served): the members the
// Trek library calls, keeping the session state they imply.
package com.iab.omid.library.aotternet.adsession;

public enum CreativeType {
    NATIVE_DISPLAY, HTML_DISPLAY, VIDEO
}
