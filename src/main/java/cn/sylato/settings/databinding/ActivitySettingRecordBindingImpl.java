/*
 * Drives the recording settings screen from a DeviceSettingRecordViewModel. setViewModel registers
 * nineteen observable fields under slot ids 0 to 18, and any change sets one dirty bit and
 * schedules a pass. executeBindings copies texts, visibilities and selected states into sixteen
 * views and reattaches the click and item-click listeners, which call the model's commands.
 * Several views share a single visibility field, so one change shows or hides them together. The
 * included title binding is rebound at the end of each pass.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_record by id and shows the view model's fields in them.
 */
public class ActivitySettingRecordBindingImpl extends ActivitySettingRecordBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Seventeen view slots: the root at 0, the title at 1, and the fifteen id views at 2 to 16.
    sIncludes = new ViewDataBinding.IncludedLayouts(17);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_sd_tv, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_sd_tip_tv, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_total_tv, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_available_tv, 5);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_format_tv, 6);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_cloud_tv, 7);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_duration_tv, 8);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_duration_tip_tv, 9);
    sViewsWithIds.put(cn.sylato.settings.R.id.list_view, 10);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_record_mode_tv, 11);
    sViewsWithIds.put(cn.sylato.settings.R.id.lv_record_mode, 12);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_aov_time_tv, 13);
    sViewsWithIds.put(cn.sylato.settings.R.id.lv_aov_timeout, 14);
    sViewsWithIds.put(cn.sylato.settings.R.id.list_view_mode, 15);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_schedule_tv, 16);
  }

  /**
   * Nonzero while a rebind is due. The constructor's invalidateAll sets it to 0x1, and each pass
   * clears it.
   */
  private long mDirtyFlags = -1L;

  public ActivitySettingRecordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }

  private ActivitySettingRecordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 19 counts observable slots, which exceed the 17 view slots. The cast list follows the
    // base constructor's parameter order, so bindings[10] is listView and bindings[2] is
    // settingSdTv.
    super(bindingComponent, root, 19
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.ListView) bindings[10]
        , (android.widget.ListView) bindings[15]
        , (android.widget.ListView) bindings[14]
        , (android.widget.ListView) bindings[12]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[16]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[4]
        );
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Queues the first pass. Until a model is set, only the title binding is updated.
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
    // The included title's pending work also counts, even when this binding is clean.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the viewModel id binds; other ids return false.
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingRecordViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingRecordViewModel viewModel) {
    this.mViewModel = viewModel;
    // A null model passes null for every slot, which drops all nineteen listeners from any
    // previous model.
    updateRegistration(0, viewModel == null ? null : viewModel.sdTitleText);
    updateRegistration(1, viewModel == null ? null : viewModel.sdVisibility);
    updateRegistration(2, viewModel == null ? null : viewModel.sdStorage);
    updateRegistration(3, viewModel == null ? null : viewModel.sdTipVisibility);
    updateRegistration(4, viewModel == null ? null : viewModel.totalText);
    updateRegistration(5, viewModel == null ? null : viewModel.totalVisibility);
    updateRegistration(6, viewModel == null ? null : viewModel.availableText);
    updateRegistration(7, viewModel == null ? null : viewModel.formatVisibility);
    updateRegistration(8, viewModel == null ? null : viewModel.cloudVisibility);
    updateRegistration(9, viewModel == null ? null : viewModel.cloudStorage);
    updateRegistration(10, viewModel == null ? null : viewModel.durationTitle);
    updateRegistration(11, viewModel == null ? null : viewModel.cloudDurationVisibility);
    updateRegistration(12, viewModel == null ? null : viewModel.durationTip);
    updateRegistration(13, viewModel == null ? null : viewModel.recordModeTitle);
    updateRegistration(14, viewModel == null ? null : viewModel.recordModeVisibility);
    updateRegistration(15, viewModel == null ? null : viewModel.aovTimeTitle);
    updateRegistration(16, viewModel == null ? null : viewModel.aovTimeoutVisibility);
    updateRegistration(17, viewModel == null ? null : viewModel.captureModeVisibility);
    updateRegistration(18, viewModel == null ? null : viewModel.scheduleVisibility);
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  /**
   * Every notification sets the same bit, whichever slot fired; returning true asks for a rebind.
   */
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
      // Cleared before the views are written, so a change during the pass triggers another one.
      mDirtyFlags = 0;
    }
    // Captured once, so every lambda in this pass refers to the same model.
    cn.sylato.device.DeviceSettingRecordViewModel viewModel = mViewModel;
    if (viewModel != null) {
      settingSdTv.setText(viewModel.sdTitleText.get());
      settingSdTv.setVisibility(visibility(viewModel.sdVisibility.get()));
      // Shows the SD row as selected when sdStorage is nonzero. For example, 1 selects it, and 0
      // or null clear the selection.
      settingSdTv.setSelected(isOn(viewModel.sdStorage.get()));
      settingSdTv.setOnClickListener(v -> viewModel.sdOnClickCommand.execute());
      settingSdTipTv.setVisibility(visibility(viewModel.sdTipVisibility.get()));
      settingTotalTv.setText(viewModel.totalText.get());
      settingTotalTv.setVisibility(visibility(viewModel.totalVisibility.get()));
      settingAvailableTv.setText(viewModel.availableText.get());
      // settingAvailableTv takes its visibility from totalVisibility, just as settingTotalTv does.
      settingAvailableTv.setVisibility(visibility(viewModel.totalVisibility.get()));
      settingFormatTv.setVisibility(visibility(viewModel.formatVisibility.get()));
      settingFormatTv.setOnClickListener(v -> viewModel.formatOnClickCommand.execute());
      settingCloudTv.setVisibility(visibility(viewModel.cloudVisibility.get()));
      // Shows the cloud row as selected when cloudStorage is nonzero.
      settingCloudTv.setSelected(isOn(viewModel.cloudStorage.get()));
      settingCloudTv.setOnClickListener(v -> viewModel.cloudOnClickCommand.execute());
      settingDurationTv.setText(viewModel.durationTitle.get());
      // cloudDurationVisibility shows or hides the duration title, its tip and listView together.
      settingDurationTv.setVisibility(visibility(viewModel.cloudDurationVisibility.get()));
      settingDurationTipTv.setText(viewModel.durationTip.get());
      settingDurationTipTv.setVisibility(visibility(viewModel.cloudDurationVisibility.get()));
      listView.setVisibility(visibility(viewModel.cloudDurationVisibility.get()));
      settingRecordModeTv.setText(viewModel.recordModeTitle.get());
      settingRecordModeTv.setVisibility(visibility(viewModel.recordModeVisibility.get()));
      lvRecordMode.setVisibility(visibility(viewModel.recordModeVisibility.get()));
      // The tapped row's position is passed as the argument; the parent view and row id are
      // ignored.
      lvRecordMode.setOnItemClickListener((parent, v, position, id) -> viewModel.listRecordModeOnItemClickCommand.execute(position));
      settingAovTimeTv.setText(viewModel.aovTimeTitle.get());
      settingAovTimeTv.setVisibility(visibility(viewModel.aovTimeoutVisibility.get()));
      lvAovTimeout.setVisibility(visibility(viewModel.aovTimeoutVisibility.get()));
      lvAovTimeout.setOnItemClickListener((parent, v, position, id) -> viewModel.aovTimeoutOnClickCommand.execute(position));
      // captureModeVisibility is the only field that drives listViewMode.
      listViewMode.setVisibility(visibility(viewModel.captureModeVisibility.get()));
      listViewMode.setOnItemClickListener((parent, v, position, id) -> viewModel.captureModeOnItemClickCommand.execute(position));
      settingScheduleTv.setVisibility(visibility(viewModel.scheduleVisibility.get()));
      settingScheduleTv.setOnClickListener(v -> viewModel.scheduleOnClickCommand.execute());
    }
    // Brings the title binding up to date in the same pass.
    executeBindingsOn(detailTitle);
  }

  /**
   * Null becomes View.VISIBLE; any other value is unboxed unchanged.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  /**
   * True only for non-null, nonzero input. For example, 0 gives false and 2 gives true.
   */
  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
