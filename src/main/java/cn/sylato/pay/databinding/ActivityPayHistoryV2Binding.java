/*
 * Abstract holder of the views of activity_pay_history_v2, all set once in the constructor and
 * final. It declares no bindable variable, so the activity drives the tabs, indicators and pager
 * directly. The static inflate and bind methods go through DataBindingUtil.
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
 * Binding of activity_pay_history_v2, the pay history page: top bar, the subscription and one-time purchase tabs with their indicators, and the pager of the two order lists.
 */
public abstract class ActivityPayHistoryV2Binding extends ViewDataBinding {
  @NonNull
  public final android.view.View singlePurchaseIndicator;

  @NonNull
  public final android.widget.TextView singlePurchaseTab;

  @NonNull
  public final android.view.View subscriptionIndicator;

  @NonNull
  public final android.widget.TextView subscriptionTab;

  /**
   * This is the binding of the included title bar, not a plain view, so the bar's own views are
   * reached through it.
   */
  @NonNull
  public final cn.sylato.pay.databinding.PayTitleBarBinding topBar;

  @NonNull
  public final androidx.viewpager2.widget.ViewPager2 viewPager;

  /**
   * _localFieldCount is the number of watched observables; the remaining arguments are the views,
   * in field order.
   */
  protected ActivityPayHistoryV2Binding(Object _bindingComponent, View _root, int _localFieldCount, android.view.View singlePurchaseIndicator, android.widget.TextView singlePurchaseTab, android.view.View subscriptionIndicator, android.widget.TextView subscriptionTab, cn.sylato.pay.databinding.PayTitleBarBinding topBar, androidx.viewpager2.widget.ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.singlePurchaseIndicator = singlePurchaseIndicator;
    this.singlePurchaseTab = singlePurchaseTab;
    this.subscriptionIndicator = subscriptionIndicator;
    this.subscriptionTab = subscriptionTab;
    this.topBar = topBar;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ActivityPayHistoryV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout params and the caller adds the view
    // itself.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.activity_pay_history_v2, root, attachToRoot);
  }

  @NonNull
  public static ActivityPayHistoryV2Binding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.activity_pay_history_v2, null, false);
  }

  /**
   * The view must be the root of an inflated activity_pay_history_v2 layout.
   */
  public static ActivityPayHistoryV2Binding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
