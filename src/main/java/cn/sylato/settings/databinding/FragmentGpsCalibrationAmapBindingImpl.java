/*
 * Concrete binding for fragment_gps_calibration_amap that finds its two views by id and holds no
 * variables or expressions. Construction maps the views, tags the root with this binding and marks
 * it dirty; executeBindings then only clears the dirty flag, since nothing is bound.
 */
package cn.sylato.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.settings.R;

/**
 * Fills FragmentGpsCalibrationAmapBinding from the fragment_gps_calibration_amap layout.
 */
public class FragmentGpsCalibrationAmapBindingImpl extends FragmentGpsCalibrationAmapBinding {

  /**
   * Maps each view id to its slot in the mapped array: iv_reflash to 1, map_guard to 2; slot 0 is
   * the root.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_reflash, 1);
    sViewsWithIds.put(R.id.map_guard, 2);
  }

  public FragmentGpsCalibrationAmapBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The array size 3 is the root plus the two id'd views; no included layouts are passed.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private FragmentGpsCalibrationAmapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (com.amap.api.maps.MapView) bindings[2]
        );
    ((View) bindings[0]).setTag(null);
    // Tags the root with this binding so it can be looked up again from the view.
    setRootTag(root);
    // Sets the dirty flag and schedules a rebind, so hasPendingBindings is true until the first
    // executeBindings.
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
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // No layout variables exist, so every variable id is reported as unhandled.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the flag is all a bind pass does here; it makes hasPendingBindings false again.
      mDirtyFlags = 0;
    }
  }

  /**
   * Starts with every bit set; the constructor's invalidateAll replaces it with 0x1 right after.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
