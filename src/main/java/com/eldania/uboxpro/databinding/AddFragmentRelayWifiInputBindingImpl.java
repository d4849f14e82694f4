/*
 * Maps the three edit fields, the three images and the next button by id and passes them to the
 * superclass in slot order. The view model is stored but never read, and no field is observed.
 * invalidateAll therefore only raises a dirty flag, which executeBindings clears without touching
 * any view.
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
 * Binds the views of add_fragment_relay_wifi_input by id; the view model is only stored.
 */
public class AddFragmentRelayWifiInputBindingImpl extends AddFragmentRelayWifiInputBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // No includes; eight slots in all, the root at 0 and the ids at 1 to 7, in the order the
    // private constructor casts them.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.edit_key, 1);
    sViewsWithIds.put(cn.sylato.device.R.id.edt_key_confirm, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.edtSSID, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.eye_img, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.eye_img_confirm, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_delete_ssid, 6);
    sViewsWithIds.put(cn.sylato.device.R.id.next_btn, 7);
  }

  /**
   * All ones until the constructor's invalidateAll sets 0x1; 0 means nothing is pending.
   */
  private long mDirtyFlags = -1L;

  public AddFragmentRelayWifiInputBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 must equal the root plus the seven id views, or the constructor's indexes would not line
    // up with the mapped array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private AddFragmentRelayWifiInputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 observed slots, so no view model field is ever watched.
    super(bindingComponent, root, 0
        , (android.widget.EditText) bindings[1]
        , (android.widget.EditText) bindings[2]
        , (android.widget.EditText) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.Button) bindings[7]
        );
    ((View) bindings[0]).setTag(null);
    // The root's tag has already served mapping and is cleared above; setRootTag ties the root
    // view to this binding for later lookup.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Setting 0x1 and requesting a rebind leads to an executeBindings call that simply clears it
    // again.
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
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any id other than viewModel returns false, so the caller knows the value was not applied.
    if (BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.ui.fragment.RelayWifiSetupViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.ui.fragment.RelayWifiSetupViewModel viewModel) {
    // Only stored; nothing here reads the view model, so no rebind follows.
    this.mViewModel = viewModel;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // Only delegates; there is no included binding that needs the owner.
    super.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No slot is registered, so there is no change to handle and the result is always false.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Resets the pending state; no view value is written.
      mDirtyFlags = 0;
    }
  }
}
