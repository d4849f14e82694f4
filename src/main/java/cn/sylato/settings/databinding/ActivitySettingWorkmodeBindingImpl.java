/*
 * Generated binding for the work-mode screen. mapBindings fills an eight-slot array from the
 * include and id tables, and the constructor casts the slots into the base fields. setViewModel
 * registers eight observable fields, and each one's changes set one shared dirty bit.
 * executeBindings then pushes every field again: four mode texts get their selection and click
 * command, and the capture and battery texts get text, visibility and a click command. After that
 * the title binding runs.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_workmode by id and shows the view model's fields in them.
 */
public class ActivitySettingWorkmodeBindingImpl extends ActivitySettingWorkmodeBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Eight slots: 0 is the root, 1 the included title and 2 to 7 the six text views below.
    sIncludes = new ViewDataBinding.IncludedLayouts(8);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_smart_tv, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_always_tv, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_power_tv, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_full_time_tv, 5);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_capture_tv, 6);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_battery_tv, 7);
  }

  /**
   * Every bit is set so a bind is pending from construction; afterwards only bit 0x1 is used,
   * covering all values.
   */
  private long mDirtyFlags = -1L;

  public ActivitySettingWorkmodeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ActivitySettingWorkmodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 8 matches the eight fields registered in setViewModel; e.g. slot 7 is setting_battery_tv,
    // passed as settingBatteryTv.
    super(bindingComponent, root, 8
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[2]
        );
    // Ties the title binding to this one so it follows this binding's lifecycle.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // When this binding has no pending work, the included title still decides the answer.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingAovWorkModeViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingAovWorkModeViewModel viewModel) {
    this.mViewModel = viewModel;
    // Each field gets its own local slot from 0 to 7; passing null frees a slot, so an old view
    // model stops triggering rebinds.
    updateRegistration(0, viewModel == null ? null : viewModel.smartChecked);
    updateRegistration(1, viewModel == null ? null : viewModel.alwaysChecked);
    updateRegistration(2, viewModel == null ? null : viewModel.powerChecked);
    updateRegistration(3, viewModel == null ? null : viewModel.fullTimeChecked);
    updateRegistration(4, viewModel == null ? null : viewModel.aovIntervalTime);
    updateRegistration(5, viewModel == null ? null : viewModel.smartCaptureVisibility);
    updateRegistration(6, viewModel == null ? null : viewModel.aovBattery);
    updateRegistration(7, viewModel == null ? null : viewModel.batteryVisibility);
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Which of the eight fields changed is ignored, so any single change rebinds all views.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Cleared before reading, so a change that arrives during the pass schedules another one.
      mDirtyFlags = 0;
    }
    cn.sylato.device.DeviceSettingAovWorkModeViewModel viewModel = mViewModel;
    if (viewModel != null) {
      // Each mode's selection comes from its own Integer field, so the binding selects more than
      // one mode if more than one field is nonzero.
      settingSmartTv.setSelected(isOn(viewModel.smartChecked.get()));
      settingSmartTv.setOnClickListener(v -> viewModel.smartOnClickCommand.execute());
      settingAlwaysTv.setSelected(isOn(viewModel.alwaysChecked.get()));
      settingAlwaysTv.setOnClickListener(v -> viewModel.alwaysOnClickCommand.execute());
      settingPowerTv.setSelected(isOn(viewModel.powerChecked.get()));
      settingPowerTv.setOnClickListener(v -> viewModel.powerOnClickCommand.execute());
      settingFullTimeTv.setSelected(isOn(viewModel.fullTimeChecked.get()));
      settingFullTimeTv.setOnClickListener(v -> viewModel.fullTimeOnClickCommand.execute());
      // Capture and battery texts each have their own visibility field and their own click
      // command.
      settingCaptureTv.setText(viewModel.aovIntervalTime.get());
      settingCaptureTv.setVisibility(visibility(viewModel.smartCaptureVisibility.get()));
      settingCaptureTv.setOnClickListener(v -> viewModel.captureOnClickCommand.execute());
      settingBatteryTv.setText(viewModel.aovBattery.get());
      settingBatteryTv.setVisibility(visibility(viewModel.batteryVisibility.get()));
      settingBatteryTv.setOnClickListener(v -> viewModel.batteryOnClickCommand.execute());
    }
    executeBindingsOn(detailTitle);
  }

  /**
   * Null falls back to VISIBLE; any other value is used as a View visibility constant as it
   * stands, e.g. 4 gives INVISIBLE.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  /**
   * Null and 0 are off and anything else is on; e.g. smartChecked set to 1 selects the smart text.
   */
  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
