/*
 * Maps the step-header layout onto its base fields: mapBindings fills an eight-slot array, with
 * the root at slot 0 and the seven id views at slots 1 to 7, and the constructor casts them in
 * that order. No variables exist, so setVariable rejects every id and onFieldChange never reports
 * a change. executeBindings only clears the dirty flags.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of addev_config_guide_title by id.
 */
public class AddevConfigGuideTitleViewBindingImpl extends AddevConfigGuideTitleViewBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The layout has no includes, so null is passed to mapBindings.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.image_view1, 1);
    sViewsWithIds.put(cn.sylato.device.R.id.image_view2, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.image_view3, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_line_left, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.text_view1, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.text_view2, 6);
    sViewsWithIds.put(cn.sylato.device.R.id.text_view3, 7);
  }

  /**
   * Every bit is set until the constructor's invalidateAll lowers it to 0x1. Any non-zero value
   * makes hasPendingBindings return true.
   */
  private long mDirtyFlags = -1L;

  public AddevConfigGuideTitleViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private AddevConfigGuideTitleViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 0 means no local observable fields are tracked.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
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
    // Returning false tells the caller that this layout declares no variable with that id.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Nothing is bound, so clearing the flag is the whole execution. hasPendingBindings then
    // returns false until the next invalidateAll.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
