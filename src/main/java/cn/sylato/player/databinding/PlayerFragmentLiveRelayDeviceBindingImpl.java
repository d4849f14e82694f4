/*
 * Maps the relay device layout into a 19-slot array: the root at 0, three included bindings at 1
 * to 3, and id-matched views at 4 to 18. The constructor casts each slot into the superclass
 * fields, registers the included bindings as contained and marks everything dirty. Invalidation,
 * the pending check, the lifecycle owner and rebinding are all passed on to the three included
 * bindings, so they refresh together with this one.
 */
package cn.sylato.player.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.player.R;

/**
 * Maps the player_fragment_live_relay_device layout's views into their fields; the included layouts get bindings of their own.
 * The view model is stored; no expression reads it.
 */
public class PlayerFragmentLiveRelayDeviceBindingImpl extends PlayerFragmentLiveRelayDeviceBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // 19 must equal the count given to mapBindings. setIncludes(0, ...) says the three layouts sit
    // inside the view at slot 0, and their bindings go to slots 1, 2 and 3 in the order of the
    // names.
    sIncludes = new ViewDataBinding.IncludedLayouts(19);
    sIncludes.setIncludes(0,
        new String[] {"player_layout_land_relay", "player_layout_bri_seekbar", "player_layout_vol_seekbar"},
        new int[] {1, 2, 3},
        new int[] {R.layout.player_layout_land_relay, R.layout.player_layout_bri_seekbar, R.layout.player_layout_vol_seekbar});
    sViewsWithIds = new SparseIntArray();
    // Slots 4 to 18 hold views matched by id; each number must be unique and distinct from the
    // include slots.
    sViewsWithIds.put(R.id.sv_rl_monitor, 4);
    sViewsWithIds.put(R.id.rl_monitor, 5);
    sViewsWithIds.put(R.id.flMonitor1, 6);
    sViewsWithIds.put(R.id.flMonitor2, 7);
    sViewsWithIds.put(R.id.flMonitor3, 8);
    sViewsWithIds.put(R.id.flMonitor4, 9);
    sViewsWithIds.put(R.id.monitor1, 10);
    sViewsWithIds.put(R.id.monitor2, 11);
    sViewsWithIds.put(R.id.monitor3, 12);
    sViewsWithIds.put(R.id.monitor4, 13);
    sViewsWithIds.put(R.id.play_loading_view1, 14);
    sViewsWithIds.put(R.id.play_loading_view2, 15);
    sViewsWithIds.put(R.id.play_loading_view3, 16);
    sViewsWithIds.put(R.id.play_loading_view4, 17);
    sViewsWithIds.put(R.id.ctrl_bar_relay, 18);
  }

  public PlayerFragmentLiveRelayDeviceBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
  }

  private PlayerFragmentLiveRelayDeviceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Example: slot 1 (player_layout_land_relay) becomes layoutLandLiveSingle and slot 18 becomes
    // ctrlBarRelay. The local field count of 3 goes to the base class, while onFieldChange returns
    // false for every id.
    super(bindingComponent, root, 3
      , (cn.sylato.player.view.CtrlBarRelay) bindings[18]
      , (android.widget.FrameLayout) bindings[6]
      , (android.widget.FrameLayout) bindings[7]
      , (android.widget.FrameLayout) bindings[8]
      , (android.widget.FrameLayout) bindings[9]
      , (cn.sylato.player.databinding.PlayerLayoutBriSeekbarBinding) bindings[2]
      , (cn.sylato.player.databinding.PlayerLayoutLandRelayBinding) bindings[1]
      , (cn.sylato.player.databinding.PlayerLayoutVolSeekbarBinding) bindings[3]
      , (cn.sylato.player.view.FloatingRelayGLView) bindings[10]
      , (cn.sylato.player.view.FloatingRelayGLView) bindings[11]
      , (cn.sylato.player.view.FloatingRelayGLView) bindings[12]
      , (cn.sylato.player.view.FloatingRelayGLView) bindings[13]
      , (cn.sylato.player.view.PlayLoadingRelayView) bindings[14]
      , (cn.sylato.player.view.PlayLoadingRelayView) bindings[15]
      , (cn.sylato.player.view.PlayLoadingRelayView) bindings[16]
      , (cn.sylato.player.view.PlayLoadingRelayView) bindings[17]
      , (android.widget.RelativeLayout) bindings[5]
      , (cn.sylato.player.view.MaxHeightScrollView) bindings[4]
      );
    ((View) bindings[0]).setTag(null);
    // A contained binding forwards its rebind requests to this binding, so the three includes are
    // rebound through it instead of scheduling on their own.
    setContainedBinding(this.layoutLandLiveSingle);
    setContainedBinding(this.layoutBriSeekbar);
    setContainedBinding(this.layoutVolSeekbar);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Any nonzero value makes hasPendingBindings true; the includes are invalidated too, so one
      // requestRebind refreshes all four bindings.
      mDirtyFlags = 0x10L;
    }
    layoutLandLiveSingle.invalidateAll();
    layoutBriSeekbar.invalidateAll();
    layoutVolSeekbar.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Checked after its own flags, so the result is true while any of the four bindings still has
    // work.
    if (layoutLandLiveSingle.hasPendingBindings()) {
      return true;
    }
    if (layoutBriSeekbar.hasPendingBindings()) {
      return true;
    }
    if (layoutVolSeekbar.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the viewModel id is accepted; a value of another type makes the cast throw
    // ClassCastException.
    if (cn.sylato.player.BR.viewModel == variableId) {
      setViewModel((cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel viewModel) {
    // Stores the model without setting a dirty bit or requesting a rebind.
    this.mViewModel = viewModel;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // Passes the owner on so the included bindings observe with the same lifecycle as this one.
    super.setLifecycleOwner(lifecycleOwner);
    layoutLandLiveSingle.setLifecycleOwner(lifecycleOwner);
    layoutBriSeekbar.setLifecycleOwner(lifecycleOwner);
    layoutVolSeekbar.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Clears its own flags first, then has each included binding run its pending work in place;
      // executeBindingsOn does nothing for a child with nothing pending.
      mDirtyFlags = 0;
    }
    executeBindingsOn(layoutLandLiveSingle);
    executeBindingsOn(layoutBriSeekbar);
    executeBindingsOn(layoutVolSeekbar);
  }

  /**
   * The initial all-ones value is replaced by 0x10 when the constructor calls invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
