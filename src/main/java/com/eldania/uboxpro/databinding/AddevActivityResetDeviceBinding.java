/*
 * Holds typed references to the reset device layout's title binding, next button, image view and
 * detail text, plus a slot for a reset view model. The static inflate and bind methods go through
 * DataBindingUtil. A subclass fills the fields and implements setResetVM.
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
 * Binding of addev_activity_reset_device: the views its page looks up, and its view model.
 */
public abstract class AddevActivityResetDeviceBinding extends ViewDataBinding {
  /**
   * This is the included title layout's binding rather than a view.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.Button nextBtn;

  @NonNull
  public final android.widget.ImageView resetGifView;

  @NonNull
  public final android.widget.TextView tvDetailContent;

  /**
   * Written only by the subclass setter and read by getResetVM; it is null until set.
   */
  @Bindable
  protected cn.sylato.device.ui.config.AddevResetViewModel mResetVM;

  protected AddevActivityResetDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.Button nextBtn, android.widget.ImageView resetGifView, android.widget.TextView tvDetailContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.nextBtn = nextBtn;
    this.resetGifView = resetGifView;
    this.tvDetailContent = tvDetailContent;
  }

  public abstract void setResetVM(@Nullable cn.sylato.device.ui.config.AddevResetViewModel ResetVM);

  @Nullable
  public cn.sylato.device.ui.config.AddevResetViewModel getResetVM() {
    return mResetVM;
  }

  @NonNull
  public static AddevActivityResetDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_reset_device, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityResetDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_reset_device, null, false);
  }

  /**
   * A view already bound returns its existing binding instead of a new one.
   */
  public static AddevActivityResetDeviceBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
