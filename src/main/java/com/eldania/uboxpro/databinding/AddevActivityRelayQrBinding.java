/*
 * Typed handle for the addev_activity_relay_qr layout: a GifView, the included title bar as a
 * nested binding, an image view, a plain view, a text view and a view model slot. Instances come
 * from the static inflate and bind methods through DataBindingUtil, which builds the subclass that
 * fills the fields.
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
 * Binding of addev_activity_relay_qr: the views its page looks up, and its view model.
 */
public abstract class AddevActivityRelayQrBinding extends ViewDataBinding {
  /**
   * A GifView from the com.cunoraz.gifview library, so the layout depends on that library.
   */
  @NonNull
  public final com.cunoraz.gifview.library.GifView addGifView;

  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.ImageView fqCodeIv;

  /**
   * Typed only as View, so anything beyond View methods needs a cast.
   */
  @NonNull
  public final android.view.View gifView;

  @NonNull
  public final android.widget.TextView qrTip;

  /**
   * Holds whatever setViewModel stored, and is null at first.
   */
  @Bindable
  protected cn.sylato.device.ui.relay.AddevRelayQrCodeViewModel mViewModel;

  protected AddevActivityRelayQrBinding(Object _bindingComponent, View _root, int _localFieldCount, com.cunoraz.gifview.library.GifView addGifView, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.ImageView fqCodeIv, android.view.View gifView, android.widget.TextView qrTip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addGifView = addGifView;
    this.detailTitle = detailTitle;
    this.fqCodeIv = fqCodeIv;
    this.gifView = gifView;
    this.qrTip = qrTip;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.ui.relay.AddevRelayQrCodeViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.relay.AddevRelayQrCodeViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AddevActivityRelayQrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_relay_qr, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityRelayQrBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_relay_qr, null, false);
  }

  /**
   * Works only on a view from this layout; otherwise the cast of the result fails.
   */
  public static AddevActivityRelayQrBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
