/*
 * Declares the views of addev_activity_check_fail_info (a retry button, containers, an image,
 * several text views and the included title) plus its AddevBleFailCheckViewModel slot. inflate and
 * bind obtain the concrete subclass through DataBindingUtil, and its constructor passes all eleven
 * views to the protected constructor here, fixing them as final fields.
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
 * Binding of addev_activity_check_fail_info: the views its page looks up, and its view model.
 */
public abstract class AddevActivityCheckFailInfoBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnRetry;

  @NonNull
  public final android.widget.LinearLayout customerLl;

  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.ImageView ivScanFourFail;

  @NonNull
  public final android.widget.LinearLayout stepsContainer;

  @NonNull
  public final android.widget.TextView tvBlueTitleDetail;

  @NonNull
  public final android.widget.TextView tvBlueTitleDetailDot;

  @NonNull
  public final android.widget.TextView tvContentTipBig;

  @NonNull
  public final android.widget.TextView tvContentTipS1;

  @NonNull
  public final android.widget.TextView tvContentTipS2;

  @NonNull
  public final android.widget.TextView tvTopTipBattry;

  /**
   * The subclass setter writes it and getAddFailVM reads it; it remains null until set.
   */
  @Bindable
  protected cn.sylato.device.ui.result.AddevBleFailCheckViewModel mAddFailVM;

  /**
   * Every view argument comes already cast from the mapped slot array; _localFieldCount sizes the
   * observed-field table.
   */
  protected AddevActivityCheckFailInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnRetry, android.widget.LinearLayout customerLl, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.ImageView ivScanFourFail, android.widget.LinearLayout stepsContainer, android.widget.TextView tvBlueTitleDetail, android.widget.TextView tvBlueTitleDetailDot, android.widget.TextView tvContentTipBig, android.widget.TextView tvContentTipS1, android.widget.TextView tvContentTipS2, android.widget.TextView tvTopTipBattry) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRetry = btnRetry;
    this.customerLl = customerLl;
    this.detailTitle = detailTitle;
    this.ivScanFourFail = ivScanFourFail;
    this.stepsContainer = stepsContainer;
    this.tvBlueTitleDetail = tvBlueTitleDetail;
    this.tvBlueTitleDetailDot = tvBlueTitleDetailDot;
    this.tvContentTipBig = tvContentTipBig;
    this.tvContentTipS1 = tvContentTipS1;
    this.tvContentTipS2 = tvContentTipS2;
    this.tvTopTipBattry = tvTopTipBattry;
  }

  public abstract void setAddFailVM(@Nullable cn.sylato.device.ui.result.AddevBleFailCheckViewModel AddFailVM);

  @Nullable
  public cn.sylato.device.ui.result.AddevBleFailCheckViewModel getAddFailVM() {
    // May be null if no model has been assigned.
    return mAddFailVM;
  }

  @NonNull
  public static AddevActivityCheckFailInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether the inflated tree joins root; the binding wraps the new tree's
    // root either way.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_check_fail_info, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityCheckFailInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so no layout params are generated for the root until the caller
    // attaches it.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_check_fail_info, null, false);
  }

  public static AddevActivityCheckFailInfoBinding bind(@NonNull View view) {
    // The view must come from this layout; its existing binding is returned or a new one is made.
    return DataBindingUtil.bind(view);
  }
}
