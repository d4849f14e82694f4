/*
 * Concrete binding the library creates for addev_activity_redtea_update. A static table assigns
 * the root, the included title layout and ten views with ids to slots of a 12-entry array.
 * mapBindings fills that array from the inflated tree, and the constructor casts each slot into
 * the parent's fields. One dirty bit drives rebinding: invalidateAll sets it and asks for a pass,
 * and executeBindings clears it and only forwards to the title binding.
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
 * Binds the views of addev_activity_redtea_update by id and its included detail_title_view; the view model is only stored.
 */
public class AddevActivityRedteaUpdateBindingImpl extends AddevActivityRedteaUpdateBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 0 is the root, slot 1 the included title (index 1 in setIncludes), and slots 2 to 11
    // the ids listed below.
    sIncludes = new ViewDataBinding.IncludedLayouts(12);
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view"},
        new int[] {1},
        new int[] {cn.sylato.device.R.layout.detail_title_view});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.btn_update, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_circle_step1, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_circle_step2, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_circle_step3, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_step_msg1, 6);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_step_msg2, 7);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_step_msg3, 8);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_step_title1, 9);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_step_title2, 10);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_step_title3, 11);
  }

  /**
   * All bits are set at first; the constructor's invalidateAll narrows this to 0x1, the only bit
   * this class ever sets.
   */
  private long mDirtyFlags = -1L;

  public AddevActivityRedteaUpdateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  private AddevActivityRedteaUpdateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[2]
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[11]
        );
    // Links the title binding to this one, so it is rebound as part of this binding's pass.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    // Stores this binding as the root's tag, which is how a later bind on the same view finds it.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    detailTitle.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (detailTitle.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Other ids return false, telling the caller the layout has no such variable; a value of
    // another class fails at the cast.
    if (BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.ui.redcard.AddevRedTeaViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.ui.redcard.AddevRedTeaViewModel viewModel) {
    // Marks nothing dirty and requests no rebind, so setting the model alone does not update any
    // view.
    this.mViewModel = viewModel;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    detailTitle.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Cleared under the lock before the nested work, so an invalidateAll that lands during the
      // pass leaves the bit set for another pass.
      mDirtyFlags = 0;
    }
    executeBindingsOn(detailTitle);
  }
}
