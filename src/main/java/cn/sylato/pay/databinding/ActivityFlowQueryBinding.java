/*
 * Abstract holder of every view reached by id in activity_flow_query, plus the included title's
 * binding and a QueryFlowViewModel variable. The constructor sets all view fields once, and they
 * are final. ActivityFlowQueryBindingImpl supplies setViewModel and copies the model's observable
 * values into these views. The static inflate and bind methods go through DataBindingUtil.
 */
package cn.sylato.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_flow_query, the 4G data screen of a device: its SIM card (ICCID or EID, QR code), operator, batch, expiry, data left, tips, and the save and recharge buttons.
 */
public abstract class ActivityFlowQueryBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView batch;

  @NonNull
  public final android.widget.Button btnCharge;

  @NonNull
  public final android.widget.Button btnSave;

  @NonNull
  public final android.widget.TextView cardTip;

  /**
   * This is the binding of the included detail_title layout, not a plain view, so its own views
   * are reached through it.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle;

  @NonNull
  public final android.widget.TextView expireDate;

  @NonNull
  public final android.widget.TextView iccid;

  @NonNull
  public final android.widget.TextView iccidName;

  @NonNull
  public final android.widget.TextView inSubscription;

  @NonNull
  public final android.widget.ImageView ivQrcode;

  @NonNull
  public final android.widget.TextView leftData;

  @NonNull
  public final android.widget.LinearLayout llCardInfo;

  @NonNull
  public final android.widget.LinearLayout llExpire;

  @NonNull
  public final android.widget.LinearLayout llFlow;

  @NonNull
  public final android.widget.TextView offerTips;

  @NonNull
  public final android.widget.TextView operator;

  @NonNull
  public final android.widget.LinearLayout rlContent;

  @Bindable
  protected cn.sylato.pay.viewmodel.QueryFlowViewModel mViewModel;

  /**
   * _localFieldCount is the number of observables the binding watches; the remaining arguments are
   * the views, in field order.
   */
  protected ActivityFlowQueryBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView batch, android.widget.Button btnCharge, android.widget.Button btnSave, android.widget.TextView cardTip, com.eldania.uboxpro.databinding.DetailTitleBinding detailTitle, android.widget.TextView expireDate, android.widget.TextView iccid, android.widget.TextView iccidName, android.widget.TextView inSubscription, android.widget.ImageView ivQrcode, android.widget.TextView leftData, android.widget.LinearLayout llCardInfo, android.widget.LinearLayout llExpire, android.widget.LinearLayout llFlow, android.widget.TextView offerTips, android.widget.TextView operator, android.widget.LinearLayout rlContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.batch = batch;
    this.btnCharge = btnCharge;
    this.btnSave = btnSave;
    this.cardTip = cardTip;
    this.detailTitle = detailTitle;
    this.expireDate = expireDate;
    this.iccid = iccid;
    this.iccidName = iccidName;
    this.inSubscription = inSubscription;
    this.ivQrcode = ivQrcode;
    this.leftData = leftData;
    this.llCardInfo = llCardInfo;
    this.llExpire = llExpire;
    this.llFlow = llFlow;
    this.offerTips = offerTips;
    this.operator = operator;
    this.rlContent = rlContent;
  }

  /**
   * The implementation also registers for changes on the model's observable fields, so a later
   * change redraws the views.
   */
  public abstract void setViewModel(@Nullable cn.sylato.pay.viewmodel.QueryFlowViewModel viewModel);

  @Nullable
  public cn.sylato.pay.viewmodel.QueryFlowViewModel getViewModel() {
    // Returns the model last passed to setViewModel, which may be null.
    return mViewModel;
  }

  @NonNull
  public static ActivityFlowQueryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout params.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.activity_flow_query, root, attachToRoot);
  }

  @NonNull
  public static ActivityFlowQueryBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent, so the caller adds the returned root to a container itself.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.activity_flow_query, null, false);
  }

  /**
   * The view must be the root of an inflated activity_flow_query layout.
   */
  public static ActivityFlowQueryBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
