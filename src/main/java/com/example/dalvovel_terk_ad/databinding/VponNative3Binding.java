/*
 * Binds the vpon_native3 layout, whose root is a CardView, to its click button and its vponAdTitle
 * and vponAdBody text views. Inflating passes the root to bind, which finds each child by id and
 * throws an exception naming the first one missing. VponNativeAdView inflates this same layout
 * directly and fills those two text-view ids.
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

import com.example.dalvovel_terk_ad.R;

public final class VponNative3Binding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnClick;

  @NonNull
  public final TextView vponAdBody;

  @NonNull
  public final TextView vponAdTitle;

  private VponNative3Binding(@NonNull CardView rootView, @NonNull Button btnClick,
      @NonNull TextView vponAdBody, @NonNull TextView vponAdTitle) {
    this.rootView = rootView;
    this.btnClick = btnClick;
    this.vponAdBody = vponAdBody;
    this.vponAdTitle = vponAdTitle;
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
  public static VponNative3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VponNative3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the root itself when asked, so bind gets the layout root;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.vpon_native3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VponNative3Binding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing one can be reported.
    int id;
    // Lookups run in the order btn_click, vponAdBody, vponAdTitle. A missing view breaks out with
    // id still holding its id; for example, an absent vponAdTitle leaves id at R.id.vponAdTitle
    // for the message.
    missingId: {
      id = R.id.btn_click;
      Button btnClick = ViewBindings.findChildViewById(rootView, id);
      if (btnClick == null) {
        break missingId;
      }

      id = R.id.vponAdBody;
      TextView vponAdBody = ViewBindings.findChildViewById(rootView, id);
      if (vponAdBody == null) {
        break missingId;
      }

      id = R.id.vponAdTitle;
      TextView vponAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (vponAdTitle == null) {
        break missingId;
      }

      // Casting assumes the root is a CardView; any other root type throws ClassCastException.
      return new VponNative3Binding((CardView) rootView, btnClick, vponAdBody, vponAdTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
