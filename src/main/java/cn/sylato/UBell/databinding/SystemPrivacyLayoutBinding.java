/*
 * View-binding holder for system_privacy_layout, whose only bound view is its FrameLayout root.
 * inflate creates the layout and bind wraps an existing root. No child views are looked up, so
 * binding can fail only on a null root or a root that is not a FrameLayout.
 */
package cn.sylato.UBell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.sylato.UBell.R;

/**
 * Holds the root of system_privacy_layout, the cover a player view shows while the camera is in
 * privacy mode.
 */
public final class SystemPrivacyLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private SystemPrivacyLayoutBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemPrivacyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemPrivacyLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done separately so that bind receives the root, not the parent.
    View root = inflater.inflate(R.layout.system_privacy_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemPrivacyLayoutBinding bind(@NonNull View rootView) {
    // The explicit check is there because @NonNull is not enforced at run time; the exception
    // message names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException if the root is not a FrameLayout.
    return new SystemPrivacyLayoutBinding((FrameLayout) rootView);
  }
}
