/*
 * Holds the views of activity_setting_ota as public final fields, together with the included title
 * binding, and keeps the DeviceSettingOtaViewModel they show. A subclass provides the views
 * through the protected constructor and implements setViewModel. inflate and bind go through
 * DataBindingUtil, which returns the subclass for this layout.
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
 * Binding of activity_setting_ota: a firmware update of a device: current and new versions, what is new, progress, and the update button.
 */
public abstract class ActivitySettingOtaBinding extends ViewDataBinding {
  /**
   * Binding of the included detail_title layout, not a plain view.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  @NonNull
  public final android.widget.TextView settingFwCurrentTv;

  @NonNull
  public final android.widget.TextView settingFwNewTv;

  @NonNull
  public final android.widget.TextView settingModuleCurrentTv;

  @NonNull
  public final android.widget.TextView settingModuleNewTv;

  @NonNull
  public final android.widget.TextView settingProgressTv;

  /**
   * The only Button among the views; the others are text views.
   */
  @NonNull
  public final android.widget.Button settingUpgradeBtn;

  @NonNull
  public final android.widget.TextView settingUpgradeContentTv;

  @NonNull
  public final android.widget.TextView settingUpgradeTipTv;

  /**
   * Null until setViewModel runs; getViewModel returns it unchanged.
   */
  @Bindable
  protected cn.sylato.device.DeviceSettingOtaViewModel mViewModel;

  /**
   * The subclass must pass the title and the eight views in exactly this order; the text views all
   * share one type, so a swapped argument would still compile.
   */
  protected ActivitySettingOtaBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.TextView settingFwCurrentTv, android.widget.TextView settingFwNewTv, android.widget.TextView settingModuleCurrentTv, android.widget.TextView settingModuleNewTv, android.widget.TextView settingProgressTv, android.widget.Button settingUpgradeBtn, android.widget.TextView settingUpgradeContentTv, android.widget.TextView settingUpgradeTipTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.settingFwCurrentTv = settingFwCurrentTv;
    this.settingFwNewTv = settingFwNewTv;
    this.settingModuleCurrentTv = settingModuleCurrentTv;
    this.settingModuleNewTv = settingModuleNewTv;
    this.settingProgressTv = settingProgressTv;
    this.settingUpgradeBtn = settingUpgradeBtn;
    this.settingUpgradeContentTv = settingUpgradeContentTv;
    this.settingUpgradeTipTv = settingUpgradeTipTv;
  }

  /**
   * Implemented by the subclass, which decides which model fields are observed.
   */
  public abstract void setViewModel(@Nullable cn.sylato.device.DeviceSettingOtaViewModel viewModel);

  @Nullable
  public cn.sylato.device.DeviceSettingOtaViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingOtaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout parameters; with attachToRoot true the inflated view is added to it.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_ota, root, attachToRoot);
  }

  @NonNull
  public static ActivitySettingOtaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so the view has no layout parameters until it is added.
    return DataBindingUtil.inflate(inflater, cn.sylato.settings.R.layout.activity_setting_ota, null, false);
  }

  public static ActivitySettingOtaBinding bind(@NonNull View view) {
    // Returns the binding already tied to this root or creates one; unlike inflate, the result is
    // not marked @NonNull.
    return DataBindingUtil.bind(view);
  }
}
