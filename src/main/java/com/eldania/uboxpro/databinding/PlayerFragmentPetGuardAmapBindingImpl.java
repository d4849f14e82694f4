/*
 * Builds the pet guard map binding from an inflated tree and binds six click targets to commands
 * of a PetGuardViewModel. The constructor gathers the views through mapBindings into a 25-slot
 * array and passes slots 1 to 23 to the parent. It also keeps the root and an id-less text view at
 * slot 24, then marks everything dirty. setVariable accepts only the viewModel variable and
 * requests a rebind. executeBindings then takes and clears the dirty flags under the lock and,
 * when bit 0 is set, wires each target to its command, or to null when no view model is set.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Fills PlayerFragmentPetGuardAmapBinding from the player_fragment_pet_guard_amap layout.
 */
public class PlayerFragmentPetGuardAmapBindingImpl extends PlayerFragmentPetGuardAmapBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot numbers follow the parent's constructor order, except that the map view, added last at
    // 23, is handed over as the eleventh view.
    sViewsWithIds.put(R.id.btn_live_video, 1);
    sViewsWithIds.put(R.id.btn_pet_antilost_mode, 2);
    sViewsWithIds.put(R.id.iv_live_video_icon, 3);
    sViewsWithIds.put(R.id.iv_location_here, 4);
    sViewsWithIds.put(R.id.iv_orientation, 5);
    sViewsWithIds.put(R.id.iv_pet_power_save_icon, 6);
    sViewsWithIds.put(R.id.iv_pet_setting_icon, 7);
    sViewsWithIds.put(R.id.iv_pet_sitting_icon, 8);
    sViewsWithIds.put(R.id.iv_pet_walking_icon, 9);
    sViewsWithIds.put(R.id.map_btn_rl, 10);
    sViewsWithIds.put(R.id.map_img_back, 11);
    sViewsWithIds.put(R.id.rl_live_video, 12);
    sViewsWithIds.put(R.id.rl_pet_sitting_item, 13);
    sViewsWithIds.put(R.id.rl_pet_walking_item, 14);
    sViewsWithIds.put(R.id.rv_pet_power_save_item, 15);
    sViewsWithIds.put(R.id.rv_pet_setting_item, 16);
    sViewsWithIds.put(R.id.tv_live_video_name, 17);
    sViewsWithIds.put(R.id.tv_pet_power_save_name, 18);
    sViewsWithIds.put(R.id.tv_pet_setting_name, 19);
    sViewsWithIds.put(R.id.tv_pet_sitting_name, 20);
    sViewsWithIds.put(R.id.tv_pet_walking_name, 21);
    sViewsWithIds.put(R.id.tv_top_tip_locationing, 22);
    sViewsWithIds.put(R.id.map_guard, 23);
  }

  @NonNull
  private final android.widget.RelativeLayout mboundView0;
  /**
   * Slot 24 holds a text view with no id; mapBindings finds it by its binding tag, and
   * executeBindings gives it the tracker click command.
   */
  @NonNull
  private final android.widget.TextView mboundView24;

  public PlayerFragmentPetGuardAmapBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 25 slots: the root at 0, the 23 ids at 1 to 23 and the id-less text view at 24.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
  }

  private PlayerFragmentPetGuardAmapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[1]
        , (android.widget.Button) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.RelativeLayout) bindings[10]
        , (com.amap.api.maps.MapView) bindings[23]
        , (android.widget.ImageView) bindings[11]
        , (android.widget.RelativeLayout) bindings[12]
        , (android.widget.RelativeLayout) bindings[13]
        , (android.widget.RelativeLayout) bindings[14]
        , (android.widget.RelativeLayout) bindings[15]
        , (android.widget.RelativeLayout) bindings[16]
        , (android.widget.TextView) bindings[17]
        , (android.widget.TextView) bindings[18]
        , (android.widget.TextView) bindings[19]
        , (android.widget.TextView) bindings[20]
        , (android.widget.TextView) bindings[21]
        , (android.widget.TextView) bindings[22]
        );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    // Clears the tags mapBindings used to locate these views, so the app later sees them untagged.
    this.mboundView0.setTag(null);
    this.mboundView24 = (android.widget.TextView) bindings[24];
    this.mboundView24.setTag(null);
    setRootTag(root);
    // The field initializer has already set mDirtyFlags to all ones; this leaves it at 1, so the
    // first pass binds every click command.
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

  @Nullable
  private cn.sylato.player.viewmodel.PetGuardViewModel mViewModel;

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (cn.sylato.player.BR.viewModel == variableId) {
      // The cast throws ClassCastException for any object that is not a PetGuardViewModel. Null is
      // accepted, and the next pass then hands null commands to every click target.
      mViewModel = (cn.sylato.player.viewmodel.PetGuardViewModel) variable;
      synchronized(this) {
        // OR-ing keeps bits already pending, so a second call before the pass still leaves bit 0
        // set.
        mDirtyFlags |= 0x1L;
      }
      super.requestRebind();
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The flags are copied and zeroed together under the lock, so a setVariable racing this pass
    // sets the flag again and gets its own pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // The view model is read once, so all six targets see the same one even if setVariable
    // replaces it during the pass.
    cn.sylato.player.viewmodel.PetGuardViewModel viewModel = mViewModel;
    // Bit 0 is the only flag. It stands both for a full invalidation and for a new view model, so
    // either one rebinds all six targets.
    if ((dirtyFlags & 0x1L) != 0) {
      // the page tabs and the mode buttons run the view model's commands
      cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.rlPetSittingItem, viewModel != null ? viewModel.OnClickSittingPage : null, false);
      cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.rlPetWalkingItem, viewModel != null ? viewModel.OnClickWalkingPage : null, false);
      cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.rvPetPowerSaveItem, viewModel != null ? viewModel.OnClickPowerSave : null, false);
      cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.rvPetSettingItem, viewModel != null ? viewModel.OnClickSettings : null, false);
      cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.btnPetAntilostMode, viewModel != null ? viewModel.OnClickAntiLostModeBtn : null, false);
      cn.sylato.mvvm.binding.viewadapter.view.ViewAdapter.onClickCommand(this.mboundView24, viewModel != null ? viewModel.OnClickTracker : null, false);
    }
  }

  /**
   * Instance initializers run after the parent constructor and before this constructor's body,
   * where invalidateAll then lowers the value to 1.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
