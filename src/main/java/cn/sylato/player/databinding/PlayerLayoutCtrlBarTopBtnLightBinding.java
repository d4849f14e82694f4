/*
 * Provides the lightButton image and a protected LiveSingleFragmentViewModel slot for the
 * player_layout_ctrl_bar_top_btn_light layout, leaving setViewModel abstract. Factories without a
 * component read DataBindingUtil's default component and call deprecated overloads. Those
 * overloads send R.layout.player_layout_ctrl_bar_top_btn_light to inflateInternal or bind.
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
 * Views of the player_layout_ctrl_bar_top_btn_light layout.
 */
public abstract class PlayerLayoutCtrlBarTopBtnLightBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView lightButton;

  /**
   * The Impl announces changes with notifyPropertyChanged(BR.viewModel), but no code in the Impl
   * reads the model.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * lightButton is passed in by the Impl, cast from slot 1 of the array that mapBindings built.
   */
  protected PlayerLayoutCtrlBarTopBtnLightBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView lightButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lightButton = lightButton;
  }

  /**
   * The Impl stores the model, sets dirty bit 0x1 and requests a rebind, and its executeBindings
   * then changes no view.
   */
  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtnLightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null; attachToRoot decides whether the inflated view is added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnLightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtnLightBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_light, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtnLightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnLightBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, so the caller must attach the returned root view.
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtnLightBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_light, null, false, component);
  }

  public static PlayerLayoutCtrlBarTopBtnLightBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnLightBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerLayoutCtrlBarTopBtnLightBinding)bind(component, view, R.layout.player_layout_ctrl_bar_top_btn_light);
  }
}
