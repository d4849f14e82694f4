/*
 * Holds the views of activity_setting_montion as public final fields, together with the included
 * title binding, and keeps the DeviceSettingMotionViewModel they show. A concrete subclass
 * supplies the views through the protected constructor and implements setViewModel, which
 * registers the model's observable fields. The static inflate and bind methods go through
 * DataBindingUtil to obtain that subclass.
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
 * Binding of activity_setting_montion: motion detection of a device: on or off, sensitivity, what to detect, zone and schedule.
 */
public abstract class ActivitySettingMontionBinding extends ViewDataBinding {
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  /**
   * executeBindings sets nothing on sbDriving, sbParking or sbSensitivity; any value or listener
   * must be set on these fields directly.
   */
  @NonNull
  public final android.widget.SeekBar sbDriving;

  @NonNull
  public final android.widget.SeekBar sbParking;

  @NonNull
  public final com.warkiz.widget.IndicatorSeekBar sbSensitivity;

  @NonNull
  public final android.widget.TextView settingCarTv;

  /**
   * Declared before settingHumanTv here, but it is the constructor's last parameter. Keep the
   * parent and subclass argument lists in the same order when adding views: all these text views
   * share one type, so a swap would still compile.
   */
  @NonNull
  public final android.widget.TextView settingFrontAntiTv;

  @NonNull
  public final android.widget.TextView settingHumanTv;

  /**
   * Only its visibility is bound, from incarContentVisibility.
   */
  @NonNull
  public final android.widget.LinearLayout settingIncarLl;

  @NonNull
  public final android.widget.LinearLayout settingMotionContentLl;

  /**
   * Neither this nor settingMotionTv is touched by executeBindings; both show only what the layout
   * declares.
   */
  @NonNull
  public final android.widget.LinearLayout settingMotionDisableTipLl;

  /**
   * The motion switch: its visibility and selected state come from the model, and a click runs
   * motionClickCommand.
   */
  @NonNull
  public final android.widget.ImageView settingMotionIv;

  @NonNull
  public final android.widget.TextView settingMotionTv;

  @NonNull
  public final android.widget.TextView settingPetTv;

  @NonNull
  public final android.widget.TextView settingScheduleTv;

  @NonNull
  public final android.widget.TextView settingTriggerTv;

  @NonNull
  public final android.widget.TextView settingZoneTv;

  /**
   * Null until setViewModel runs; getViewModel returns it as stored.
   */
  @Bindable
  protected cn.sylato.device.DeviceSettingMotionViewModel mViewModel;

  /**
   * The subclass passes 17 as _localFieldCount, matching its registration ids 0 to 16.
   */
  protected ActivitySettingMontionBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.SeekBar sbDriving, android.widget.SeekBar sbParking, com.warkiz.widget.IndicatorSeekBar sbSensitivity, android.widget.TextView settingCarTv, android.widget.TextView settingHumanTv, android.widget.LinearLayout settingIncarLl, android.widget.LinearLayout settingMotionContentLl, android.widget.LinearLayout settingMotionDisableTipLl, android.widget.ImageView settingMotionIv, android.widget.TextView settingMotionTv, android.widget.TextView settingPetTv, android.widget.TextView settingScheduleTv, android.widget.TextView settingTriggerTv, android.widget.TextView settingZoneTv, android.widget.TextView settingFrontAntiTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.sbDriving = sbDriving;
    this.sbParking = sbParking;
    this.sbSensitivity = sbSensitivity;
    this.settingCarTv = settingCarTv;
    this.settingHumanTv = settingHumanTv;
    this.settingIncarLl = settingIncarLl;
    this.settingMotionContentLl = settingMotionContentLl;
    this.settingMotionDisableTipLl = settingMotionDisableTipLl;
    this.settingMotionIv = settingMotionIv;
    this.settingMotionTv = settingMotionTv;
    this.settingPetTv = settingPetTv;
    this.settingScheduleTv = settingScheduleTv;
    this.settingTriggerTv = settingTriggerTv;
    this.settingZoneTv = settingZoneTv;
    this.settingFrontAntiTv = settingFrontAntiTv;
  }

  /**
   * Besides storing the model, the subclass registers its observable fields and schedules a
   * rebind; null drops those registrations.
   */
  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingMotionViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingMotionViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingMontionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout parameters; with attachToRoot true the inflated view is also added to
    // it.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_montion, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingMontionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the view has no layout parameters until it is added somewhere.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_montion, null, false);
  }

  public static ActivitySettingMontionBinding bind(@NonNull View view) {
    // Returns the binding already tied to this root or creates one; the result has no @NonNull,
    // unlike inflate.
    return DataBindingUtil.bind(view);
  }
}
