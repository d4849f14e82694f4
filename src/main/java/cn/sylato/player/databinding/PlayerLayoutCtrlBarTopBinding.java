/*
 * Gives typed access to the top bar layout: the layoutCtrlBarTop LinearLayout and the
 * single-fragment view model, plus inflate and bind factories. Inflate overloads call
 * ViewDataBinding.inflateInternal with this layout's id, and bind overloads wrap an inflated view.
 * The overloads without a component pass DataBindingUtil.getDefaultComponent(). The subclass fills
 * the field and implements setViewModel.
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
 * Top control bar of the live screen: the buttons are added into layoutCtrlBarTop by CtrlBarTop.
 */
public abstract class PlayerLayoutCtrlBarTopBinding extends ViewDataBinding {
  /**
   * Set once from the view mapped by id and never reassigned.
   */
  @NonNull
  public final android.widget.LinearLayout layoutCtrlBarTop;

  /**
   * Stored by the subclass's setViewModel; null until one is set.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  protected PlayerLayoutCtrlBarTopBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout layoutCtrlBarTop) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutCtrlBarTop = layoutCtrlBarTop;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the deprecated form with the default component, which does the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflated without a parent, so nothing is attached and the caller places getRoot().
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top, null, false, component);
  }

  public static PlayerLayoutCtrlBarTopBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutCtrlBarTopBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of this layout for the cast to succeed.
    return (PlayerLayoutCtrlBarTopBinding)bind(component, view, R.layout.player_layout_ctrl_bar_top);
  }
}
