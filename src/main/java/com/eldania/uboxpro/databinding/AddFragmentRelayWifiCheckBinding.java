/*
 * Exposes the nextBtn button and the tvDetailTipUdelay text view of add_fragment_relay_wifi_check,
 * plus a RelayWifiSetupViewModel slot that a subclass fills through setViewModel. The static
 * inflate and bind helpers let DataBindingUtil create the concrete binding for this layout.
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
 * Binding of add_fragment_relay_wifi_check: the views its page looks up, and its view model.
 */
public abstract class AddFragmentRelayWifiCheckBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button nextBtn;

  @NonNull
  public final android.widget.TextView tvDetailTipUdelay;

  /**
   * Null until setViewModel is called; getViewModel returns it unchanged.
   */
  @Bindable
  protected cn.sylato.device.ui.fragment.RelayWifiSetupViewModel mViewModel;

  /**
   * _localFieldCount is the number of observed slots, and the concrete binding passes 0.
   */
  protected AddFragmentRelayWifiCheckBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button nextBtn, android.widget.TextView tvDetailTipUdelay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nextBtn = nextBtn;
    this.tvDetailTipUdelay = tvDetailTipUdelay;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.ui.fragment.RelayWifiSetupViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.fragment.RelayWifiSetupViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AddFragmentRelayWifiCheckBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.add_fragment_relay_wifi_check, root, attachToRoot);
  }

  @NonNull
  public static AddFragmentRelayWifiCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.add_fragment_relay_wifi_check, null, false);
  }

  /**
   * Wraps a view already inflated from this layout.
   */
  public static AddFragmentRelayWifiCheckBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
