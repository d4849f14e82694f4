/*
 * Declares the binding type for the register code screen, together with static factories that
 * inflate or attach activity_mv_register_validate and return its binding. The view model is the
 * single bindable variable, and subclasses store it in mViewModel through setViewModel.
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

import cn.sylato.login.R;
import cn.sylato.login.register.RegisterValidateViewModel;

/**
 * Base binding for the register code screen (phone numbers), inflated from
 * activity_mv_register_validate. The screen's code reaches its views only through the view model.
 */
public abstract class ActivityMvRegisteValidateBinding extends ViewDataBinding {
  /**
   * Written by the subclass's setViewModel and read back by getViewModel; it is null until a view
   * model is set.
   */
  @Bindable
  protected RegisterValidateViewModel mViewModel;

  public ActivityMvRegisteValidateBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable RegisterValidateViewModel viewModel);

  @Nullable
  public RegisterValidateViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates with no parent and no attaching, using the default binding component.
   */
  @NonNull
  public static ActivityMvRegisteValidateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMvRegisteValidateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The forms that take no component pass DataBindingUtil.getDefaultComponent() into these two.
   */
  @NonNull
  @Deprecated
  public static ActivityMvRegisteValidateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMvRegisteValidateBinding>inflateInternal(inflater, R.layout.activity_mv_register_validate, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityMvRegisteValidateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMvRegisteValidateBinding>inflateInternal(inflater, R.layout.activity_mv_register_validate, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout instead of inflating a new one.
   */
  public static ActivityMvRegisteValidateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMvRegisteValidateBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityMvRegisteValidateBinding)bind(component, view, R.layout.activity_mv_register_validate);
  }
}
