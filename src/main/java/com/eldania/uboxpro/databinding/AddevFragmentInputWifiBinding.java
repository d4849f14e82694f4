/*
 * Exposes the views of a Wi-Fi entry page as typed final fields: three edit fields and three image
 * views. It also holds the page's view model. The subclass fills the fields from mapped views and
 * implements setInputWifiVM, and getInputWifiVM returns whatever was last stored. The static
 * inflate and bind methods create the binding for that layout or attach it to an existing view.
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
 * Binding of addev_fragment_input_wifi: the views its page looks up, and its view model.
 */
public abstract class AddevFragmentInputWifiBinding extends ViewDataBinding {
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

  /**
   * Has the same view model type as the check page binding's field. It stays null until
   * setInputWifiVM is called.
   */
  @Bindable
  protected cn.sylato.device.ui.fragment.AddevInputWifiViewModel mInputWifiVM;

  /**
   * Parameter order must match the subclass's casts. Swapping two EditText arguments, for example
   * editKey and edtSSID, would still compile but would bind the wrong fields.
   */
  protected AddevFragmentInputWifiBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.EditText editKey, android.widget.EditText edtKeyConfirm, android.widget.EditText edtSSID, android.widget.ImageView eyeImg, android.widget.ImageView eyeImgConfirm, android.widget.ImageView ivDeleteSsid) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editKey = editKey;
    this.edtKeyConfirm = edtKeyConfirm;
    this.edtSSID = edtSSID;
    this.eyeImg = eyeImg;
    this.eyeImgConfirm = eyeImgConfirm;
    this.ivDeleteSsid = ivDeleteSsid;
  }

  public abstract void setInputWifiVM(@Nullable cn.sylato.device.ui.fragment.AddevInputWifiViewModel inputWifiVM);

  @Nullable
  public cn.sylato.device.ui.fragment.AddevInputWifiViewModel getInputWifiVM() {
    return mInputWifiVM;
  }

  @NonNull
  public static AddevFragmentInputWifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a parent with attachToRoot true adds the inflated root to it. The binding is
    // returned either way.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_fragment_input_wifi, root, attachToRoot);
  }

  @NonNull
  public static AddevFragmentInputWifiBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_fragment_input_wifi, null, false);
  }

  public static AddevFragmentInputWifiBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
