/*
 * Declares typed handles for every view of the pay_activity_multi layout and a slot for the view
 * model, plus the static entry points that create the binding. Each inflate or bind overload ends
 * in a ViewDataBinding call that inflates or binds that layout and returns the subclass instance,
 * whose constructor fills every final field. Writes to the view model go through the abstract
 * setViewModel, so the subclass decides how a new value schedules rebinding, while getViewModel
 * only reads the stored reference.
 */
package cn.sylato.ubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.pay.viewmodel.PayMultiViewModel;
import cn.sylato.pay.widget.PayDetailLayout;

import com.eldania.uboxpro.databinding.DetailTitleBinding;

public abstract class PayMultiActivityMvBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomInfoContainer;

  @NonNull
  public final LinearLayout bottomTipsContainer;

  /**
   * Binding of the nested detail_title layout rather than a View; the subclass registers it as a
   * contained binding so that its own bindings run in the same pass as this one.
   */
  @NonNull
  public final DetailTitleBinding deTi;

  @NonNull
  public final ImageView deleteDetail;

  @NonNull
  public final TextView emptyTipTv;

  /**
   * Its background drawable and its click command both come from the view model; see the
   * subclass's executeBindings.
   */
  @NonNull
  public final ImageView ivAgreement;

  @NonNull
  public final ImageView ivQuestion;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final LinearLayout llTotal;

  @NonNull
  public final View overlayBlackBg;

  @NonNull
  public final PayDetailLayout overlayProductDetail;

  @NonNull
  public final FrameLayout overlayProductDetailContainer;

  @NonNull
  public final TextView payDetail;

  @NonNull
  public final TextView payUpgradeTip;

  @NonNull
  public final TextView productCouponAmount;

  @NonNull
  public final FrameLayout productCouponContainer;

  @NonNull
  public final TextView productDay;

  @NonNull
  public final ScrollView productDetailContainer;

  @NonNull
  public final LinearLayout productDeviceContainer;

  @NonNull
  public final TextView productDeviceNum;

  @NonNull
  public final FrameLayout productHeaderContainer;

  @NonNull
  public final LinearLayout productInfoContainer;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productOriginPrice;

  @NonNull
  public final FrameLayout productPeriodContainer;

  @NonNull
  public final TextView productRenewTips;

  @NonNull
  public final TextView productRenewTipsBottom;

  @NonNull
  public final ScrollView slContent;

  /**
   * Click target for the view model's activate command, wired by the subclass.
   */
  @NonNull
  public final TextView tvActivate;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvBrief;

  @NonNull
  public final TextView tvChosen;

  @NonNull
  public final TextView tvExpire;

  @NonNull
  public final TextView tvFirstChargeTipsMid;

  @NonNull
  public final TextView tvFreeTrialTip;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotal;

  @NonNull
  public final TextView tvTotalTitle;

  @NonNull
  public final TextView tvUpgradedTip;

  @Bindable
  protected PayMultiViewModel mViewModel;

  /**
   * Receives views the subclass has already located and cast, so each argument must match its
   * declared type; _localFieldCount is the number of observable slots the base class tracks for
   * change events, which is 2 in the subclass.
   */
  public PayMultiActivityMvBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomInfoContainer, LinearLayout bottomTipsContainer, DetailTitleBinding deTi,
      ImageView deleteDetail, TextView emptyTipTv, ImageView ivAgreement, ImageView ivQuestion,
      LinearLayout llContent, LinearLayout llTotal, View overlayBlackBg,
      PayDetailLayout overlayProductDetail, FrameLayout overlayProductDetailContainer,
      TextView payDetail, TextView payUpgradeTip, TextView productCouponAmount,
      FrameLayout productCouponContainer, TextView productDay, ScrollView productDetailContainer,
      LinearLayout productDeviceContainer, TextView productDeviceNum,
      FrameLayout productHeaderContainer, LinearLayout productInfoContainer, TextView productName,
      TextView productOriginPrice, FrameLayout productPeriodContainer, TextView productRenewTips,
      TextView productRenewTipsBottom, ScrollView slContent, TextView tvActivate,
      TextView tvAgreement, TextView tvBrief, TextView tvChosen, TextView tvExpire,
      TextView tvFirstChargeTipsMid, TextView tvFreeTrialTip, TextView tvSave, TextView tvTitle,
      TextView tvTotal, TextView tvTotalTitle, TextView tvUpgradedTip) {
    // The base class has to be set up first because it keeps the root view and allocates one
    // listener slot per local field before any field here is read.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomInfoContainer = bottomInfoContainer;
    this.bottomTipsContainer = bottomTipsContainer;
    this.deTi = deTi;
    this.deleteDetail = deleteDetail;
    this.emptyTipTv = emptyTipTv;
    this.ivAgreement = ivAgreement;
    this.ivQuestion = ivQuestion;
    this.llContent = llContent;
    this.llTotal = llTotal;
    this.overlayBlackBg = overlayBlackBg;
    this.overlayProductDetail = overlayProductDetail;
    this.overlayProductDetailContainer = overlayProductDetailContainer;
    this.payDetail = payDetail;
    this.payUpgradeTip = payUpgradeTip;
    this.productCouponAmount = productCouponAmount;
    this.productCouponContainer = productCouponContainer;
    this.productDay = productDay;
    this.productDetailContainer = productDetailContainer;
    this.productDeviceContainer = productDeviceContainer;
    this.productDeviceNum = productDeviceNum;
    this.productHeaderContainer = productHeaderContainer;
    this.productInfoContainer = productInfoContainer;
    this.productName = productName;
    this.productOriginPrice = productOriginPrice;
    this.productPeriodContainer = productPeriodContainer;
    this.productRenewTips = productRenewTips;
    this.productRenewTipsBottom = productRenewTipsBottom;
    this.slContent = slContent;
    this.tvActivate = tvActivate;
    this.tvAgreement = tvAgreement;
    this.tvBrief = tvBrief;
    this.tvChosen = tvChosen;
    this.tvExpire = tvExpire;
    this.tvFirstChargeTipsMid = tvFirstChargeTipsMid;
    this.tvFreeTrialTip = tvFreeTrialTip;
    this.tvSave = tvSave;
    this.tvTitle = tvTitle;
    this.tvTotal = tvTotal;
    this.tvTotalTitle = tvTotalTitle;
    this.tvUpgradedTip = tvUpgradedTip;
  }

  /**
   * The subclass stores the value, marks it dirty and requests a rebind; null is accepted and
   * leaves the bound views with null click commands and the unchecked drawable.
   */
  public abstract void setViewModel(@Nullable PayMultiViewModel viewModel);

  @Nullable
  public PayMultiViewModel getViewModel() {
    // Returns null until setViewModel has been called.
    return mViewModel;
  }

  /**
   * These overloads pass the value of DataBindingUtil.getDefaultComponent() as the binding component and inflate
   * pay_activity_multi.
   */
  @NonNull
  public static PayMultiActivityMvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form, so both paths end in the same inflateInternal call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PayMultiActivityMvBinding inflate(@NonNull LayoutInflater inflater) {
    // The result has no parent, so the caller attaches the root view itself, for example through
    // setContentView.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PayMultiActivityMvBinding bind(@NonNull View view) {
    // The view should be the root of an inflated pay_activity_multi, because the binding is
    // created for that layout id rather than inferred from the view.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PayMultiActivityMvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout with the given parent and attach flag and returns the
    // binding created for it, typed through the explicit type argument.
    return ViewDataBinding.<PayMultiActivityMvBinding>inflateInternal(inflater, cn.sylato.pay.R.layout.pay_activity_multi, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PayMultiActivityMvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false means the root element's layout params are not
    // resolved against any parent until the view is added somewhere.
    return ViewDataBinding.<PayMultiActivityMvBinding>inflateInternal(inflater, cn.sylato.pay.R.layout.pay_activity_multi, null, false, component);
  }

  @Deprecated
  public static PayMultiActivityMvBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding.bind builds the binding for this layout id over the given view;
    // the result is cast to this type.
    return (PayMultiActivityMvBinding)bind(component, view, cn.sylato.pay.R.layout.pay_activity_multi);
  }
}
