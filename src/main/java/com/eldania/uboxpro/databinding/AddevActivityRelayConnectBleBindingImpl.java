/*
 * Concrete binding for addev_activity_relay_connect_ble. mapBindings fills a three-slot array
 * (root, included title and the process text view) from the inflated tree, and the private
 * constructor casts the slots into the parent's fields. The only state is a dirty bit.
 * invalidateAll sets it and schedules a pass, executeBindings clears it and rebinds the title, and
 * hasPendingBindings reports it or the title's pending work.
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
 * Binds the views of addev_activity_relay_connect_ble by id and its included detail_title_view; the view model is only stored.
 */
public class AddevActivityRelayConnectBleBindingImpl extends AddevActivityRelayConnectBleBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Three slots: 0 is the root, 1 the title include, and 2 tv_connect_process.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view"},
        new int[] {1},
        new int[] {cn.sylato.device.R.layout.detail_title_view});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.tv_connect_process, 2);
  }

  /**
   * -1 sets every bit until the constructor's invalidateAll replaces it with 0x1.
   */
  private long mDirtyFlags = -1L;

  public AddevActivityRelayConnectBleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private AddevActivityRelayConnectBleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    // Links the title include, so its rebinding runs inside this binding's pass.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    // Tagging the root with this binding lets a later lookup on the view return this same object.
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
    // Accepts only BR.viewModel; a value of the wrong class throws at the cast.
    if (BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.ui.relay.AddevConnectRelayBleViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.ui.relay.AddevConnectRelayBleViewModel viewModel) {
    // No dirty bit is set here, so a new model schedules no pass.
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
      // Reset before the title runs, under the same lock invalidateAll uses.
      mDirtyFlags = 0;
    }
    executeBindingsOn(detailTitle);
  }
}
