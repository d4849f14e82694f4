/*
 * Keeps the firmware-upgrade screen in step with a DeviceSettingOtaViewModel. The constructor maps
 * the inflated views into the base-class fields. setViewModel then subscribes to ten observable
 * fields, and any change from them sets one dirty bit and schedules executeBindings, which
 * rewrites every bound view from the current model. No field is tracked on its own, so one change
 * repaints all views. Views show new values only after the scheduled pass, or
 * executePendingBindings, has run.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_ota by id and shows the view model's fields in them.
 */
public class ActivitySettingOtaBindingImpl extends ActivitySettingOtaBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Ten binding slots: slot 0 is the root, slot 1 holds the included detail_title binding, and
    // slots 2 to 9 hold the views listed below by id. mapBindings fills an array of this size.
    sIncludes = new ViewDataBinding.IncludedLayouts(10);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_fw_current_tv, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_fw_new_tv, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_module_current_tv, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_module_new_tv, 5);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_upgrade_content_tv, 6);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_progress_tv, 7);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_upgrade_tip_tv, 8);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_upgrade_btn, 9);
  }

  /**
   * Starts as all ones and becomes 0x1 when the constructor calls invalidateAll. Any nonzero value
   * means a rebind is due, and executeBindings clears it to 0.
   */
  private long mDirtyFlags = -1L;

  public ActivitySettingOtaBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the root's view tree once and returns the slot array, which the private
    // constructor casts into typed fields.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private ActivitySettingOtaBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 10 here counts observable slots, matching ids 0 to 9 in setViewModel. The array indexes
    // follow sViewsWithIds, so bindings[9] is the upgrade button and bindings[7] the progress
    // text.
    super(bindingComponent, root, 10
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[7]
        , (android.widget.Button) bindings[9]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[8]
        );
    // Registers the included title binding as a child of this binding.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root view, so a later bind() on the same view returns it rather
    // than building another.
    setRootTag(root);
    // Queues the first full pass. With no view model set yet, that pass only reaches the title
    // binding.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs, because one bit stands for every field. Full invalidation and a
      // single field change leave the same state.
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
    // Pending work in the included title counts too, even when this binding itself is clean.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the viewModel variable id is handled. Any other id returns false, telling the caller
    // nothing was bound here.
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingOtaViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingOtaViewModel viewModel) {
    this.mViewModel = viewModel;
    // Each slot id ties one observable to a listener. Passing null when the model is null drops
    // the listener on that slot, so a replaced model stops triggering rebinds.
    updateRegistration(0, viewModel == null ? null : viewModel.fwCurrentVersion);
    updateRegistration(1, viewModel == null ? null : viewModel.fwNewVersion);
    updateRegistration(2, viewModel == null ? null : viewModel.moduleCurrentVersion);
    updateRegistration(3, viewModel == null ? null : viewModel.moduleNewVersion);
    updateRegistration(4, viewModel == null ? null : viewModel.upgradeContent);
    updateRegistration(5, viewModel == null ? null : viewModel.upgradeContentVisibility);
    updateRegistration(6, viewModel == null ? null : viewModel.downloadProgressMsg);
    updateRegistration(7, viewModel == null ? null : viewModel.upgradeTip);
    updateRegistration(8, viewModel == null ? null : viewModel.upgradeTipVisibility);
    updateRegistration(9, viewModel == null ? null : viewModel.btnClickable);
    synchronized(this) {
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
      // Cleared before the model is read, so a change arriving during this pass marks the binding
      // dirty again and earns another pass instead of being lost.
      mDirtyFlags = 0;
    }
    // Read once into a local, so the click lambda keeps this pass's model. A later setViewModel
    // swaps the listener on the next pass.
    cn.sylato.device.DeviceSettingOtaViewModel viewModel = mViewModel;
    // With no model, views keep whatever the last pass wrote; nothing is reset.
    if (viewModel != null) {
      settingFwCurrentTv.setText(viewModel.fwCurrentVersion.get());
      settingFwNewTv.setText(viewModel.fwNewVersion.get());
      settingModuleCurrentTv.setText(viewModel.moduleCurrentVersion.get());
      settingModuleNewTv.setText(viewModel.moduleNewVersion.get());
      settingUpgradeContentTv.setText(viewModel.upgradeContent.get());
      // A null visibility shows the view. Any other value, such as View.GONE, goes to
      // setVisibility unchanged.
      settingUpgradeContentTv.setVisibility(visibility(viewModel.upgradeContentVisibility.get()));
      settingProgressTv.setText(viewModel.downloadProgressMsg.get());
      settingUpgradeTipTv.setText(viewModel.upgradeTip.get());
      settingUpgradeTipTv.setVisibility(visibility(viewModel.upgradeTipVisibility.get()));
      settingUpgradeBtn.setClickable(viewModel.btnClickable.get());
      settingUpgradeBtn.setOnClickListener(v -> viewModel.otaOnItemClickCommand.execute());
    }
    // Runs the included title's pending bindings in the same pass.
    executeBindingsOn(detailTitle);
  }

  /**
   * Unboxes the value, treating null as shown: null gives View.VISIBLE, and View.INVISIBLE stays
   * INVISIBLE.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  /**
   * True only for a non-null, nonzero value. For example, null and 0 give false, while 1 or -1
   * give true.
   */
  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
