// Stand-in for the OM (Open Measurement) SDK (a measurement service, not served): the members the
// Trek library calls, keeping the session state they imply.
package com.iab.omid.library.aotternet;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static String getVersion() {
        return "1.4.0-standin";
    }

    public static boolean isActive() {
        return active;
    }

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }
}
