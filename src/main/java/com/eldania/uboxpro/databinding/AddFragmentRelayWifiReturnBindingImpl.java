/*
 * Gives add_fragment_relay_wifi_return its concrete binding. A static table maps two view ids to
 * slots in the array that mapBindings fills, and the private constructor casts those slots into
 * the base class fields. A dirty-flag word records whether a binding pass is owed. The constructor
 * ends by invalidating, so the first executeBindings pass clears that flag.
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
 * Binds the views of add_fragment_relay_wifi_return by id; the view model is only stored.
 */
public class AddFragmentRelayWifiReturnBindingImpl extends AddFragmentRelayWifiReturnBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The layout includes no other binding layouts, so only id-mapped views fill the slot array.
    sIncludes = null;
    // Slot numbers must match the casts in the private constructor: slot 1 holds the TextView,
    // slot 2 the GifView, and slot 0 the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.iv_rotate_circle_process, 1);
    sViewsWithIds.put(cn.sylato.device.R.id.wireless_gif_view, 2);
  }

  /**
   * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
   * invalidateAll runs.
   */
  private long mDirtyFlags = -1L;

  public AddFragmentRelayWifiReturnBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 sizes the slot array: the root plus the two id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private AddFragmentRelayWifiReturnBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (com.cunoraz.gifview.library.GifView) bindings[2]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Set under the same lock that executeBindings uses to clear it, so a set and a clear cannot
      // interleave; requestRebind then schedules the pass.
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
    // Any other id returns false, telling the caller the variable is not part of this layout; a
    // value of the wrong type throws ClassCastException.
    if (BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.ui.fragment.RelayWifiSetupViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.ui.fragment.RelayWifiSetupViewModel viewModel) {
    this.mViewModel = viewModel;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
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
