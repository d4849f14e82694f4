/*
 * Wires an inflated pay_layout_ai_cloud tree into the fields of its abstract parent. The static
 * table gives each of 37 view ids a slot, and mapBindings fills a 38-slot array from the tree. The
 * private constructor casts every slot, wrapping slots 21 to 23 with the bind methods of their
 * included layouts. With no variables in the layout, the remaining methods only keep a single
 * pending-pass flag in step.
 */
package cn.sylato.pay.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the views of pay_layout_ai_cloud by id.
 */
public class PayLayoutAiCloudBindingImpl extends PayLayoutAiCloudBinding {
  /**
   * Null because the three included sections are reached through their ids in sViewsWithIds
   * instead.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Slots run from 1 to 37 in the same order as the parent constructor's parameters. Slot 0 is
    // the root, whose reference is not passed on as a field.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(cn.sylato.pay.R.id.ai_agreement_container, 1);
    sViewsWithIds.put(cn.sylato.pay.R.id.ai_content_agreement, 2);
    sViewsWithIds.put(cn.sylato.pay.R.id.basic_indicator, 3);
    sViewsWithIds.put(cn.sylato.pay.R.id.basic_tab, 4);
    sViewsWithIds.put(cn.sylato.pay.R.id.basic_text, 5);
    sViewsWithIds.put(cn.sylato.pay.R.id.compare_benefits_btn, 6);
    sViewsWithIds.put(cn.sylato.pay.R.id.content_agreement, 7);
    sViewsWithIds.put(cn.sylato.pay.R.id.coupon_price, 8);
    sViewsWithIds.put(cn.sylato.pay.R.id.ic_agreement, 9);
    sViewsWithIds.put(cn.sylato.pay.R.id.ic_ai_agreement, 10);
    sViewsWithIds.put(cn.sylato.pay.R.id.lite_indicator, 11);
    sViewsWithIds.put(cn.sylato.pay.R.id.lite_tab, 12);
    sViewsWithIds.put(cn.sylato.pay.R.id.lite_text, 13);
    sViewsWithIds.put(cn.sylato.pay.R.id.nsv, 14);
    sViewsWithIds.put(cn.sylato.pay.R.id.overlay_black_bg, 15);
    sViewsWithIds.put(cn.sylato.pay.R.id.overlay_product_detail_container, 16);
    sViewsWithIds.put(cn.sylato.pay.R.id.pay_no_product_tip, 17);
    sViewsWithIds.put(cn.sylato.pay.R.id.premium_indicator, 18);
    sViewsWithIds.put(cn.sylato.pay.R.id.premium_text, 19);
    sViewsWithIds.put(cn.sylato.pay.R.id.product_detail_coupon_container, 20);
    // Slots 21, 22 and 23 hold the roots of included layouts, not plain views.
    sViewsWithIds.put(cn.sylato.pay.R.id.product_detail_device, 21);
    sViewsWithIds.put(cn.sylato.pay.R.id.product_detail_title, 22);
    sViewsWithIds.put(cn.sylato.pay.R.id.product_detail_total, 23);
    sViewsWithIds.put(cn.sylato.pay.R.id.product_list, 24);
    sViewsWithIds.put(cn.sylato.pay.R.id.product_renew_tips, 25);
    sViewsWithIds.put(cn.sylato.pay.R.id.product_renew_tips_bottom, 26);
    sViewsWithIds.put(cn.sylato.pay.R.id.purchase_activate, 27);
    sViewsWithIds.put(cn.sylato.pay.R.id.purchase_detail, 28);
    sViewsWithIds.put(cn.sylato.pay.R.id.purchase_price, 29);
    sViewsWithIds.put(cn.sylato.pay.R.id.purchase_price_container, 30);
    sViewsWithIds.put(cn.sylato.pay.R.id.purchase_title, 31);
    sViewsWithIds.put(cn.sylato.pay.R.id.shopping_cart_ic, 32);
    sViewsWithIds.put(cn.sylato.pay.R.id.shopping_cart_text, 33);
    sViewsWithIds.put(cn.sylato.pay.R.id.standard_indicator, 34);
    sViewsWithIds.put(cn.sylato.pay.R.id.standard_tab, 35);
    sViewsWithIds.put(cn.sylato.pay.R.id.standard_text, 36);
    sViewsWithIds.put(cn.sylato.pay.R.id.webview, 37);
  }

  /**
   * All bits stay set until the constructor's invalidateAll narrows the flag to bit 0.
   */
  private long mDirtyFlags = -1L;

  public PayLayoutAiCloudBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 38 is 37 id slots plus slot 0 for the root.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
  }

  private PayLayoutAiCloudBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A cast that disagrees with the XML view type throws ClassCastException here. For example,
    // product_list maps to slot 24, is cast to RecyclerView and becomes productList.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.view.View) bindings[3]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.ImageView) bindings[10]
        , (android.view.View) bindings[11]
        , (android.widget.LinearLayout) bindings[12]
        , (android.widget.TextView) bindings[13]
        , (androidx.core.widget.NestedScrollView) bindings[14]
        , (android.view.View) bindings[15]
        , (android.widget.LinearLayout) bindings[16]
        , (android.widget.TextView) bindings[17]
        , (android.view.View) bindings[18]
        , (android.widget.TextView) bindings[19]
        , (android.widget.LinearLayout) bindings[20]
        , cn.sylato.pay.databinding.PayProductDetailItemDeviceBinding.bind((View) bindings[21])
        , cn.sylato.pay.databinding.PayProductDetailTitleBinding.bind((View) bindings[22])
        , cn.sylato.pay.databinding.PayProductDetailTotalBinding.bind((View) bindings[23])
        , (androidx.recyclerview.widget.RecyclerView) bindings[24]
        , (android.widget.TextView) bindings[25]
        , (android.widget.TextView) bindings[26]
        , (android.widget.TextView) bindings[27]
        , (android.widget.TextView) bindings[28]
        , (android.widget.TextView) bindings[29]
        , (android.widget.LinearLayout) bindings[30]
        , (android.widget.TextView) bindings[31]
        , (android.widget.ImageView) bindings[32]
        , (android.widget.TextView) bindings[33]
        , (android.view.View) bindings[34]
        , (android.widget.LinearLayout) bindings[35]
        , (android.widget.TextView) bindings[36]
        , (android.webkit.WebView) bindings[37]
        );
    ((View) bindings[0]).setTag(null);
    // Attaches this binding to the root so it can be found later from that view.
    setRootTag(root);
    // Marks the binding dirty and queues a pass, so it starts out pending.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // Queues executeBindings instead of running it at once.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // True from construction until the first executeBindings runs.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Rejects every variable id, since the layout has none.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Reports no change handled, as no observables are tracked.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Only clears the flag, since there are no expressions to evaluate.
      mDirtyFlags = 0;
    }
  }
}
