/*
 * Abstract holder of the views of activity_pay_main_v2, each set once by the constructor and never
 * reassigned. It declares no bindable variable and has no view model getter or setter, so the
 * activity writes every text, visibility and click handler on these views itself. The static
 * inflate and bind methods go through DataBindingUtil.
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
 * Binding of activity_pay_main_v2, the plan pages (AI cloud, 4G data): top bar, the device's name, UID, ICCID with copy buttons, plan tag and status, upgrade link, the page's plan fragment and a dark overlay.
 */
public abstract class ActivityPayMainV2Binding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView deviceIc;

  @NonNull
  public final android.widget.TextView deviceIccid;

  @NonNull
  public final android.widget.RelativeLayout deviceInfoContainer;

  @NonNull
  public final android.widget.TextView deviceName;

  @NonNull
  public final android.widget.TextView deviceUid;

  @NonNull
  public final android.widget.FrameLayout fragmentContainer;

  @NonNull
  public final android.widget.ImageView iccidCopy;

  @NonNull
  public final android.view.View overlayBlackBg;

  @NonNull
  public final android.widget.TextView payCardFlow;

  @NonNull
  public final android.widget.TextView payStatus;

  /**
   * A custom cn.sylato.view.PayTagView rather than a platform widget.
   */
  @NonNull
  public final cn.sylato.view.PayTagView payTag;

  /**
   * A view field from the layout, separate from the binding's getRoot() method.
   */
  @NonNull
  public final android.widget.LinearLayout rootView;

  /**
   * This is the binding of the included title bar, not a plain view.
   */
  @NonNull
  public final cn.sylato.pay.databinding.PayTitleBarBinding topBar;

  @NonNull
  public final android.widget.ImageView uidCopy;

  @NonNull
  public final android.widget.TextView upgradeBtn;

  /**
   * _localFieldCount is the number of watched observables; the remaining arguments are the views,
   * in field order.
   */
  protected ActivityPayMainV2Binding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView deviceIc, android.widget.TextView deviceIccid, android.widget.RelativeLayout deviceInfoContainer, android.widget.TextView deviceName, android.widget.TextView deviceUid, android.widget.FrameLayout fragmentContainer, android.widget.ImageView iccidCopy, android.view.View overlayBlackBg, android.widget.TextView payCardFlow, android.widget.TextView payStatus, cn.sylato.view.PayTagView payTag, android.widget.LinearLayout rootView, cn.sylato.pay.databinding.PayTitleBarBinding topBar, android.widget.ImageView uidCopy, android.widget.TextView upgradeBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceIc = deviceIc;
    this.deviceIccid = deviceIccid;
    this.deviceInfoContainer = deviceInfoContainer;
    this.deviceName = deviceName;
    this.deviceUid = deviceUid;
    this.fragmentContainer = fragmentContainer;
    this.iccidCopy = iccidCopy;
    this.overlayBlackBg = overlayBlackBg;
    this.payCardFlow = payCardFlow;
    this.payStatus = payStatus;
    this.payTag = payTag;
    this.rootView = rootView;
    this.topBar = topBar;
    this.uidCopy = uidCopy;
    this.upgradeBtn = upgradeBtn;
  }

  @NonNull
  public static ActivityPayMainV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout params.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.activity_pay_main_v2, root, attachToRoot);
  }

  @NonNull
  public static ActivityPayMainV2Binding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent, so the caller adds the returned root to a container itself.
    return DataBindingUtil.inflate(inflater, cn.sylato.pay.R.layout.activity_pay_main_v2, null, false);
  }

  /**
   * The view must be the root of an inflated activity_pay_main_v2 layout.
   */
  public static ActivityPayMainV2Binding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
