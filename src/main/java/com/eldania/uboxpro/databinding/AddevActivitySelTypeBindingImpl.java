/*
 * Makes the type selection binding from one tree walk over four slots: the root at 0, the title
 * include at 1, and the two icons at 2 and 3. The constructor links the title as a child binding,
 * and every pass clears the dirty flag and runs the title's bindings. setAddReadyVM only stores
 * the reference.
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
 * Binds the views of addev_activity_sel_type by id and its included detail_title_view; the view model is only stored.
 */
public class AddevActivitySelTypeBindingImpl extends AddevActivitySelTypeBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Four slots, the same count passed to mapBindings.
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view"},
        new int[] {1},
        new int[] {cn.sylato.device.R.layout.detail_title_view});
    // Both icons must land in ImageView slots, 2 and 3, to match the casts in the constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.iv4g_mode_icon, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_wifi_mode_icon, 3);
  }

  /**
   * All bits set at first, so the binding is pending until the first pass.
   */
  private long mDirtyFlags = -1L;

  public AddevActivitySelTypeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private AddevActivitySelTypeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        );
    // Links the title as a child, so its rebind requests go through this binding.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root once the root's layout tag is cleared.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // Also invalidates the title, so the next pass covers both bindings.
    detailTitle.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Pending if this flag is nonzero or the title binding is pending.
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
    // Only the selection view model id is accepted; any other id returns false.
    if (BR.AddReadyVM == variableId) {
      setAddReadyVM((cn.sylato.device.ui.config.AddevSelTypeViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setAddReadyVM(@Nullable cn.sylato.device.ui.config.AddevSelTypeViewModel AddReadyVM) {
    // Requests no rebind, and no pass reads this field.
    this.mAddReadyVM = AddReadyVM;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The title binding gets the same lifecycle owner.
    detailTitle.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false, so observed changes never rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clears the flag and then runs only the title's bindings.
      mDirtyFlags = 0;
    }
    executeBindingsOn(detailTitle);
  }
}
