// Stand-in for Flutter's embedding (the plug-in's host, not served): the members the plug-in calls.
package io.flutter.plugin.platform;

import android.view.View;

/** A native view that Flutter embeds in its widget tree. */
public interface PlatformView {
    View getView();

    void dispose();
}
