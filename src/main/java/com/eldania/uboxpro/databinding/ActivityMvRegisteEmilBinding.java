/*
 * Keeps final references to the views of the email registration layout, activity_mv_register_emil,
 * plus a RegisterEmailViewModel slot, and exposes factories that create or attach a binding for
 * that layout. Inflation goes through inflateInternal, and attaching an existing view goes through
 * bind. Overloads without a component substitute DataBindingUtil's default component before
 * delegating. The subclass that implements setViewModel passes the mapped views into the
 * constructor.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.login.R;
import cn.sylato.login.register.RegisterEmailViewModel;

public abstract class ActivityMvRegisteEmilBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor and never reassigned, like the other view fields.
   */
  @NonNull
  public final ImageView codeImg;

  @NonNull
  public final EditText etRegPassword;

  @NonNull
  public final EditText etRegPasswordRepeat;

  @NonNull
  public final EditText etValidateCode;

  @NonNull
  public final ImageView ivEye;

  @NonNull
  public final ImageView ivEye2;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llLogo;

  @NonNull
  public final LinearLayout llPassword;

  @NonNull
  public final LinearLayout llPasswordRepeat;

  @NonNull
  public final LinearLayout llPasswordValidate;

  @NonNull
  public final LinearLayout llUserinfo;

  /**
   * Null until a model is supplied; getViewModel returns it unchanged.
   */
  @Bindable
  protected RegisterEmailViewModel mViewModel;

  public ActivityMvRegisteEmilBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView codeImg, EditText etRegPassword,
      EditText etRegPasswordRepeat, EditText etValidateCode, ImageView ivEye, ImageView ivEye2,
      ImageView ivLogo, LinearLayout llLogo, LinearLayout llPassword, LinearLayout llPasswordRepeat,
      LinearLayout llPasswordValidate, LinearLayout llUserinfo) {
    // The base class is set up first, as Java requires, and only then are the twelve views stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.codeImg = codeImg;
    this.etRegPassword = etRegPassword;
    this.etRegPasswordRepeat = etRegPasswordRepeat;
    this.etValidateCode = etValidateCode;
    this.ivEye = ivEye;
    this.ivEye2 = ivEye2;
    this.ivLogo = ivLogo;
    this.llLogo = llLogo;
    this.llPassword = llPassword;
    this.llPasswordRepeat = llPasswordRepeat;
    this.llPasswordValidate = llPasswordValidate;
    this.llUserinfo = llUserinfo;
  }

  /**
   * Abstract here; the subclass decides how the model is stored.
   */
  public abstract void setViewModel(@Nullable RegisterEmailViewModel viewModel);

  @Nullable
  public RegisterEmailViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityMvRegisteEmilBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMvRegisteEmilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMvRegisteEmilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed, so this overload can only build the email registration screen.
    return ViewDataBinding.<ActivityMvRegisteEmilBinding>inflateInternal(inflater, R.layout.activity_mv_register_emil, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityMvRegisteEmilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attaching, the caller must add the root view itself.
    return ViewDataBinding.<ActivityMvRegisteEmilBinding>inflateInternal(inflater, R.layout.activity_mv_register_emil, null, false, component);
  }

  public static ActivityMvRegisteEmilBinding bind(@NonNull View view) {
    // Uses the default component, so a bound view is wrapped the same way as an inflated one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMvRegisteEmilBinding bind(@NonNull View view, @Nullable Object component) {
    // Downcasts the general binding that the base class returns.
    return (ActivityMvRegisteEmilBinding)bind(component, view, R.layout.activity_mv_register_emil);
  }
}
