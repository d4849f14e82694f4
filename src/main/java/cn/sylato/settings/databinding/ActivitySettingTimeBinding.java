/*
 * Abstract data-binding base for the time settings screen. It exposes the inflated views as public
 * final fields and keeps the bound view model, while the generated subclass finds the views and
 * pushes values into them. The static inflate and bind methods go through DataBindingUtil, which
 * returns that subclass for this layout, so callers get a ready binding and then hand it a view
 * model with setViewModel.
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
 * Binding of activity_setting_time: the time settings of a device: time format list, daylight saving and sync time.
 */
public abstract class ActivitySettingTimeBinding extends ViewDataBinding {
  /**
   * A nested binding for the included title layout rather than a plain view; the subclass runs its
   * bindings along with its own.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  @NonNull
  public final android.widget.TextView settingDaylightTv;

  @NonNull
  public final android.widget.ListView settingSelectList;

  @NonNull
  public final android.widget.TextView settingSyncTimeTv;

  @NonNull
  public final android.widget.TextView settingTimeFormatTv;

  @Bindable
  protected cn.sylato.device.DeviceSettingTimeViewModel mViewModel;

  /**
   * Only stores views the subclass has already looked up; _localFieldCount is how many observable
   * fields the subclass may register.
   */
  protected ActivitySettingTimeBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.TextView settingDaylightTv, android.widget.ListView settingSelectList, android.widget.TextView settingSyncTimeTv, android.widget.TextView settingTimeFormatTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.settingDaylightTv = settingDaylightTv;
    this.settingSelectList = settingSelectList;
    this.settingSyncTimeTv = settingSyncTimeTv;
    this.settingTimeFormatTv = settingTimeFormatTv;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingTimeViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingTimeViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingTimeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the new view is not added
    // to it.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_time, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_time, null, false);
  }

  public static ActivitySettingTimeBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
