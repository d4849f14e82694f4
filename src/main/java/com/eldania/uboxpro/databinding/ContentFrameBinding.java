/*
 * Holds the two views of the content_frame layout, a FrameLayout and a plain view, with static
 * inflate and bind methods that return the binding.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of content_frame, the main screen: the tab pages above the tab bar container.
 */
public abstract class ContentFrameBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flMain;

  /**
   * Typed as plain View, so any view class in the layout fits; callers must cast it to use
   * anything more specific.
   */
  @NonNull
  public final View tabbarTabView;

  protected ContentFrameBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout flMain, View tabbarTabView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flMain = flMain;
    this.tabbarTabView = tabbarTabView;
  }

  @NonNull
  public static ContentFrameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.content_frame, root, attachToRoot);
  }

  @NonNull
  public static ContentFrameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.content_frame, null, false);
  }

  /**
   * Returns the binding for a view already inflated from content_frame.
   */
  public static ContentFrameBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
