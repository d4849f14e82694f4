/*
 * Locates the landscape single-live views once, at construction, and stores them in the superclass
 * fields. mapBindings walks the inflated tree and places each view listed in sViewsWithIds into
 * its numbered slot, with the root in slot 0. After that the binding has nothing to update: no
 * variable is accepted, no field is observed, and a binding pass only clears the single dirty bit.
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
 * Maps the player_layout_land_live_single layout's views into their fields.
 * The layout has no variables and no expressions.
 */
public class PlayerLayoutLandLiveSingleBindingImpl extends PlayerLayoutLandLiveSingleBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // These numbers are slot indexes: land_ll goes to slot 1 and so on up to land_right_bar_view
    // in slot 6.
    sViewsWithIds.put(R.id.land_ll, 1);
    sViewsWithIds.put(R.id.land_left_bar_view, 2);
    sViewsWithIds.put(R.id.land_left_bar_and_right_bar_view, 3);
    sViewsWithIds.put(R.id.land_direction_and_scale_view, 4);
    sViewsWithIds.put(R.id.joystick_view_land, 5);
    sViewsWithIds.put(R.id.land_right_bar_view, 6);
  }

  public PlayerLayoutLandLiveSingleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 7 slots: the root plus six mapped ids. A new id needs both a put above and a larger count
    // here.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private PlayerLayoutLandLiveSingleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass parameter order, not slot order, so each cast reads its own
    // slot; for example the joystick comes first but from slot 5.
    super(bindingComponent, root, 0
      , (cn.sylato.player.view.JoystickView) bindings[5]
      , (cn.sylato.player.view.LandDirectionAndScaleView) bindings[4]
      , (cn.sylato.player.view.LandLeftBarAndRightBarView) bindings[3]
      , (cn.sylato.player.view.LandLeftBarView) bindings[2]
      , (android.widget.LinearLayout) bindings[1]
      , (cn.sylato.player.view.LandRightBarView) bindings[6]
      );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Sets bit 0x1 and requests a pass; hasPendingBindings is true until that pass runs.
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
    // Every variable id is rejected, because this layout declares no variable.
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false because no observable field is registered (the local field count is 0).
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Clearing the flag is the whole pass; no view is touched.
      mDirtyFlags = 0;
    }
  }

  private long mDirtyFlags = 0xffffffffffffffffL;
}
