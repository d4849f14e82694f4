/*
 * The rename screen's name field is bound to a DeviceSettingDeviceNameViewModel in both
 * directions. A text listener writes typed text into deviceName, and executeBindings writes
 * deviceName back into the field. Each direction writes only when the two values differ, so an
 * edit does not echo back as a setText. The apply button runs the view model's command, and the
 * included title is rebound after this layout.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_setting_device_name by id and shows the view model's fields in them.
 */
public class ActivitySettingDeviceNameBindingImpl extends ActivitySettingDeviceNameBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Six slots: root 0, included title 1, and the id views 2 to 5.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0, new String[] {"detail_title"}, new int[] {1}, new int[] {cn.sylato.settings.R.layout.detail_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.settings.R.id.name_input_layout, 2);
    sViewsWithIds.put(cn.sylato.settings.R.id.name_et, 3);
    sViewsWithIds.put(cn.sylato.settings.R.id.iv_name_arrow, 4);
    sViewsWithIds.put(cn.sylato.settings.R.id.apply_btn, 5);
  }

  /**
   * All bits set until invalidateAll narrows it to 0x1.
   */
  private long mDirtyFlags = -1L;

  public ActivitySettingDeviceNameBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ActivitySettingDeviceNameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 1 reserves the single observable slot used for deviceName.
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[5]
        , (com.eldania.uboxpro.databinding.DetailTitleBinding) bindings[1]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.EditText) bindings[3]
        , (android.widget.LinearLayout) bindings[2]
        );
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // The listener is added before the first bind and reads mViewModel on each edit, so it follows
    // whichever view model is set at the time.
    nameEt.addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
      @Override public void afterTextChanged(android.text.Editable s) {
        // Skipping equal text stops a loop: typing "Cam" sets deviceName to "Cam", and the rebind
        // that follows finds equal text and leaves the field alone.
        if (mViewModel != null && !java.util.Objects.equals(s.toString(), mViewModel.deviceName.get())) {
          mViewModel.deviceName.set(s.toString());
        }
      }
    });
    // Schedules the first bind once the listener is in place.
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
    // No local change is pending, so the result depends on the title binding.
    return detailTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (cn.sylato.settings.BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.DeviceSettingDeviceNameViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.DeviceSettingDeviceNameViewModel viewModel) {
    this.mViewModel = viewModel;
    // Slot 0 watches deviceName. A null view model removes the listener on the old one.
    updateRegistration(0, viewModel == null ? null : viewModel.deviceName);
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The only watched field is deviceName, so any change means rebinding the name.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Cleared before reading, so a name change during binding is bound again.
      mDirtyFlags = 0;
    }
    cn.sylato.device.DeviceSettingDeviceNameViewModel viewModel = mViewModel;
    if (viewModel != null) {
      // A null deviceName compares as "", so an empty field and a null name count as equal and the
      // field is not reset. Avoiding setText on equal text also keeps the cursor where the user
      // left it.
      if (!java.util.Objects.equals(nameEt.getText().toString(), viewModel.deviceName.get() == null ? "" : viewModel.deviceName.get())) {
        nameEt.setText(viewModel.deviceName.get());
      }
      // The listener captures the current view model and is replaced on each bind.
      applyBtn.setOnClickListener(v -> viewModel.applyOnClickCommand.execute());
    }
    // Refreshes the included title after the name and button.
    executeBindingsOn(detailTitle);
  }

  private static int visibility(Integer value) {
    return value == null ? View.VISIBLE : value;
  }

  private static boolean isOn(Integer value) {
    return value != null && value != 0;
  }
}
