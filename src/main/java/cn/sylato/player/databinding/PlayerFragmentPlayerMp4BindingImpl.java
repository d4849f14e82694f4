/*
 * Builds the recording-player binding from a 24-slot array that mapBindings fills in one walk of
 * the view tree, then casts each slot into its field. Two ObservableField visibilities on the view
 * model are watched in registration slots 0 and 1. A change sets that slot's dirty bit,
 * requestRebind schedules executeBindings, and only the affected view is updated. Setting a new
 * view model sets a bit that reapplies both visibilities, and it also notifies listeners of the
 * binding's viewModel property.
 */
package cn.sylato.player.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/** Finds the views of player_fragment_player_mp4 by id (the root is slot 0, found by its layout tag); the layout binds the loading and no-video views' visibility to the view model. */
public class PlayerFragmentPlayerMp4BindingImpl extends PlayerFragmentPlayerMp4Binding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // No included layouts, so every slot except the root comes from the id table.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The values 1 to 23 are the slot indexes that the constructor casts by.
    sViewsWithIds.put(R.id.layout_ctrl_bar_top_portrait, 1);
    sViewsWithIds.put(R.id.svRlMonitor, 2);
    sViewsWithIds.put(R.id.rl_monitor, 3);
    sViewsWithIds.put(R.id.fl_monitor1, 4);
    sViewsWithIds.put(R.id.monitor1, 5);
    sViewsWithIds.put(R.id.ucon_no_video_cover1, 6);
    sViewsWithIds.put(R.id.fl_monitor2, 7);
    sViewsWithIds.put(R.id.monitor2, 8);
    sViewsWithIds.put(R.id.ucon_no_video_cover2, 9);
    sViewsWithIds.put(R.id.fl_monitor3, 10);
    sViewsWithIds.put(R.id.monitor3, 11);
    sViewsWithIds.put(R.id.photo_iv, 12);
    sViewsWithIds.put(R.id.photo_viewpager_container, 13);
    sViewsWithIds.put(R.id.photo_iv_viewpager, 14);
    sViewsWithIds.put(R.id.btn_left, 15);
    sViewsWithIds.put(R.id.btn_right, 16);
    sViewsWithIds.put(R.id.play_loading_view, 17);
    sViewsWithIds.put(R.id.tv_no_video, 18);
    sViewsWithIds.put(R.id.layout_ctrl_bar_top_land, 19);
    sViewsWithIds.put(R.id.land_left_bar_view, 20);
    sViewsWithIds.put(R.id.player_ctrl_container, 21);
    sViewsWithIds.put(R.id.ctrl_bar, 22);
    sViewsWithIds.put(R.id.timeline_view, 23);
  }

  public PlayerFragmentPlayerMp4BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 24 is the root slot plus the 23 id slots, one more than the highest index cast below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
  }

  private PlayerFragmentPlayerMp4BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 reserves registration slots 0 and 1 for the two observed fields.
    super(bindingComponent, root, 2
        , (android.widget.ImageView) bindings[15]
        , (android.widget.ImageView) bindings[16]
        , (cn.sylato.player.view.PlayerMp4CtrlBarView) bindings[22]
        , (android.widget.FrameLayout) bindings[4]
        , (android.widget.FrameLayout) bindings[7]
        , (android.widget.FrameLayout) bindings[10]
        , (cn.sylato.player.view.PlayerMp4LeftCtrlBarTopLand) bindings[20]
        , (cn.sylato.player.view.PlayerMp4CtrlBarTopLand) bindings[19]
        , (cn.sylato.player.view.PlayerMp4CtrlBarTopPortrait) bindings[1]
        , (com.cysatec.widget.FloatingAimPlayerView) bindings[5]
        , (com.cysatec.widget.FloatingAimPlayerView) bindings[8]
        , (com.cysatec.widget.FloatingAimPlayerView) bindings[11]
        , (com.github.chrisbanes.photoview.PhotoView) bindings[12]
        , (androidx.viewpager2.widget.ViewPager2) bindings[14]
        , (cn.sylato.player.view.PhotoViewPagerContainer) bindings[13]
        , (cn.sylato.player.view.PlayLoadingView) bindings[17]
        , (android.widget.RelativeLayout) bindings[21]
        , (android.widget.RelativeLayout) bindings[3]
        , (cn.sylato.player.view.MaxHeightScrollView) bindings[2]
        , (cn.sylato.player.view.timelineview.TimelineTextureView) bindings[23]
        , (android.widget.TextView) bindings[18]
        , (android.view.View) bindings[6]
        , (android.view.View) bindings[9]
        );
    ((View) bindings[0]).setTag(null);
    // Clears the tags of the two views this binding updates, as it does the root's.
    this.playLoadingView.setTag(null);
    this.tvNoVideo.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x8 alone reaches both branches of executeBindings, because both masks include it.
      mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Reads under the lock, so it sees flags written by other threads.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the viewModel variable id is handled; other ids return false.
    if (cn.sylato.player.BR.viewModel == variableId) {
      setViewModel((cn.sylato.player.viewmodel.PlayerMp4ViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.player.viewmodel.PlayerMp4ViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
      // Bit 0x4 reruns both visibility branches, since 0xd and 0xe both contain it.
      mDirtyFlags |= 0x4L;
    }
    // Listeners on the binding's @Bindable viewModel property hear of the change before the rebind
    // is scheduled.
    notifyPropertyChanged(cn.sylato.player.BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // slot 0 viewModel.playLoadingViewVisibility, slot 1 viewModel.playNoVideoVisibility
    if (fieldId == cn.sylato.player.BR._all && (localFieldId == 0 || localFieldId == 1)) {
      synchronized(this) {
        // The slot number equals the bit position: slot 0 sets 0x1 and slot 1 sets 0x2, so a
        // no-video change runs only the branch masked 0xe.
        mDirtyFlags |= 1L << localFieldId;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Taken and cleared in one locked step, so a change arriving during the pass sets fresh bits
      // for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    cn.sylato.player.viewmodel.PlayerMp4ViewModel viewModel = mViewModel;
    // With no view model both fields are null, which drops their registrations.
    androidx.databinding.ObservableField<java.lang.Integer> loading = viewModel != null ? viewModel.playLoadingViewVisibility : null;
    androidx.databinding.ObservableField<java.lang.Integer> noVideo = viewModel != null ? viewModel.playNoVideoVisibility : null;
    // flags: 0x1 loading visibility, 0x2 no-video visibility, 0x4 viewModel, 0x8 invalidateAll
    if ((dirtyFlags & 0xdL) != 0) {
      // Moves the slot 0 callback onto the current field, dropping the one on any earlier field.
      updateRegistration(0, loading);
      // safeUnbox maps a null field or null value to 0, which is View.VISIBLE; for example, a
      // model whose loading field holds View.GONE (8) hides the view, while having no model shows
      // it.
      this.playLoadingView.setVisibility(safeUnbox(loading != null ? loading.get() : null));
    }
    if ((dirtyFlags & 0xeL) != 0) {
      updateRegistration(1, noVideo);
      this.tvNoVideo.setVisibility(safeUnbox(noVideo != null ? noVideo.get() : null));
    }
  }

  /**
   * Every bit is set at first; the constructor's invalidateAll replaces this with 0x8.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
