/*
 * Holds typed handles to the views of activity_setting_video and a slot for the video-settings
 * view model, but binds nothing itself. Callers get an instance from the static inflate or bind
 * helpers, which let DataBindingUtil build the concrete subclass for this layout. That subclass
 * maps the views, passes them to the protected constructor and provides setViewModel; getViewModel
 * returns whatever setViewModel last stored.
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
 * Binding of activity_setting_video: the picture settings of a device: flip, anti-flicker, environment and night light.
 */
public abstract class ActivitySettingVideoBinding extends ViewDataBinding {
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  @NonNull
  public final android.widget.TextView settingAntiFlicker50Tv;

  @NonNull
  public final android.widget.TextView settingAntiFlicker60Tv;

  @NonNull
  public final android.widget.LinearLayout settingAntiFlickerLl;

  @NonNull
  public final android.widget.TextView settingEnvAutoTv;

  @NonNull
  public final android.widget.TextView settingEnvIndoorTv;

  @NonNull
  public final android.widget.LinearLayout settingEnvLl;

  @NonNull
  public final android.widget.TextView settingEnvOutdoorTv;

  @NonNull
  public final android.widget.TextView settingNightTv;

  @NonNull
  public final android.widget.TextView settingRotateTv;

  /**
   * Written by the subclass's setViewModel and returned unchanged by getViewModel; it stays null
   * until a view model is given.
   */
  @Bindable
  protected cn.sylato.device.DeviceSettingVideoViewModel mViewModel;

  /**
   * The subclass calls this with views it has already mapped from the inflated tree;
   * _localFieldCount is the number of observable slots that subclass registers, which is seven in
   * ActivitySettingVideoBindingImpl.
   */
  protected ActivitySettingVideoBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.TextView settingAntiFlicker50Tv, android.widget.TextView settingAntiFlicker60Tv, android.widget.LinearLayout settingAntiFlickerLl, android.widget.TextView settingEnvAutoTv, android.widget.TextView settingEnvIndoorTv, android.widget.LinearLayout settingEnvLl, android.widget.TextView settingEnvOutdoorTv, android.widget.TextView settingNightTv, android.widget.TextView settingRotateTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.settingAntiFlicker50Tv = settingAntiFlicker50Tv;
    this.settingAntiFlicker60Tv = settingAntiFlicker60Tv;
    this.settingAntiFlickerLl = settingAntiFlickerLl;
    this.settingEnvAutoTv = settingEnvAutoTv;
    this.settingEnvIndoorTv = settingEnvIndoorTv;
    this.settingEnvLl = settingEnvLl;
    this.settingEnvOutdoorTv = settingEnvOutdoorTv;
    this.settingNightTv = settingNightTv;
    this.settingRotateTv = settingRotateTv;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingVideoViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingVideoViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates the layout and returns its binding; with attachToRoot false, root only lends layout
   * parameters and the new view is not added to it.
   */
  @NonNull
  public static ActivitySettingVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_video, root, attachToRoot);
  }

  /**
   * Inflates with no parent, so the root view gets no layout parameters until it is added to a
   * container.
   */
  @NonNull
  public static ActivitySettingVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_video, null, false);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new one.
   */
  public static ActivitySettingVideoBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
