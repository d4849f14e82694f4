/*
 * Declares the view fields and model slot for the SIM-switch layout, along with helpers to inflate
 * it or bind an existing view. The subclass sets every final field once from its slot array, then
 * wires the text fields to the model. getViewModel returns the last model set, or null.
 */
package cn.sylato.settings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_setting_switch_sim: switching a device to the user's SIM card: APN name, authentication, user and password, first SIM card, and the countdown while it switches.
 */
public abstract class ActivitySettingSwitchSimBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout authLl;

  /**
   * Countdown view exposed for other code; the binding implementation does not write to it.
   */
  @NonNull
  public final cn.sylato.widget.CountDownView countDownView;

  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  @NonNull
  public final android.widget.ImageView ivInputApnNameDel;

  @NonNull
  public final android.widget.ImageView ivInputPasswordDel;

  @NonNull
  public final android.widget.ImageView ivInputUsernameDel;

  @NonNull
  public final android.widget.Button nextBtn;

  /**
   * The authentication text is copied into the model on every edit, with no command run
   * afterwards.
   */
  @NonNull
  public final android.widget.EditText setApnAuthEt;

  @NonNull
  public final android.widget.EditText setApnNameEt;

  @NonNull
  public final android.widget.EditText setApnPasswordEt;

  @NonNull
  public final android.widget.EditText setApnUsernameEt;

  /**
   * Its visibility and checked state come from the model. Taps on it are not written back by the
   * binding.
   */
  @NonNull
  public final android.widget.CheckBox simFirstCb;

  /**
   * Set by setViewModel. The text watchers read it on each edit, so they always use the latest
   * model.
   */
  @Bindable
  protected cn.sylato.device.DeviceSettingSimCardViewModel mViewModel;

  /**
   * Parameters are in field-name order. The subclass picks each one by slot, so bindings[12] is
   * the countdown view and bindings[2] the APN name field.
   */
  protected ActivitySettingSwitchSimBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout authLl, cn.sylato.widget.CountDownView countDownView, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.ImageView ivInputApnNameDel, android.widget.ImageView ivInputPasswordDel, android.widget.ImageView ivInputUsernameDel, android.widget.Button nextBtn, android.widget.EditText setApnAuthEt, android.widget.EditText setApnNameEt, android.widget.EditText setApnPasswordEt, android.widget.EditText setApnUsernameEt, android.widget.CheckBox simFirstCb) {
    super(_bindingComponent, _root, _localFieldCount);
    this.authLl = authLl;
    this.countDownView = countDownView;
    this.detailTitle = detailTitle;
    this.ivInputApnNameDel = ivInputApnNameDel;
    this.ivInputPasswordDel = ivInputPasswordDel;
    this.ivInputUsernameDel = ivInputUsernameDel;
    this.nextBtn = nextBtn;
    this.setApnAuthEt = setApnAuthEt;
    this.setApnNameEt = setApnNameEt;
    this.setApnPasswordEt = setApnPasswordEt;
    this.setApnUsernameEt = setApnUsernameEt;
    this.simFirstCb = simFirstCb;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingSimCardViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingSimCardViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingSwitchSimBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the parent only gives layout params.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_switch_sim, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingSwitchSimBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_switch_sim, null, false);
  }

  public static ActivitySettingSwitchSimBinding bind(@NonNull View view) {
    // Returns the binding stored on the view or creates one; the view must come from this layout.
    return DataBindingUtil.bind(view);
  }
}
