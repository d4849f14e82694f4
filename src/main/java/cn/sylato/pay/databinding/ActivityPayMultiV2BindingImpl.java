/*
 * Connects an inflated activity_pay_multi_v2 tree to the fields of its abstract parent.
 * mapBindings walks the tree with the static id table and returns a 33-slot array. The private
 * constructor casts each slot to its expected type, wraps the two included layouts in their own
 * bindings and hands all 32 references to the parent. The layout has no variables, so
 * invalidateAll, hasPendingBindings and executeBindings only manage one pending flag.
 */
package cn.sylato.pay.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of activity_pay_multi_v2 by id.
 */
public class ActivityPayMultiV2BindingImpl extends ActivityPayMultiV2Binding {
  /**
   * Null since the included layouts here are found through the id table and bound by hand.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Ids get consecutive slots 1 to 32 in the order of the parent constructor's parameters, and
    // slot 0 is the root. Adding a view therefore needs a new slot, a larger array size and a new
    // constructor argument in the matching position.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.pay.R.id.activate, 1);
    sViewsWithIds.put(cn.sylato.pay.R.id.add_on_devices_list, 2);
    sViewsWithIds.put(cn.sylato.pay.R.id.add_on_devices_tips, 3);
    sViewsWithIds.put(cn.sylato.pay.R.id.ai_agreement_container, 4);
    sViewsWithIds.put(cn.sylato.pay.R.id.ai_content_agreement, 5);
    sViewsWithIds.put(cn.sylato.pay.R.id.choose_num, 6);
    sViewsWithIds.put(cn.sylato.pay.R.id.content_agreement, 7);
    sViewsWithIds.put(cn.sylato.pay.R.id.coupon_price, 8);
    sViewsWithIds.put(cn.sylato.pay.R.id.delete_detail, 9);
    sViewsWithIds.put(cn.sylato.pay.R.id.devices_in_subscription_list, 10);
    sViewsWithIds.put(cn.sylato.pay.R.id.devices_in_subscription_tips, 11);
    sViewsWithIds.put(cn.sylato.pay.R.id.divider, 12);
    sViewsWithIds.put(cn.sylato.pay.R.id.ic_agreement, 13);
    sViewsWithIds.put(cn.sylato.pay.R.id.ic_ai_agreement, 14);
    sViewsWithIds.put(cn.sylato.pay.R.id.in_subscription_devices_container, 15);
    sViewsWithIds.put(cn.sylato.pay.R.id.iv_question, 16);
    sViewsWithIds.put(cn.sylato.pay.R.id.iv_subscribe_question, 17);
    sViewsWithIds.put(cn.sylato.pay.R.id.newly_services_container, 18);
    sViewsWithIds.put(cn.sylato.pay.R.id.overlay_black_bg, 19);
    sViewsWithIds.put(cn.sylato.pay.R.id.overlay_product_detail_container, 20);
    sViewsWithIds.put(cn.sylato.pay.R.id.pay_detail, 21);
    sViewsWithIds.put(cn.sylato.pay.R.id.pay_prev, 22);
    sViewsWithIds.put(cn.sylato.pay.R.id.pay_price, 23);
    // This slot holds the root of an included layout, which the constructor wraps with
    // PayProductDetailTotalBinding.bind.
    sViewsWithIds.put(cn.sylato.pay.R.id.pay_product_detail_total, 24);
    sViewsWithIds.put(cn.sylato.pay.R.id.product_detail_coupon_container, 25);
    sViewsWithIds.put(cn.sylato.pay.R.id.product_info_days, 26);
    sViewsWithIds.put(cn.sylato.pay.R.id.product_info_name, 27);
    sViewsWithIds.put(cn.sylato.pay.R.id.product_price, 28);
    sViewsWithIds.put(cn.sylato.pay.R.id.product_renew_tips_bottom, 29);
    sViewsWithIds.put(cn.sylato.pay.R.id.renew_price_tips, 30);
    sViewsWithIds.put(cn.sylato.pay.R.id.single_purchase_devices_container, 31);
    sViewsWithIds.put(cn.sylato.pay.R.id.top_bar, 32);
  }

  private long mDirtyFlags = -1L;

  public ActivityPayMultiV2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 33 is the slot count: the root plus 32 id entries.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
  }

  private ActivityPayMultiV2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast must agree with the view type in the XML, or a ClassCastException is thrown while
    // the binding is built. For example, slot 32 (top_bar) is bound as a PayTitleBarBinding and
    // becomes topBar.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (androidx.recyclerview.widget.RecyclerView) bindings[10]
        , (android.widget.TextView) bindings[11]
        , (android.view.View) bindings[12]
        , (android.widget.ImageView) bindings[13]
        , (android.widget.ImageView) bindings[14]
        , (android.widget.LinearLayout) bindings[15]
        , (android.widget.ImageView) bindings[16]
        , (android.widget.ImageView) bindings[17]
        , (android.widget.LinearLayout) bindings[18]
        , (android.view.View) bindings[19]
        , (android.widget.LinearLayout) bindings[20]
        , (android.widget.TextView) bindings[21]
        , (android.widget.TextView) bindings[22]
        , (android.widget.TextView) bindings[23]
        , cn.sylato.pay.databinding.PayProductDetailTotalBinding.bind((View) bindings[24])
        , (android.widget.LinearLayout) bindings[25]
        , (android.widget.TextView) bindings[26]
        , (android.widget.TextView) bindings[27]
        , (android.widget.TextView) bindings[28]
        , (android.widget.TextView) bindings[29]
        , (android.widget.TextView) bindings[30]
        , (android.widget.LinearLayout) bindings[31]
        , cn.sylato.pay.databinding.PayTitleBarBinding.bind((View) bindings[32])
        );
    ((View) bindings[0]).setTag(null);
    // Attaches this binding to the root so later lookups by that view find it.
    setRootTag(root);
    // Queues the first binding pass; until it runs, hasPendingBindings reports true.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0 is the only flag and stands for the whole layout needing a pass.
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
    // Returns false for any id, since the layout declares no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so change callbacks report nothing handled.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing inside the lock pairs with the locked write in invalidateAll and the locked read
      // in hasPendingBindings.
      mDirtyFlags = 0;
    }
  }
}
