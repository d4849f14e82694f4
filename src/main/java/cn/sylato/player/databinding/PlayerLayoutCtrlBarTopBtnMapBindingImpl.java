/*
 * Connects the btn_map ImageView of player_layout_ctrl_bar_top_btn_map to the view model's
 * btnSwitchMapClickCommand. The constructor collects the root and btn_map into a two-slot array,
 * tags the root and schedules a full rebind. setViewModel raises dirty bit 0x1 and schedules
 * another. On each rebind, executeBindings takes and clears mDirtyFlags under the lock and
 * reattaches the click command when bit 0x1 (view model changed) or 0x2 (all invalid) is set.
 */
package cn.sylato.player.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.BR;
import cn.sylato.player.R;

import cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter;

/**
 * Fills PlayerLayoutCtrlBarTopBtnMapBinding from the player_layout_ctrl_bar_top_btn_map layout: a click on btnMap runs the view model's command.
 */
public class PlayerLayoutCtrlBarTopBtnMapBindingImpl extends PlayerLayoutCtrlBarTopBtnMapBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Puts btn_map in slot 1 of the mapBindings array, which the constructor reads as btnMap.
    sViewsWithIds.put(R.id.btn_map, 1);
  }

  @NonNull
  private final android.widget.FrameLayout mboundView0;

  public PlayerLayoutCtrlBarTopBtnMapBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private PlayerLayoutCtrlBarTopBtnMapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        );
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    // Clears the layout tag that mapBindings used to find the root. setRootTag then links the root
    // to this binding so bind() can retrieve it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Schedules the first executeBindings, so the click command is attached once even before any
    // view model is set. Without a view model the command is null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    boolean variableSet = true;
    if (BR.viewModel == variableId) {
      setViewModel((cn.sylato.player.viewmodel.LiveSingleFragmentViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
      // OR keeps any pending 0x2 from invalidateAll. Either bit falls inside the 0x3 mask tested
      // in executeBindings.
      mDirtyFlags |= 0x1L;
    }
    // Notifies observers of the bindable viewModel property before the rebind is queued.
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing under one lock means a setViewModel racing with this method sets a
      // fresh bit and schedules its own rebind rather than being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // The field is read once so the null check and the command lookup below use the same object.
    cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel = mViewModel;
    if ((dirtyFlags & 0x3L) != 0) {
      // Example: after setViewModel(vm) the flags are 0x1, and 0x1 & 0x3 is nonzero, so
      // vm.btnSwitchMapClickCommand is bound. When mViewModel is null, a null command is passed
      // instead.
      ViewAdapter.onClickCommand(this.btnMap, viewModel != null ? viewModel.btnSwitchMapClickCommand : null, false);
    }
  }

  private long mDirtyFlags = 0xffffffffffffffffL;
}
