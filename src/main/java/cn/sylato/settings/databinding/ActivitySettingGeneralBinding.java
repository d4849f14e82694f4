/*
 * Abstract binding for the general device settings screen, holding the title binding and six text
 * views for name, time, time sync, daylight saving and two SIM options. Subclasses implement
 * setViewModel and the binding. Static helpers inflate or bind activity_setting_general through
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
 * Binding of activity_setting_general: the general settings of a device: its name, time, SIM card and daylight saving.
 */
public abstract class ActivitySettingGeneralBinding extends ViewDataBinding {
  /**
   * Binding of the included title layout.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  /**
   * Its selected state shows whether daylight saving is on.
   */
  @NonNull
  public final android.widget.TextView settingDaylightTv;

  /**
   * Selected when the first SIM card is preferred, and can be hidden.
   */
  @NonNull
  public final android.widget.TextView settingFirstSimTv;

  /**
   * Opens renaming through the view model's name command.
   */
  @NonNull
  public final android.widget.TextView settingNameTv;

  /**
   * Switches the SIM card on click, and its visibility is controlled by the view model.
   */
  @NonNull
  public final android.widget.TextView settingSwitchSimTv;

  /**
   * Triggers a time sync, and can be hidden.
   */
  @NonNull
  public final android.widget.TextView settingSyncTimeTv;

  /**
   * Opens time settings, and can be hidden.
   */
  @NonNull
  public final android.widget.TextView settingTimeTv;

  /**
   * Assigned by the subclass's setViewModel. Null when no view model is bound.
   */
  @Bindable
  protected cn.sylato.device.DeviceSettingGeneralViewModel mViewModel;

  /**
   * Views are passed already cast. _localFieldCount reserves the observable slots the subclass
   * registers.
   */
  protected ActivitySettingGeneralBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.TextView settingDaylightTv, android.widget.TextView settingFirstSimTv, android.widget.TextView settingNameTv, android.widget.TextView settingSwitchSimTv, android.widget.TextView settingSyncTimeTv, android.widget.TextView settingTimeTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.settingDaylightTv = settingDaylightTv;
    this.settingFirstSimTv = settingFirstSimTv;
    this.settingNameTv = settingNameTv;
    this.settingSwitchSimTv = settingSwitchSimTv;
    this.settingSyncTimeTv = settingSyncTimeTv;
    this.settingTimeTv = settingTimeTv;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingGeneralViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingGeneralViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingGeneralBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_general, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingGeneralBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_general, null, false);
  }

  /**
   * Binds an already-inflated activity_setting_general view.
   */
  public static ActivitySettingGeneralBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
