/*
 * Gives code the sd layout's btnSd image view and its view model slot, plus static ways to create
 * the binding. The inflate overloads go through ViewDataBinding.inflateInternal with this layout's
 * id, and the bind overloads attach to a view already inflated. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent(), and the subclass implements setViewModel and the click
 * wiring.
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
 * Views of the player_layout_ctrl_bar_bottom_btn_sd layout.
 */
public abstract class PlayerLayoutCtrlBarBottomBtnSdBinding extends ViewDataBinding {
  /**
   * Public and final, set once in the constructor from the view the subclass found by id.
   */
  @NonNull
  public final android.widget.ImageView btnSd;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * The subclass passes 0 local fields, so no observable is watched through this binding.
   */
  protected PlayerLayoutCtrlBarBottomBtnSdBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView btnSd) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSd = btnSd;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutCtrlBarBottomBtnSdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnSdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated component form is where the non-deprecated three-argument call ends up.
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBtnSdBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom_btn_sd, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutCtrlBarBottomBtnSdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnSdBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarBottomBtnSdBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_bottom_btn_sd, null, false, component);
  }

  public static PlayerLayoutCtrlBarBottomBtnSdBinding bind(@NonNull View view) {
    // Uses the default component, so any component set through DataBindingUtil.setDefaultComponent
    // applies here.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutCtrlBarBottomBtnSdBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerLayoutCtrlBarBottomBtnSdBinding)bind(component, view, R.layout.player_layout_ctrl_bar_bottom_btn_sd);
  }
}
