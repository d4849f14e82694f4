/*
 * Resolves the check page's views into the base class fields. Two static tables assign each
 * include and each view with an id a slot in the array that mapBindings fills. The private
 * constructor casts those slots into fields. Dirty state is one flag, guarded by the instance
 * lock: invalidateAll sets it and schedules a rebind, and executeBindings clears it and then runs
 * the two included bindings. No binding expression here reads the view model, so a rebind only
 * refreshes the includes.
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
 * Binds the views of addev_activity_check_dev_four by id and its included detail_title_view, addev_config_guide_title; the view model is only stored.
 */
public class AddevActivityCheckFourBindingImpl extends AddevActivityCheckFourBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Seven slots in all: 0 is the root, 1 and 2 are the included title layouts, and 3 to 6 are
    // the views with ids below; mapBindings is given the same count of 7.
    sIncludes = new ViewDataBinding.IncludedLayouts(7);
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view", "addev_config_guide_title"},
        new int[] {1, 2},
        new int[] {cn.sylato.device.R.layout.detail_title_view, cn.sylato.device.R.layout.addev_config_guide_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.checkbox, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_check_png, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_main_detail_show, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.yes_btn, 6);
  }

  /**
   * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x1L before
   * any bind can run.
   */
  private long mDirtyFlags = -1L;

  public AddevActivityCheckFourBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private AddevActivityCheckFourBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 2
        , (android.widget.CheckBox) bindings[3]
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding) bindings[2]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.Button) bindings[6]
        );
    // Registers each include as contained by this binding, so the include is tied to this binding
    // as its container.
    setContainedBinding(this.detailTitle);
    setContainedBinding(this.guideTitle);
    ((View) bindings[0]).setTag(null);
    // The root's tag is replaced by this binding, so a later bind or getBinding on the same view
    // returns this object rather than building a new one.
    setRootTag(root);
    // Marks the page and both includes dirty, so the first scheduled pass binds everything once.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    detailTitle.invalidateAll();
    guideTitle.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // The own flag is read under the lock first, and the includes are asked only when it is
      // clear.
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
    // Any other variable id returns false, which tells the caller that this layout declares no
    // such variable.
    if (BR.AddCameraInfoVM == variableId) {
      setAddCameraInfoVM((cn.sylato.device.ui.config.AddevCheckFourViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setAddCameraInfoVM(@Nullable cn.sylato.device.ui.config.AddevCheckFourViewModel AddCameraInfoVM) {
    // Only stores the reference: no dirty bit is set and no rebind is requested, so a new view
    // model changes nothing in the views.
    this.mAddCameraInfoVM = AddCameraInfoVM;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    detailTitle.setLifecycleOwner(lifecycleOwner);
    guideTitle.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Reports no change for any observed field, so nothing observed by this binding schedules a
    // rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // The flag is cleared before the includes run, so an invalidate that arrives meanwhile sets
      // it again and is not lost.
      mDirtyFlags = 0;
    }
    executeBindingsOn(detailTitle);
    executeBindingsOn(guideTitle);
  }
}
