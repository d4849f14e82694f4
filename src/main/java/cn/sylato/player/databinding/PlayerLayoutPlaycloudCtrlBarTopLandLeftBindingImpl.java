/*
 * Builds the concrete binding for player_layout_playcloud_ctrl_bar_top_land_left. mapBindings
 * collects the tree into a three-slot array, and the private constructor casts slots into the two
 * view fields. It tracks pending work in mDirtyFlags: invalidateAll and setViewModel set bits and
 * call requestRebind, and executeBindings only clears them.
 */
package cn.sylato.player.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/** Finds the views of player_layout_playcloud_ctrl_bar_top_land_left by id (the root is slot 0, found by its layout tag); the layout binds no expressions. */
public class PlayerLayoutPlaycloudCtrlBarTopLandLeftBindingImpl extends PlayerLayoutPlaycloudCtrlBarTopLandLeftBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 is the root, so the two ids take slots 1 and 2 and mapBindings is asked for 3.
    sViewsWithIds.put(R.id.btn_3eye, 1);
    sViewsWithIds.put(R.id.btn_2eye_show_mode, 2);
  }

  public PlayerLayoutPlaycloudCtrlBarTopLandLeftBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private PlayerLayoutPlaycloudCtrlBarTopLandLeftBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 0 means no observable fields are registered, and onFieldChange ignores every change.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[1]
        );
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root view so the library can find it from that view later.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces all bits with 0x2. Any nonzero value keeps hasPendingBindings true until
      // executeBindings zeroes it.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any other id returns false. A value of the wrong type throws ClassCastException in the cast.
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
      // ORs in 0x1 even when the model is null or unchanged, so every call schedules a rebind.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(cn.sylato.player.BR.viewModel);
    super.requestRebind();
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

  /**
   * Starts with every bit set. The constructor's invalidateAll then overwrites it with 0x2.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
