/*
 * Wraps an existing view so Flutter can host it; dispose only drops the reference, so getView
 * returns null afterwards.
 */
package com.example.dalvovel_terk_ad;

import android.view.View;

import io.flutter.plugin.platform.PlatformView;

/**
 * Hosts an ad's view in Flutter. The ad owns the view and disposes it itself.
 */
class FlutterPlatformView implements PlatformView {
    private View view;

    FlutterPlatformView(View view) {
        this.view = view;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void dispose() {
        view = null;
    }
}
