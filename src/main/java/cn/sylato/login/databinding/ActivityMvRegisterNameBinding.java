/*
 * Binds the register-name layout (R.layout.activity_mv_register_name) to a RegisterNameViewModel
 * and exposes the layout's id-bearing views as final fields. Static inflate and bind methods
 * create an instance through ViewDataBinding. The non-deprecated overloads supply
 * DataBindingUtil's default component. A concrete subclass implements setViewModel and fills
 * mViewModel, which getViewModel returns.
 */
package cn.sylato.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.login.R;
import cn.sylato.login.register.RegisterNameViewModel;

/**
 * Each view is assigned once in the constructor from the subclass's mapped view array, so it is
 * non-null for the life of the binding.
 */
public abstract class ActivityMvRegisterNameBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivAgreement;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llLoginBottom;

  @NonNull
  public final LinearLayout llLogo;

  @NonNull
  public final ImageView loginWithAmazon;

  @NonNull
  public final TextView tvAgreement;

  /**
   * Written only by the subclass's setViewModel, so it stays null until a view model is set.
   */
  @Bindable
  protected RegisterNameViewModel mViewModel;

  /**
   * The local field count goes straight to ViewDataBinding, which sizes its observable-listener
   * slots from it.
   */
  public ActivityMvRegisterNameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivAgreement, ImageView ivLogo, LinearLayout llLoginBottom,
      LinearLayout llLogo, ImageView loginWithAmazon, TextView tvAgreement) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAgreement = ivAgreement;
    this.ivLogo = ivLogo;
    this.llLoginBottom = llLoginBottom;
    this.llLogo = llLogo;
    this.loginWithAmazon = loginWithAmazon;
    this.tvAgreement = tvAgreement;
  }

  /**
   * Implementations store the model, mark bindings dirty and request a rebind; null is accepted
   * and clears bound values to defaults.
   */
  public abstract void setViewModel(@Nullable RegisterNameViewModel viewModel);

  @Nullable
  public RegisterNameViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityMvRegisterNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The parent supplies layout parameters, and the inflated root is added to it only when
   * attachToRoot is true.
   */
  @NonNull
  @Deprecated
  public static ActivityMvRegisterNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMvRegisterNameBinding>inflateInternal(inflater, R.layout.activity_mv_register_name, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMvRegisterNameBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout is inflated unattached by delegating to the overload that passes
    // null and false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMvRegisterNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMvRegisterNameBinding>inflateInternal(inflater, R.layout.activity_mv_register_name, null, false, component);
  }

  public static ActivityMvRegisterNameBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMvRegisterNameBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the given view was inflated from the register-name layout.
    return (ActivityMvRegisterNameBinding)bind(component, view, R.layout.activity_mv_register_name);
  }
}
