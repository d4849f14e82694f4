/*
 * Maps the ids of activity_pay_history_v2 to slots 1 to 6 of a 7-entry array, with slot 0 being
 * the root, and passes the found views to the base constructor. The layout binds no variables and
 * watches no observables. So setVariable refuses every id, onFieldChange never asks for a rebind,
 * and executeBindings only clears the dirty flag.
 */
package cn.sylato.pay.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_pay_history_v2 by id.
 */
public class ActivityPayHistoryV2BindingImpl extends ActivityPayHistoryV2Binding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // No include table is used; the title bar is found by its id in slot 1 and bound from that
    // view in the constructor.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.pay.R.id.top_bar, 1);
    sViewsWithIds.put(cn.sylato.pay.R.id.subscription_tab, 2);
    sViewsWithIds.put(cn.sylato.pay.R.id.subscription_indicator, 3);
    sViewsWithIds.put(cn.sylato.pay.R.id.single_purchase_tab, 4);
    sViewsWithIds.put(cn.sylato.pay.R.id.single_purchase_indicator, 5);
    sViewsWithIds.put(cn.sylato.pay.R.id.view_pager, 6);
  }

  private long mDirtyFlags = -1L;

  public ActivityPayHistoryV2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ActivityPayHistoryV2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 observable fields. Each cast takes its view from the slot given above, for example
    // viewPager from 6, and topBar is built by PayTitleBarBinding.bind from slot 1.
    super(bindingComponent, root, 0
        , (android.view.View) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.view.View) bindings[3]
        , (android.widget.TextView) bindings[2]
        , cn.sylato.pay.databinding.PayTitleBarBinding.bind((View) bindings[1])
        , (androidx.viewpager2.widget.ViewPager2) bindings[6]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Sets the only dirty bit, which executeBindings clears without touching any view.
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
    // The layout has no variables, so any id is refused.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed, so no field change can request a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
