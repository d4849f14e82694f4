/*
 * Holds typed references to the type selection layout's title binding and its two mode icons, plus
 * a slot for the selection view model. The static inflate and bind entry points go through
 * DataBindingUtil. A subclass fills the fields and implements setAddReadyVM.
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
 * Binding of addev_activity_sel_type: the views its page looks up, and its view model.
 */
public abstract class AddevActivitySelTypeBinding extends ViewDataBinding {
  /**
   * This is the included title layout's binding, not a view.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.ImageView iv4gModeIcon;

  @NonNull
  public final android.widget.ImageView ivWifiModeIcon;

  /**
   * Written only by the subclass setter; it is null until set, and getAddReadyVM returns whatever
   * is stored.
   */
  @Bindable
  protected cn.sylato.device.ui.config.AddevSelTypeViewModel mAddReadyVM;

  protected AddevActivitySelTypeBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.ImageView iv4gModeIcon, android.widget.ImageView ivWifiModeIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.iv4gModeIcon = iv4gModeIcon;
    this.ivWifiModeIcon = ivWifiModeIcon;
  }

  public abstract void setAddReadyVM(@Nullable cn.sylato.device.ui.config.AddevSelTypeViewModel AddReadyVM);

  @Nullable
  public cn.sylato.device.ui.config.AddevSelTypeViewModel getAddReadyVM() {
    return mAddReadyVM;
  }

  @NonNull
  public static AddevActivitySelTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_sel_type, root, attachToRoot);
  }

  @NonNull
  public static AddevActivitySelTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_sel_type, null, false);
  }

  /**
   * A view already bound returns its existing binding.
   */
  public static AddevActivitySelTypeBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
