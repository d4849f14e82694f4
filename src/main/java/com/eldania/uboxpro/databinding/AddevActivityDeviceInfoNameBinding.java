/*
 * Exposes the views of the device info and name page and the view model that fills it. Both
 * inflate overloads and bind create or reuse the binding through DataBindingUtil and return it
 * typed as this class. The area row, the name input, the two arrow images and the two includes are
 * final and assigned once. The view model alone can be swapped later, through the abstract setter.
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
 * Binding of addev_activity_device_info_name: the views its page looks up, and its view model.
 */
public abstract class AddevActivityDeviceInfoNameBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout addAreaLl;

  @NonNull
  public final android.widget.TextView addAreaTv;

  /**
   * Like guideTitle below, this include is a nested binding, and its inner views are reached
   * through it.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.EditText deviceNameEt;

  @NonNull
  public final android.widget.LinearLayout deviceNameLl;

  @NonNull
  public final com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding guideTitle;

  @NonNull
  public final android.widget.ImageView nameDown;

  @NonNull
  public final android.widget.ImageView nameDown2;

  /**
   * Declared with the same property name as the check page's model but with a different type; it
   * is null until setAddCameraInfoVM runs.
   */
  @Bindable
  protected cn.sylato.device.ui.config.AddevInfoNameViewModel mAddCameraInfoVM;

  /**
   * Only assigns the eight references that the subclass resolved from the inflated tree.
   */
  protected AddevActivityDeviceInfoNameBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout addAreaLl, android.widget.TextView addAreaTv, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.EditText deviceNameEt, android.widget.LinearLayout deviceNameLl, com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding guideTitle, android.widget.ImageView nameDown, android.widget.ImageView nameDown2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addAreaLl = addAreaLl;
    this.addAreaTv = addAreaTv;
    this.detailTitle = detailTitle;
    this.deviceNameEt = deviceNameEt;
    this.deviceNameLl = deviceNameLl;
    this.guideTitle = guideTitle;
    this.nameDown = nameDown;
    this.nameDown2 = nameDown2;
  }

  public abstract void setAddCameraInfoVM(@Nullable cn.sylato.device.ui.config.AddevInfoNameViewModel AddCameraInfoVM);

  @Nullable
  public cn.sylato.device.ui.config.AddevInfoNameViewModel getAddCameraInfoVM() {
    return mAddCameraInfoVM;
  }

  @NonNull
  public static AddevActivityDeviceInfoNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // root is used for layout parameters, and the view is attached to it only when attachToRoot is
    // true.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_device_info_name, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityDeviceInfoNameBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attach give back a detached tree without parent-derived layout
    // parameters.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_device_info_name, null, false);
  }

  public static AddevActivityDeviceInfoNameBinding bind(@NonNull View view) {
    // Returns the binding already tagged on the view if there is one; a binding of another layout
    // fails the implicit cast.
    return DataBindingUtil.bind(view);
  }
}
