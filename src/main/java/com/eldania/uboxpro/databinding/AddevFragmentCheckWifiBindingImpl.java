/*
 * Fills the Wi-Fi check binding: mapBindings produces two slots, the root at 0 and the image view
 * at 1, and the constructor casts slot 1 into the base field. The only variable id is routed
 * through setVariable to setCheckWifiVM, which stores the model without marking anything dirty, so
 * no rebind follows. Execution only resets the dirty flags.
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
 * Binds the views of addev_fragment_check_wifi by id; the view model is only stored.
 */
public class AddevFragmentCheckWifiBindingImpl extends AddevFragmentCheckWifiBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.iv_check_png, 1);
  }

  private long mDirtyFlags = -1L;

  public AddevFragmentCheckWifiBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The slot count of 2 must exceed the highest index in sViewsWithIds, which is 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private AddevFragmentCheckWifiBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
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
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any other id returns false. A matching id with an object of another type throws
    // ClassCastException at the cast, while null passes through and clears the model.
    if (BR.checkWifiVM == variableId) {
      setCheckWifiVM((cn.sylato.device.ui.fragment.AddevInputWifiViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setCheckWifiVM(@Nullable cn.sylato.device.ui.fragment.AddevInputWifiViewModel checkWifiVM) {
    this.mCheckWifiVM = checkWifiVM;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // Only forwards to the base, because this layout holds no included binding to pass the owner
    // on to.
    super.setLifecycleOwner(lifecycleOwner);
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
  }
}
