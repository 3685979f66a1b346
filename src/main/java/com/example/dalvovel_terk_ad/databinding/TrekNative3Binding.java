/*
 * Binds the trek_native3 layout, whose root is a CardView, to typed references for its ad title,
 * body, click button and TrekNativeAdView. Both inflate overloads inflate the layout and pass its
 * root to bind. bind looks up each child by id and throws an exception that names the first id it
 * cannot find.
 */
package com.example.dalvovel_terk_ad.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvovel.net.trek.ads.TrekNativeAdView;
import com.example.dalvovel_terk_ad.R;

public final class TrekNative3Binding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView adBody;

  @NonNull
  public final TextView adTitle;

  @NonNull
  public final Button btnClick;

  @NonNull
  public final TrekNativeAdView trekNativeAdView;

  private TrekNative3Binding(@NonNull CardView rootView, @NonNull TextView adBody,
      @NonNull TextView adTitle, @NonNull Button btnClick,
      @NonNull TrekNativeAdView trekNativeAdView) {
    this.rootView = rootView;
    this.adBody = adBody;
    this.adTitle = adTitle;
    this.btnClick = btnClick;
    this.trekNativeAdView = trekNativeAdView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the returned root is attached nowhere.
   */
  @NonNull
  public static TrekNative3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrekNative3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the root itself when asked, so bind gets the layout root;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.trek_native3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrekNative3Binding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing one can be reported.
    int id;
    // Lookups run in the order adBody, adTitle, btn_click, trekNativeAdView. A missing view breaks
    // out with id still holding its id; for example, an absent btn_click leaves id at
    // R.id.btn_click, and the message names that resource.
    missingId: {
      id = R.id.adBody;
      TextView adBody = ViewBindings.findChildViewById(rootView, id);
      if (adBody == null) {
        break missingId;
      }

      id = R.id.adTitle;
      TextView adTitle = ViewBindings.findChildViewById(rootView, id);
      if (adTitle == null) {
        break missingId;
      }

      id = R.id.btn_click;
      Button btnClick = ViewBindings.findChildViewById(rootView, id);
      if (btnClick == null) {
        break missingId;
      }

      id = R.id.trekNativeAdView;
      TrekNativeAdView trekNativeAdView = ViewBindings.findChildViewById(rootView, id);
      if (trekNativeAdView == null) {
        break missingId;
      }

      // Casting assumes the root is a CardView; any other root type throws ClassCastException.
      return new TrekNative3Binding((CardView) rootView, adBody, adTitle, btnClick,
          trekNativeAdView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
