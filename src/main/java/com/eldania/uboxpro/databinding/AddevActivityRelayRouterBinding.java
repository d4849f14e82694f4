/*
 * Holds typed references to the views of the relay router layout, plus a slot for its view model,
 * and gives static inflate and bind entry points that go through DataBindingUtil. A concrete
 * subclass passes the views into the protected constructor and implements setViewModel. Callers
 * inflate or bind through this type, set the view model, and then read the public fields. Every
 * view field is final and assigned once, so the set of views is fixed for the life of the binding.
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
 * Binding of addev_activity_relay_router: the views its page looks up, and its view model.
 */
public abstract class AddevActivityRelayRouterBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button addBtnLine;

  /**
   * This is the binding of the included title layout, not a plain view, so callers reach the
   * title's own views through it.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView deviceRecyclerView;

  @NonNull
  public final android.widget.RelativeLayout setting4gRl;

  @NonNull
  public final android.widget.RelativeLayout settingFlowRl;

  @NonNull
  public final android.widget.RelativeLayout settingShareRl;

  @NonNull
  public final android.widget.RelativeLayout settingSwitchRl;

  @NonNull
  public final android.widget.TextView tvDeviceName;

  @NonNull
  public final android.widget.TextView tvShowIccid;

  @NonNull
  public final android.widget.TextView tvTitleIccid;

  @Bindable
  protected cn.sylato.device.ui.relay.AddevRelayRouterViewModel mViewModel;

  /**
   * The local field count goes straight to ViewDataBinding, which sizes its observer slots from
   * it; the remaining arguments arrive in the slot order the subclass maps from the layout.
   */
  protected AddevActivityRelayRouterBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button addBtnLine, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, androidx.recyclerview.widget.RecyclerView deviceRecyclerView, android.widget.RelativeLayout setting4gRl, android.widget.RelativeLayout settingFlowRl, android.widget.RelativeLayout settingShareRl, android.widget.RelativeLayout settingSwitchRl, android.widget.TextView tvDeviceName, android.widget.TextView tvShowIccid, android.widget.TextView tvTitleIccid) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addBtnLine = addBtnLine;
    this.detailTitle = detailTitle;
    this.deviceRecyclerView = deviceRecyclerView;
    this.setting4gRl = setting4gRl;
    this.settingFlowRl = settingFlowRl;
    this.settingShareRl = settingShareRl;
    this.settingSwitchRl = settingSwitchRl;
    this.tvDeviceName = tvDeviceName;
    this.tvShowIccid = tvShowIccid;
    this.tvTitleIccid = tvTitleIccid;
  }

  /**
   * The base class has no logic for this; the subclass decides what storing the view model does.
   */
  public abstract void setViewModel(@Nullable cn.sylato.device.ui.relay.AddevRelayRouterViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.relay.AddevRelayRouterViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * DataBindingUtil inflates the layout and returns the binding class tied to it. The root
   * supplies layout params, and with attachToRoot true it also becomes the parent.
   */
  @NonNull
  public static AddevActivityRelayRouterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_relay_router, root, attachToRoot);
  }

  /**
   * Same as the three-argument form with no parent and no attach, so layout_ attributes on the
   * root view get no parent to apply to.
   */
  @NonNull
  public static AddevActivityRelayRouterBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_relay_router, null, false);
  }

  /**
   * Takes a view already inflated from this layout. DataBindingUtil returns the binding already
   * stored on it, if there is one.
   */
  public static AddevActivityRelayRouterBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
