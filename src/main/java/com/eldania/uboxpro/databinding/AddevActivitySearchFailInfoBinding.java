/*
 * Holds typed references to the search failure layout's button, two images, a row, a step
 * container and seven text views, plus a slot for the time-out result view model. The static
 * inflate and bind entry points go through DataBindingUtil. A subclass fills every final field
 * through the protected constructor and implements setAddFailVM. Unlike the other pages here, this
 * layout has no title binding, so every field is a plain view.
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
 * Binding of addev_activity_search_fail_info: the views its page looks up, and its view model.
 */
public abstract class AddevActivitySearchFailInfoBinding extends ViewDataBinding {
  /**
   * Only this class's constructor assigns these view references, and none of them can be replaced
   * later.
   */
  @NonNull
  public final android.widget.Button btnRetry;

  @NonNull
  public final android.widget.ImageView ivScanFourFail;

  @NonNull
  public final android.widget.ImageView ivUidCopy;

  @NonNull
  public final android.widget.RelativeLayout settingDeviceidRl;

  /**
   * The only field typed as a LinearLayout; all other containers here are RelativeLayouts.
   */
  @NonNull
  public final android.widget.LinearLayout stepsContainer;

  @NonNull
  public final android.widget.TextView tvContentTipBig;

  @NonNull
  public final android.widget.TextView tvContentTipS1;

  @NonNull
  public final android.widget.TextView tvFourTitle;

  @NonNull
  public final android.widget.TextView tvPassword;

  @NonNull
  public final android.widget.TextView tvTopTipBattry;

  @NonNull
  public final android.widget.TextView tvUidContent;

  @NonNull
  public final android.widget.TextView tvWifi;

  /**
   * Written only by the subclass setter and returned by getAddFailVM; it is null until set.
   */
  @Bindable
  protected cn.sylato.device.ui.result.AddevResultTimeOutViewModel mAddFailVM;

  /**
   * Twelve views arrive in the order of the subclass slot array, from slot 1 (btnRetry) to slot 12
   * (tvWifi).
   */
  protected AddevActivitySearchFailInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnRetry, android.widget.ImageView ivScanFourFail, android.widget.ImageView ivUidCopy, android.widget.RelativeLayout settingDeviceidRl, android.widget.LinearLayout stepsContainer, android.widget.TextView tvContentTipBig, android.widget.TextView tvContentTipS1, android.widget.TextView tvFourTitle, android.widget.TextView tvPassword, android.widget.TextView tvTopTipBattry, android.widget.TextView tvUidContent, android.widget.TextView tvWifi) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRetry = btnRetry;
    this.ivScanFourFail = ivScanFourFail;
    this.ivUidCopy = ivUidCopy;
    this.settingDeviceidRl = settingDeviceidRl;
    this.stepsContainer = stepsContainer;
    this.tvContentTipBig = tvContentTipBig;
    this.tvContentTipS1 = tvContentTipS1;
    this.tvFourTitle = tvFourTitle;
    this.tvPassword = tvPassword;
    this.tvTopTipBattry = tvTopTipBattry;
    this.tvUidContent = tvUidContent;
    this.tvWifi = tvWifi;
  }

  public abstract void setAddFailVM(@Nullable cn.sylato.device.ui.result.AddevResultTimeOutViewModel AddFailVM);

  @Nullable
  public cn.sylato.device.ui.result.AddevResultTimeOutViewModel getAddFailVM() {
    return mAddFailVM;
  }

  @NonNull
  public static AddevActivitySearchFailInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_search_fail_info, root, attachToRoot);
  }

  @NonNull
  public static AddevActivitySearchFailInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_search_fail_info, null, false);
  }

  /**
   * For a view inflated from this layout, the binding already stored on it is returned if there is
   * one.
   */
  public static AddevActivitySearchFailInfoBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
