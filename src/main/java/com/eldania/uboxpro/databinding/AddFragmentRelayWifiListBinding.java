/*
 * Exposes the ivReflashList image and the lvWifiList list view of add_fragment_relay_wifi_list,
 * plus a RelayWifiSetupViewModel slot that the subclass fills through setViewModel. The static
 * helpers let DataBindingUtil inflate or wrap the layout and return its concrete binding.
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
 * Binding of add_fragment_relay_wifi_list: the views its page looks up, and its view model.
 */
public abstract class AddFragmentRelayWifiListBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView ivReflashList;

  @NonNull
  public final android.widget.ListView lvWifiList;

  /**
   * Null until setViewModel is called; getViewModel returns it unchanged.
   */
  @Bindable
  protected cn.sylato.device.ui.fragment.RelayWifiSetupViewModel mViewModel;

  /**
   * The concrete binding passes a _localFieldCount of 0 because it observes no fields.
   */
  protected AddFragmentRelayWifiListBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView ivReflashList, android.widget.ListView lvWifiList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivReflashList = ivReflashList;
    this.lvWifiList = lvWifiList;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.ui.fragment.RelayWifiSetupViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.fragment.RelayWifiSetupViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AddFragmentRelayWifiListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.add_fragment_relay_wifi_list, root, attachToRoot);
  }

  @NonNull
  public static AddFragmentRelayWifiListBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.add_fragment_relay_wifi_list, null, false);
  }

  /**
   * Wraps a view already inflated from this layout.
   */
  public static AddFragmentRelayWifiListBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
