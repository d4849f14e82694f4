/*
 * Abstract data-binding base for the work-mode screen. It holds the title binding and six text
 * views as public final fields, plus the bound view model, while the generated subclass looks up
 * the views and fills them. The inflate and bind factories go through DataBindingUtil, which
 * returns that subclass for this layout. The caller inflates or binds first and then supplies a
 * view model through setViewModel.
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
 * Binding of activity_setting_workmode: the AOV work mode of a device: smart, always, power saving or full time, with capture interval and battery threshold.
 */
public abstract class ActivitySettingWorkmodeBinding extends ViewDataBinding {
  /**
   * A nested binding for the included title layout; the subclass runs it after its own bindings.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  @NonNull
  public final android.widget.TextView settingAlwaysTv;

  @NonNull
  public final android.widget.TextView settingBatteryTv;

  @NonNull
  public final android.widget.TextView settingCaptureTv;

  @NonNull
  public final android.widget.TextView settingFullTimeTv;

  @NonNull
  public final android.widget.TextView settingPowerTv;

  @NonNull
  public final android.widget.TextView settingSmartTv;

  /**
   * Protected so the subclass's setViewModel can assign it; getViewModel returns it unchanged, and
   * it may be null.
   */
  @Bindable
  protected cn.sylato.device.DeviceSettingAovWorkModeViewModel mViewModel;

  /**
   * Parameters follow alphabetical field order, not layout order; the subclass picks each one from
   * its own slot.
   */
  protected ActivitySettingWorkmodeBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.TextView settingAlwaysTv, android.widget.TextView settingBatteryTv, android.widget.TextView settingCaptureTv, android.widget.TextView settingFullTimeTv, android.widget.TextView settingPowerTv, android.widget.TextView settingSmartTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.settingAlwaysTv = settingAlwaysTv;
    this.settingBatteryTv = settingBatteryTv;
    this.settingCaptureTv = settingCaptureTv;
    this.settingFullTimeTv = settingFullTimeTv;
    this.settingPowerTv = settingPowerTv;
    this.settingSmartTv = settingSmartTv;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingAovWorkModeViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingAovWorkModeViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingWorkmodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the new view is not added
    // to it.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_workmode, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingWorkmodeBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_workmode, null, false);
  }

  public static ActivitySettingWorkmodeBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
