/*
 * Abstract binding for the device rename screen, holding the name EditText, its container and
 * arrow, the apply button and the title binding. Subclasses implement setViewModel and the two-way
 * name binding. Static helpers inflate or bind activity_setting_device_name through
 * DataBindingUtil.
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
 * Binding of activity_setting_device_name: renaming a device: the name field with its preset-name arrow and the save button.
 */
public abstract class ActivitySettingDeviceNameBinding extends ViewDataBinding {
  /**
   * Runs the view model's apply command when clicked.
   */
  @NonNull
  public final android.widget.Button applyBtn;

  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  @NonNull
  public final android.widget.ImageView ivNameArrow;

  /**
   * Its text is kept in step with the view model's deviceName in both directions by the subclass.
   */
  @NonNull
  public final android.widget.EditText nameEt;

  @NonNull
  public final android.widget.LinearLayout nameInputLayout;

  /**
   * Set by setViewModel and read by the text listener. Null means edits are not written anywhere.
   */
  @Bindable
  protected cn.sylato.device.DeviceSettingDeviceNameViewModel mViewModel;

  /**
   * Parameters arrive already cast in this order, and _localFieldCount is the number of observable
   * slots.
   */
  protected ActivitySettingDeviceNameBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button applyBtn, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.ImageView ivNameArrow, android.widget.EditText nameEt, android.widget.LinearLayout nameInputLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.applyBtn = applyBtn;
    this.detailTitle = detailTitle;
    this.ivNameArrow = ivNameArrow;
    this.nameEt = nameEt;
    this.nameInputLayout = nameInputLayout;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingDeviceNameViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingDeviceNameViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingDeviceNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_device_name, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingDeviceNameBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_device_name, null, false);
  }

  /**
   * Binds a view inflated elsewhere from activity_setting_device_name.
   */
  public static ActivitySettingDeviceNameBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
