/*
 * Maps the addev_activity_ready view tree into the base class fields and keeps the included title
 * binding in step with this one. mapBindings places the root, the title and nine id views into an
 * eleven-slot array. The private constructor casts each slot to its field type and schedules a
 * first pass. From then on, invalidation, pending checks, the lifecycle owner and binding passes
 * are all forwarded to detailTitle. A single dirty bit, guarded by this object's lock, is the only
 * state of its own.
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
 * Binds the views of addev_activity_ready by id and its included detail_title_view; the view model is only stored.
 */
public class AddevActivityReadyBindingImpl extends AddevActivityReadyBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Eleven slots: 0 for the root, 1 for the title include, and 2 to 10 for the nine id views
    // below.
    sIncludes = new ViewDataBinding.IncludedLayouts(11);
    // The include is inside the root view in slot 0, and its binding goes into slot 1.
    sIncludes.setIncludes(0,
        new String[] {"detail_title_view"},
        new int[] {1},
        new int[] {cn.sylato.device.R.layout.detail_title_view});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.device.R.id.btn_next, 2);
    sViewsWithIds.put(cn.sylato.device.R.id.checkbox, 3);
    sViewsWithIds.put(cn.sylato.device.R.id.gif_view, 4);
    sViewsWithIds.put(cn.sylato.device.R.id.gif_view1, 5);
    sViewsWithIds.put(cn.sylato.device.R.id.gif_view2, 6);
    sViewsWithIds.put(cn.sylato.device.R.id.gif_view3, 7);
    sViewsWithIds.put(cn.sylato.device.R.id.rl_public_one_view, 8);
    sViewsWithIds.put(cn.sylato.device.R.id.rl_public_three_view, 9);
    sViewsWithIds.put(cn.sylato.device.R.id.text_detail, 10);
  }

  /**
   * All bits are set at first. invalidateAll in the constructor narrows it to 0x1, and each
   * binding pass sets it to 0.
   */
  private long mDirtyFlags = -1L;

  public AddevActivityReadyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private AddevActivityReadyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's order, not the slot order: slot 1, the title, is
    // third, after slots 2 and 3. Each cast must match the view type in the layout, or
    // construction fails.
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[2]
        , (android.widget.CheckBox) bindings[3]
        , (com.eldania.uboxpro.databinding.DetailTitleViewBinding) bindings[1]
        , (com.cunoraz.gifview.library.GifView) bindings[4]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.RelativeLayout) bindings[8]
        , (android.widget.RelativeLayout) bindings[9]
        , (android.widget.TextView) bindings[10]
        );
    // Ties the title binding to this one as a contained binding. The next line clears the root tag
    // that mapBindings used.
    setContainedBinding(this.detailTitle);
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root view, so a later DataBindingUtil.bind on it returns this
    // object.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // Invalidating the title as well means one scheduled pass refreshes both bindings.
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
    // Pending work in the title counts as pending here, even when this binding's own bit is clear.
    if (detailTitle.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the AddReadyVM id is accepted, and any other id returns false. A value that is not an
    // AddevReadyViewModel fails the cast.
    if (BR.AddReadyVM == variableId) {
      setAddReadyVM((cn.sylato.device.ui.main.AddevReadyViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setAddReadyVM(@Nullable cn.sylato.device.ui.main.AddevReadyViewModel AddReadyVM) {
    // The model is only stored. No dirty bit is set and no rebind is requested.
    this.mAddReadyVM = AddReadyVM;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Forwards the owner, so the title observes with the same lifecycle as this page.
    detailTitle.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false for every field change, so nothing observed here triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // The flag is cleared, then only the title's pending work runs.
      mDirtyFlags = 0;
    }
    executeBindingsOn(detailTitle);
  }
}
