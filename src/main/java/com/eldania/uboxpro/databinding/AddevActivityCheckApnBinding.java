/*
 * Declares the views of addev_activity_check_apn (the included title, a step container and two
 * text views) plus its AddevCheckApnViewModel slot. inflate and bind go through DataBindingUtil,
 * which builds the concrete subclass that passes these views to the protected constructor.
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
 * Binding of addev_activity_check_apn: the views its page looks up, and its view model.
 */
public abstract class AddevActivityCheckApnBinding extends ViewDataBinding {
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.LinearLayout stepsContainer;

  @NonNull
  public final android.widget.TextView tvDetailShow1;

  @NonNull
  public final android.widget.TextView tvDetailShow2;

  /**
   * Set through the subclass setter and returned by getResetVM; null until assigned.
   */
  @Bindable
  protected cn.sylato.device.ui.apn.AddevCheckApnViewModel mResetVM;

  /**
   * The views arrive already cast from mapped slots; _localFieldCount sizes the observed-field
   * table.
   */
  protected AddevActivityCheckApnBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.LinearLayout stepsContainer, android.widget.TextView tvDetailShow1, android.widget.TextView tvDetailShow2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.stepsContainer = stepsContainer;
    this.tvDetailShow1 = tvDetailShow1;
    this.tvDetailShow2 = tvDetailShow2;
  }

  public abstract void setResetVM(@Nullable cn.sylato.device.ui.apn.AddevCheckApnViewModel ResetVM);

  @Nullable
  public cn.sylato.device.ui.apn.AddevCheckApnViewModel getResetVM() {
    return mResetVM;
  }

  @NonNull
  public static AddevActivityCheckApnBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Whether the tree is attached to root depends on attachToRoot; the binding covers the
    // inflated root.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_check_apn, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityCheckApnBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_* attributes produce no layout params here.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_check_apn, null, false);
  }

  public static AddevActivityCheckApnBinding bind(@NonNull View view) {
    // Returns the binding already on the view or creates one; the view must come from this layout.
    return DataBindingUtil.bind(view);
  }
}
