/*
 * Declares the public view references of the multi-device pay page and the factory methods that
 * create them. DataBindingUtil resolves the layout id to the concrete subclass. That subclass
 * locates each view and passes it to the protected constructor, so every field is set once and
 * never reassigned. Two fields, payProductDetailTotal and topBar, are nested bindings of included
 * layouts rather than plain views, so their child views are reached through them.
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
 * Binding of activity_pay_multi_v2, the device choice page of a cloud plan: the plan, the devices it can be added to and those already in the subscription, agreements, price detail overlay and the pay bar.
 */
public abstract class ActivityPayMultiV2Binding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView activate;

  /**
   * This class sets no adapter or layout manager on either RecyclerView, this one or
   * devicesInSubscriptionList, so the holder of the binding must supply both before items can
   * show.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView addOnDevicesList;

  @NonNull
  public final android.widget.TextView addOnDevicesTips;

  @NonNull
  public final android.widget.LinearLayout aiAgreementContainer;

  @NonNull
  public final android.widget.TextView aiContentAgreement;

  @NonNull
  public final android.widget.TextView chooseNum;

  @NonNull
  public final android.widget.TextView contentAgreement;

  @NonNull
  public final android.widget.TextView couponPrice;

  @NonNull
  public final android.widget.TextView deleteDetail;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView devicesInSubscriptionList;

  @NonNull
  public final android.widget.TextView devicesInSubscriptionTips;

  /**
   * Typed as a plain View, so only generic View calls are available without a cast.
   */
  @NonNull
  public final android.view.View divider;

  @NonNull
  public final android.widget.ImageView icAgreement;

  @NonNull
  public final android.widget.ImageView icAiAgreement;

  @NonNull
  public final android.widget.LinearLayout inSubscriptionDevicesContainer;

  @NonNull
  public final android.widget.ImageView ivQuestion;

  @NonNull
  public final android.widget.ImageView ivSubscribeQuestion;

  @NonNull
  public final android.widget.LinearLayout newlyServicesContainer;

  @NonNull
  public final android.view.View overlayBlackBg;

  @NonNull
  public final android.widget.LinearLayout overlayProductDetailContainer;

  @NonNull
  public final android.widget.TextView payDetail;

  @NonNull
  public final android.widget.TextView payPrev;

  @NonNull
  public final android.widget.TextView payPrice;

  /**
   * Nested binding; its child views are reached as payProductDetailTotal.<field>, not as fields of
   * this class.
   */
  @NonNull
  public final cn.sylato.pay.databinding.PayProductDetailTotalBinding payProductDetailTotal;

  @NonNull
  public final android.widget.LinearLayout productDetailCouponContainer;

  @NonNull
  public final android.widget.TextView productInfoDays;

  @NonNull
  public final android.widget.TextView productInfoName;

  @NonNull
  public final android.widget.TextView productPrice;

  @NonNull
  public final android.widget.TextView productRenewTipsBottom;

  @NonNull
  public final android.widget.TextView renewPriceTips;

  @NonNull
  public final android.widget.LinearLayout singlePurchaseDevicesContainer;

  /**
   * Nested title bar binding, built by PayTitleBarBinding.bind on the included layout's root.
   */
  @NonNull
  public final cn.sylato.pay.databinding.PayTitleBarBinding topBar;

  /**
   * The argument order must match the subclass call exactly. Many parameters share a type
   * (TextView, LinearLayout, ImageView), so a swap still compiles but wires the wrong view to a
   * field. _localFieldCount is the number of observable fields the binding tracks, and the
   * subclass passes 0.
   */
  protected ActivityPayMultiV2Binding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView activate, androidx.recyclerview.widget.RecyclerView addOnDevicesList, android.widget.TextView addOnDevicesTips, android.widget.LinearLayout aiAgreementContainer, android.widget.TextView aiContentAgreement, android.widget.TextView chooseNum, android.widget.TextView contentAgreement, android.widget.TextView couponPrice, android.widget.TextView deleteDetail, androidx.recyclerview.widget.RecyclerView devicesInSubscriptionList, android.widget.TextView devicesInSubscriptionTips, android.view.View divider, android.widget.ImageView icAgreement, android.widget.ImageView icAiAgreement, android.widget.LinearLayout inSubscriptionDevicesContainer, android.widget.ImageView ivQuestion, android.widget.ImageView ivSubscribeQuestion, android.widget.LinearLayout newlyServicesContainer, android.view.View overlayBlackBg, android.widget.LinearLayout overlayProductDetailContainer, android.widget.TextView payDetail, android.widget.TextView payPrev, android.widget.TextView payPrice, cn.sylato.pay.databinding.PayProductDetailTotalBinding payProductDetailTotal, android.widget.LinearLayout productDetailCouponContainer, android.widget.TextView productInfoDays, android.widget.TextView productInfoName, android.widget.TextView productPrice, android.widget.TextView productRenewTipsBottom, android.widget.TextView renewPriceTips, android.widget.LinearLayout singlePurchaseDevicesContainer, cn.sylato.pay.databinding.PayTitleBarBinding topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activate = activate;
    this.addOnDevicesList = addOnDevicesList;
    this.addOnDevicesTips = addOnDevicesTips;
    this.aiAgreementContainer = aiAgreementContainer;
    this.aiContentAgreement = aiContentAgreement;
    this.chooseNum = chooseNum;
    this.contentAgreement = contentAgreement;
    this.couponPrice = couponPrice;
    this.deleteDetail = deleteDetail;
    this.devicesInSubscriptionList = devicesInSubscriptionList;
    this.devicesInSubscriptionTips = devicesInSubscriptionTips;
    this.divider = divider;
    this.icAgreement = icAgreement;
    this.icAiAgreement = icAiAgreement;
    this.inSubscriptionDevicesContainer = inSubscriptionDevicesContainer;
    this.ivQuestion = ivQuestion;
    this.ivSubscribeQuestion = ivSubscribeQuestion;
    this.newlyServicesContainer = newlyServicesContainer;
    this.overlayBlackBg = overlayBlackBg;
    this.overlayProductDetailContainer = overlayProductDetailContainer;
    this.payDetail = payDetail;
    this.payPrev = payPrev;
    this.payPrice = payPrice;
    this.payProductDetailTotal = payProductDetailTotal;
    this.productDetailCouponContainer = productDetailCouponContainer;
    this.productInfoDays = productInfoDays;
    this.productInfoName = productInfoName;
    this.productPrice = productPrice;
    this.productRenewTipsBottom = productRenewTipsBottom;
    this.renewPriceTips = renewPriceTips;
    this.singlePurchaseDevicesContainer = singlePurchaseDevicesContainer;
    this.topBar = topBar;
  }

  @NonNull
  public static ActivityPayMultiV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Goes through DataBindingUtil so the generated implementation for this layout is chosen. With
    // attachToRoot true the inflated tree is added to root, which then must be non-null.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.activity_pay_multi_v2, root, attachToRoot);
  }

  @NonNull
  public static ActivityPayMultiV2Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout parameters on the layout's root element are not resolved against
    // any container.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.activity_pay_multi_v2, null, false);
  }

  /**
   * The view must be the root of an inflated activity_pay_multi_v2, and DataBindingUtil returns
   * the existing binding if the view already has one. Unlike the inflate methods, this one carries
   * no non-null mark on its result.
   */
  public static ActivityPayMultiV2Binding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
