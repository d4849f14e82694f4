/*
 * Concrete binding for addev_activity_check_fail_info. detail_title_view fills slot 1 and ten
 * id-mapped views fill slots 2 to 11 of a twelve-slot array built by mapBindings. The constructor
 * casts those slots into the base fields, registers the header and invalidates everything. The
 * dirty flag and the header's state together decide hasPendingBindings.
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
 * Binds the views of addev_activity_check_fail_info by id and its included detail_title_view; the view model is only stored.
 */
public class AddevActivityCheckFailInfoBindingImpl extends AddevActivityCheckFailInfoBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // 12 slots: the root, the include and ten mapped ids.
    sIncludes = new ViewDataBinding.IncludedLayouts(12);
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view"},
        new int[] {1},
        new int[] {cn.sylato.device.R.layout.detail_title_view});
    // Each slot must match its cast below; for example tv_top_tip_battry goes to slot 11 and is
    // passed last as a TextView.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.btn_retry, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.customer_ll, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_scan_four_fail, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.steps_container, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_blue_title_detail, 6);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_blue_title_detail_dot, 7);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_content_tip_big, 8);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_content_tip_s1, 9);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_content_tip_s2, 10);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_top_tip_battry, 11);
  }

  private long mDirtyFlags = -1L;

  public AddevActivityCheckFailInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  private AddevActivityCheckFailInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow base field order: btnRetry and customerLl from slots 2 and 3 come before
    // the include from slot 1.
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[2]
        , (android.widget.LinearLayout) bindings[3]
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[11]
        );
    // The header's rebind requests now go through this binding.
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
    // The header is invalidated too, so the next pass refreshes both.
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
    // Pending work in the header alone keeps this binding pending.
    if (detailTitle.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any other id returns false; a value that is not an AddevBleFailCheckViewModel throws
    // ClassCastException.
    if (BR.AddFailVM == variableId) {
      setAddFailVM((cn.sylato.device.ui.result.AddevBleFailCheckViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setAddFailVM(@Nullable cn.sylato.device.ui.result.AddevBleFailCheckViewModel AddFailVM) {
    // Only assigns the field; no binding expression here reads it, so no rebind is requested.
    this.mAddFailVM = AddFailVM;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The header receives the same owner, so its LiveData observers follow the page.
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
    // Runs the header's bindings within this pass, after the flag is cleared.
    executeBindingsOn(detailTitle);
  }
}
