/*
 * Concrete binding for activity_pet_ele_fence. Its static tables tell mapBindings where each view
 * goes in a four-slot array: 0 is the root RelativeLayout, 1 the included title bar, 2 the
 * orientation image and 3 the low-power tip. The constructor hands those slots to the base class.
 * No variables are bound, so a rebinding pass only forwards to the included title bar. mDirtyFlags
 * is read and written under this object's lock.
 */
package cn.sylato.player.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.player.BR;
import cn.sylato.player.R;

/**
 * Fills ActivityPetEleFenceBinding from the activity_pet_ele_fence layout.
 */
public class ActivityPetEleFenceBindingImpl extends ActivityPetEleFenceBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Sized to the four binding slots; the root, slot 0, includes player_activity_live_title into
    // slot 1.
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(0,
        new String[] {"player_activity_live_title"},
        new int[] {1},
        new int[] {R.layout.player_activity_live_title});
    // Views that have ids but no expressions are found by id and put in slots 2 and 3.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_orientation, 2);
    sViewsWithIds.put(R.id.tv_top_tip_low_power, 3);
  }

  @NonNull
  private final android.widget.RelativeLayout mboundView0;

  public ActivityPetEleFenceBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the root view once and fills an array of 4 from the two tables.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ActivityPetEleFenceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field slot, which onFieldChange handles as id 0.
    super(bindingComponent, root, 1
        , (android.widget.ImageView) bindings[2]
        , (cn.sylato.player.databinding.PlayerActivityLiveTitleBinding) bindings[1]
        , (android.widget.TextView) bindings[3]
        );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    // Clears the layout tag that mapBindings read from the root view.
    this.mboundView0.setTag(null);
    // Links the title bar to this binding so that its rebinding follows this one's.
    setContainedBinding(this.titleBar);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Sets bit 0x2, the bit above local field 0's 0x1; any nonzero value makes
      // hasPendingBindings true.
      mDirtyFlags = 0x2L;
    }
    // The included title bar is invalidated too, so both rebind on the next pass.
    titleBar.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included title bar counts as pending here.
    if (titleBar.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // The layout has no variables, so every id is refused and false is returned.
    variableSet = false;
    return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Forwarded so that LiveData in the included title layout is observed with the same owner.
    titleBar.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        // Only a whole-object change (BR._all) sets bit 0x1; any other field id returns false and
        // marks nothing.
        if (fieldId == BR._all) {
          synchronized(this) {
            mDirtyFlags |= 0x1L;
          }
          return true;
        }
        return false;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Flags are cleared under the lock, so changes arriving after this point set them again; the
      // read value is unused because no expressions depend on it.
      mDirtyFlags = 0;
    }
    // Runs the title bar's pending bindings now, inside this pass.
    executeBindingsOn(titleBar);
  }

  /**
   * All bits start set, and the constructor's invalidateAll then replaces them with 0x2.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
