/*
 * Turns the device info and name layout into typed fields and tracks whether they need binding.
 * The include and id tables give each element a slot in the array that mapBindings fills, and the
 * private constructor casts the slots into the base fields. One guarded flag records dirty state.
 * invalidateAll sets it and schedules a pass; executeBindings clears it and binds the two
 * includes. No expression here reads the view model, so storing one does not change any view.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.device.BR;

/**
 * Binds the views of addev_activity_device_info_name by id and its included detail_title_view, addev_config_guide_title; the view model is only stored.
 */
public class AddevActivityDeviceInfoNameBindingImpl extends AddevActivityDeviceInfoNameBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Nine slots: 0 is the root, 1 and 2 are the two title includes, and 3 to 8 are the six views
    // with ids below; mapBindings is called with the same 9.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view", "addev_config_guide_title"},
        new int[] {1, 2},
        new int[] {cn.sylato.device.R.layout.detail_title_view, cn.sylato.device.R.layout.addev_config_guide_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.add_area_ll, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.add_area_tv, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.device_name_et, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.device_name_ll, 6);
    sViewsWithIds.put(cn.sylato.device.R.id.name_down, 7);
    sViewsWithIds.put(cn.sylato.device.R.id.name_down2, 8);
  }

  /**
   * Starts as all bits set, and the constructor's invalidateAll reduces it to 0x1L before any pass
   * runs.
   */
  private long mDirtyFlags = -1L;

  public AddevActivityDeviceInfoNameBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private AddevActivityDeviceInfoNameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order differs from the constructor order: the includes come from slots 1 and 2, while
    // the views come from slots 3 to 8, as the static table assigned them.
    super(bindingComponent, root, 2
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (android.widget.EditText) bindings[5]
        , (android.widget.LinearLayout) bindings[6]
        , (com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding) bindings[2]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.ImageView) bindings[8]
        );
    // Both includes are registered as contained by this binding, so each is tied to this binding
    // as its container.
    setContainedBinding(this.detailTitle);
    setContainedBinding(this.guideTitle);
    ((View) bindings[0]).setTag(null);
    // With slot 0's tag cleared, the root's tag now holds this binding for later lookups through
    // bind.
    setRootTag(root);
    // The initial invalidate makes the first pass bind both includes.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // The includes are invalidated alongside the page, so each of them reports pending work until
    // its own binding runs.
    detailTitle.invalidateAll();
    guideTitle.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // The own flag is read under the lock, so it is consistent with a writer in invalidateAll or
    // executeBindings.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (detailTitle.hasPendingBindings()) {
      return true;
    }
    if (guideTitle.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the AddCameraInfoVM id is recognised; the cast then requires the info and name view
    // model type, not the check page's.
    if (BR.AddCameraInfoVM == variableId) {
      setAddCameraInfoVM((cn.sylato.device.ui.config.AddevInfoNameViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setAddCameraInfoVM(@Nullable cn.sylato.device.ui.config.AddevInfoNameViewModel AddCameraInfoVM) {
    // Keeps the reference without setting a dirty bit or requesting a rebind.
    this.mAddCameraInfoVM = AddCameraInfoVM;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // Passes the owner to the base class and then to each include, so all three observe the same
    // lifecycle.
    super.setLifecycleOwner(lifecycleOwner);
    detailTitle.setLifecycleOwner(lifecycleOwner);
    guideTitle.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Cleared first, under the lock, so an invalidate that arrives while the includes bind sets
      // the flag again for the next pass.
      mDirtyFlags = 0;
    }
    executeBindingsOn(detailTitle);
    executeBindingsOn(guideTitle);
  }
}
