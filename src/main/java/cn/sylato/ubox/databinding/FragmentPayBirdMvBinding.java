/*
 * Gives typed access to the views of the pay_layout_bird layout and to the PayBirdViewModel bound
 * to them. inflate and bind delegate to DataBindingUtil, which builds the concrete subclass that
 * fills these fields and tracks the model. Code then passes a model in through setViewModel.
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
 * Binding of pay_layout_bird, the bird detection plan fragment: subscription/single tabs, the plan
 * cards, the agreement and the buy button.
 */
public abstract class FragmentPayBirdMvBinding extends ViewDataBinding {
  /**
   * Holds the model last set, which getViewModel returns; it is null before any setViewModel call.
   */
  @Bindable
  protected cn.sylato.pay.viewmodel.PayBirdViewModel mViewModel;

  /**
   * The concrete binding stores the model and requests a rebind, so the views pick up its values
   * on the next pass.
   */
  public abstract void setViewModel(@Nullable cn.sylato.pay.viewmodel.PayBirdViewModel viewModel);

  @Nullable
  public cn.sylato.pay.viewmodel.PayBirdViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public final android.widget.ImageView ivAgreement;

  @NonNull
  public final android.widget.LinearLayout llContent;

  @NonNull
  public final android.widget.LinearLayout singleForm;

  @NonNull
  public final android.widget.LinearLayout subscriptionForm;

  @NonNull
  public final android.widget.TextView tvActivate;

  @NonNull
  public final android.widget.TextView tvAgreement;

  @NonNull
  public final android.widget.TextView tvEmptyServiceTips;

  @NonNull
  public final android.widget.TextView tvExpire;

  /**
   * Takes the views already located in the inflated tree; _localFieldCount is the number of
   * observable slots the subclass watches.
   */
  protected FragmentPayBirdMvBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView ivAgreement, android.widget.LinearLayout llContent, android.widget.LinearLayout singleForm, android.widget.LinearLayout subscriptionForm, android.widget.TextView tvActivate, android.widget.TextView tvAgreement, android.widget.TextView tvEmptyServiceTips, android.widget.TextView tvExpire) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAgreement = ivAgreement;
    this.llContent = llContent;
    this.singleForm = singleForm;
    this.subscriptionForm = subscriptionForm;
    this.tvActivate = tvActivate;
    this.tvAgreement = tvAgreement;
    this.tvEmptyServiceTips = tvEmptyServiceTips;
    this.tvExpire = tvExpire;
  }

  @NonNull
  public static FragmentPayBirdMvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only provides layout parameters, and adding the returned
    // view is up to the caller.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.pay_layout_bird, root, attachToRoot);
  }

  @NonNull
  public static FragmentPayBirdMvBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the returned root has no parent layout parameters until it is
    // added somewhere.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.pay_layout_bird, null, false);
  }

  /**
   * Wraps an already inflated view, which has to be the root of a pay_layout_bird tree for the
   * result to be this binding type.
   */
  public static FragmentPayBirdMvBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
