/*
 * Builds the concrete binding for activity_setting_main. mapBindings walks the inflated tree once
 * and fills a 16-slot array using the indexes in sIncludes and sViewsWithIds, and the private
 * constructor hands those slots to the abstract parent. setViewModel registers seventeen
 * observable fields of the view model in slots 0 to 16. A change to any of them sets the same
 * single dirty bit, so executeBindings rewrites every bound view and listener, then runs the
 * included title binding. Dirty state lives in mDirtyFlags and is read and written under the
 * object's own lock.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_main by id and shows the view model's fields in them.
 */
public class ActivitySettingMainBindingImpl extends ActivitySettingMainBinding {
  /**
   * Slot 0, the root, includes detail_title, whose binding lands in slot 1; 16 is the size of the
   * array mapBindings fills.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  /**
   * Maps view ids to slots 2 to 15. The constructor's casts must use the same numbers:
   * setting_aov_tv is slot 6, so settingAovTv is cast from bindings[6].
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(16);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_info_tv, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.gd_main, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_general_tv, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_workmode_tv, 5);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_aov_tv, 6);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_audio_tv, 7);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_pf_tv, 8);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_gsensor_record_tv, 9);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_led_tv, 10);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_share_tv, 11);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_ota_tv, 12);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_red_spot_iv, 13);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_restart_tv, 14);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_remove_tv, 15);
  }

  /**
   * Starts with every bit set so the binding counts as pending before the first pass; afterwards
   * only bit 0x1 is ever set.
   */
  private long mDirtyFlags = -1L;

  public ActivitySettingMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 16 matches the size given to IncludedLayouts, covering the root, the title and the fourteen
    // id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }

  private ActivitySettingMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 17 is the observed-field count, one per updateRegistration id 0 to 16 in setViewModel. The
    // casts follow the parent constructor's parameter order, not slot order.
    super(bindingComponent, root, 17
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.ListView) bindings[3]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[8]
        , (android.widget.ImageView) bindings[13]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[5]
        );
    // Ties the title binding to this one so it is treated as part of it.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root view so a later bind(root) finds it instead of building
    // another.
    setRootTag(root);
    // Marks the binding dirty and schedules the first executeBindings; until a view model is set,
    // that pass binds only the title.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Overwrites rather than ORs, replacing the initial all-ones value; the one bit stands for
      // every binding on the screen.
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
    // Reached only when this binding is clean; pending work in the included title still makes the
    // whole binding pending.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the viewModel id is handled; any other id returns false and changes nothing. A value of
    // another type fails the cast with ClassCastException.
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingViewModel viewModel) {
    this.mViewModel = viewModel;
    // Each number is a slot in the parent's table of 17. A null argument removes the listener from
    // the previous model's field, so a replaced or cleared model no longer triggers rebinds.
    updateRegistration(0, viewModel == null ? null : viewModel.deviceName);
    updateRegistration(1, viewModel == null ? null : viewModel.generalVisibility);
    updateRegistration(2, viewModel == null ? null : viewModel.workModeVisibility);
    updateRegistration(3, viewModel == null ? null : viewModel.workMode);
    updateRegistration(4, viewModel == null ? null : viewModel.aovTime);
    updateRegistration(5, viewModel == null ? null : viewModel.aovVisibility);
    updateRegistration(6, viewModel == null ? null : viewModel.audioVisibility);
    updateRegistration(7, viewModel == null ? null : viewModel.positioningFrequency);
    updateRegistration(8, viewModel == null ? null : viewModel.positioningFrequencyVisibility);
    updateRegistration(9, viewModel == null ? null : viewModel.gsensorRecordVisibility);
    updateRegistration(10, viewModel == null ? null : viewModel.gsensorRecord);
    updateRegistration(11, viewModel == null ? null : viewModel.led);
    updateRegistration(12, viewModel == null ? null : viewModel.shareVisibility);
    updateRegistration(13, viewModel == null ? null : viewModel.otaVisibility);
    updateRegistration(14, viewModel == null ? null : viewModel.redSpotVisibility);
    updateRegistration(15, viewModel == null ? null : viewModel.resetVisibility);
    updateRegistration(16, viewModel == null ? null : viewModel.removeVisibility);
    synchronized(this) {
      // Set after all the registrations, so the scheduled pass reads the new model.
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Cleared before the model is read, so a field change during this pass sets the bit again
      // and schedules another pass instead of being lost.
      mDirtyFlags = 0;
    }
    // Copied to a local so the lambdas below keep this pass's model even if setViewModel later
    // replaces it.
    cn.sylato.device.DeviceSettingViewModel viewModel = mViewModel;
    // With a null model this block is skipped, so views keep their last text, visibility and
    // listeners.
    if (viewModel != null) {
      settingInfoTv.setText(viewModel.deviceName.get());
      settingInfoTv.setOnClickListener(v -> viewModel.infoOnClickCommand.execute());
      // Only the clicked row's position reaches the command; the parent, view and id are dropped.
      gdMain.setOnItemClickListener((parent, v, position, id) -> viewModel.settingOnItemClickCommand.execute(position));
      settingGeneralTv.setVisibility(visibility(viewModel.generalVisibility.get()));
      settingGeneralTv.setOnClickListener(v -> viewModel.genOnClickCommand.execute());
      settingWorkmodeTv.setVisibility(visibility(viewModel.workModeVisibility.get()));
      settingWorkmodeTv.setSelected(isOn(viewModel.workMode.get()));
      settingWorkmodeTv.setOnClickListener(v -> viewModel.workModeOnClickCommand.execute());
      settingAovTv.setText(viewModel.aovTime.get());
      settingAovTv.setVisibility(visibility(viewModel.aovVisibility.get()));
      settingAovTv.setOnClickListener(v -> viewModel.aovOnClickCommand.execute());
      settingAudioTv.setVisibility(visibility(viewModel.audioVisibility.get()));
      settingAudioTv.setOnClickListener(v -> viewModel.audioOnClickCommand.execute());
      settingPfTv.setText(viewModel.positioningFrequency.get());
      settingPfTv.setVisibility(visibility(viewModel.positioningFrequencyVisibility.get()));
      settingPfTv.setOnClickListener(v -> viewModel.positioningFrequencyOnClickCommand.execute());
      settingGsensorRecordTv.setVisibility(visibility(viewModel.gsensorRecordVisibility.get()));
      settingGsensorRecordTv.setSelected(isOn(viewModel.gsensorRecord.get()));
      settingGsensorRecordTv.setOnClickListener(v -> viewModel.gsensorRecordOnClickCommand.execute());
      // The LED row has no visibility binding, so it keeps whatever visibility the layout gives
      // it.
      settingLedTv.setSelected(isOn(viewModel.led.get()));
      settingLedTv.setOnClickListener(v -> viewModel.ledOnClickCommand.execute());
      settingShareTv.setVisibility(visibility(viewModel.shareVisibility.get()));
      settingShareTv.setOnClickListener(v -> viewModel.shareOnClickCommand.execute());
      settingOtaTv.setVisibility(visibility(viewModel.otaVisibility.get()));
      settingOtaTv.setOnClickListener(v -> viewModel.updateOnClickCommand.execute());
      settingRedSpotIv.setVisibility(visibility(viewModel.redSpotVisibility.get()));
      settingRestartTv.setVisibility(visibility(viewModel.resetVisibility.get()));
      settingRestartTv.setOnClickListener(v -> viewModel.resetOnClickCommand.execute());
      settingRemoveTv.setVisibility(visibility(viewModel.removeVisibility.get()));
      settingRemoveTv.setOnClickListener(v -> viewModel.removeOnClickCommand.execute());
    }
    // Runs even when the model is null, so the title is always bound.
    executeBindingsOn(detailTitle);
  }

  /**
   * Null falls back to VISIBLE; any other value passes through unchanged, e.g. View.GONE (8) stays
   * 8, so the model's fields must hold View visibility constants.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  /**
   * Null and 0 give false; any other value, such as 1, 2 or -1, gives true. The result drives
   * setSelected on the toggle rows.
   */
  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
