/*
 * Builds the binding for a QR page layout: mapBindings walks the root once into a seven-slot
 * array, with the root at slot 0, the included title binding at slot 1 and the five id views at
 * slots 2 to 6, and the private constructor casts these into the base fields. The title binding is
 * tied to this one, so invalidation, pending checks, the lifecycle owner and execution all reach
 * it too. One flag word, guarded by this object's lock, drives the cycle: invalidateAll sets it
 * and requests a rebind, and executeBindings clears it and then runs the title.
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
 * Binds the views of addev_activity_setting_device_qr by id and its included detail_title_view; the view model is only stored.
 */
public class AddevActivitySettingDeviceQrBindingImpl extends AddevActivitySettingDeviceQrBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The count of 7 must equal the count passed to mapBindings. The include sits inside the root
    // at slot 0, and its binding is stored at slot 1.
    sIncludes = new ViewDataBinding.IncludedLayouts(7);
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view"},
        new int[] {1},
        new int[] {cn.sylato.device.R.layout.detail_title_view});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.add_gif_view, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.fq_code_iv, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.gif_view, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.qr_tip, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_connect_wait, 6);
  }

  /**
   * Starts with every bit set, so the binding reports pending work from the moment it exists. The
   * constructor's invalidateAll then lowers it to 0x1.
   */
  private long mDirtyFlags = -1L;

  public AddevActivitySettingDeviceQrBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private AddevActivitySettingDeviceQrBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Argument order must follow the base constructor, not the slot order. For example, slot 2
    // (the GIF view) comes before slot 1 (the title binding).
    super(bindingComponent, root, 1
        , (com.cunoraz.gifview.library.GifView) bindings[2]
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (android.widget.ImageView) bindings[3]
        , (android.view.View) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        );
    // Registers the title binding as a child, so its rebind requests are routed through this
    // binding.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // Invalidating the child as well makes a full refresh reach the title bar.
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
    // The binding still reports pending work when its own flags are clear but the title has some.
    if (detailTitle.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.QrCodeShareInfoVM == variableId) {
      setQrCodeShareInfoVM((cn.sylato.device.ui.connect.AddevQrCodeViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setQrCodeShareInfoVM(@Nullable cn.sylato.device.ui.connect.AddevQrCodeViewModel QrCodeShareInfoVM) {
    this.mQrCodeShareInfoVM = QrCodeShareInfoVM;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    detailTitle.setLifecycleOwner(lifecycleOwner);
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
    // Runs the title's pending bindings after this binding's flags are reset. Nothing of its own
    // is bound.
    executeBindingsOn(detailTitle);
  }
}
