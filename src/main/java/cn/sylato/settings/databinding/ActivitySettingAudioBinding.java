/*
 * Abstract binding for the audio settings screen, holding the title binding and four text views
 * for microphone, input, output and reset. Subclasses implement setViewModel and the binding. The
 * inflate and bind helpers go through DataBindingUtil for activity_setting_audio.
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
 * Binding of activity_setting_audio: the sound settings of a device: microphone, input and output volume, and reset.
 */
public abstract class ActivitySettingAudioBinding extends ViewDataBinding {
  /**
   * Included title layout's binding, kept in step with this one.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  /**
   * Runs the view model's reset command when clicked.
   */
  @NonNull
  public final android.widget.TextView settingAudioResetTv;

  /**
   * Shows the input value, and can be hidden along with the microphone volume setting.
   */
  @NonNull
  public final android.widget.TextView settingInputTv;

  /**
   * Its selected state reflects the microphone setting, and it can be hidden.
   */
  @NonNull
  public final android.widget.TextView settingMicTv;

  @NonNull
  public final android.widget.TextView settingOutputTv;

  /**
   * Written only by the subclass's setViewModel. Null when no view model is bound.
   */
  @Bindable
  protected cn.sylato.device.DeviceSettingAudioViewModel mViewModel;

  /**
   * _localFieldCount sets how many observable fields the subclass may register.
   */
  protected ActivitySettingAudioBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.TextView settingAudioResetTv, android.widget.TextView settingInputTv, android.widget.TextView settingMicTv, android.widget.TextView settingOutputTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.settingAudioResetTv = settingAudioResetTv;
    this.settingInputTv = settingInputTv;
    this.settingMicTv = settingMicTv;
    this.settingOutputTv = settingOutputTv;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingAudioViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingAudioViewModel getViewModel() {
    // Returns the last view model passed to setViewModel, possibly null.
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingAudioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_audio, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_audio, null, false);
  }

  /**
   * Binds a view that was already inflated from activity_setting_audio.
   */
  public static ActivitySettingAudioBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
