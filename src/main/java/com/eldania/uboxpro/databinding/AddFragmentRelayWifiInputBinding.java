/*
 * Exposes the editKey, edtKeyConfirm and edtSSID edit fields, the eyeImg and eyeImgConfirm images,
 * the ivDeleteSsid image and the next button of add_fragment_relay_wifi_input, plus a
 * RelayWifiSetupViewModel slot. The concrete subclass fills that slot through setViewModel.
 * inflate creates the layout and its binding through DataBindingUtil, and bind wraps a view that
 * was already inflated.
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
 * Binding of add_fragment_relay_wifi_input: the views its page looks up, and its view model.
 */
public abstract class AddFragmentRelayWifiInputBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.EditText editKey;

  @NonNull
  public final android.widget.EditText edtKeyConfirm;

  @NonNull
  public final android.widget.EditText edtSSID;

  @NonNull
  public final android.widget.ImageView eyeImg;

  @NonNull
  public final android.widget.ImageView eyeImgConfirm;

  @NonNull
  public final android.widget.ImageView ivDeleteSsid;

  @NonNull
  public final android.widget.Button nextBtn;

  /**
   * Null until setViewModel is called; getViewModel returns it unchanged.
   */
  @Bindable
  protected cn.sylato.device.ui.fragment.RelayWifiSetupViewModel mViewModel;

  /**
   * The views arrive already mapped by the subclass; its _localFieldCount is 0 because it observes
   * nothing.
   */
  protected AddFragmentRelayWifiInputBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.EditText editKey, android.widget.EditText edtKeyConfirm, android.widget.EditText edtSSID, android.widget.ImageView eyeImg, android.widget.ImageView eyeImgConfirm, android.widget.ImageView ivDeleteSsid, android.widget.Button nextBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editKey = editKey;
    this.edtKeyConfirm = edtKeyConfirm;
    this.edtSSID = edtSSID;
    this.eyeImg = eyeImg;
    this.eyeImgConfirm = eyeImgConfirm;
    this.ivDeleteSsid = ivDeleteSsid;
    this.nextBtn = nextBtn;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.ui.fragment.RelayWifiSetupViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.fragment.RelayWifiSetupViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AddFragmentRelayWifiInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.add_fragment_relay_wifi_input, root, attachToRoot);
  }

  @NonNull
  public static AddFragmentRelayWifiInputBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.add_fragment_relay_wifi_input, null, false);
  }

  /**
   * Reuses a view already inflated from this layout instead of inflating a new one.
   */
  public static AddFragmentRelayWifiInputBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
