/*
 * Wires addev_activity_apn_info to its binding. Static tables give the included title layout slot
 * 1 and nine id-mapped views slots 2 to 10, and mapBindings fills an eleven-slot array from the
 * inflated tree. The constructor casts those slots into the base fields. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each forward to the included title
 * binding, so the page and its header bind together.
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
 * Binds the views of addev_activity_apn_info by id and its included detail_title_view; the view model is only stored.
 */
public class AddevActivityApnInfoVBindingImpl extends AddevActivityApnInfoVBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(11);
    // Index 0 is the element holding the include, which is the root; slot 1 receives the
    // detail_title_view binding, not a View.
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view"},
        new int[] {1},
        new int[] {cn.sylato.device.R.layout.detail_title_view});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.add_btn, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_input_apn_name_del, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_input_password_del, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_input_username_del, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.set_apn_auth_et, 6);
    sViewsWithIds.put(cn.sylato.device.R.id.set_apn_name_et, 7);
    sViewsWithIds.put(cn.sylato.device.R.id.set_apn_password_et, 8);
    sViewsWithIds.put(cn.sylato.device.R.id.set_apn_username_et, 9);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_apn_detail_step_tips, 10);
  }

  private long mDirtyFlags = -1L;

  public AddevActivityApnInfoVBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private AddevActivityApnInfoVBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's order, not slot order: the include in slot 1 is
    // passed second, after add_btn from slot 2.
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[2]
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.EditText) bindings[6]
        , (android.widget.EditText) bindings[7]
        , (android.widget.EditText) bindings[8]
        , (android.widget.EditText) bindings[9]
        , (android.widget.TextView) bindings[10]
        );
    // Links the header binding to this one, so its rebind requests go through this parent instead
    // of scheduling on their own.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // Marks the header dirty too, so the single requestRebind redraws both.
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
    // The header's own dirty state counts, so a pending change there keeps this binding pending.
    if (detailTitle.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.ApnInfoVM == variableId) {
      setApnInfoVM((cn.sylato.device.ui.apn.ApnInfoViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setApnInfoVM(@Nullable cn.sylato.device.ui.apn.ApnInfoViewModel ApnInfoVM) {
    // Only assigns the field; executeBindings reads nothing from it, so setting it requests no
    // rebind.
    this.mApnInfoVM = ApnInfoVM;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Forwarded so LiveData read by the header is observed under the same owner as the page.
    detailTitle.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
    // The header's pass runs inside this one, after this binding's flag is cleared.
    executeBindingsOn(detailTitle);
  }
}
