/*
 * Holds direct references to every id-bearing view of the AI cloud plan fragment and offers
 * inflate and bind entry points. The concrete subclass finds the views, binds three included
 * detail sections as their own bindings, and passes everything to the protected constructor. That
 * constructor stores each reference in a public final field. Fields and constructor parameters
 * both follow the alphabetical order of the view ids. No values are bound by the generated code,
 * so all view state is set by whoever holds the binding.
 */
package cn.sylato.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of pay_layout_ai_cloud, the AI cloud plan fragment: level tabs, plan list, benefits page, agreements, price detail overlay and the buy bar.
 */
public abstract class PayLayoutAiCloudBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout aiAgreementContainer;

  @NonNull
  public final android.widget.TextView aiContentAgreement;

  /**
   * Each level tab has an indicator View and a text. Basic, lite and standard also expose their
   * LinearLayout tab, while premium exposes only its indicator and text.
   */
  @NonNull
  public final android.view.View basicIndicator;

  @NonNull
  public final android.widget.LinearLayout basicTab;

  @NonNull
  public final android.widget.TextView basicText;

  @NonNull
  public final android.widget.TextView compareBenefitsBtn;

  @NonNull
  public final android.widget.TextView contentAgreement;

  @NonNull
  public final android.widget.TextView couponPrice;

  @NonNull
  public final android.widget.ImageView icAgreement;

  @NonNull
  public final android.widget.ImageView icAiAgreement;

  @NonNull
  public final android.view.View liteIndicator;

  @NonNull
  public final android.widget.LinearLayout liteTab;

  @NonNull
  public final android.widget.TextView liteText;

  /**
   * Typed as NestedScrollView so its scroll methods are available without a cast.
   */
  @NonNull
  public final androidx.core.widget.NestedScrollView nsv;

  @NonNull
  public final android.view.View overlayBlackBg;

  @NonNull
  public final android.widget.LinearLayout overlayProductDetailContainer;

  @NonNull
  public final android.widget.TextView payNoProductTip;

  @NonNull
  public final android.view.View premiumIndicator;

  @NonNull
  public final android.widget.TextView premiumText;

  @NonNull
  public final android.widget.LinearLayout productDetailCouponContainer;

  /**
   * Three nested bindings (device row, title and total) each wrap an included section. Their child
   * views are reached through them, for example productDetailDevice.deviceName.
   */
  @NonNull
  public final cn.sylato.pay.databinding.PayProductDetailItemDeviceBinding productDetailDevice;

  @NonNull
  public final cn.sylato.pay.databinding.PayProductDetailTitleBinding productDetailTitle;

  @NonNull
  public final cn.sylato.pay.databinding.PayProductDetailTotalBinding productDetailTotal;

  /**
   * Needs an adapter and a layout manager from the holder of the binding before it can show items.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView productList;

  @NonNull
  public final android.widget.TextView productRenewTips;

  @NonNull
  public final android.widget.TextView productRenewTipsBottom;

  @NonNull
  public final android.widget.TextView purchaseActivate;

  @NonNull
  public final android.widget.TextView purchaseDetail;

  @NonNull
  public final android.widget.TextView purchasePrice;

  @NonNull
  public final android.widget.LinearLayout purchasePriceContainer;

  @NonNull
  public final android.widget.TextView purchaseTitle;

  @NonNull
  public final android.widget.ImageView shoppingCartIc;

  @NonNull
  public final android.widget.TextView shoppingCartText;

  @NonNull
  public final android.view.View standardIndicator;

  @NonNull
  public final android.widget.LinearLayout standardTab;

  @NonNull
  public final android.widget.TextView standardText;

  /**
   * The WebView is held directly; its settings and loading are left to the holder of this binding.
   */
  @NonNull
  public final android.webkit.WebView webview;

  /**
   * The parameter order must match the subclass's argument list. Several neighbouring parameters
   * share a type, so a swap compiles but routes views to the wrong fields. _localFieldCount is
   * passed through to ViewDataBinding, and the subclass passes 0.
   */
  protected PayLayoutAiCloudBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout aiAgreementContainer, android.widget.TextView aiContentAgreement, android.view.View basicIndicator, android.widget.LinearLayout basicTab, android.widget.TextView basicText, android.widget.TextView compareBenefitsBtn, android.widget.TextView contentAgreement, android.widget.TextView couponPrice, android.widget.ImageView icAgreement, android.widget.ImageView icAiAgreement, android.view.View liteIndicator, android.widget.LinearLayout liteTab, android.widget.TextView liteText, androidx.core.widget.NestedScrollView nsv, android.view.View overlayBlackBg, android.widget.LinearLayout overlayProductDetailContainer, android.widget.TextView payNoProductTip, android.view.View premiumIndicator, android.widget.TextView premiumText, android.widget.LinearLayout productDetailCouponContainer, cn.sylato.pay.databinding.PayProductDetailItemDeviceBinding productDetailDevice, cn.sylato.pay.databinding.PayProductDetailTitleBinding productDetailTitle, cn.sylato.pay.databinding.PayProductDetailTotalBinding productDetailTotal, androidx.recyclerview.widget.RecyclerView productList, android.widget.TextView productRenewTips, android.widget.TextView productRenewTipsBottom, android.widget.TextView purchaseActivate, android.widget.TextView purchaseDetail, android.widget.TextView purchasePrice, android.widget.LinearLayout purchasePriceContainer, android.widget.TextView purchaseTitle, android.widget.ImageView shoppingCartIc, android.widget.TextView shoppingCartText, android.view.View standardIndicator, android.widget.LinearLayout standardTab, android.widget.TextView standardText, android.webkit.WebView webview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aiAgreementContainer = aiAgreementContainer;
    this.aiContentAgreement = aiContentAgreement;
    this.basicIndicator = basicIndicator;
    this.basicTab = basicTab;
    this.basicText = basicText;
    this.compareBenefitsBtn = compareBenefitsBtn;
    this.contentAgreement = contentAgreement;
    this.couponPrice = couponPrice;
    this.icAgreement = icAgreement;
    this.icAiAgreement = icAiAgreement;
    this.liteIndicator = liteIndicator;
    this.liteTab = liteTab;
    this.liteText = liteText;
    this.nsv = nsv;
    this.overlayBlackBg = overlayBlackBg;
    this.overlayProductDetailContainer = overlayProductDetailContainer;
    this.payNoProductTip = payNoProductTip;
    this.premiumIndicator = premiumIndicator;
    this.premiumText = premiumText;
    this.productDetailCouponContainer = productDetailCouponContainer;
    this.productDetailDevice = productDetailDevice;
    this.productDetailTitle = productDetailTitle;
    this.productDetailTotal = productDetailTotal;
    this.productList = productList;
    this.productRenewTips = productRenewTips;
    this.productRenewTipsBottom = productRenewTipsBottom;
    this.purchaseActivate = purchaseActivate;
    this.purchaseDetail = purchaseDetail;
    this.purchasePrice = purchasePrice;
    this.purchasePriceContainer = purchasePriceContainer;
    this.purchaseTitle = purchaseTitle;
    this.shoppingCartIc = shoppingCartIc;
    this.shoppingCartText = shoppingCartText;
    this.standardIndicator = standardIndicator;
    this.standardTab = standardTab;
    this.standardText = standardText;
    this.webview = webview;
  }

  @NonNull
  public static PayLayoutAiCloudBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // DataBindingUtil maps the layout id to its generated implementation. When attachToRoot is
    // true, root must be non-null.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.pay_layout_ai_cloud, root, attachToRoot);
  }

  @NonNull
  public static PayLayoutAiCloudBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's layout parameters are not applied against any container.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.pay_layout_ai_cloud, null, false);
  }

  public static PayLayoutAiCloudBinding bind(@NonNull View view) {
    // Returns the binding already attached to the view if there is one, or builds a new one. The
    // view must be the root of this layout.
    return DataBindingUtil.bind(view);
  }
}
