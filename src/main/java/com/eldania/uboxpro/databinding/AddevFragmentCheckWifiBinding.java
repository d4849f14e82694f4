/*
 * Gives a Wi-Fi check page typed access to its one image view and keeps the view model set on it.
 * The subclass decides how setCheckWifiVM stores the model. The two inflate variants differ only
 * in the parent they pass, and bind attaches to a view already inflated from this layout.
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
 * Binding of addev_fragment_check_wifi: the views its page looks up, and its view model.
 */
public abstract class AddevFragmentCheckWifiBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView ivCheckPng;

  /**
   * Read back by getCheckWifiVM. It stays null until a setter call, since nothing else here
   * assigns it.
   */
  @Bindable
  protected cn.sylato.device.ui.fragment.AddevInputWifiViewModel mCheckWifiVM;

  protected AddevFragmentCheckWifiBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView ivCheckPng) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCheckPng = ivCheckPng;
  }

  public abstract void setCheckWifiVM(@Nullable cn.sylato.device.ui.fragment.AddevInputWifiViewModel checkWifiVM);

  @Nullable
  public cn.sylato.device.ui.fragment.AddevInputWifiViewModel getCheckWifiVM() {
    return mCheckWifiVM;
  }

  @NonNull
  public static AddevFragmentCheckWifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_fragment_check_wifi, root, attachToRoot);
  }

  @NonNull
  public static AddevFragmentCheckWifiBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the returned root gets no layout parameters from a
    // parent.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_fragment_check_wifi, null, false);
  }

  public static AddevFragmentCheckWifiBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
