/*
 * Declares the view fields of addev_activity_apn_setting_qr and its ApnQrCodeViewModel slot; the
 * concrete subclass supplies the setter. Instances come from inflate or bind through
 * DataBindingUtil, and the subclass constructor passes in all thirteen views, including the
 * included title binding. The fields are final and non-null once constructed.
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
 * Binding of addev_activity_apn_setting_qr: the views its page looks up, and its view model.
 */
public abstract class AddevActivityApnSettingQrBinding extends ViewDataBinding {
  @NonNull
  public final com.cunoraz.gifview.library.GifView addGifView;

  @NonNull
  public final android.widget.Button btnNext;

  @NonNull
  public final android.widget.RelativeLayout cameraSaveqrRl;

  @NonNull
  public final android.widget.CheckBox checkbox;

  @NonNull
  public final android.widget.TextView connectTv;

  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.ImageView fqCodeIv;

  /**
   * Typed as a plain View, unlike addGifView, so GifView methods on it need a cast.
   */
  @NonNull
  public final android.view.View gifView;

  @NonNull
  public final android.widget.LinearLayout llCheckbox;

  @NonNull
  public final android.widget.TextView noneSimTv;

  @NonNull
  public final android.widget.TextView qrTip;

  @NonNull
  public final android.widget.TextView tvChangeApn;

  @NonNull
  public final android.widget.TextView tvCheckbox;

  /**
   * The subclass setter writes it and getQrCodeApnVM returns it; it is null until set.
   */
  @Bindable
  protected cn.sylato.device.ui.apn.ApnQrCodeViewModel mQrCodeApnVM;

  /**
   * The view arguments arrive already cast from the slot array that mapBindings filled;
   * _localFieldCount sizes the base class's observed-field table.
   */
  protected AddevActivityApnSettingQrBinding(Object _bindingComponent, View _root, int _localFieldCount, com.cunoraz.gifview.library.GifView addGifView, android.widget.Button btnNext, android.widget.RelativeLayout cameraSaveqrRl, android.widget.CheckBox checkbox, android.widget.TextView connectTv, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.ImageView fqCodeIv, android.view.View gifView, android.widget.LinearLayout llCheckbox, android.widget.TextView noneSimTv, android.widget.TextView qrTip, android.widget.TextView tvChangeApn, android.widget.TextView tvCheckbox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addGifView = addGifView;
    this.btnNext = btnNext;
    this.cameraSaveqrRl = cameraSaveqrRl;
    this.checkbox = checkbox;
    this.connectTv = connectTv;
    this.detailTitle = detailTitle;
    this.fqCodeIv = fqCodeIv;
    this.gifView = gifView;
    this.llCheckbox = llCheckbox;
    this.noneSimTv = noneSimTv;
    this.qrTip = qrTip;
    this.tvChangeApn = tvChangeApn;
    this.tvCheckbox = tvCheckbox;
  }

  public abstract void setQrCodeApnVM(@Nullable cn.sylato.device.ui.apn.ApnQrCodeViewModel QrCodeApnVM);

  @Nullable
  public cn.sylato.device.ui.apn.ApnQrCodeViewModel getQrCodeApnVM() {
    // May return null when no model has been set.
    return mQrCodeApnVM;
  }

  @NonNull
  public static AddevActivityApnSettingQrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether the inflated tree joins root; the returned binding always wraps
    // the new tree's root.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_apn_setting_qr, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityApnSettingQrBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout root's layout_* attributes produce no layout params
    // until the caller attaches it.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_apn_setting_qr, null, false);
  }

  public static AddevActivityApnSettingQrBinding bind(@NonNull View view) {
    // Works on a view inflated from this layout, returning its existing binding or creating one.
    return DataBindingUtil.bind(view);
  }
}
