/*
 * Maps the relay layout's root and btn_3eye image through mapBindings, clears the root's tag,
 * attaches this binding to the root and queues one rebind. setViewModel only stores the model and
 * executeBindings only zeroes mDirtyFlags. As a result, hasPendingBindings is true from
 * construction until the first pass and false afterwards, unless invalidateAll runs again.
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
 * Maps the player_layout_ctrl_bar_top_btn_3eye_relay layout's views into their fields.
 * The view model is stored; no expression reads it.
 */
public class PlayerLayoutCtrlBarTopBtn3eyeRelayBindingImpl extends PlayerLayoutCtrlBarTopBtn3eyeRelayBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The view with id btn_3eye goes to index 1, after the root at index 0, which is why
    // mapBindings is asked for 2 slots.
    sViewsWithIds.put(R.id.btn_3eye, 1);
  }

  public PlayerLayoutCtrlBarTopBtn3eyeRelayBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private PlayerLayoutCtrlBarTopBtn3eyeRelayBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
      , (android.widget.ImageView) bindings[1]
      );
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root view so it can be looked up from that view later.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces the all-ones initial value with a nonzero flag, which hasPendingBindings reports
      // until executeBindings runs.
      mDirtyFlags = 0x2L;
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
    if (cn.sylato.player.BR.viewModel == variableId) {
      setViewModel((cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel viewModel) {
    this.mViewModel = viewModel;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  private long mDirtyFlags = 0xffffffffffffffffL;
}
