/*
 * Holds the image that the Impl maps from id btn_3eye, in a field named btn3eye, plus a protected
 * LiveFourDeviceFragmentViewModel slot for the player_layout_ctrl_bar_top_btn_4eye_relay layout; a
 * subclass supplies setViewModel. The factories without a component look up DataBindingUtil's
 * default component and call the deprecated overloads. Those overloads hand
 * R.layout.player_layout_ctrl_bar_top_btn_4eye_relay to inflateInternal or bind.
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
 * Binding for the player_layout_ctrl_bar_top_btn_4eye_relay layout (written by hand, as the data binding compiler would): one
 * field per view the code uses.
 */
public abstract class PlayerLayoutCtrlBarTopBtn4eyeRelayBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btn3eye;

  /**
   * Written by the Impl's setViewModel, which setVariable reaches when the id is BR.viewModel.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel mViewModel;

  /**
   * The Impl has already found and cast the image; this constructor only stores it after the base
   * setup.
   */
  protected PlayerLayoutCtrlBarTopBtn4eyeRelayBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView btn3eye) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btn3eye = btn3eye;
  }

  /**
   * The Impl keeps the model in mViewModel and does nothing else, so no rebind follows from this
   * call.
   */
  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtn4eyeRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates into root; when attachToRoot is false, root only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopBtn4eyeRelayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static PlayerLayoutCtrlBarTopBtn4eyeRelayBinding bind(@NonNull View view) {
    // The view must be the root of a layout already inflated from this resource; the default
    // component is used.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtn4eyeRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtn4eyeRelayBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_4eye_relay, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopBtn4eyeRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarTopBtn4eyeRelayBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_btn_4eye_relay, null, false, component);
  }

  @Deprecated
  public static PlayerLayoutCtrlBarTopBtn4eyeRelayBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerLayoutCtrlBarTopBtn4eyeRelayBinding)bind(component, view, R.layout.player_layout_ctrl_bar_top_btn_4eye_relay);
  }
}
