/*
 * The audio screen's views are bound to a DeviceSettingAudioViewModel: microphone switch and
 * visibility, input and output values, and a reset action. setViewModel watches five observable
 * fields in slots 0 to 4, and any change sets one dirty bit and schedules a rebind.
 * executeBindings then resets the flag, writes all four views from the current values and
 * refreshes the included title.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_audio by id and shows the view model's fields in them.
 */
public class ActivitySettingAudioBindingImpl extends ActivitySettingAudioBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Six slots: root 0, included title 1, and the id views 2 to 5.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_mic_tv, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_input_tv, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_output_tv, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.setting_audio_reset_tv, 5);
  }

  /**
   * -1 keeps hasPendingBindings true until invalidateAll sets the single bit 0x1.
   */
  private long mDirtyFlags = -1L;

  public ActivitySettingAudioBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ActivitySettingAudioBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 5 matches the five fields registered in setViewModel. Arguments follow the base
    // constructor's order, so the reset view from slot 5 comes second.
    super(bindingComponent, root, 5
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[4]
        );
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Marks dirty and schedules the first bind.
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
    // Falls back to the included title when this layout has no pending change.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingAudioViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingAudioViewModel viewModel) {
    this.mViewModel = viewModel;
    // Each slot number is a local field id. A null view model clears the slot's listener on the
    // previous model.
    updateRegistration(0, viewModel == null ? null : viewModel.microphoneMuteVisibility);
    updateRegistration(1, viewModel == null ? null : viewModel.microphone);
    updateRegistration(2, viewModel == null ? null : viewModel.input);
    updateRegistration(3, viewModel == null ? null : viewModel.microphoneVolVisibility);
    updateRegistration(4, viewModel == null ? null : viewModel.output);
    // The new view model is applied on the next scheduled bind.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized(this) {
      // All five fields share one bit, so any change rebinds every view.
      mDirtyFlags |= 0x1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing first means a change during binding is bound on another pass.
      mDirtyFlags = 0;
    }
    cn.sylato.device.DeviceSettingAudioViewModel viewModel = mViewModel;
    if (viewModel != null) {
      settingMicTv.setVisibility(visibility(viewModel.microphoneMuteVisibility.get()));
      // The microphone is selected when its Integer value is non-zero. Null counts as off.
      settingMicTv.setSelected(isOn(viewModel.microphone.get()));
      settingMicTv.setOnClickListener(v -> viewModel.micOnClickCommand.execute());
      settingInputTv.setText(viewModel.input.get());
      // The input text's visibility follows microphoneVolVisibility, not a field of its own.
      settingInputTv.setVisibility(visibility(viewModel.microphoneVolVisibility.get()));
      settingOutputTv.setText(viewModel.output.get());
      settingAudioResetTv.setOnClickListener(v -> viewModel.resetOnClickCommand.execute());
    }
    // The title binding is refreshed even when the view model is null.
    executeBindingsOn(detailTitle);
  }

  /**
   * A null visibility field leaves the view visible. Other values are View constants such as 8 for
   * GONE.
   */
  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  /**
   * Only null and 0 are off.
   */
  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
