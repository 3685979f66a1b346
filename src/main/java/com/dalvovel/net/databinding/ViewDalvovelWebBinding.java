/*
 * Inflates the empty view_dalvovel_web merge into a container and wraps that container as the
 * binding's root.
 */
package com.dalvovel.net.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dalvovel.net.R;

/**
 * View binding for view_dalvovel_web. The layout's root is an empty merge, so
 * nothing is looked up.
 */
public final class ViewDalvovelWebBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ViewDalvovelWebBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDalvovelWebBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Java callers can pass null despite the annotation; a merge needs a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_dalvovel_web, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewDalvovelWebBinding bind(@NonNull View rootView) {
    // With no child to look up, this check is the only validation bind does.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewDalvovelWebBinding(rootView);
  }
}
