/*
 * Builds the search failure binding from one walk of the view tree, without any included layout.
 * The id table puts the twelve views at slots 1 to 12, with slot 0 as the root, and the private
 * constructor casts each slot into its field. A dirty flag shows pending work: invalidateAll sets
 * it and executeBindings clears it without touching any view. setAddFailVM only stores the
 * reference.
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
 * Binds the views of addev_activity_search_fail_info by id; the view model is only stored.
 */
public class AddevActivitySearchFailInfoBindingImpl extends AddevActivitySearchFailInfoBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // This layout includes nothing, so mapBindings gets no include table and there is no contained
    // binding.
    sIncludes = null;
    // Twelve ids take slots 1 to 12; with the root at slot 0, that makes the 13 slots passed to
    // mapBindings below.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.btn_retry, 1);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_scan_four_fail, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_uid_copy, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.setting_deviceid_rl, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.steps_container, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_content_tip_big, 6);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_content_tip_s1, 7);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_four_title, 8);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_password, 9);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_top_tip_battry, 10);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_uid_content, 11);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_wifi, 12);
  }

  /**
   * All bits set at first, so the binding is pending until executeBindings runs once.
   */
  private long mDirtyFlags = -1L;

  public AddevActivitySearchFailInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  private AddevActivitySearchFailInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes 0 as the local field count, so no observer slots are reserved.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.RelativeLayout) bindings[4]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[12]
        );
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root once its layout tag is cleared, so bind on the same view
    // returns it.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // There is no child binding to invalidate, so only this binding's flag is set and a pass
    // requested.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // With no included binding, pending depends on this flag alone.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Accepts only the failure view model id; any other id returns false.
    if (BR.AddFailVM == variableId) {
      setAddFailVM((cn.sylato.device.ui.result.AddevResultTimeOutViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setAddFailVM(@Nullable cn.sylato.device.ui.result.AddevResultTimeOutViewModel AddFailVM) {
    // Stores the reference with no dirty bit or notification; no pass reads it.
    this.mAddFailVM = AddFailVM;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // There is no child binding, so only the base class receives the owner.
    super.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false, so changes never trigger a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    // A pass has no view to update, so it only clears the flag.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
