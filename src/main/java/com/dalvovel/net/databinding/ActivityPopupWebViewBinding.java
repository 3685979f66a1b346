/*
 * Inflates activity_popup_web_view and binds closeBtn and webView. Both inflate overloads end in
 * bind, which looks up each required child by id and throws a NullPointerException naming the
 * first one missing, so a binding exists only when every view was found.
 */
package com.dalvovel.net.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvovel.net.R;
import com.dalvovel.net.trek.ads.webview.DalvovelWebView;

/**
 * View binding for activity_popup_web_view. The root must be a FrameLayout containing webView and closeBtn.
 */
public final class ActivityPopupWebViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button closeBtn;

  @NonNull
  public final DalvovelWebView webView;

  private ActivityPopupWebViewBinding(@NonNull FrameLayout rootView, @NonNull Button closeBtn,
      @NonNull DalvovelWebView webView) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPopupWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPopupWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root rather than parent, so
    // bind searches under that root; parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_popup_web_view, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPopupWebViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing one can be reported.
    int id;
    // Views are checked in the order closeBtn, webView. The first one missing breaks out to
    // the throw below, which reports its id.
    missingId: {
      id = R.id.closeBtn;
      // findChildViewById searches the views below rootView, not rootView itself.
      Button closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.webView;
      DalvovelWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a FrameLayout.
      return new ActivityPopupWebViewBinding((FrameLayout) rootView, closeBtn, webView);
    }
    // getResourceName gives the id in package:type/entry form, so the message names the view that
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
