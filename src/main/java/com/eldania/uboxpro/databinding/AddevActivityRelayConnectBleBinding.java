/*
 * Typed handle for the addev_activity_relay_connect_ble layout: the included title bar as a nested
 * binding, one text view, and a view model slot. DataBindingUtil does the work behind the static
 * inflate and bind methods, and it builds the subclass that fills the two fields.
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
 * Binding of addev_activity_relay_connect_ble: the views its page looks up, and its view model.
 */
public abstract class AddevActivityRelayConnectBleBinding extends ViewDataBinding {
  /**
   * Nested title binding; its views are reached through its own fields.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.TextView tvConnectProcess;

  /**
   * Stored as given by setViewModel, and null by default.
   */
  @Bindable
  protected cn.sylato.device.ui.relay.AddevConnectRelayBleViewModel mViewModel;

  protected AddevActivityRelayConnectBleBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.TextView tvConnectProcess) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.tvConnectProcess = tvConnectProcess;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.ui.relay.AddevConnectRelayBleViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.relay.AddevConnectRelayBleViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AddevActivityRelayConnectBleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_relay_connect_ble, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityRelayConnectBleBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_relay_connect_ble, null, false);
  }

  /**
   * Returns the binding for a view from this layout; a view from elsewhere makes the cast fail.
   */
  public static AddevActivityRelayConnectBleBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
