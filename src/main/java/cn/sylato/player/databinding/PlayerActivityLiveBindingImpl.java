/*
 * Concrete binding for the live player layout. It maps the inflated view tree onto the fields of
 * PlayerActivityLiveBinding and tracks pending work in a bit mask of dirty flags. It also forwards
 * invalidation, the lifecycle owner and rebinding to the included title bar binding. Construction
 * runs mapBindings over nine slots, using the include and id tables built in the static block,
 * then invalidates everything so a first rebind is requested. executeBindings reads no variable of
 * its own; it only clears the flags and rebinds the title bar.
 */
package cn.sylato.player.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.player.BR;
import cn.sylato.player.R;

public class PlayerActivityLiveBindingImpl extends PlayerActivityLiveBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Nine slots match the count passed to mapBindings; slot 1, the video root, holds the include
    // that fills slot 2 with the title layout.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    sIncludes.setIncludes(1, 
            new String[] {"player_activity_live_title"},
            new int[] {2},
            new int[] {R.layout.player_activity_live_title});
    // Maps view ids to their slot in the bindings array; for example, playerFrameLayout lands in
    // slot 3 and reaches the superclass as bindings[3].
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.playerFrameLayout, 3);
    sViewsWithIds.put(R.id.af_calibration_cover_up_part, 4);
    sViewsWithIds.put(R.id.bottom_z0_container, 5);
    sViewsWithIds.put(R.id.iv_expand_status_view, 6);
    sViewsWithIds.put(R.id.bottom_z1_container, 7);
    sViewsWithIds.put(R.id.af_calibration_cover_down_part, 8);
  }
  // views
  @NonNull
  private final FrameLayout mboundView0;

  public PlayerActivityLiveBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private PlayerActivityLiveBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The literal 1 is the local field count, the title bar, which onFieldChange handles as id 0.
    // Arguments follow the superclass parameter order, not slot order: the cover down part comes
    // first, from slot 8.
    super(bindingComponent, root, 1
      , (android.view.View) bindings[8]
      , (android.view.View) bindings[4]
      , (android.widget.FrameLayout) bindings[5]
      , (android.widget.FrameLayout) bindings[7]
      , (android.widget.ImageView) bindings[6]
      , (android.widget.FrameLayout) bindings[3]
      , (cn.sylato.player.databinding.PlayerActivityLiveTitleBinding) bindings[2]
      , (android.widget.RelativeLayout) bindings[1]
      );
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    // Tags are cleared on the two views not listed in sViewsWithIds, slots 0 and 1, before
    // setRootTag ties the root view to this binding.
    this.mboundView0.setTag(null);
    // Registers the title bar as a contained binding so its changes reach onFieldChange.
    setContainedBinding(this.titleBar);
    this.videoRoot.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any non-zero mask means pending work; this sets bit 0x4, while onChangeTitleBar uses bit
        // 0x1.
        mDirtyFlags = 0x4L;
    }
    // The title bar is invalidated too, so one call marks both bindings for a full rebind.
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
    // Pending work in the title bar counts even when this binding's own mask is zero.
    if (titleBar.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the viewModel variable id is accepted; any other id returns false and leaves state
    // unchanged.
    if (BR.viewModel == variableId) {
      setViewModel((cn.sylato.player.viewmodel.LiveActivityViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveActivityViewModel ViewModel) {
    // Stores the model without setting a dirty flag or requesting a rebind, so setting it alone
    // schedules no binding pass.
    this.mViewModel = ViewModel;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Propagated so the title bar observes under the same lifecycle owner as this binding.
    titleBar.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field id 0 is the title bar registered in the constructor; other ids report no change.
    switch (localFieldId) {
      case 0 :
        return onChangeTitleBar((cn.sylato.player.databinding.PlayerActivityLiveTitleBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeTitleBar(cn.sylato.player.databinding.PlayerActivityLiveTitleBinding TitleBar, int fieldId) {
    // Only a whole-object change (BR._all) marks this binding dirty; other title bar field ids
    // return false.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Flags are cleared under the lock before work starts, so a change flagged during this pass
      // stays set for the next one.
      mDirtyFlags = 0;
    }
    // Runs the title bar's pending bindings as part of this pass.
    executeBindingsOn(titleBar);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
