/*
 * Maps the addev_activity_qr_camera view tree into the base class fields and keeps the included
 * title binding in step. mapBindings uses the static tables to place the root, the title and six
 * id views into an eight-slot array. The private constructor casts those slots and requests a
 * first pass. Afterwards, every invalidation, pending check, lifecycle change and binding pass
 * also reaches detailTitle. The class's own state is one dirty bit, guarded by this object's lock.
 */
package com.eldania.uboxpro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.device.BR;

/**
 * Binds the views of addev_activity_qr_camera by id and its included detail_title_view; the view model is only stored.
 */
public class AddevActivityQrCameraBindingImpl extends AddevActivityQrCameraBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Eight slots: 0 for the root, 1 for the title include, and 2 to 7 for the six id views mapped
    // below.
    sIncludes = new ViewDataBinding.IncludedLayouts(8);
    // The include belongs to the root in slot 0, and its binding fills slot 1.
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view"},
        new int[] {1},
        new int[] {cn.sylato.device.R.layout.detail_title_view});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.btn_open_light_show, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.btn_scan_text, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.capture_preview, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.capture_scan_line, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.text_cannot_find, 6);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_add_flash_light, 7);
  }

  /**
   * All bits are set until the constructor's invalidateAll leaves only 0x1. executeBindings clears
   * it to 0.
   */
  private long mDirtyFlags = -1L;

  public AddevActivityQrCameraBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private AddevActivityQrCameraBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base constructor lists its fields in its own order, so slot 1 is passed fifth, between
    // slot 5 and slot 6.
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[2]
        , (android.widget.Button) bindings[3]
        , (androidx.camera.view.PreviewView) bindings[4]
        , (android.widget.ImageView) bindings[5]
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        );
    // Links the title as a contained binding. The unnumbered line after it clears the root tag
    // that mapBindings read.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Requests the first pass, so the title binds even if no view model is ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // The title is invalidated along with this binding, so a single requested pass covers both.
    detailTitle.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // This binding can be clean while the title is still dirty, so the title is asked as well.
    if (detailTitle.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the CaptureVM id is handled, and any other id returns false. A value of another type
    // fails the cast.
    if (BR.CaptureVM == variableId) {
      setCaptureVM((cn.sylato.device.ui.CaptureViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setCaptureVM(@Nullable cn.sylato.device.ui.CaptureViewModel CaptureVM) {
    // Stores the model only. Nothing is marked dirty and no rebind follows.
    this.mCaptureVM = CaptureVM;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Gives the title the same lifecycle owner, so anything it observes follows this page's
    // lifecycle.
    detailTitle.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Every call returns false, so no observed field can mark this binding dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clears the flag before running the title's pending work. No views of this binding are
      // written.
      mDirtyFlags = 0;
    }
    executeBindingsOn(detailTitle);
  }
}
