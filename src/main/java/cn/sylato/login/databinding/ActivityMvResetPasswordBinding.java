/*
 * Declares typed handles for the reset-password layout's views, a slot for its
 * ResetPasswordViewModel, and static factories that inflate or attach that layout. Every inflate
 * and bind overload ends in a base-class call keyed by R.layout.activity_mv_reset_password and
 * casts the result to this type. The concrete binding for that layout must therefore extend this
 * class. Subclasses implement setViewModel, which stores the view model in mViewModel and
 * schedules a rebind.
 */
package cn.sylato.login.databinding;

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
import cn.sylato.login.resetpassword.ResetPasswordViewModel;

import com.eldania.uboxpro.databinding.DetailTitleViewBinding;

public abstract class ActivityMvResetPasswordBinding extends ViewDataBinding {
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
  public final LinearLayout llUserinfoPassword;

  /**
   * A nested binding for an included layout rather than a view; the subclass invalidates, checks
   * and executes it together with this binding.
   */
  @NonNull
  public final DetailTitleViewBinding titleBar;

  /**
   * Written only through setViewModel in the subclass; getViewModel returns whatever was last set,
   * or null before any call.
   */
  @Bindable
  protected ResetPasswordViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the base class keeps listeners for; the
   * concrete subclass passes 8.
   */
  public ActivityMvResetPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnFinish, EditText etResetPassword, EditText etResetPassword2, ImageView ivEye,
      ImageView ivEye2, LinearLayout llUserinfoPassword, DetailTitleViewBinding titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFinish = btnFinish;
    this.etResetPassword = etResetPassword;
    this.etResetPassword2 = etResetPassword2;
    this.ivEye = ivEye;
    this.ivEye2 = ivEye2;
    this.llUserinfoPassword = llUserinfoPassword;
    this.titleBar = titleBar;
  }

  public abstract void setViewModel(@Nullable ResetPasswordViewModel viewModel);

  @Nullable
  public ResetPasswordViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default binding component; with attachToRoot true the inflated layout is added to
   * root, otherwise root only supplies layout parameters.
   */
  @NonNull
  public static ActivityMvResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMvResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityMvResetPasswordBinding)inflateInternal(inflater, R.layout.activity_mv_reset_password, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static ActivityMvResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMvResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ActivityMvResetPasswordBinding)inflateInternal(inflater, R.layout.activity_mv_reset_password, null, false, component);
  }

  /**
   * Expects a view that was inflated from activity_mv_reset_password, since the lookup is keyed by
   * that layout id.
   */
  public static ActivityMvResetPasswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMvResetPasswordBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityMvResetPasswordBinding)bind(component, view, R.layout.activity_mv_reset_password);
  }
}
