/*
 * Builds the GPS calibration binding: the constructor collects the inflated tree's views into an
 * array by the index table in the static block, passes them to the abstract class and wraps the
 * title bar view in its own binding. With no variables of its own, a rebind only rebinds the title
 * bar.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.settings.BR;
import cn.sylato.settings.R;

/**
 * Fills ActivityGpsCalibrationBinding from the activity_gps_calibration layout.
 */
public class ActivityGpsCalibrationBindingImpl extends ActivityGpsCalibrationBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The title bar is bound by its own binding class straight from its view, so the page does
    // not wait on another package's binder mapper to find it.
    sIncludes = null;
    // Index of each view in the bindings array; index 0 is the root, which is why mapBindings is
    // asked for six slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.titleBar, 1);
    sViewsWithIds.put(R.id.lv_location_list, 2);
    sViewsWithIds.put(R.id.navigation_container, 3);
    sViewsWithIds.put(R.id.tv_sel_location_distance, 4);
    sViewsWithIds.put(R.id.tv_sel_location_name, 5);
  }

  @NonNull
  private final android.widget.RelativeLayout mboundView0;

  public ActivityGpsCalibrationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots: the root plus the five views listed in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ActivityGpsCalibrationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field is declared for observables, matching the single id that onFieldChange
    // handles.
    super(bindingComponent, root, 1
        , (android.widget.ListView) bindings[2]
        , (android.widget.LinearLayout) bindings[3]
        , new cn.sylato.player.databinding.PlayerActivityLiveTitleBindingImpl(bindingComponent, (View) bindings[1])
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    // The root's layout tag is cleared once the tree is mapped; setRootTag then records this
    // binding on the root view.
    this.mboundView0.setTag(null);
    // Registering the title bar as a contained binding ties its rebinds to this one.
    setContainedBinding(this.titleBar);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x2 marks a full rebind; the title bar is invalidated as well because executeBindings
      // only forwards to it.
      mDirtyFlags = 0x2L;
    }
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
    // Pending work in the title bar counts as pending for this page.
    return titleBar.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables, so every variable id is refused.
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    titleBar.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only field 0 announcing a change to all its properties sets the 0x1 bit; every other change
    // is ignored.
    if (localFieldId == 0 && fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Flags are cleared first, under the lock, so a change arriving while the title bar rebinds
      // marks the binding dirty again.
      mDirtyFlags = 0;
    }
    executeBindingsOn(titleBar);
  }

  /**
   * Starts with all bits set; field initialisers run after the super constructor returns, and the
   * constructor's invalidateAll then narrows it to 0x2.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
