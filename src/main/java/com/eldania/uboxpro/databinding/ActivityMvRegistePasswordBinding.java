/*
 * Gives typed access to the views of the registration password step,
 * activity_mv_register_password, and to a RegisterPasswordViewModel, with static factories that
 * inflate the layout or bind an existing view. Every path ends in inflateInternal or the base bind
 * with that layout id. Overloads without a component fill in DataBindingUtil's default one. A
 * concrete subclass implements setViewModel and calls the constructor with the views it has
 * mapped.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.login.R;
import cn.sylato.login.register.RegisterPasswordViewModel;

public abstract class ActivityMvRegistePasswordBinding extends ViewDataBinding {
  /**
   * View fields are final and public, are set in the constructor, and can be used directly by the
   * screen's code.
   */
  @NonNull
  public final Button btnFinish;

  @NonNull
  public final EditText etResetPassword;

  @NonNull
  public final EditText etResetPassword2;

  @NonNull
  public final ImageView ivEye;

  @NonNull
  public final ImageView ivEye2;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llLogo;

  @NonNull
  public final LinearLayout llUserinfoPassword;

  /**
   * Protected, so the subclass can assign it when the model is set; it is null before that.
   */
  @Bindable
  protected RegisterPasswordViewModel mViewModel;

  public ActivityMvRegistePasswordBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnFinish, EditText etResetPassword, EditText etResetPassword2,
      ImageView ivEye, ImageView ivEye2, ImageView ivLogo, LinearLayout llLogo,
      LinearLayout llUserinfoPassword) {
    // Base construction comes first, and the eight views are then stored in the order they were
    // passed.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFinish = btnFinish;
    this.etResetPassword = etResetPassword;
    this.etResetPassword2 = etResetPassword2;
    this.ivEye = ivEye;
    this.ivEye2 = ivEye2;
    this.ivLogo = ivLogo;
    this.llLogo = llLogo;
    this.llUserinfoPassword = llUserinfoPassword;
  }

  public abstract void setViewModel(@Nullable RegisterPasswordViewModel viewModel);

  @Nullable
  public RegisterPasswordViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityMvRegistePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMvRegistePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With a parent and attachToRoot set to true, the inflated view is added to that parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMvRegistePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMvRegistePasswordBinding>inflateInternal(inflater, R.layout.activity_mv_register_password, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityMvRegistePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with a null parent and no attaching.
    return ViewDataBinding.<ActivityMvRegistePasswordBinding>inflateInternal(inflater, R.layout.activity_mv_register_password, null, false, component);
  }

  public static ActivityMvRegistePasswordBinding bind(@NonNull View view) {
    // Expects the root view of an activity_mv_register_password layout that has already been
    // inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMvRegistePasswordBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the general binding returned by the base bind.
    return (ActivityMvRegistePasswordBinding)bind(component, view, R.layout.activity_mv_register_password);
  }
}
