/*
 * Holds typed references to the views of the relay router info layout and a slot for the relay
 * router view model, and offers static inflate and bind entry points through DataBindingUtil. The
 * subclass supplies the views and implements setViewModel. Callers then read the five text views
 * and the title binding directly.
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
 * Binding of addev_activity_relay_router_info: the views its page looks up, and its view model.
 */
public abstract class AddevActivityRelayRouterInfoBinding extends ViewDataBinding {
  /**
   * This is the binding of the included title layout, not a view, so the title's own views are
   * reached through it.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.TextView tvDeviceName;

  @NonNull
  public final android.widget.TextView tvDeviceUid;

  @NonNull
  public final android.widget.TextView tvDeviceVersionTitle;

  @NonNull
  public final android.widget.TextView tvDeviceWifiVersion;

  @NonNull
  public final android.widget.TextView tvFirmwareVersionId;

  /**
   * Only the subclass setter writes this field; it stays null until that setter is called.
   */
  @Bindable
  protected cn.sylato.device.ui.relay.AddevRelayRouterViewModel mViewModel;

  /**
   * The fields are set once, in the order the subclass casts them from its slot array.
   */
  protected AddevActivityRelayRouterInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.TextView tvDeviceName, android.widget.TextView tvDeviceUid, android.widget.TextView tvDeviceVersionTitle, android.widget.TextView tvDeviceWifiVersion, android.widget.TextView tvFirmwareVersionId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceUid = tvDeviceUid;
    this.tvDeviceVersionTitle = tvDeviceVersionTitle;
    this.tvDeviceWifiVersion = tvDeviceWifiVersion;
    this.tvFirmwareVersionId = tvFirmwareVersionId;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.ui.relay.AddevRelayRouterViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.relay.AddevRelayRouterViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AddevActivityRelayRouterInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_relay_router_info, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityRelayRouterInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_relay_router_info, null, false);
  }

  /**
   * Works only on a view inflated from this layout; a binding already stored on the view is
   * returned as is.
   */
  public static AddevActivityRelayRouterInfoBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
