/*
 * Types the views of the country code BLE test page and holds the main view model for it.
 * DataBindingUtil inflates the layout or adopts an existing root and returns the concrete
 * subclass, typed as this class. The buttons, spinner, text field and text views are final and
 * assigned once. The view model is the only part that can be replaced later, through the abstract
 * setter.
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
 * Binding of addev_activity_country_code_ble_test: the views its page looks up, and its view model.
 */
public abstract class AddevActivityCountryCodeBleTestBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnReconnect;

  @NonNull
  public final android.widget.Button btnSend;

  /**
   * The only include on this page; it is held as a nested binding, not as a View.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.EditText etCountry;

  @NonNull
  public final android.widget.Spinner spinnerCmd;

  @NonNull
  public final android.widget.TextView tvConnectionState;

  @NonNull
  public final android.widget.TextView tvResult;

  @NonNull
  public final android.widget.TextView tvUid;

  /**
   * Starts out null and changes only through setViewModel; getViewModel returns whatever is
   * currently stored.
   */
  @Bindable
  protected cn.sylato.device.ui.main.AddevMainViewModel mViewModel;

  /**
   * Keeps the eight references that the subclass resolved; this constructor does no lookup of its
   * own.
   */
  protected AddevActivityCountryCodeBleTestBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnReconnect, android.widget.Button btnSend, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.EditText etCountry, android.widget.Spinner spinnerCmd, android.widget.TextView tvConnectionState, android.widget.TextView tvResult, android.widget.TextView tvUid) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnReconnect = btnReconnect;
    this.btnSend = btnSend;
    this.detailTitle = detailTitle;
    this.etCountry = etCountry;
    this.spinnerCmd = spinnerCmd;
    this.tvConnectionState = tvConnectionState;
    this.tvResult = tvResult;
    this.tvUid = tvUid;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.ui.main.AddevMainViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.main.AddevMainViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AddevActivityCountryCodeBleTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout parameters and the returned view has
    // no parent.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_country_code_ble_test, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityCountryCodeBleTestBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root gets no parent-derived layout parameters until it is
    // placed.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_country_code_ble_test, null, false);
  }

  public static AddevActivityCountryCodeBleTestBinding bind(@NonNull View view) {
    // A binding already held by the view is returned; a binding of another type fails the implicit
    // cast to this class.
    return DataBindingUtil.bind(view);
  }
}
