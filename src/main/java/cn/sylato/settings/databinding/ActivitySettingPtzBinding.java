/*
 * Declares the typed view fields and the view-model slot for the PTZ settings layout. It also
 * offers static helpers that inflate the layout or attach to a view already inflated from it. The
 * concrete subclass fills every field once in its constructor, and they stay fixed afterwards. The
 * model goes in through the subclass's setViewModel, and getViewModel returns the last one set, or
 * null.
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
 * Binding of activity_setting_ptz: the pan and tilt settings of a device: speed, AI tracking and calibration.
 */
public abstract class ActivitySettingPtzBinding extends ViewDataBinding {
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  @NonNull
  public final com.warkiz.widget.IndicatorSeekBar sbSpeed;

  @NonNull
  public final android.widget.TextView settingAiTrackingTv;

  @NonNull
  public final android.widget.TextView settingCalibrationTv;

  @NonNull
  public final android.widget.LinearLayout settingSpeedLl;

  /**
   * Holds the last model given to setViewModel. It is null until one is set, and executeBindings
   * skips all model-driven views while it is null.
   */
  @Bindable
  protected cn.sylato.device.DeviceSettingPtzViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass registers; the implementation
   * passes 4.
   */
  protected ActivitySettingPtzBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, com.warkiz.widget.IndicatorSeekBar sbSpeed, android.widget.TextView settingAiTrackingTv, android.widget.TextView settingCalibrationTv, android.widget.LinearLayout settingSpeedLl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.sbSpeed = sbSpeed;
    this.settingAiTrackingTv = settingAiTrackingTv;
    this.settingCalibrationTv = settingCalibrationTv;
    this.settingSpeedLl = settingSpeedLl;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingPtzViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingPtzViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingPtzBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, the parent only supplies layout params and the view is not added
    // to it.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_ptz, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingPtzBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root view gets no layout params from a container and is not
    // attached.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_ptz, null, false);
  }

  public static ActivitySettingPtzBinding bind(@NonNull View view) {
    // Returns the binding already stored on the view if there is one, otherwise creates one. The
    // view must have been inflated from this layout.
    return DataBindingUtil.bind(view);
  }
}
