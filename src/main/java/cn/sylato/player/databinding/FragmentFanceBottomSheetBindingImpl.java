/*
 * Maps the views of fragment_fance_bottom_sheet into the base class's fields and keeps the
 * dirty-flag bookkeeping, but binds no variables and watches no observables. The constructor
 * collects the three views with mapBindings, then calls invalidateAll to set the flag and request
 * a rebind. executeBindings only clears the flag, so a rebind writes nothing to the views.
 */
package cn.sylato.player.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Fills FragmentFanceBottomSheetBinding from the fragment_fance_bottom_sheet layout.
 */
public class FragmentFanceBottomSheetBindingImpl extends FragmentFanceBottomSheetBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 is the root LinearLayout, so the seek bar and the count text take slots 1 and 2,
    // matching the casts in the private constructor.
    sViewsWithIds.put(R.id.seekBarSettingR, 1);
    sViewsWithIds.put(R.id.tv_ele_pic_num, 2);
  }

  public FragmentFanceBottomSheetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 is the array size: the root plus two views found by id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentFanceBottomSheetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 local fields, because no observable is ever registered.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.SeekBar) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    this.rootLayout.setTag(null);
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
    // Every id is rejected, so this always returns false.
    boolean variableSet = true;
    variableSet = false;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No field is registered, so nothing here can mark the binding dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The copied flags are never read; resetting mDirtyFlags is what turns hasPendingBindings
      // false.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }

  /**
   * Starts with all bits set, so the binding counts as pending until its first executeBindings.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
