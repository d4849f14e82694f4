/*
 * Maps the inflated tree into its slots, watches seven fields of the view model and writes their
 * values into selection state, visibility and click handlers. setViewModel registers an observer
 * on each field, and any field change, like a new view model, sets one dirty bit and asks for a
 * rebind. executeBindings then clears that bit, rewrites the views from the current values and
 * finally runs the included title binding. With a null view model the views keep their current
 * state and only the title is rebound.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_video by id and shows the view model's fields in them.
 */
public class ActivitySettingVideoBindingImpl extends ActivitySettingVideoBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Eleven slots: the root at 0, the detail_title include at 1 and the nine id views at 2 to 10;
    // the private constructor reads them back from these same indexes.
    sIncludes = new ViewDataBinding.IncludedLayouts(11);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_rotate_tv, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_anti_flicker_ll, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_anti_flicker_50_tv, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_anti_flicker_60_tv, 5);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_env_ll, 6);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_env_auto_tv, 7);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_env_indoor_tv, 8);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_env_outdoor_tv, 9);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_night_tv, 10);
  }

  /**
   * One bit, 0x1, stands for a full rebind; the field starts with all bits set and the
   * constructor's invalidateAll narrows it to 0x1.
   */
  private long mDirtyFlags = -1L;

  public ActivitySettingVideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private ActivitySettingVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 7 is the number of observable slots, matching registrations 0 to 6 in setViewModel.
    super(bindingComponent, root, 7
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[2]
        );
    // Marks the title binding as contained by this one, so it is rebound as part of this binding's
    // passes.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Forces a first full bind even before any view model has been set.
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
    // Work still pending in the included title also counts as pending here.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any id other than viewModel returns false, so the caller knows the value was not applied.
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingVideoViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingVideoViewModel viewModel) {
    this.mViewModel = viewModel;
    // Each slot index becomes the local field id passed to onFieldChange; passing null when there
    // is no view model drops the observer on the old field, so an old model can no longer trigger
    // rebinds.
    updateRegistration(0, viewModel == null ? null : viewModel.rotate);
    updateRegistration(1, viewModel == null ? null : viewModel.antiFlickerVisibility);
    updateRegistration(2, viewModel == null ? null : viewModel.antiFlicker50Visibility);
    updateRegistration(3, viewModel == null ? null : viewModel.antiFlicker60Visibility);
    updateRegistration(4, viewModel == null ? null : viewModel.envContentVisibility);
    updateRegistration(5, viewModel == null ? null : viewModel.nightContentVisibility);
    updateRegistration(6, viewModel == null ? null : viewModel.light);
    synchronized(this) {
      // The bit is set even if the same model is set again, so a rebind always follows.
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
      // Flags are cleared before the fields are read, so a change arriving during this pass marks
      // the binding dirty again instead of being lost.
      mDirtyFlags = 0;
    }
    cn.sylato.device.DeviceSettingVideoViewModel viewModel = mViewModel;
    if (viewModel != null) {
      settingRotateTv.setSelected(isOn(viewModel.rotate.get()));
      // Listeners are reinstalled on every pass, and each lambda calls a command of the view model
      // read at the start of this pass.
      settingRotateTv.setOnClickListener(v -> viewModel.rotateOnClickCommand.execute());
      settingAntiFlickerLl.setVisibility(visibility(viewModel.antiFlickerVisibility.get()));
      // The anti-flicker row and both its 50 and 60 options run the same command.
      settingAntiFlickerLl.setOnClickListener(v -> viewModel.antiFlickerOnClickCommand.execute());
      settingAntiFlicker50Tv.setVisibility(visibility(viewModel.antiFlicker50Visibility.get()));
      settingAntiFlicker50Tv.setOnClickListener(v -> viewModel.antiFlickerOnClickCommand.execute());
      settingAntiFlicker60Tv.setVisibility(visibility(viewModel.antiFlicker60Visibility.get()));
      settingAntiFlicker60Tv.setOnClickListener(v -> viewModel.antiFlickerOnClickCommand.execute());
      settingEnvLl.setVisibility(visibility(viewModel.envContentVisibility.get()));
      // The three environment options only get click handlers; their selection state is not bound
      // here.
      settingEnvAutoTv.setOnClickListener(v -> viewModel.envAutoOnClickCommand.execute());
      settingEnvIndoorTv.setOnClickListener(v -> viewModel.envIndoorOnClickCommand.execute());
      settingEnvOutdoorTv.setOnClickListener(v -> viewModel.envOutdoorOnClickCommand.execute());
      settingNightTv.setVisibility(visibility(viewModel.nightContentVisibility.get()));
      settingNightTv.setSelected(isOn(viewModel.light.get()));
      settingNightTv.setOnClickListener(v -> viewModel.nightOnClickCommand.execute());
    }
    // Runs the title binding's pending bindings whether or not a view model is set.
    executeBindingsOn(detailTitle);
  }

  /**
   * Turns a nullable value into a View visibility: null shows the view, and any other value is
   * passed through, so 8 (View.GONE) hides the view and frees its space.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  /**
   * Reads a nullable value as a switch for setSelected: null and 0 give false, and any other
   * value, such as 1, gives true.
   */
  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
