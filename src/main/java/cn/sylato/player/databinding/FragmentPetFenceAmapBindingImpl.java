/*
 * Maps the RelativeLayout root and the MapView of fragment_pet_fence_amap into a binding that
 * carries no variables and no observables. The constructor finds both views with mapBindings,
 * clears the root's tag and calls invalidateAll. executeBindings then only resets the dirty flag,
 * so a rebind never touches the map.
 */
package cn.sylato.player.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Fills FragmentPetFenceAmapBinding from the fragment_pet_fence_amap layout.
 */
public class FragmentPetFenceAmapBindingImpl extends FragmentPetFenceAmapBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The map takes slot 1, because slot 0 is the root RelativeLayout.
    sViewsWithIds.put(R.id.map_ele_fence, 1);
  }

  /**
   * Kept so the constructor can clear the root's tag; the base class has no field for the root.
   */
  @NonNull
  private final android.widget.RelativeLayout mboundView0;

  public FragmentPetFenceAmapBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 2 slots: the root and the map.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private FragmentPetFenceAmapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 local fields, matching an onFieldChange that never reports a change.
    super(bindingComponent, root, 0
        , (com.amap.api.maps.MapView) bindings[1]
        );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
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
    // Always false, because this layout declares no variables.
    boolean variableSet = true;
    variableSet = false;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With nothing registered, no field change can reach this binding.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Only the pending state is reset; no view is updated.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }

  /**
   * Starts at all ones, and any non-zero value makes hasPendingBindings return true.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
