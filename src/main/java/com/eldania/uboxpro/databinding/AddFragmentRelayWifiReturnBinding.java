/*
 * Exposes the ivRotateCircleProcess view and the wirelessGifView GIF view of
 * add_fragment_relay_wifi_return, plus a RelayWifiSetupViewModel slot that a subclass fills
 * through setViewModel. inflate creates the layout and its binding through DataBindingUtil, and
 * bind wraps a view already inflated from it.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of add_fragment_relay_wifi_return: the views its page looks up, and its view model.
 */
public abstract class AddFragmentRelayWifiReturnBinding extends ViewDataBinding {
  /**
   * Declared as a TextView, whatever its prefix suggests.
   */
  @NonNull
  public final android.widget.TextView ivRotateCircleProcess;

  @NonNull
  public final com.cunoraz.gifview.library.GifView wirelessGifView;

  /**
   * Null until setViewModel is called; getViewModel returns it unchanged.
   */
  @Bindable
  protected cn.sylato.device.ui.fragment.RelayWifiSetupViewModel mViewModel;

  /**
   * The subclass passes views it has already mapped; _localFieldCount is the number of observable
   * slots it will register.
   */
  protected AddFragmentRelayWifiReturnBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView ivRotateCircleProcess, com.cunoraz.gifview.library.GifView wirelessGifView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivRotateCircleProcess = ivRotateCircleProcess;
    this.wirelessGifView = wirelessGifView;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.ui.fragment.RelayWifiSetupViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.fragment.RelayWifiSetupViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AddFragmentRelayWifiReturnBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.add_fragment_relay_wifi_return, root, attachToRoot);
  }

  @NonNull
  public static AddFragmentRelayWifiReturnBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.add_fragment_relay_wifi_return, null, false);
  }

  /**
   * Wraps a view already inflated from this layout.
   */
  public static AddFragmentRelayWifiReturnBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
