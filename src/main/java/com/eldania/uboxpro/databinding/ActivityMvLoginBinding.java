/*
 * Holds typed references to the views of the login layout and a slot for its LoginViewModel, and
 * offers static factories that produce a binding for that layout. The inflate overloads all end in
 * inflateInternal with R.layout.activity_mv_login, while the bind overloads wrap a view that is
 * already inflated. Overloads without a component argument pass DataBindingUtil's default
 * component. A concrete subclass supplies setViewModel and hands the mapped views to the
 * constructor, which keeps them in final fields.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.login.LoginViewModel;
import cn.sylato.login.R;

public abstract class ActivityMvLoginBinding extends ViewDataBinding {
  /**
   * Each view field is final and is assigned once in the constructor from the views the subclass
   * mapped.
   */
  @NonNull
  public final Button btnLogin;

  @NonNull
  public final TextView cbLoginSavepassword;

  @NonNull
  public final EditText etLoginName;

  @NonNull
  public final EditText etLoginPassword;

  @NonNull
  public final ImageView ivEye;

  @NonNull
  public final ImageView ivLoginSavepassword;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llLoginBottom;

  @NonNull
  public final LinearLayout llLoginCenter;

  @NonNull
  public final LinearLayout llLoginCountry;

  @NonNull
  public final LinearLayout llLoginLastmethod;

  @NonNull
  public final LinearLayout llLogo;

  @NonNull
  public final LinearLayout llPassword;

  @NonNull
  public final LinearLayout llUserinfo;

  @NonNull
  public final LinearLayout llUserinfoName;

  @NonNull
  public final LinearLayout llUserinfoPassword;

  @NonNull
  public final ImageView loginWithAmazon;

  @NonNull
  public final TextView tvForgotPassword;

  /**
   * Null until a model is supplied through setViewModel; getViewModel returns it as it is.
   */
  @Bindable
  protected LoginViewModel mViewModel;

  public ActivityMvLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnLogin, TextView cbLoginSavepassword, EditText etLoginName,
      EditText etLoginPassword, ImageView ivEye, ImageView ivLoginSavepassword, ImageView ivLogo,
      LinearLayout llLoginBottom, LinearLayout llLoginCenter, LinearLayout llLoginCountry,
      LinearLayout llLoginLastmethod, LinearLayout llLogo, LinearLayout llPassword,
      LinearLayout llUserinfo, LinearLayout llUserinfoName, LinearLayout llUserinfoPassword,
      ImageView loginWithAmazon, TextView tvForgotPassword) {
    // _localFieldCount tells the base class how many observable fields the subclass tracks, so it
    // must run before the views are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.cbLoginSavepassword = cbLoginSavepassword;
    this.etLoginName = etLoginName;
    this.etLoginPassword = etLoginPassword;
    this.ivEye = ivEye;
    this.ivLoginSavepassword = ivLoginSavepassword;
    this.ivLogo = ivLogo;
    this.llLoginBottom = llLoginBottom;
    this.llLoginCenter = llLoginCenter;
    this.llLoginCountry = llLoginCountry;
    this.llLoginLastmethod = llLoginLastmethod;
    this.llLogo = llLogo;
    this.llPassword = llPassword;
    this.llUserinfo = llUserinfo;
    this.llUserinfoName = llUserinfoName;
    this.llUserinfoPassword = llUserinfoPassword;
    this.loginWithAmazon = loginWithAmazon;
    this.tvForgotPassword = tvForgotPassword;
  }

  /**
   * Left to the concrete subclass; because getViewModel reads mViewModel, the subclass is expected
   * to store the model there.
   */
  public abstract void setViewModel(@Nullable LoginViewModel viewModel);

  @Nullable
  public LoginViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityMvLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument overload with the default component, so the view is created
    // without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMvLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When root is given and attachToRoot is false, root only supplies layout parameters for the
    // new view and does not receive it as a child.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMvLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMvLoginBinding>inflateInternal(inflater, R.layout.activity_mv_login, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityMvLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the root view gets no layout parameters from a parent and
    // the caller must attach it.
    return ViewDataBinding.<ActivityMvLoginBinding>inflateInternal(inflater, R.layout.activity_mv_login, null, false, component);
  }

  public static ActivityMvLoginBinding bind(@NonNull View view) {
    // The view should be the root of an activity_mv_login layout that has already been inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMvLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base bind returns a general ViewDataBinding.
    return (ActivityMvLoginBinding)bind(component, view, R.layout.activity_mv_login);
  }
}
