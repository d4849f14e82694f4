/*
 * Declares the typed handle for the addev_activity_redtea_update layout: final fields for the
 * looked-up views, a nested binding for the included title bar, and a view model slot. Instances
 * come only from the static inflate and bind methods, which leave the work to DataBindingUtil. The
 * library builds the concrete subclass, whose constructor fills these fields and which supplies
 * setViewModel.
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
 * Binding of addev_activity_redtea_update: the views its page looks up, and its view model.
 */
public abstract class AddevActivityRedteaUpdateBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnUpdate;

  /**
   * A nested binding, not a view: the title layout's own views are reached through its fields.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.ImageView ivCircleStep1;

  @NonNull
  public final android.widget.ImageView ivCircleStep2;

  @NonNull
  public final android.widget.ImageView ivCircleStep3;

  @NonNull
  public final android.widget.TextView tvStepMsg1;

  @NonNull
  public final android.widget.TextView tvStepMsg2;

  @NonNull
  public final android.widget.TextView tvStepMsg3;

  @NonNull
  public final android.widget.TextView tvStepTitle1;

  @NonNull
  public final android.widget.TextView tvStepTitle2;

  @NonNull
  public final android.widget.TextView tvStepTitle3;

  /**
   * Null until the subclass's setViewModel stores a value; getViewModel returns it unchanged.
   */
  @Bindable
  protected cn.sylato.device.ui.redcard.AddevRedTeaViewModel mViewModel;

  /**
   * Takes the views the subclass found in the inflated tree and stores each once; being final,
   * they cannot be replaced later.
   */
  protected AddevActivityRedteaUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnUpdate, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.ImageView ivCircleStep1, android.widget.ImageView ivCircleStep2, android.widget.ImageView ivCircleStep3, android.widget.TextView tvStepMsg1, android.widget.TextView tvStepMsg2, android.widget.TextView tvStepMsg3, android.widget.TextView tvStepTitle1, android.widget.TextView tvStepTitle2, android.widget.TextView tvStepTitle3) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnUpdate = btnUpdate;
    this.detailTitle = detailTitle;
    this.ivCircleStep1 = ivCircleStep1;
    this.ivCircleStep2 = ivCircleStep2;
    this.ivCircleStep3 = ivCircleStep3;
    this.tvStepMsg1 = tvStepMsg1;
    this.tvStepMsg2 = tvStepMsg2;
    this.tvStepMsg3 = tvStepMsg3;
    this.tvStepTitle1 = tvStepTitle1;
    this.tvStepTitle2 = tvStepTitle2;
    this.tvStepTitle3 = tvStepTitle3;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.ui.redcard.AddevRedTeaViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.redcard.AddevRedTeaViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AddevActivityRedteaUpdateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_redtea_update, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityRedteaUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_redtea_update, null, false);
  }

  /**
   * Expects a view inflated from this layout; a view from another layout yields another binding
   * type, and the cast to this return type fails with ClassCastException.
   */
  public static AddevActivityRedteaUpdateBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
