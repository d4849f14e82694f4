/*
 * Abstract binding for the alarm screen that keeps the title binding, three trigger rows (each a
 * text with a check icon), the zone row and the enable switch. Subclasses supply setViewModel and
 * the binding logic. The static inflate and bind methods go through DataBindingUtil, which returns
 * the subclass tied to the layout.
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
 * Binding of activity_setting_alarm: the alarm of one camera of a device: on or off, what raises it, and its zone.
 */
public abstract class ActivitySettingAlarmBinding extends ViewDataBinding {
  /**
   * Binding of the included detail_title layout, rebound along with this one.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  /**
   * Icon shown beside the car row. Its visibility comes from the view model's
   * carCheckedVisibility.
   */
  @NonNull
  public final android.widget.ImageView settingAlarmCarIv;

  @NonNull
  public final android.widget.TextView settingAlarmCarTv;

  @NonNull
  public final android.widget.ImageView settingAlarmHumanIv;

  @NonNull
  public final android.widget.TextView settingAlarmHumanTv;

  @NonNull
  public final android.widget.ImageView settingAlarmMotionIv;

  @NonNull
  public final android.widget.TextView settingAlarmMotionTv;

  /**
   * Opens the zone setting on click, and can be hidden by the view model.
   */
  @NonNull
  public final android.widget.TextView settingAlarmZoneTv;

  /**
   * Its selected state shows whether the alarm is enabled.
   */
  @NonNull
  public final android.widget.TextView settingEnableTv;

  /**
   * Set by the subclass's setViewModel, and null until a view model is set or after one is
   * cleared.
   */
  @Bindable
  protected cn.sylato.device.DeviceSettingAlarmViewModel mViewModel;

  /**
   * Views arrive already looked up and cast. _localFieldCount tells the base class how many
   * observable slots to reserve for the view model's fields.
   */
  protected ActivitySettingAlarmBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.ImageView settingAlarmCarIv, android.widget.TextView settingAlarmCarTv, android.widget.ImageView settingAlarmHumanIv, android.widget.TextView settingAlarmHumanTv, android.widget.ImageView settingAlarmMotionIv, android.widget.TextView settingAlarmMotionTv, android.widget.TextView settingAlarmZoneTv, android.widget.TextView settingEnableTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.settingAlarmCarIv = settingAlarmCarIv;
    this.settingAlarmCarTv = settingAlarmCarTv;
    this.settingAlarmHumanIv = settingAlarmHumanIv;
    this.settingAlarmHumanTv = settingAlarmHumanTv;
    this.settingAlarmMotionIv = settingAlarmMotionIv;
    this.settingAlarmMotionTv = settingAlarmMotionTv;
    this.settingAlarmZoneTv = settingAlarmZoneTv;
    this.settingEnableTv = settingEnableTv;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingAlarmViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingAlarmViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingAlarmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_alarm, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_alarm, null, false);
  }

  /**
   * Binds an already-inflated activity_setting_alarm view and returns its binding.
   */
  public static ActivitySettingAlarmBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
