/*
 * Declares the typed views of a device-discovery page: a recycler list, two buttons, image and
 * text views, a relative layout, two plain views, and the included title, which is itself a
 * binding rather than a view. A page reads these fields and the stored view model. The subclass
 * fills the fields from the mapped layout and implements setViewModel. The static inflate and bind
 * methods are the entry points for creating the binding or attaching it to an inflated view.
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
 * Binding of addev_activity_main_ble_discover: the views its page looks up, and its view model.
 */
public abstract class AddevMainBleDiscoverBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnAddDevice;

  /**
   * Nested binding for the included title layout. Its views are reached through this object, not
   * through fields of this class.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView deviceRecyclerView;

  /**
   * Typed only as View, so callers can change its visibility or layout but need a cast for
   * anything more specific.
   */
  @NonNull
  public final android.view.View findingView;

  @NonNull
  public final android.widget.ImageView gifView;

  @NonNull
  public final android.widget.ImageView ivBlueIcon;

  @NonNull
  public final android.widget.ImageView ivScanIcon;

  /**
   * The subclass casts slot 8 to Button, so the layout element with this id must be a Button or a
   * subclass of it. Otherwise construction fails with ClassCastException.
   */
  @NonNull
  public final android.widget.Button llScanBtn;

  @NonNull
  public final android.view.View resultView;

  @NonNull
  public final android.widget.RelativeLayout rlBlueCloseView;

  @NonNull
  public final android.widget.TextView tvBlueTips;

  @NonNull
  public final android.widget.TextView tvBlueTurnOn;

  @NonNull
  public final android.widget.TextView tvNotFindQr;

  @NonNull
  public final android.widget.TextView tvScanIcon;

  @Bindable
  protected cn.sylato.device.ui.main.AddevMainViewModel mViewModel;

  /**
   * Fourteen references follow the local field count, and their order must match the subclass's
   * call exactly. A wrong order that keeps the types compatible still compiles but swaps views.
   */
  protected AddevMainBleDiscoverBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnAddDevice, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, androidx.recyclerview.widget.RecyclerView deviceRecyclerView, android.view.View findingView, android.widget.ImageView gifView, android.widget.ImageView ivBlueIcon, android.widget.ImageView ivScanIcon, android.widget.Button llScanBtn, android.view.View resultView, android.widget.RelativeLayout rlBlueCloseView, android.widget.TextView tvBlueTips, android.widget.TextView tvBlueTurnOn, android.widget.TextView tvNotFindQr, android.widget.TextView tvScanIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddDevice = btnAddDevice;
    this.detailTitle = detailTitle;
    this.deviceRecyclerView = deviceRecyclerView;
    this.findingView = findingView;
    this.gifView = gifView;
    this.ivBlueIcon = ivBlueIcon;
    this.ivScanIcon = ivScanIcon;
    this.llScanBtn = llScanBtn;
    this.resultView = resultView;
    this.rlBlueCloseView = rlBlueCloseView;
    this.tvBlueTips = tvBlueTips;
    this.tvBlueTurnOn = tvBlueTurnOn;
    this.tvNotFindQr = tvNotFindQr;
    this.tvScanIcon = tvScanIcon;
  }

  /**
   * Any null or model passed here is what getViewModel later returns.
   */
  public abstract void setViewModel(@Nullable cn.sylato.device.ui.main.AddevMainViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.main.AddevMainViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AddevMainBleDiscoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The layout inflated here must contain every id the subclass maps. Otherwise the matching
    // fields are left null despite the NonNull marks.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_main_ble_discover, root, attachToRoot);
  }

  @NonNull
  public static AddevMainBleDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_main_ble_discover, null, false);
  }

  public static AddevMainBleDiscoverBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
