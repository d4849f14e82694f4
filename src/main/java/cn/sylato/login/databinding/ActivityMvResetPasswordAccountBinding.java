/*
 * Binds the reset-password-account layout (R.layout.activity_mv_reset_password_account) to a
 * ResetPasswordAccountViewModel and holds its login button plus the binding of an included title
 * bar. Every static inflate and bind overload funnels into ViewDataBinding's inflateInternal or
 * bind with that layout id. When no component is given, DataBindingUtil's default is used. A
 * subclass implements setViewModel and stores the model that getViewModel reads back.
 */
package cn.sylato.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.login.R;
import cn.sylato.login.resetpassword.ResetPasswordAccountViewModel;

import com.eldania.uboxpro.databinding.DetailTitleViewBinding;

public abstract class ActivityMvResetPasswordAccountBinding extends ViewDataBinding {
  @NonNull
  public final Button btnLogin;

  /**
   * A nested binding rather than a view, so the title bar's own views are reached through it.
   */
  @NonNull
  public final DetailTitleViewBinding titleBar;

  /**
   * Null until setViewModel is called on the concrete subclass.
   */
  @Bindable
  protected ResetPasswordAccountViewModel mViewModel;

  /**
   * Both references are stored once here and never reassigned.
   */
  public ActivityMvResetPasswordAccountBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnLogin, DetailTitleViewBinding titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.titleBar = titleBar;
  }

  public abstract void setViewModel(@Nullable ResetPasswordAccountViewModel viewModel);

  @Nullable
  public ResetPasswordAccountViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityMvResetPasswordAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMvResetPasswordAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated root is added to root, and root may be null.
    return ViewDataBinding.<ActivityMvResetPasswordAccountBinding>inflateInternal(inflater, R.layout.activity_mv_reset_password_account, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMvResetPasswordAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMvResetPasswordAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes null and false, so the result is never attached to a parent.
    return ViewDataBinding.<ActivityMvResetPasswordAccountBinding>inflateInternal(inflater, R.layout.activity_mv_reset_password_account, null, false, component);
  }

  public static ActivityMvResetPasswordAccountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMvResetPasswordAccountBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view having been inflated from the reset-password-account layout.
    return (ActivityMvResetPasswordAccountBinding)bind(component, view, R.layout.activity_mv_reset_password_account);
  }
}
