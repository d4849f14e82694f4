/*
 * Gives typed access to a GifView and a TextView tv, like PlayerLayoutPlayLoadingViewBinding, but
 * for the player_layout_play_loading_view_relay layout and with a LiveFourDeviceFragmentViewModel
 * variable. Instances come from the static inflate and bind factories, which all call
 * ViewDataBinding.inflateInternal or bind with this layout's id. The overloads without a component
 * pass DataBindingUtil.getDefaultComponent(). A subclass must implement setViewModel.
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
 * Binding for the player_layout_play_loading_view_relay layout (written by hand, as the data binding compiler would): one
 * field per view the code uses.
 */
public abstract class PlayerLayoutPlayLoadingViewRelayBinding extends ViewDataBinding {
  @NonNull
  public final com.cunoraz.gifview.library.GifView gifView;

  @NonNull
  public final android.widget.TextView tv;

  /**
   * Holds whatever model a subclass's setViewModel last stored, null before the first call.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel mViewModel;

  /**
   * The field order (gifView, then tv) must match the arguments a subclass passes.
   */
  protected PlayerLayoutPlayLoadingViewRelayBinding(Object _bindingComponent, View _root, int _localFieldCount, com.cunoraz.gifview.library.GifView gifView, android.widget.TextView tv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gifView = gifView;
    this.tv = tv;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutPlayLoadingViewRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Each call asks DataBindingUtil for the current default component and hands it to the
    // four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerLayoutPlayLoadingViewRelayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static PlayerLayoutPlayLoadingViewRelayBinding bind(@NonNull View view) {
    // Expects a view inflated from this layout and wraps it using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutPlayLoadingViewRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutPlayLoadingViewRelayBinding>inflateInternal(inflater, R.layout.player_layout_play_loading_view_relay, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutPlayLoadingViewRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates a detached tree: the parent is null and attachToRoot is false.
    return ViewDataBinding.<PlayerLayoutPlayLoadingViewRelayBinding>inflateInternal(inflater, R.layout.player_layout_play_loading_view_relay, null, false, component);
  }

  @Deprecated
  public static PlayerLayoutPlayLoadingViewRelayBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes this layout's id so the returned binding matches the
    // player_layout_play_loading_view_relay views.
    return (PlayerLayoutPlayLoadingViewRelayBinding)bind(component, view, R.layout.player_layout_play_loading_view_relay);
  }
}
