/*
 * Exposes the 3eye layout's btn3eye image view and the single-fragment view model to code, with
 * static inflate and bind factories. Inflating goes through ViewDataBinding.inflateInternal with
 * this layout's id, and binding wraps a view already inflated. The overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent(). A concrete subclass fills btn3eye and
 * implements setViewModel.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Views of the player_layout_ctrl_bar_top_btn_3eye layout.
 */
public abstract class PlayerLayoutCtrlBarTopBtn3eyeBinding extends ViewDataBinding {
  /**
   * Final and non-null, assigned once in the constructor.
   */
  @NonNull
  public final android.widget.ImageView btn3eye;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * The local field count tells the base class how many observable fields this binding can watch.
   */
  protected PlayerLayoutCtrlBarTopBtn3eyeBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView btn3eye) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btn3eye = btn3eye;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtn3eyeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated view to root; false only borrows root's layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtn3eyeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtn3eyeBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_3eye, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtn3eyeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtn3eyeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null parent and no attach; the caller places getRoot() itself.
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtn3eyeBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_3eye, null, false, component);
  }

  public static PlayerLayoutCtrlBarTopBtn3eyeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutCtrlBarTopBtn3eyeBinding bind(@NonNull View view, @Nullable Object component) {
    // Succeeds only when view is the root of a 3eye layout.
    return (PlayerLayoutCtrlBarTopBtn3eyeBinding)bind(component, view, R.layout.player_layout_ctrl_bar_top_btn_3eye);
  }
}
