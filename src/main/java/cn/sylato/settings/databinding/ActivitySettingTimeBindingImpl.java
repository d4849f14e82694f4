/*
 * Generated binding for the time screen. The static tables tell mapBindings which slot of a
 * six-element array each view lands in, and the private constructor casts those slots into the
 * base fields. setViewModel registers three observable fields, so a change in any of them reaches
 * onFieldChange and sets the single dirty bit. requestRebind then leads to executeBindings, which
 * pushes every value and listener again and finally runs the title's bindings.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_time by id and shows the view model's fields in them.
 */
public class ActivitySettingTimeBindingImpl extends ActivitySettingTimeBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Six slots: 0 is the root, 1 the included title, and 2 to 5 the views with ids listed below.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_time_format_tv, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_select_list, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_daylight_tv, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_sync_time_tv, 5);
  }

  /**
   * Every bit is set so a bind is pending from construction; afterwards only bit 0x1 is used, and
   * it stands for all values.
   */
  private long mDirtyFlags = -1L;

  public ActivitySettingTimeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ActivitySettingTimeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 3 matches the three fields registered in setViewModel; each cast slot must match the table,
    // e.g. slot 4 is setting_daylight_tv.
    super(bindingComponent, root, 3
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.TextView) bindings[4]
        , (android.widget.ListView) bindings[3]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[2]
        );
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    // Tags the root with this binding so a later bind(view) on it returns this object.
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
      // A dirty bit here means pending; otherwise the included title decides.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingTimeViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingTimeViewModel viewModel) {
    this.mViewModel = viewModel;
    // Null unregisters whatever field held the slot before, so a replaced view model stops causing
    // rebinds.
    updateRegistration(0, viewModel == null ? null : viewModel.timeFormatVisibility);
    updateRegistration(1, viewModel == null ? null : viewModel.daylight);
    updateRegistration(2, viewModel == null ? null : viewModel.syncTimeVisibility);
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
      // Cleared before values are read, so a change during this pass sets the bit again and
      // schedules another pass.
      mDirtyFlags = 0;
    }
    cn.sylato.device.DeviceSettingTimeViewModel viewModel = mViewModel;
    // With a null view model nothing is pushed, and the views keep their last state and listeners.
    if (viewModel != null) {
      settingTimeFormatTv.setVisibility(visibility(viewModel.timeFormatVisibility.get()));
      settingSelectList.setVisibility(visibility(viewModel.timeFormatVisibility.get()));
      settingSelectList.setOnItemClickListener((parent, v, position, id) -> viewModel.timeFormatListOnItemClickCommand.execute(position));
      settingDaylightTv.setSelected(isOn(viewModel.daylight.get()));
      settingSyncTimeTv.setVisibility(visibility(viewModel.syncTimeVisibility.get()));
      settingSyncTimeTv.setOnClickListener(v -> viewModel.syncTimeOnClickCommand.execute());
    }
    executeBindingsOn(detailTitle);
  }

  /**
   * Null falls back to VISIBLE; any other value is used as a View visibility constant as it
   * stands, e.g. 8 gives GONE.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  /**
   * Null and 0 are off and anything else is on; e.g. a daylight value of 1 marks the daylight text
   * selected.
   */
  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
