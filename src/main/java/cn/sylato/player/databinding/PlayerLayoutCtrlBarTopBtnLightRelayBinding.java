/*
 * Carries the lightButton image and a protected LiveFourDeviceFragmentViewModel slot for the
 * player_layout_ctrl_bar_top_btn_light_relay layout; a subclass implements setViewModel. Each
 * short factory takes DataBindingUtil's default component and defers to a deprecated overload.
 * That overload gives R.layout.player_layout_ctrl_bar_top_btn_light_relay to inflateInternal to
 * inflate, or to bind to wrap an existing root view.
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
 * Binding for the player_layout_ctrl_bar_top_btn_light_relay layout (written by hand, as the data binding compiler would): one
 * field per view the code uses.
 */
public abstract class PlayerLayoutCtrlBarTopBtnLightRelayBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView lightButton;

  /**
   * getViewModel returns whatever the subclass last stored, and null until a model is set.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel mViewModel;

  /**
   * _localFieldCount is the number of observed fields the base class tracks; the image is stored
   * after the base setup.
   */
  protected PlayerLayoutCtrlBarTopBtnLightRelayBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView lightButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lightButton = lightButton;
  }

  /**
   * Declared here so callers that hold this abstract type can set the model without knowing the
   * subclass.
   */
  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtnLightRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // When root is non-null and attachToRoot is false, root only lends layout params to the
    // inflated view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtnLightRelayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static PlayerLayoutCtrlBarTopBtnLightRelayBinding bind(@NonNull View view) {
    // Wraps an already inflated root of this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnLightRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtnLightRelayBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_light_relay, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnLightRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtnLightRelayBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_light_relay, null, false, component);
  }

  @Deprecated
  public static PlayerLayoutCtrlBarTopBtnLightRelayBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerLayoutCtrlBarTopBtnLightRelayBinding)bind(component, view, R.layout.player_layout_ctrl_bar_top_btn_light_relay);
  }
}
