/*
 * Builds the live-single page binding from one inflated view tree: mapBindings walks the tree
 * once, filling a 24-slot array from the include table and the id table, and the constructor hands
 * those slots to the base class. The view model's three LiveData visibilities are observed in
 * registration slots 3 to 5. A change marks a dirty bit, requestRebind schedules executeBindings,
 * and that method reapplies only the views whose bit, or the view-model bit, is set, then runs the
 * three included bindings. A lifecycle owner given to setLifecycleOwner is passed on to each
 * included binding.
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
 * Maps the player_fragment_live_single layout's views into their fields; the included layouts get bindings of their own.
 * As on the calibration page, the view model's loading, reconnect and diagnosis visibilities show on their views, and
 * the reconnect and diagnosis views run its commands.
 */
public class PlayerFragmentLiveSingleBindingImpl extends PlayerFragmentLiveSingleBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 0 is the root, slots 1 to 3 hold the three included layouts found inside it, and slots
    // 4 to 23 hold the id-mapped views below, 24 slots in all; this count must match the one given
    // to mapBindings.
    sIncludes = new ViewDataBinding.IncludedLayouts(24);
    sIncludes.setIncludes(0,
        new String[] {"player_layout_land_live_single", "player_layout_bri_seekbar", "player_layout_vol_seekbar"},
        new int[] {1, 2, 3},
        new int[] {R.layout.player_layout_land_live_single, R.layout.player_layout_bri_seekbar, R.layout.player_layout_vol_seekbar});
    // Views found by id; each value is the array slot the constructor later casts into its field.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ctrl_bar_top, 4);
    sViewsWithIds.put(R.id.sv_rl_monitor, 5);
    sViewsWithIds.put(R.id.rl_monitor, 6);
    sViewsWithIds.put(R.id.fl_monitor1, 7);
    sViewsWithIds.put(R.id.monitor1, 8);
    sViewsWithIds.put(R.id.fl_monitor2, 9);
    sViewsWithIds.put(R.id.monitor2, 10);
    sViewsWithIds.put(R.id.fl_monitor3, 11);
    sViewsWithIds.put(R.id.monitor3, 12);
    sViewsWithIds.put(R.id.jiaozhun_img_top, 13);
    sViewsWithIds.put(R.id.jiaozhun_img_bottom, 14);
    sViewsWithIds.put(R.id.device_status_bar_view, 15);
    sViewsWithIds.put(R.id.play_loading_view, 16);
    sViewsWithIds.put(R.id.center_tip_view, 17);
    sViewsWithIds.put(R.id.recording_view, 18);
    sViewsWithIds.put(R.id.tv_live_debug_info, 19);
    sViewsWithIds.put(R.id.reconnect_btn, 20);
    sViewsWithIds.put(R.id.reconnect_tv, 21);
    sViewsWithIds.put(R.id.tv_diagnosis, 22);
    sViewsWithIds.put(R.id.ctrl_bar_bottom, 23);
  }

  public PlayerFragmentLiveSingleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Delegates so that the bindings array is computed before super is called, which a single
    // constructor body cannot do.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
  }

  private PlayerFragmentLiveSingleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 6 reserves registration slots 0 to 5; executeBindings registers into slots 3 to 5.
    super(bindingComponent, root, 6
      , (cn.sylato.player.view.CenterTipView) bindings[17]
      , (cn.sylato.player.view.CtrlBarBottom) bindings[23]
      , (cn.sylato.player.view.CtrlBarTop) bindings[4]
      , (cn.sylato.player.view.DeviceStatusBarView) bindings[15]
      , (android.widget.FrameLayout) bindings[7]
      , (android.widget.FrameLayout) bindings[9]
      , (android.widget.FrameLayout) bindings[11]
      , (android.widget.ImageView) bindings[14]
      , (android.widget.ImageView) bindings[13]
      , (cn.sylato.player.databinding.PlayerLayoutBriSeekbarBinding) bindings[2]
      , (cn.sylato.player.databinding.PlayerLayoutLandLiveSingleBinding) bindings[1]
      , (cn.sylato.player.databinding.PlayerLayoutVolSeekbarBinding) bindings[3]
      , (com.cysatec.widget.FloatingAimPlayerView) bindings[8]
      , (com.cysatec.widget.FloatingAimPlayerView) bindings[10]
      , (com.cysatec.widget.FloatingAimPlayerView) bindings[12]
      , (cn.sylato.player.view.PlayLoadingView) bindings[16]
      , (cn.sylato.player.view.ReconnectLayoutView) bindings[20]
      , (android.widget.TextView) bindings[21]
      , (cn.sylato.player.view.RecordingView) bindings[18]
      , (android.widget.RelativeLayout) bindings[6]
      , (cn.sylato.player.view.MaxHeightScrollView) bindings[5]
      , (android.widget.TextView) bindings[22]
      , (android.widget.TextView) bindings[19]
      );
    ((View) bindings[0]).setTag(null);
    // Registers the included bindings as children, so a rebind they request is routed through this
    // binding.
    setContainedBinding(this.layoutLandLiveSingle);
    setContainedBinding(this.layoutBriSeekbar);
    setContainedBinding(this.layoutVolSeekbar);
    // Tags the root with this binding so a later lookup from the view returns it.
    setRootTag(root);
    // Marks everything dirty so the first executeBindings applies all three visibilities and both
    // click commands.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs: bit 0x10 alone reaches every branch of executeBindings, since
      // each mask there includes it.
      mDirtyFlags = 0x10L;
    }
    // Included bindings keep their own dirty flags, so each is invalidated separately.
    layoutLandLiveSingle.invalidateAll();
    layoutBriSeekbar.invalidateAll();
    layoutVolSeekbar.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Pending if this binding or any of the three included ones still has dirty flags.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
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
    // Only the viewModel variable is accepted; any other id returns false so the caller knows it
    // was ignored.
    if (cn.sylato.player.BR.viewModel == variableId) {
      setViewModel((cn.sylato.player.viewmodel.LiveSingleFragmentViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
      // Bit 0x8 reruns all three visibility bindings and both click commands, since each mask in
      // executeBindings includes it.
      mDirtyFlags |= 0x8L;
    }
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // Included bindings observe LiveData too, so they need the same owner to receive updates.
    super.setLifecycleOwner(lifecycleOwner);
    layoutLandLiveSingle.setLifecycleOwner(lifecycleOwner);
    layoutBriSeekbar.setLifecycleOwner(lifecycleOwner);
    layoutVolSeekbar.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slots 3, 4 and 5 are the view model's diagnosis, loading and reconnect visibilities.
    if (localFieldId >= 3 && localFieldId <= 5 && fieldId == cn.sylato.player.BR._all) {
      synchronized(this) {
        // Maps slot 3 to bit 0x1, slot 4 to 0x2 and slot 5 to 0x4; for example, a loading change
        // in slot 4 sets 0x2, so only the branch masked 0x1a runs.
        mDirtyFlags |= 1L << (localFieldId - 3);
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Reads and clears the flags in one locked step, so a change that arrives while bindings run
      // sets fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel = mViewModel;
    // Without a view model each LiveData is null, which drops its registration and leaves each
    // visibility at 0.
    androidx.lifecycle.LiveData<Integer> diagnosis = viewModel != null ? viewModel.tvDiagnosisVisibility : null;
    androidx.lifecycle.LiveData<Integer> loading = viewModel != null ? viewModel.playLoadingViewVisibility : null;
    androidx.lifecycle.LiveData<Integer> reconnect = viewModel != null ? viewModel.reconnectBtnVisibility : null;
    if ((dirtyFlags & 0x19L) != 0) {
      // Moves the slot 3 observer onto the current LiveData, dropping any earlier one.
      updateLiveDataRegistration(3, diagnosis);
      // safeUnbox turns a null value into 0, so a LiveData that holds no value yet shows the view
      // as View.VISIBLE.
      this.tvDiagnosis.setVisibility(diagnosis != null ? safeUnbox(diagnosis.getValue()) : 0);
    }
    if ((dirtyFlags & 0x1aL) != 0) {
      updateLiveDataRegistration(4, loading);
      this.playLoadingView.setVisibility(loading != null ? safeUnbox(loading.getValue()) : 0);
    }
    if ((dirtyFlags & 0x1cL) != 0) {
      updateLiveDataRegistration(5, reconnect);
      this.reconnectBtn.setVisibility(reconnect != null ? safeUnbox(reconnect.getValue()) : 0);
    }
    // Click commands depend on the view model alone, not on any LiveData, so they rebind only on
    // bits 0x8 or 0x10.
    if ((dirtyFlags & 0x18L) != 0) {
      cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.reconnectBtn, viewModel != null ? viewModel.reconnectBtnClickCommand : null, false);
      cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.tvDiagnosis, viewModel != null ? viewModel.diagnosisBtnClickCommand : null, false);
    }
    // Included layouts bind after this page's own views.
    executeBindingsOn(layoutLandLiveSingle);
    executeBindingsOn(layoutBriSeekbar);
    executeBindingsOn(layoutVolSeekbar);
  }

  /**
   * Starts with every bit set; the constructor's invalidateAll replaces this with 0x10 before the
   * first pass.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
