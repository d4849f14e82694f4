/*
 * Defines the typed holder for the share-QR configuration layout. It keeps a nested title binding,
 * twelve ShareInfoButton option views, a button, a container and four text views in final fields,
 * together with static factories that inflate or bind that layout. A subclass maps the layout and
 * passes the views to the constructor in a fixed order. The view model is held in mViewModel;
 * getViewModel returns it and the subclass's setViewModel assigns it.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.home.R;
import cn.sylato.home.viewmodel.ShareQrCodeViewModel;
import cn.sylato.home.widget.ShareInfoButton;

/**
 * Concrete behaviour such as dirty tracking and variable routing lives in a subclass. Callers get
 * an instance only through the inflate and bind methods.
 */
public abstract class ActivityShareQrConfigBinding extends ViewDataBinding {
  @NonNull
  public final DetailTitleViewBinding detailTitle;

  /**
   * shareConfig1 to shareConfig4 form one numbered group of ShareInfoButton views.
   */
  @NonNull
  public final ShareInfoButton shareConfig1;

  @NonNull
  public final ShareInfoButton shareConfig2;

  @NonNull
  public final ShareInfoButton shareConfig3;

  @NonNull
  public final ShareInfoButton shareConfig4;

  /**
   * shareLimite1 to shareLimite5 form a second numbered group of five buttons.
   */
  @NonNull
  public final ShareInfoButton shareLimite1;

  @NonNull
  public final ShareInfoButton shareLimite2;

  @NonNull
  public final ShareInfoButton shareLimite3;

  @NonNull
  public final ShareInfoButton shareLimite4;

  @NonNull
  public final ShareInfoButton shareLimite5;

  /**
   * shareMinute1 to shareMinute3 form a third group of three buttons. The three groups together
   * account for all twelve ShareInfoButton fields.
   */
  @NonNull
  public final ShareInfoButton shareMinute1;

  @NonNull
  public final ShareInfoButton shareMinute2;

  @NonNull
  public final ShareInfoButton shareMinute3;

  @NonNull
  public final Button shareNextBtn;

  @NonNull
  public final LinearLayout sharePermissionLl;

  @NonNull
  public final TextView shareUserTip;

  @NonNull
  public final TextView tvPermissionInto;

  @NonNull
  public final TextView tvScanLimits;

  @NonNull
  public final TextView tvServiceTypeName;

  @Bindable
  protected ShareQrCodeViewModel mViewModel;

  /**
   * The view arguments follow the field declaration order. Most are ShareInfoButton, so swapping
   * two of them compiles but wires the wrong button to a field, and the subclass must keep this
   * exact order.
   */
  public ActivityShareQrConfigBinding(Object _bindingComponent, View _root,
      int _localFieldCount, DetailTitleViewBinding detailTitle, ShareInfoButton shareConfig1,
      ShareInfoButton shareConfig2, ShareInfoButton shareConfig3, ShareInfoButton shareConfig4,
      ShareInfoButton shareLimite1, ShareInfoButton shareLimite2, ShareInfoButton shareLimite3,
      ShareInfoButton shareLimite4, ShareInfoButton shareLimite5, ShareInfoButton shareMinute1,
      ShareInfoButton shareMinute2, ShareInfoButton shareMinute3, Button shareNextBtn,
      LinearLayout sharePermissionLl, TextView shareUserTip, TextView tvPermissionInto,
      TextView tvScanLimits, TextView tvServiceTypeName) {
    // The base class receives the component, the root view and the number of observed local fields
    // before any view is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.shareConfig1 = shareConfig1;
    this.shareConfig2 = shareConfig2;
    this.shareConfig3 = shareConfig3;
    this.shareConfig4 = shareConfig4;
    this.shareLimite1 = shareLimite1;
    this.shareLimite2 = shareLimite2;
    this.shareLimite3 = shareLimite3;
    this.shareLimite4 = shareLimite4;
    this.shareLimite5 = shareLimite5;
    this.shareMinute1 = shareMinute1;
    this.shareMinute2 = shareMinute2;
    this.shareMinute3 = shareMinute3;
    this.shareNextBtn = shareNextBtn;
    this.sharePermissionLl = sharePermissionLl;
    this.shareUserTip = shareUserTip;
    this.tvPermissionInto = tvPermissionInto;
    this.tvScanLimits = tvScanLimits;
    this.tvServiceTypeName = tvServiceTypeName;
  }

  /**
   * Implemented by the subclass, which decides what else changes when the view model is assigned.
   */
  public abstract void setViewModel(@Nullable ShareQrCodeViewModel viewModel);

  @Nullable
  public ShareQrCodeViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityShareQrConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the deprecated overload with the process-wide default component, which is null
    // unless one has been registered.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   *
   * @param inflater The LayoutInflater used to inflate the View.
   * @param root The parent View that this binding is bound to. The Binding object uses the
   *             LayoutParams from this View when inflating.
   * @param attachToRoot True if the inflated View should be attached to the {@code root} parameter.
   * @param component The DataBindingComponent or null.
   */
  @NonNull
  @Deprecated
  public static ActivityShareQrConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id comes from cn.sylato.home.R. Every inflate and bind in this class passes the
    // same id, so all of them produce the same layout.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_share_qr_config, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityShareQrConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // The two-argument overload inflates without a parent, so no container layout params are
    // applied to the root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   *
   * @param inflater The LayoutInflater used to inflate the View.
   * @param component The DataBindingComponent or null.
   */
  @NonNull
  @Deprecated
  public static ActivityShareQrConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false returns a detached view that the caller must add to a
    // hierarchy.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_share_qr_config, null, false, component);
  }

  public static ActivityShareQrConfigBinding bind(@NonNull View view) {
    // Uses the default component, so this call behaves the same as passing
    // DataBindingUtil.getDefaultComponent() explicitly.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @param component The DataBindingComponent or null.
   */
  @Deprecated
  public static ActivityShareQrConfigBinding bind(@NonNull View view, @Nullable Object component) {
    // The framework returns the binding tied to this view and layout id, and the cast assumes that
    // binding extends this class.
    return (ActivityShareQrConfigBinding)bind(component, view, R.layout.activity_share_qr_config);
  }
}
