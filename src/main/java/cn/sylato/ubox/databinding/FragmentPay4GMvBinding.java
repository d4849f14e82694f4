/*
 * Describes pay_layout_4g's fifteen id'd views and its Pay4GViewModel. FragmentPay4GMvBindingImpl
 * fills the fields in the constructor's argument order, draws the agreement check from the view
 * model, and wires four click commands. The static inflate and bind methods go through
 * DataBindingUtil with the layout id from cn.sylato.pay.R.
 */
package cn.sylato.ubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of pay_layout_4g, the 4G data plan fragment: plan tips, the plan rows, the agreement and the buy bar.
 */
public abstract class FragmentPay4GMvBinding extends ViewDataBinding {
  /**
   * The current view model; setViewModel in the implementation stores it and schedules a rebind.
   */
  @Bindable
  protected cn.sylato.pay.viewmodel.Pay4GViewModel mViewModel;

  /**
   * Implementations must store the value and request a rebind so click commands and the check pick
   * up the new model.
   */
  public abstract void setViewModel(@Nullable cn.sylato.pay.viewmodel.Pay4GViewModel viewModel);

  /**
   * Returns the stored view model, null until setViewModel is called.
   */
  @Nullable
  public cn.sylato.pay.viewmodel.Pay4GViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * The check image; the implementation swaps its drawable on the agreement value and attaches the
   * agreement click command.
   */
  @NonNull
  public final android.widget.ImageView ivAgreement;

  @NonNull
  public final android.widget.LinearLayout llContent;

  @NonNull
  public final android.widget.TextView longtipTv;

  @NonNull
  public final android.widget.LinearLayout productContent;

  @NonNull
  public final androidx.core.widget.NestedScrollView scroll;

  @NonNull
  public final android.widget.ImageView shorttipImg;

  @NonNull
  public final android.widget.TextView shorttipTv;

  @NonNull
  public final android.widget.TextView singleForm;

  @NonNull
  public final android.widget.TextView subscriptionForm;

  @NonNull
  public final android.widget.RelativeLayout tipRl;

  @NonNull
  public final android.widget.LinearLayout totalPriceContainer;

  @NonNull
  public final android.widget.TextView totalPriceTv;

  @NonNull
  public final android.widget.TextView tvActivate;

  @NonNull
  public final android.widget.TextView tvAgreement;

  @NonNull
  public final android.widget.TextView tvEmptyServiceTips;

  /**
   * Arguments follow field order, which is also the order of slots 1 to 15 in the implementation's
   * id map.
   */
  protected FragmentPay4GMvBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView ivAgreement, android.widget.LinearLayout llContent, android.widget.TextView longtipTv, android.widget.LinearLayout productContent, androidx.core.widget.NestedScrollView scroll, android.widget.ImageView shorttipImg, android.widget.TextView shorttipTv, android.widget.TextView singleForm, android.widget.TextView subscriptionForm, android.widget.RelativeLayout tipRl, android.widget.LinearLayout totalPriceContainer, android.widget.TextView totalPriceTv, android.widget.TextView tvActivate, android.widget.TextView tvAgreement, android.widget.TextView tvEmptyServiceTips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAgreement = ivAgreement;
    this.llContent = llContent;
    this.longtipTv = longtipTv;
    this.productContent = productContent;
    this.scroll = scroll;
    this.shorttipImg = shorttipImg;
    this.shorttipTv = shorttipTv;
    this.singleForm = singleForm;
    this.subscriptionForm = subscriptionForm;
    this.tipRl = tipRl;
    this.totalPriceContainer = totalPriceContainer;
    this.totalPriceTv = totalPriceTv;
    this.tvActivate = tvActivate;
    this.tvAgreement = tvAgreement;
    this.tvEmptyServiceTips = tvEmptyServiceTips;
  }

  @NonNull
  public static FragmentPay4GMvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The inferred return type means a layout mapped to another binding class fails at the caller.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.pay_layout_4g, root, attachToRoot);
  }

  @NonNull
  public static FragmentPay4GMvBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the root has no container layout params until attached.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.pay_layout_4g, null, false);
  }

  public static FragmentPay4GMvBinding bind(@NonNull View view) {
    // Finds the binding from the layout recorded on the view.
    return DataBindingUtil.bind(view);
  }
}
