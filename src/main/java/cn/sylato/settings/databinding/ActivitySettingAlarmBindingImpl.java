/*
 * The alarm screen's views are bound to a DeviceSettingAlarmViewModel: an enable switch, motion,
 * human and car rows, each with a check icon, and a zone row. setViewModel registers eight
 * observable fields in local slots 0 to 7. A change to any of them sets one dirty bit and
 * schedules a rebind, and executeBindings then sets every view again from the current values
 * before refreshing the included title. The dirty flag is shared by these methods and guarded by
 * the binding's monitor.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_alarm by id and shows the view model's fields in them.
 */
public class ActivitySettingAlarmBindingImpl extends ActivitySettingAlarmBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Ten slots: root at 0, the included detail_title at 1, and the eight id views at 2 to 9.
    sIncludes = new ViewDataBinding.IncludedLayouts(10);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    // Each id is mapped to its slot in the bindings array that the constructor casts from.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_enable_tv, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_alarm_motion_tv, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_alarm_motion_iv, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_alarm_human_tv, 5);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_alarm_human_iv, 6);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_alarm_car_tv, 7);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_alarm_car_iv, 8);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_alarm_zone_tv, 9);
  }

  /**
   * All bits set until the constructor's invalidateAll narrows it to 0x1, the only bit any method
   * uses.
   */
  private long mDirtyFlags = -1L;

  public ActivitySettingAlarmBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private ActivitySettingAlarmBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 8 reserves one observable slot per field that setViewModel registers. Arguments follow the
    // base constructor's order, so the car icon from slot 8 is passed first after the title.
    super(bindingComponent, root, 8
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.TextView) bindings[7]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[2]
        );
    // Makes the included title part of this binding's rebind and pending checks.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Schedules the first bind at once, so the views are populated when a view model is set later.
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
    // This layout has nothing pending, so the result is whether the title binding does.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the viewModel variable is accepted. Any other id returns false.
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingAlarmViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingAlarmViewModel viewModel) {
    this.mViewModel = viewModel;
    // Slot numbers here are fixed local field ids. A null view model passes null, which removes
    // the listener that slot held on the previous view model.
    updateRegistration(0, viewModel == null ? null : viewModel.enableChecked);
    updateRegistration(1, viewModel == null ? null : viewModel.motionVisibility);
    updateRegistration(2, viewModel == null ? null : viewModel.motionCheckedVisibility);
    updateRegistration(3, viewModel == null ? null : viewModel.humanVisibility);
    updateRegistration(4, viewModel == null ? null : viewModel.humanCheckedVisibility);
    updateRegistration(5, viewModel == null ? null : viewModel.carVisibility);
    updateRegistration(6, viewModel == null ? null : viewModel.carCheckedVisibility);
    updateRegistration(7, viewModel == null ? null : viewModel.zoneVisibility);
    // Setting the view model itself counts as a change, so the views are rebound even when no
    // field fires.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized(this) {
      // Which field changed is ignored. Every change rebinds all views.
      mDirtyFlags |= 0x1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Cleared before reading, so a change reported while binding sets the bit again and triggers
      // another pass.
      mDirtyFlags = 0;
    }
    cn.sylato.device.DeviceSettingAlarmViewModel viewModel = mViewModel;
    // A null view model leaves the views as they were, and only the title binding is refreshed
    // below.
    if (viewModel != null) {
      // enableChecked is an Integer. It selects the switch when non-zero, so 1 selects it and null
      // or 0 clears it.
      settingEnableTv.setSelected(isOn(viewModel.enableChecked.get()));
      settingEnableTv.setOnClickListener(v -> viewModel.enableOnClickCommand.execute());
      settingAlarmMotionTv.setVisibility(visibility(viewModel.motionVisibility.get()));
      settingAlarmMotionTv.setOnClickListener(v -> viewModel.motionOnClickCommand.execute());
      // Check icons follow their own visibility fields, separate from the row text, so a row can
      // show without its check.
      settingAlarmMotionIv.setVisibility(visibility(viewModel.motionCheckedVisibility.get()));
      settingAlarmHumanTv.setVisibility(visibility(viewModel.humanVisibility.get()));
      settingAlarmHumanTv.setOnClickListener(v -> viewModel.humanOnClickCommand.execute());
      settingAlarmHumanIv.setVisibility(visibility(viewModel.humanCheckedVisibility.get()));
      settingAlarmCarTv.setVisibility(visibility(viewModel.carVisibility.get()));
      settingAlarmCarTv.setOnClickListener(v -> viewModel.carOnClickCommand.execute());
      settingAlarmCarIv.setVisibility(visibility(viewModel.carCheckedVisibility.get()));
      settingAlarmZoneTv.setVisibility(visibility(viewModel.zoneVisibility.get()));
      settingAlarmZoneTv.setOnClickListener(v -> viewModel.zoneOnClickCommand.execute());
    }
    // Runs pending bindings of the included title after this layout's views.
    executeBindingsOn(detailTitle);
  }

  /**
   * null means visible, and other values are used as View visibility constants, for example 4 for
   * INVISIBLE.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  /**
   * Any non-zero value counts as on, so -1 and 2 are on as well as 1.
   */
  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
