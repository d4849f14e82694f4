/*
 * Holds the views of activity_setting_main as public final fields, together with the included
 * title binding, and keeps the DeviceSettingViewModel they show. A concrete subclass receives the
 * views from the layout through the protected constructor and implements setViewModel.
 * getViewModel only returns the stored field. The static inflate and bind methods go through
 * DataBindingUtil, which picks the subclass for this layout, so callers get an instance from them
 * rather than by construction.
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
 * Binding of activity_setting_main: the settings of one device: its name, the list of setting pages it has, and restart and remove.
 */
public abstract class ActivitySettingMainBinding extends ViewDataBinding {
  /**
   * Binding of the included detail_title layout, not a plain view; the subclass checks and runs
   * its pending work along with this screen's.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  /**
   * The subclass forwards only item clicks to the view model, by position; it binds no adapter or
   * visibility on this list.
   */
  @NonNull
  public final android.widget.ListView gdMain;

  @NonNull
  public final android.widget.TextView settingAovTv;

  @NonNull
  public final android.widget.TextView settingAudioTv;

  @NonNull
  public final android.widget.TextView settingGeneralTv;

  @NonNull
  public final android.widget.TextView settingGsensorRecordTv;

  @NonNull
  public final android.widget.TextView settingInfoTv;

  @NonNull
  public final android.widget.TextView settingLedTv;

  @NonNull
  public final android.widget.TextView settingOtaTv;

  @NonNull
  public final android.widget.TextView settingPfTv;

  /**
   * Only its visibility is bound; it gets no click listener.
   */
  @NonNull
  public final android.widget.ImageView settingRedSpotIv;

  @NonNull
  public final android.widget.TextView settingRemoveTv;

  @NonNull
  public final android.widget.TextView settingRestartTv;

  @NonNull
  public final android.widget.TextView settingShareTv;

  @NonNull
  public final android.widget.TextView settingWorkmodeTv;

  @Bindable
  protected cn.sylato.device.DeviceSettingViewModel mViewModel;

  /**
   * _localFieldCount sizes the superclass's table of observed fields; the subclass passes 17, one
   * slot per observable it registers, not one per view.
   */
  protected ActivitySettingMainBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.ListView gdMain, android.widget.TextView settingAovTv, android.widget.TextView settingAudioTv, android.widget.TextView settingGeneralTv, android.widget.TextView settingGsensorRecordTv, android.widget.TextView settingInfoTv, android.widget.TextView settingLedTv, android.widget.TextView settingOtaTv, android.widget.TextView settingPfTv, android.widget.ImageView settingRedSpotIv, android.widget.TextView settingRemoveTv, android.widget.TextView settingRestartTv, android.widget.TextView settingShareTv, android.widget.TextView settingWorkmodeTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.gdMain = gdMain;
    this.settingAovTv = settingAovTv;
    this.settingAudioTv = settingAudioTv;
    this.settingGeneralTv = settingGeneralTv;
    this.settingGsensorRecordTv = settingGsensorRecordTv;
    this.settingInfoTv = settingInfoTv;
    this.settingLedTv = settingLedTv;
    this.settingOtaTv = settingOtaTv;
    this.settingPfTv = settingPfTv;
    this.settingRedSpotIv = settingRedSpotIv;
    this.settingRemoveTv = settingRemoveTv;
    this.settingRestartTv = settingRestartTv;
    this.settingShareTv = settingShareTv;
    this.settingWorkmodeTv = settingWorkmodeTv;
  }

  /**
   * The subclass stores the model, registers its observable fields and schedules a rebind; passing
   * null drops those registrations.
   */
  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // root only supplies layout parameters when attachToRoot is false; when true the inflated view
    // is also added to it.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_main, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the view has no parent layout parameters until
    // it is added somewhere.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_main, null, false);
  }

  public static ActivitySettingMainBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
