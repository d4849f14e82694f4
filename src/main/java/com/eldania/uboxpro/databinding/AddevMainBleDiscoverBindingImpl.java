/*
 * Builds the discovery-page binding: mapBindings walks the root into fifteen slots, with the root
 * at 0, the included title binding at 1 and the thirteen id views at 2 to 14, and the constructor
 * casts them into the base fields. The title binding is registered as contained. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each pass on to it after handling this
 * binding's own flag word. The view model set through setVariable or setViewModel is stored, but
 * execution never reads it.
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
 * Binds the views of addev_activity_main_ble_discover by id and its included detail_title_view; the view model is only stored.
 */
public class AddevMainBleDiscoverBindingImpl extends AddevMainBleDiscoverBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The 15 here and in mapBindings must reach past slot 14. Adding a view to the layout means
    // raising both counts.
    sIncludes = new ViewDataBinding.IncludedLayouts(15);
    // The include sits under the root at slot 0, and its binding goes to slot 1. That is why the
    // constructor casts slot 1 to the title binding type.
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view"},
        new int[] {1},
        new int[] {cn.sylato.device.R.layout.detail_title_view});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.btn_add_device, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.deviceRecyclerView, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.finding_view, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.gif_view, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_blue_icon, 6);
    sViewsWithIds.put(cn.sylato.device.R.id.iv_scan_icon, 7);
    sViewsWithIds.put(cn.sylato.device.R.id.ll_scan_btn, 8);
    sViewsWithIds.put(cn.sylato.device.R.id.result_view, 9);
    sViewsWithIds.put(cn.sylato.device.R.id.rl_blue_close_view, 10);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_blue_tips, 11);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_blue_turn_on, 12);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_not_find_qr, 13);
    sViewsWithIds.put(cn.sylato.device.R.id.tv_scan_icon, 14);
  }

  private long mDirtyFlags = -1L;

  public AddevMainBleDiscoverBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }

  private AddevMainBleDiscoverBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[2]
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        , (android.view.View) bindings[4]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.Button) bindings[8]
        , (android.view.View) bindings[9]
        , (android.widget.RelativeLayout) bindings[10]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[14]
        );
    // Makes the title a child binding, so its rebind requests are routed through this one.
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
    // Invalidating the child as well makes a full refresh reach the title bar's bindings.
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
    // A clean parent still reports pending work while the title has any.
    if (detailTitle.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Ids other than viewModel return false, so the caller can tell that the variable is not part
    // of this layout.
    if (BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.ui.main.AddevMainViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.ui.main.AddevMainViewModel viewModel) {
    this.mViewModel = viewModel;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passed on so the title binding uses the same owner as this one.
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
    // Runs after this binding's flags are cleared, and is the only binding work done here.
    executeBindingsOn(detailTitle);
  }
}
