/*
 * Inflates the view_dalvovel_media merge layout straight into a caller's container and binds
 * backgroundHolder, dalvovelPlayerView and dalvovelWebView from it. A merge has no root of its
 * own, so the binding's root is the container, and bind searches the container's children by id.
 * It throws a NullPointerException naming the first id it cannot find.
 */
package com.dalvovel.net.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.dalvovel.net.trek.ads.vast.DalvovelPlayerView;
import com.dalvovel.net.trek.ads.webview.DalvovelWebView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvovel.net.R;

/**
 * View binding for view_dalvovel_media. The layout's root is a merge, so the
 * views are bound under the parent they were inflated into: backgroundHolder, dalvovelPlayerView, dalvovelWebView.
 */
public final class ViewDalvovelMediaBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView backgroundHolder;

  @NonNull
  public final DalvovelPlayerView dalvovelPlayerView;

  @NonNull
  public final DalvovelWebView dalvovelWebView;

  private ViewDalvovelMediaBinding(@NonNull View rootView, @NonNull ImageView backgroundHolder, @NonNull DalvovelPlayerView dalvovelPlayerView, @NonNull DalvovelWebView dalvovelWebView) {
    this.rootView = rootView;
    this.backgroundHolder = backgroundHolder;
    this.dalvovelPlayerView = dalvovelPlayerView;
    this.dalvovelWebView = dalvovelWebView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDalvovelMediaBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The annotation does not stop Java callers from passing null; a merge can only be inflated
    // into a parent, so null fails early with its own message.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, this inflate attaches the merged children to parent.
    inflater.inflate(R.layout.view_dalvovel_media, parent);
    // Binding against parent means getRoot returns the caller's own container, not a new view.
    return bind(parent);
  }

  @NonNull
  public static ViewDalvovelMediaBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing one can be reported.
    int id;
    // Views are checked in the order backgroundHolder, dalvovelPlayerView, dalvovelWebView. The first one missing breaks out to the throw below,
    // which reports its id.
    missingId: {
      id = R.id.backgroundHolder;
      // Only views below rootView are searched.
      ImageView backgroundHolder = ViewBindings.findChildViewById(rootView, id);
      if (backgroundHolder == null) {
        break missingId;
      }

      id = R.id.dalvovelPlayerView;
      DalvovelPlayerView dalvovelPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (dalvovelPlayerView == null) {
        break missingId;
      }

      id = R.id.dalvovelWebView;
      DalvovelWebView dalvovelWebView = ViewBindings.findChildViewById(rootView, id);
      if (dalvovelWebView == null) {
        break missingId;
      }

      return new ViewDalvovelMediaBinding(rootView, backgroundHolder, dalvovelPlayerView, dalvovelWebView);
    }
    // Reached only through a break, with id still set to the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
