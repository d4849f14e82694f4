/*
 * Holds the focusPanelImg image view of the player_layout_ctrl_bar_bottom_btn_focus layout and the
 * LiveSingleFragmentViewModel bound to it. The one final field is filled by the constructor,
 * called from PlayerLayoutCtrlBarBottomBtnFocusBindingImpl, which also implements setViewModel.
 * The static inflate and bind methods are the ways to obtain an instance.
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
 * Views of the player_layout_ctrl_bar_bottom_btn_focus layout.
 */
public abstract class PlayerLayoutCtrlBarBottomBtnFocusBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView focusPanelImg;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * _localFieldCount is the count of observable fields for ViewDataBinding to watch; the subclass
   * passes 0.
   */
  protected PlayerLayoutCtrlBarBottomBtnFocusBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView focusPanelImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.focusPanelImg = focusPanelImg;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutCtrlBarBottomBtnFocusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnFocusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBtnFocusBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom_btn_focus, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutCtrlBarBottomBtnFocusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnFocusBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBtnFocusBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom_btn_focus, null, false, component);
  }

  public static PlayerLayoutCtrlBarBottomBtnFocusBinding bind(@NonNull View view) {
    // The view passed in must be the root of this layout's inflated tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnFocusBinding bind(@NonNull View view, @Nullable Object component) {
    // The deprecated overloads take an explicit component instead of the default one.
    return (PlayerLayoutCtrlBarBottomBtnFocusBinding)bind(component, view, R.layout.player_layout_ctrl_bar_bottom_btn_focus);
  }
}
