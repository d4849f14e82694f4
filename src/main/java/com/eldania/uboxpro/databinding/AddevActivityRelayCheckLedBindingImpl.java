/*
 * Concrete binding for addev_activity_relay_check_led, created by the library. Six slots are
 * mapped from the inflated tree: the root, the two included layouts and three views with ids. The
 * constructor casts them into the parent's fields and links both includes. Rebinding rests on one
 * dirty bit here plus the state of each include, and invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each pass through to both nested bindings, title first.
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
 * Binds the views of addev_activity_relay_check_led by id and its included detail_title_view, addev_config_guide_title; the view model is only stored.
 */
public class AddevActivityRelayCheckLedBindingImpl extends AddevActivityRelayCheckLedBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Six slots: 0 is the root, 1 the title, 2 the guide, and 3 to 5 the ids below; the two names
    // line up with the slot and layout arrays beside them.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view", "addev_config_guide_title"},
        new int[] {1, 2},
        new int[] {cn.sylato.device.R.layout.detail_title_view, cn.sylato.device.R.layout.addev_config_guide_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.relay_gif_view, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_show_detail_content, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.yes_btn, 5);
  }

  private long mDirtyFlags = -1L;

  public AddevActivityRelayCheckLedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private AddevActivityRelayCheckLedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Local field count 2, as many as the included layouts.
    super(bindingComponent, root, 2
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.Button) bindings[5]
        );
    setContainedBinding(this.detailTitle);
    // Both includes are linked, so a rebind of this binding also covers the guide bar.
    setContainedBinding(this.guideTitle);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    detailTitle.invalidateAll();
    guideTitle.invalidateAll();
    // Called after both includes are invalidated, so the single scheduled pass has work in all
    // three.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (detailTitle.hasPendingBindings()) {
      return true;
    }
    // Reached only when neither this binding nor the title binding has anything pending.
    if (guideTitle.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.ui.relay.AddevCheckRelayLightViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.ui.relay.AddevCheckRelayLightViewModel viewModel) {
    // Only the field changes; no binding step here reads it, and no rebind is requested.
    this.mViewModel = viewModel;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    detailTitle.setLifecycleOwner(lifecycleOwner);
    guideTitle.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No field of this binding is watched, so the answer is false for any id.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
    executeBindingsOn(detailTitle);
    executeBindingsOn(guideTitle);
  }
}
