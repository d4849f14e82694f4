/*
 * Gives typed access to the pay_layout_cloud views and to the PayCloudViewModel bound to them.
 * Besides the controls the animal and bird bindings expose, it also exposes both tab underlines,
 * both tab labels, a total row with its text and a savings text, so fragment code can change these
 * views directly. inflate and bind delegate to DataBindingUtil, which builds the concrete binding.
 * A model is then supplied through setViewModel.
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
 * Binding of pay_layout_cloud, the cloud plan fragment: subscription/single tabs, the 7/30 day tabs,
 * the plan cards, the total, the agreement and the buy button.
 */
public abstract class FragmentPayCloudMvBinding extends ViewDataBinding {
  /**
   * Model last given to setViewModel, returned by getViewModel; it is null until one is set.
   */
  @Bindable
  protected cn.sylato.pay.viewmodel.PayCloudViewModel mViewModel;

  /**
   * Abstract: the concrete binding decides how a new model, or null, reaches the views.
   */
  public abstract void setViewModel(@Nullable cn.sylato.pay.viewmodel.PayCloudViewModel viewModel);

  @Nullable
  public cn.sylato.pay.viewmodel.PayCloudViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public final android.widget.ImageView ivAgreement;

  @NonNull
  public final android.widget.LinearLayout llContent;

  @NonNull
  public final android.widget.LinearLayout llTotalView;

  @NonNull
  public final android.widget.LinearLayout singleForm;

  /**
   * The tab underline and tab label views are public fields here, unlike in the animal and bird
   * bindings, so they can be changed from outside the binding.
   */
  @NonNull
  public final android.widget.ImageView singleLine;

  @NonNull
  public final android.widget.TextView singleTv;

  @NonNull
  public final android.widget.LinearLayout subscriptionForm;

  @NonNull
  public final android.widget.ImageView subscriptionLine;

  @NonNull
  public final android.widget.TextView subscriptionTv;

  @NonNull
  public final android.widget.TextView tvActivate;

  @NonNull
  public final android.widget.TextView tvAgreement;

  @NonNull
  public final android.widget.TextView tvEmptyServiceTips;

  @NonNull
  public final android.widget.TextView tvExpire;

  @NonNull
  public final android.widget.TextView tvSave;

  @NonNull
  public final android.widget.TextView tvTotal;

  /**
   * The parameters follow the fields' alphabetical order; since they are positional, a concrete
   * binding must pass each view in exactly this order and with this type.
   */
  protected FragmentPayCloudMvBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView ivAgreement, android.widget.LinearLayout llContent, android.widget.LinearLayout llTotalView, android.widget.LinearLayout singleForm, android.widget.ImageView singleLine, android.widget.TextView singleTv, android.widget.LinearLayout subscriptionForm, android.widget.ImageView subscriptionLine, android.widget.TextView subscriptionTv, android.widget.TextView tvActivate, android.widget.TextView tvAgreement, android.widget.TextView tvEmptyServiceTips, android.widget.TextView tvExpire, android.widget.TextView tvSave, android.widget.TextView tvTotal) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAgreement = ivAgreement;
    this.llContent = llContent;
    this.llTotalView = llTotalView;
    this.singleForm = singleForm;
    this.singleLine = singleLine;
    this.singleTv = singleTv;
    this.subscriptionForm = subscriptionForm;
    this.subscriptionLine = subscriptionLine;
    this.subscriptionTv = subscriptionTv;
    this.tvActivate = tvActivate;
    this.tvAgreement = tvAgreement;
    this.tvEmptyServiceTips = tvEmptyServiceTips;
    this.tvExpire = tvExpire;
    this.tvSave = tvSave;
    this.tvTotal = tvTotal;
  }

  @NonNull
  public static FragmentPayCloudMvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout parameters, and the caller adds the view
    // itself.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.pay_layout_cloud, root, attachToRoot);
  }

  @NonNull
  public static FragmentPayCloudMvBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent layout parameters until it is attached.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.pay_layout_cloud, null, false);
  }

  public static FragmentPayCloudMvBinding bind(@NonNull View view) {
    // Wraps an already inflated view, which must be the root of a pay_layout_cloud tree for the
    // result to be this binding type.
    return DataBindingUtil.bind(view);
  }
}
