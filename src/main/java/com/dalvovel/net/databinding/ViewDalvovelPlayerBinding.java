/*
 * Inflates the view_dalvovel_player merge layout into a caller's container and binds its player
 * view and volume icon. The container becomes the binding's root. bind requires both children and
 * throws a NullPointerException naming the first missing id.
 */
package com.dalvovel.net.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvovel.net.R;

/**
 * View binding for view_dalvovel_player. The layout's root is a merge, so the
 * views are bound under the parent they were inflated into: dalvovelPlayerView, volumeImageView.
 */
public final class ViewDalvovelPlayerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final StyledPlayerView dalvovelPlayerView;

  @NonNull
  public final ImageView volumeImageView;

  private ViewDalvovelPlayerBinding(@NonNull View rootView, @NonNull StyledPlayerView dalvovelPlayerView, @NonNull ImageView volumeImageView) {
    this.rootView = rootView;
    this.dalvovelPlayerView = dalvovelPlayerView;
    this.volumeImageView = volumeImageView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDalvovelPlayerBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // A merge cannot be inflated without a parent, so null is rejected before inflation, whatever
    // the annotation says.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The merged children are added to parent here, and bind then looks them up under it.
    inflater.inflate(R.layout.view_dalvovel_player, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewDalvovelPlayerBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing one can be reported.
    int id;
    // Views are checked in the order dalvovelPlayerView, volumeImageView. The first one missing breaks out to the throw below,
    // which reports its id.
    missingId: {
      id = R.id.dalvovelPlayerView;
      // Only descendants of rootView are searched.
      StyledPlayerView dalvovelPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (dalvovelPlayerView == null) {
        break missingId;
      }

      id = R.id.volumeImageView;
      ImageView volumeImageView = ViewBindings.findChildViewById(rootView, id);
      if (volumeImageView == null) {
        break missingId;
      }

      return new ViewDalvovelPlayerBinding(rootView, dalvovelPlayerView, volumeImageView);
    }
    // Reached only through a break, with id holding the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
