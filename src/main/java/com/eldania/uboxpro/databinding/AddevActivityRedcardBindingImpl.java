/*
 * Maps the addev_activity_redcard view tree into the base class fields and keeps the included
 * title binding in step. mapBindings fills an eleven-slot array with the root, the title and nine
 * id views, and the private constructor casts those slots before scheduling a first pass. Every
 * later invalidation, pending check, lifecycle change and binding pass is also passed to
 * detailTitle. The class keeps one dirty bit of its own, guarded by this object's lock.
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
 * Binds the views of addev_activity_redcard by id and its included detail_title_view; the view model is only stored.
 */
public class AddevActivityRedcardBindingImpl extends AddevActivityRedcardBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Eleven slots: 0 for the root, 1 for the title include, and 2 to 10 for the nine id views
    // mapped below.
    sIncludes = new ViewDataBinding.IncludedLayouts(11);
    // The include belongs to the root view in slot 0, and its binding fills slot 1.
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view"},
        new int[] {1},
        new int[] {cn.sylato.device.R.layout.detail_title_view});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.btn_delete_profile, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.btn_disable_profile, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.btn_download_ac, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.btn_enable_profile, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.btn_get_eid, 6);
    sViewsWithIds.put(cn.sylato.device.R.id.btn_get_failed_reson, 7);
    sViewsWithIds.put(cn.sylato.device.R.id.btn_get_imei, 8);
    sViewsWithIds.put(cn.sylato.device.R.id.btng_profiles_list, 9);
    sViewsWithIds.put(cn.sylato.device.R.id.start_pull_task, 10);
  }

  /**
   * Begins with all bits set. The constructor's invalidateAll leaves only 0x1, and executeBindings
   * clears it to 0.
   */
  private long mDirtyFlags = -1L;

  public AddevActivityRedcardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private AddevActivityRedcardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's order: slots 2 to 9 (the eight buttons) come first,
    // then the title from slot 1, then slot 10. Each cast has to match the layout's view type, or
    // construction fails.
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[2]
        , (android.widget.Button) bindings[3]
        , (android.widget.Button) bindings[4]
        , (android.widget.Button) bindings[5]
        , (android.widget.Button) bindings[6]
        , (android.widget.Button) bindings[7]
        , (android.widget.Button) bindings[8]
        , (android.widget.Button) bindings[9]
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (android.view.View) bindings[10]
        );
    // Makes the title a contained binding of this one. The following line clears the root tag that
    // mapBindings used to find it.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root view, where DataBindingUtil.bind finds it again.
    setRootTag(root);
    // Schedules the first pass, so the title binds even before a view model is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // The title is invalidated too, so one scheduled pass refreshes both bindings.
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
    // This binding's own bit may already be clear while the title is still dirty.
    if (detailTitle.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Handles only the viewModel id, and any other id returns false. A value of the wrong type
    // fails the cast to AddevRedTeaViewModel.
    if (BR.viewModel == variableId) {
      setViewModel((cn.sylato.device.ui.redcard.AddevRedTeaViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable cn.sylato.device.ui.redcard.AddevRedTeaViewModel viewModel) {
    // Stores the model only. Nothing is marked dirty and no rebind is requested.
    this.mViewModel = viewModel;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passes the same owner to the title binding, so its observers follow this page's lifecycle.
    detailTitle.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false whatever field changed, so no observed change can dirty this binding.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clears the flag first, then runs only the title's pending work.
      mDirtyFlags = 0;
    }
    executeBindingsOn(detailTitle);
  }
}
