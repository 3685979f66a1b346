/*
 * Inflates fragment_dialog_popup_webview and binds closePopupWebViewBtn and popupWebView. Whether
 * it starts from a LayoutInflater or from an existing view, everything goes through bind. bind
 * requires both children and throws a NullPointerException naming the first missing id, so callers
 * never receive a half-filled binding.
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
 * View binding for fragment_dialog_popup_webview. The root must be a FrameLayout containing popupWebView and closePopupWebViewBtn.
 */
public final class FragmentDialogPopupWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button closePopupWebViewBtn;

  @NonNull
  public final DalvovelWebView popupWebView;

  private FragmentDialogPopupWebviewBinding(@NonNull FrameLayout rootView, @NonNull Button closePopupWebViewBtn,
      @NonNull DalvovelWebView popupWebView) {
    this.rootView = rootView;
    this.closePopupWebViewBtn = closePopupWebViewBtn;
    this.popupWebView = popupWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogPopupWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form leaves the root unattached; the caller adds it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogPopupWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the root take its layout params from parent
    // while the returned view is still the layout's root, which bind needs.
    View root = inflater.inflate(R.layout.fragment_dialog_popup_webview, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogPopupWebviewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing one can be reported.
    int id;
    // Views are checked in the order closePopupWebViewBtn, popupWebView. The first one missing breaks out to
    // the throw below, which reports its id.
    missingId: {
      id = R.id.closePopupWebViewBtn;
      // Only descendants of rootView are searched; the root itself never matches.
      Button closePopupWebViewBtn = ViewBindings.findChildViewById(rootView, id);
      if (closePopupWebViewBtn == null) {
        break missingId;
      }

      id = R.id.popupWebView;
      DalvovelWebView popupWebView = ViewBindings.findChildViewById(rootView, id);
      if (popupWebView == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout root is not a FrameLayout.
      return new FragmentDialogPopupWebviewBinding((FrameLayout) rootView, closePopupWebViewBtn, popupWebView);
    }
    // Reached only through a break, with id still holding the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
