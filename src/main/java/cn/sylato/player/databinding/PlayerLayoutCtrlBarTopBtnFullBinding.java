/*
 * Exposes the fullImg image and a protected LiveSingleFragmentViewModel slot for the
 * player_layout_ctrl_bar_top_btn_full layout, with setViewModel left to the subclass. Factories
 * without a component take DataBindingUtil's default one. They delegate to deprecated overloads
 * that pass R.layout.player_layout_ctrl_bar_top_btn_full to inflateInternal or bind.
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
 * Views of the player_layout_ctrl_bar_top_btn_full layout.
 */
public abstract class PlayerLayoutCtrlBarTopBtnFullBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView fullImg;

  /**
   * The Impl announces changes to this field with notifyPropertyChanged(BR.viewModel) and reads it
   * in executeBindings.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * Receives fullImg, which the Impl has already located and cast from slot 1 of its bindings
   * array.
   */
  protected PlayerLayoutCtrlBarTopBtnFullBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView fullImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fullImg = fullImg;
  }

  /**
   * In the Impl this stores the model, marks it dirty and requests a rebind, which later refreshes
   * the click handler on fullImg.
   */
  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtnFullBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnFullBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root; the return value is still
    // this binding, not root.
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtnFullBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_full, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtnFullBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnFullBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the returned binding's root is detached and has no parent layout
    // params.
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtnFullBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_full, null, false, component);
  }

  public static PlayerLayoutCtrlBarTopBtnFullBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnFullBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerLayoutCtrlBarTopBtnFullBinding)bind(component, view, R.layout.player_layout_ctrl_bar_top_btn_full);
  }
}
