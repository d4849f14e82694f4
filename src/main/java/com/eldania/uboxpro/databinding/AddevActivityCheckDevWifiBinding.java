/*
 * Declares the views of addev_activity_check_dev_wifi, which holds two included bindings, a title
 * and a guide title, plus an image and a button, together with its AddevCheckWifiViewModel slot.
 * DataBindingUtil creates the concrete subclass from inflate or bind, and that subclass supplies
 * the views.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of addev_activity_check_dev_wifi: the views its page looks up, and its view model.
 */
public abstract class AddevActivityCheckDevWifiBinding extends ViewDataBinding {
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  /**
   * A second included binding, distinct from detailTitle; both are final and non-null.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding guideTitle;

  @NonNull
  public final android.widget.ImageView ivCheckPng;

  @NonNull
  public final android.widget.Button yesBtn;

  /**
   * The subclass setter assigns it and getCheckWifiVM returns it; null until set.
   */
  @Bindable
  protected cn.sylato.device.ui.config.AddevCheckWifiViewModel mCheckWifiVM;

  /**
   * _localFieldCount sizes the observed-field table; the two include bindings and two views come
   * from mapped slots.
   */
  protected AddevActivityCheckDevWifiBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding guideTitle, android.widget.ImageView ivCheckPng, android.widget.Button yesBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.guideTitle = guideTitle;
    this.ivCheckPng = ivCheckPng;
    this.yesBtn = yesBtn;
  }

  public abstract void setCheckWifiVM(@Nullable cn.sylato.device.ui.config.AddevCheckWifiViewModel CheckWifiVM);

  @Nullable
  public cn.sylato.device.ui.config.AddevCheckWifiViewModel getCheckWifiVM() {
    return mCheckWifiVM;
  }

  @NonNull
  public static AddevActivityCheckDevWifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The returned binding wraps the inflated root whether or not it is attached to root.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_check_dev_wifi, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityCheckDevWifiBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, layout params for the root are left for the caller to set.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_check_dev_wifi, null, false);
  }

  /**
   * Returns the binding already tagged on a view from this layout, or creates one.
   */
  public static AddevActivityCheckDevWifiBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
