/*
 * Builds the binding for activity_pay_main_v2 from an inflated view tree. A static id-to-slot
 * table drives mapBindings, which fills a 16-slot array; the private constructor casts each slot
 * and passes it to the abstract parent in its parameter order. The layout declares no variables or
 * observable fields, so the dirty flag only records whether the one-time empty binding pass is
 * still pending.
 */
package cn.sylato.pay.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_pay_main_v2 by id.
 */
public class ActivityPayMainV2BindingImpl extends ActivityPayMainV2Binding {
  /**
   * Null because the included title bar is found through its id in sViewsWithIds and wrapped with
   * PayTitleBarBinding.bind.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Each entry maps a view id to its slot in the bindings array, and slot 0 holds the root. For
    // example, device_name lands in slot 4 and reaches the parent as the fifth view argument.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.pay.R.id.device_ic, 1);
    sViewsWithIds.put(cn.sylato.pay.R.id.device_iccid, 2);
    sViewsWithIds.put(cn.sylato.pay.R.id.device_info_container, 3);
    sViewsWithIds.put(cn.sylato.pay.R.id.device_name, 4);
    sViewsWithIds.put(cn.sylato.pay.R.id.device_uid, 5);
    sViewsWithIds.put(cn.sylato.pay.R.id.fragment_container, 6);
    sViewsWithIds.put(cn.sylato.pay.R.id.iccid_copy, 7);
    sViewsWithIds.put(cn.sylato.pay.R.id.overlay_black_bg, 8);
    sViewsWithIds.put(cn.sylato.pay.R.id.pay_card_flow, 9);
    sViewsWithIds.put(cn.sylato.pay.R.id.pay_status, 10);
    sViewsWithIds.put(cn.sylato.pay.R.id.pay_tag, 11);
    sViewsWithIds.put(cn.sylato.pay.R.id.top_bar, 13);
    sViewsWithIds.put(cn.sylato.pay.R.id.uid_copy, 14);
    sViewsWithIds.put(cn.sylato.pay.R.id.upgrade_btn, 15);
  }

  /**
   * Starts with all bits set; the constructor's invalidateAll narrows it to bit 0, and
   * executeBindings clears it.
   */
  private long mDirtyFlags = -1L;

  public ActivityPayMainV2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 16 is the array size, one more than the highest slot used, 15.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }

  private ActivityPayMainV2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.FrameLayout) bindings[6]
        , (android.widget.ImageView) bindings[7]
        , (android.view.View) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (cn.sylato.view.PayTagView) bindings[11]
        , (android.widget.LinearLayout) bindings[0]
        , cn.sylato.pay.databinding.PayTitleBarBinding.bind((View) bindings[13])
        , (android.widget.ImageView) bindings[14]
        , (android.widget.TextView) bindings[15]
        );
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root view so it can later be looked up from that view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Only bit 0 exists since there are no variables; it means the single binding pass still has
      // to run.
      mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings rather than running it inline.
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
    // No variables are declared, so every id is refused with false.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // There is nothing to push into views, so the pass only marks the binding clean, which makes
      // hasPendingBindings return false.
      mDirtyFlags = 0;
    }
  }
}
