/*
 * Fills the BLE test page's fields from one pass over the inflated tree and tracks a single dirty
 * flag. The static tables put the one include in slot 1 and seven views with ids in slots 2 to 8,
 * and the private constructor casts them into place. invalidateAll and hasPendingBindings also
 * cover the include. executeBindings clears the flag and binds only the include, since no
 * expression here reads the view model.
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
 * Binds the views of addev_activity_country_code_ble_test by id and its included detail_title_view; the view model is only stored.
 */
public class AddevActivityCountryCodeBleTestBindingImpl extends AddevActivityCountryCodeBleTestBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Nine slots: 0 is the root, 1 is detail_title_view, and 2 to 8 are the seven views with ids
    // below; mapBindings receives the same 9.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view"},
        new int[] {1},
        new int[] {cn.sylato.device.R.layout.detail_title_view});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.btn_reconnect, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.btn_send, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.et_country, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.spinner_cmd, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_connection_state, 6);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_result, 7);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_uid, 8);
  }

  /**
   * Every bit is set at first, then the constructor's invalidateAll leaves only 0x1L.
   */
  private long mDirtyFlags = -1L;

  public AddevActivityCountryCodeBleTestBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private AddevActivityCountryCodeBleTestBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // This page passes a local field count of 1, not the 2 used by the pages with two includes;
    // onFieldChange below ignores any such field.
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[2]
        , (android.widget.Button) bindings[3]
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (android.widget.EditText) bindings[4]
        , (android.widget.Spinner) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        );
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    // After slot 0's tag is cleared, the root's tag is set to this binding, so
    // DataBindingUtil.bind on it returns this same object.
    setRootTag(root);
    // The first scheduled pass binds the include once.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    detailTitle.invalidateAll();
    // Requested last, after the flag and the include are both marked, so the scheduled pass finds
    // work to do.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Returns true at once if this binding's own flag is set; otherwise the answer depends on
      // the include.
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
    // Matches only BR.viewModel; a value of any other type under that id fails the cast with a
    // ClassCastException.
    if (BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.ui.main.AddevMainViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.ui.main.AddevMainViewModel viewModel) {
    // Stores the reference only; no dirty bit is set and no rebind is requested, so the views stay
    // as they are.
    this.mViewModel = viewModel;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    detailTitle.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false, so no field change schedules a rebind of this page.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // The flag is cleared before the include binds, so an invalidate that lands meanwhile is
      // kept for the next pass.
      mDirtyFlags = 0;
    }
    executeBindingsOn(detailTitle);
  }
}
