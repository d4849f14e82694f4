/*
 * Declares the view fields and model slot for the recording settings layout, along with helpers to
 * inflate it or bind an existing view. The subclass fills each final field from its slot array in
 * the constructor. The four list views are exposed so that other code can populate them, while the
 * implementation only binds their visibility and, for three of them, item clicks. The model is set
 * through the subclass's setViewModel and read back with getViewModel.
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
 * Binding of activity_setting_record: the recording settings of a device: SD card and cloud storage, record length, modes and schedule.
 */
public abstract class ActivitySettingRecordBinding extends ViewDataBinding {
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  /**
   * Shown or hidden by cloudDurationVisibility; the binding sets no item listener on it.
   */
  @NonNull
  public final android.widget.ListView listView;

  /**
   * Capture-mode list. Its taps pass the row position to the model's capture-mode command.
   */
  @NonNull
  public final android.widget.ListView listViewMode;

  /**
   * Its taps pass the row position to aovTimeoutOnClickCommand. It is hidden together with
   * settingAovTimeTv.
   */
  @NonNull
  public final android.widget.ListView lvAovTimeout;

  /**
   * Its taps pass the row position to listRecordModeOnItemClickCommand. It shares its visibility
   * with settingRecordModeTv.
   */
  @NonNull
  public final android.widget.ListView lvRecordMode;

  @NonNull
  public final android.widget.TextView settingAovTimeTv;

  /**
   * Its visibility follows totalVisibility, the same field that drives settingTotalTv.
   */
  @NonNull
  public final android.widget.TextView settingAvailableTv;

  @NonNull
  public final android.widget.TextView settingCloudTv;

  @NonNull
  public final android.widget.TextView settingDurationTipTv;

  @NonNull
  public final android.widget.TextView settingDurationTv;

  @NonNull
  public final android.widget.TextView settingFormatTv;

  @NonNull
  public final android.widget.TextView settingRecordModeTv;

  @NonNull
  public final android.widget.TextView settingScheduleTv;

  @NonNull
  public final android.widget.TextView settingSdTipTv;

  @NonNull
  public final android.widget.TextView settingSdTv;

  @NonNull
  public final android.widget.TextView settingTotalTv;

  /**
   * Last model passed to setViewModel, or null before any is set.
   */
  @Bindable
  protected cn.sylato.device.DeviceSettingRecordViewModel mViewModel;

  /**
   * Parameters are in field-name order, not layout order. The subclass picks each one by slot, so
   * keep both lists in the same order when adding a view.
   */
  protected ActivitySettingRecordBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.ListView listView, android.widget.ListView listViewMode, android.widget.ListView lvAovTimeout, android.widget.ListView lvRecordMode, android.widget.TextView settingAovTimeTv, android.widget.TextView settingAvailableTv, android.widget.TextView settingCloudTv, android.widget.TextView settingDurationTipTv, android.widget.TextView settingDurationTv, android.widget.TextView settingFormatTv, android.widget.TextView settingRecordModeTv, android.widget.TextView settingScheduleTv, android.widget.TextView settingSdTipTv, android.widget.TextView settingSdTv, android.widget.TextView settingTotalTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.listView = listView;
    this.listViewMode = listViewMode;
    this.lvAovTimeout = lvAovTimeout;
    this.lvRecordMode = lvRecordMode;
    this.settingAovTimeTv = settingAovTimeTv;
    this.settingAvailableTv = settingAvailableTv;
    this.settingCloudTv = settingCloudTv;
    this.settingDurationTipTv = settingDurationTipTv;
    this.settingDurationTv = settingDurationTv;
    this.settingFormatTv = settingFormatTv;
    this.settingRecordModeTv = settingRecordModeTv;
    this.settingScheduleTv = settingScheduleTv;
    this.settingSdTipTv = settingSdTipTv;
    this.settingSdTv = settingSdTv;
    this.settingTotalTv = settingTotalTv;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingRecordViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingRecordViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the parent only provides layout params.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_record, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_record, null, false);
  }

  public static ActivitySettingRecordBinding bind(@NonNull View view) {
    // Returns the binding already stored on the view or creates one. The view must come from this
    // layout.
    return DataBindingUtil.bind(view);
  }
}
