/*
 * Feeds four observable fields of a DeviceSettingPtzViewModel into the PTZ settings views and
 * sends taps on the AI tracking and calibration rows back to the model's commands. Field changes,
 * model swaps and invalidation all set one dirty bit and schedule a pass. executeBindings then
 * rewrites every view and reattaches the listeners from the current model. The included title
 * binding is brought up to date in that same pass.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_ptz by id and shows the view model's fields in them.
 */
public class ActivitySettingPtzBindingImpl extends ActivitySettingPtzBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Six slots: the root at 0, the title include at 1, and the four id views at 2 to 5.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_speed_ll, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.sb_speed, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_ai_tracking_tv, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_calibration_tv, 5);
  }

  /**
   * Nonzero means a rebind is pending. invalidateAll sets it to 0x1 in the constructor, and
   * executeBindings clears it.
   */
  private long mDirtyFlags = -1L;

  public ActivitySettingPtzBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ActivitySettingPtzBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Four observable slots, matching ids 0 to 3 in setViewModel. bindings[3] is the seek bar and
    // bindings[2] the speed row.
    super(bindingComponent, root, 4
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (com.warkiz.widget.IndicatorSeekBar) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.LinearLayout) bindings[2]
        );
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Listeners are set only during a pass, so no row reacts to taps until a model is set and a
    // pass runs.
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
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingPtzViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingPtzViewModel viewModel) {
    this.mViewModel = viewModel;
    // Slot ids must stay distinct. Registering another field under a used id drops the earlier
    // field's listener, so that field would stop causing rebinds.
    updateRegistration(0, viewModel == null ? null : viewModel.speedVisibility);
    updateRegistration(1, viewModel == null ? null : viewModel.aiVisibility);
    updateRegistration(2, viewModel == null ? null : viewModel.aiTrackingChecked);
    updateRegistration(3, viewModel == null ? null : viewModel.calibrationVisibility);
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
      // Cleared first, so a change made while the views update schedules a fresh pass.
      mDirtyFlags = 0;
    }
    cn.sylato.device.DeviceSettingPtzViewModel viewModel = mViewModel;
    if (viewModel != null) {
      // Only the speed row's visibility is bound here; sbSpeed gets no value or listener in this
      // class.
      settingSpeedLl.setVisibility(visibility(viewModel.speedVisibility.get()));
      settingAiTrackingTv.setVisibility(visibility(viewModel.aiVisibility.get()));
      // Shows the tracking row as selected when aiTrackingChecked is nonzero; null or 0 leave it
      // unselected.
      settingAiTrackingTv.setSelected(isOn(viewModel.aiTrackingChecked.get()));
      // The lambda captures this pass's model, and the next pass replaces it.
      settingAiTrackingTv.setOnClickListener(v -> viewModel.aiTraceOnClickCommand.execute());
      settingCalibrationTv.setVisibility(visibility(viewModel.calibrationVisibility.get()));
      settingCalibrationTv.setOnClickListener(v -> viewModel.ptzOnClickCommand.execute());
    }
    // Runs the title binding's pending work in the same pass.
    executeBindingsOn(detailTitle);
  }

  /**
   * Treats null as View.VISIBLE; any other value is unboxed and used as is.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  /**
   * For example, 1 gives true, while 0 and null give false.
   */
  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
