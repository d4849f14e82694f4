/*
 * Concrete binding for addev_activity_apn_setting_qr. The included detail_title_view takes slot 1
 * and twelve id-mapped views take slots 2 to 13 of a fourteen-slot array, which the constructor
 * casts into the base fields. A dirty-flag word tracks pending work, and the header binding is
 * invalidated, checked, given the lifecycle owner and executed alongside this one.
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
 * Binds the views of addev_activity_apn_setting_qr by id and its included detail_title_view; the view model is only stored.
 */
public class AddevActivityApnSettingQrBindingImpl extends AddevActivityApnSettingQrBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // 14 is the total slot count: the root, one include and twelve mapped ids.
    sIncludes = new ViewDataBinding.IncludedLayouts(14);
    // Index 0 is the parent element, the root; slot 1 receives the included binding.
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view"},
        new int[] {1},
        new int[] {cn.sylato.device.R.layout.detail_title_view});
    sViewsWithIds = new SparseIntArray();
    // Each number here must match a cast in the private constructor; for example camera_saveqr_rl
    // goes to slot 4 and is cast to RelativeLayout.
    sViewsWithIds.put(cn.sylato.device.R.id.add_gif_view, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.btn_next, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.camera_saveqr_rl, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.checkbox, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.connect_tv, 6);
    sViewsWithIds.put(cn.sylato.device.R.id.fq_code_iv, 7);
    sViewsWithIds.put(cn.sylato.device.R.id.gif_view, 8);
    sViewsWithIds.put(cn.sylato.device.R.id.ll_checkbox, 9);
    sViewsWithIds.put(cn.sylato.device.R.id.none_sim_tv, 10);
    sViewsWithIds.put(cn.sylato.device.R.id.qr_tip, 11);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_change_apn, 12);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_checkbox, 13);
  }

  /**
   * All bits set, so the binding counts as pending from construction.
   */
  private long mDirtyFlags = -1L;

  public AddevActivityApnSettingQrBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }

  private AddevActivityApnSettingQrBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the field order of the base constructor: the include from slot 1 is passed
    // sixth, between connect_tv from slot 6 and fq_code_iv from slot 7.
    super(bindingComponent, root, 1
        , (com.cunoraz.gifview.library.GifView) bindings[2]
        , (android.widget.Button) bindings[3]
        , (android.widget.RelativeLayout) bindings[4]
        , (android.widget.CheckBox) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (android.widget.ImageView) bindings[7]
        , (android.view.View) bindings[8]
        , (android.widget.LinearLayout) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[13]
        );
    // Registers the header as contained, so its rebind requests go through this binding.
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
    // Invalidating the header too means one scheduled pass refreshes both.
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
    // A dirty header alone is enough to report pending work.
    if (detailTitle.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true only for BR.QrCodeApnVM; any other id yields false, and a wrongly typed value
    // throws ClassCastException.
    if (BR.QrCodeApnVM == variableId) {
      setQrCodeApnVM((cn.sylato.device.ui.apn.ApnQrCodeViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setQrCodeApnVM(@Nullable cn.sylato.device.ui.apn.ApnQrCodeViewModel QrCodeApnVM) {
    this.mQrCodeApnVM = QrCodeApnVM;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Hands the same owner to the header so its LiveData observers follow the page's lifecycle.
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
    // Executes the header's bindings as part of this pass.
    executeBindingsOn(detailTitle);
  }
}
