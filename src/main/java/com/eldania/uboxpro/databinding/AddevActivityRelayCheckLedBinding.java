/*
 * Typed handle for the addev_activity_relay_check_led layout: one image, one text view and one
 * button, two nested bindings for the included title and guide bars, and a view model slot. The
 * static inflate and bind methods go through DataBindingUtil. It builds the concrete subclass,
 * which fills the fields and implements setViewModel.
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
 * Binding of addev_activity_relay_check_led: the views its page looks up, and its view model.
 */
public abstract class AddevActivityRelayCheckLedBinding extends ViewDataBinding {
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  /**
   * Second included layout, addev_config_guide_title; its views are reached through this binding's
   * own fields.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding guideTitle;

  @NonNull
  public final android.widget.ImageView relayGifView;

  @NonNull
  public final android.widget.TextView tvShowDetailContent;

  @NonNull
  public final android.widget.Button yesBtn;

  /**
   * Holds whatever setViewModel last stored, or null; getViewModel reads it back.
   */
  @Bindable
  protected cn.sylato.device.ui.relay.AddevCheckRelayLightViewModel mViewModel;

  protected AddevActivityRelayCheckLedBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding guideTitle, android.widget.ImageView relayGifView, android.widget.TextView tvShowDetailContent, android.widget.Button yesBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.guideTitle = guideTitle;
    this.relayGifView = relayGifView;
    this.tvShowDetailContent = tvShowDetailContent;
    this.yesBtn = yesBtn;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.ui.relay.AddevCheckRelayLightViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.relay.AddevCheckRelayLightViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AddevActivityRelayCheckLedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_relay_check_led, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityRelayCheckLedBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_relay_check_led, null, false);
  }

  /**
   * The view must come from this layout; otherwise the returned binding is of another type and the
   * cast fails.
   */
  public static AddevActivityRelayCheckLedBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
