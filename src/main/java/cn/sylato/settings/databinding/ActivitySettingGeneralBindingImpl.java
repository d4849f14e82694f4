/*
 * The general settings screen's six views are bound to a DeviceSettingGeneralViewModel: time and
 * sync visibility, the daylight saving switch, SIM card options and click commands for each row.
 * setViewModel registers six observable fields in slots 0 to 5. A change to any of them sets one
 * dirty bit and schedules a rebind, and executeBindings clears the bit, rewrites every view from
 * current values and then refreshes the included title. Access to the dirty flag goes through the
 * binding's monitor in each method.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_general by id and shows the view model's fields in them.
 */
public class ActivitySettingGeneralBindingImpl extends ActivitySettingGeneralBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Eight slots: root 0, included title 1, and the id views 2 to 7.
    sIncludes = new ViewDataBinding.IncludedLayouts(8);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    // Maps each row's id to the slot the constructor casts from.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_name_tv, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_time_tv, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_sync_time_tv, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_daylight_tv, 5);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_switch_sim_tv, 6);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_first_sim_tv, 7);
  }

  /**
   * -1 reports pending bindings until invalidateAll sets the single bit 0x1.
   */
  private long mDirtyFlags = -1L;

  public ActivitySettingGeneralBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ActivitySettingGeneralBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 6 matches the six fields registered in setViewModel. Casts follow the base constructor's
    // parameter order, so the daylight view from slot 5 comes right after the title.
    super(bindingComponent, root, 6
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        );
    // Lets the title binding be rebound and checked together with this one.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Schedules the initial bind before any view model arrives.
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
    // Reports the title binding's pending state when this layout has none.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the viewModel id is handled. Any other returns false.
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingGeneralViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingGeneralViewModel viewModel) {
    this.mViewModel = viewModel;
    // Slot numbers are local field ids. With a null view model each slot's old listener is
    // removed.
    updateRegistration(0, viewModel == null ? null : viewModel.timeSettingsVisibility);
    updateRegistration(1, viewModel == null ? null : viewModel.syncTimeVisibility);
    updateRegistration(2, viewModel == null ? null : viewModel.daylight);
    updateRegistration(3, viewModel == null ? null : viewModel.switchSimCardVisibility);
    updateRegistration(4, viewModel == null ? null : viewModel.firstSimCardVisibility);
    updateRegistration(5, viewModel == null ? null : viewModel.simFirst);
    // Setting the view model forces a rebind even without a field change.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Every field shares one bit, so which one fired does not matter.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    // Cleared before reading, so changes during binding trigger another pass.
    synchronized(this) {
      mDirtyFlags = 0;
    }
    cn.sylato.device.DeviceSettingGeneralViewModel viewModel = mViewModel;
    // A null view model leaves every row as it was.
    if (viewModel != null) {
      // The name row is only given a click command. It has no watched field.
      settingNameTv.setOnClickListener(v -> viewModel.nameOnClickCommand.execute());
      settingTimeTv.setVisibility(visibility(viewModel.timeSettingsVisibility.get()));
      settingTimeTv.setOnClickListener(v -> viewModel.timeSettingsOnClickCommand.execute());
      settingSyncTimeTv.setVisibility(visibility(viewModel.syncTimeVisibility.get()));
      settingSyncTimeTv.setOnClickListener(v -> viewModel.syncTimeOnClickCommand.execute());
      // daylight is on for any non-zero Integer. Null and 0 leave it unselected.
      settingDaylightTv.setSelected(isOn(viewModel.daylight.get()));
      settingDaylightTv.setOnClickListener(v -> viewModel.daylightOnClickCommand.execute());
      settingSwitchSimTv.setVisibility(visibility(viewModel.switchSimCardVisibility.get()));
      settingSwitchSimTv.setOnClickListener(v -> viewModel.switchSimCardOnClickCommand.execute());
      settingFirstSimTv.setVisibility(visibility(viewModel.firstSimCardVisibility.get()));
      // The first SIM row has separate fields for its visibility and its selected state.
      settingFirstSimTv.setSelected(isOn(viewModel.simFirst.get()));
      settingFirstSimTv.setOnClickListener(v -> viewModel.simFirstOnClickCommand.execute());
    }
    // The included title is rebound last, whether or not a view model is set.
    executeBindingsOn(detailTitle);
  }

  /**
   * null means View.VISIBLE. Other values pass through as View visibility constants.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  /**
   * Converts an Integer flag to a boolean: only null and 0 are false.
   */
  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
