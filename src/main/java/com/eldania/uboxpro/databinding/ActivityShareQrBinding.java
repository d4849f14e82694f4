package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.home.R;
import cn.sylato.home.viewmodel.ShareQrCodeViewModel;

/**
 * Abstract binding for the activity_share_qr layout. It holds the included title binding and
 * twelve id-bearing views, and the subclass supplies setViewModel.
 */
public abstract class ActivityShareQrBinding extends ViewDataBinding {
  @NonNull
  public final Space bottomSpacer;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final DetailTitleViewBinding detailTitle;

  @NonNull
  public final ImageView fqCodeIv;

  @NonNull
  public final RelativeLayout qrCodeFl;

  @NonNull
  public final TextView qrTipContent;

  @NonNull
  public final LinearLayout qrTipLl;

  @NonNull
  public final Space spacer;

  @NonNull
  public final TextView tvPermission;

  @NonNull
  public final RelativeLayout tvPermissionTipRl;

  @NonNull
  public final TextView tvScanTimes;

  @NonNull
  public final TextView tvTipExpire;

  @NonNull
  public final TextView tvValidForQr;

  @Bindable
  protected ShareQrCodeViewModel mViewModel;

  /**
   * Only stores the references it is given. The types repeat: two Space, two RelativeLayout and
   * five TextView. The subclass call must therefore follow this exact order, because a swapped
   * argument still compiles and binds the wrong view.
   */
  public ActivityShareQrBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Space bottomSpacer, Button btnNext, DetailTitleViewBinding detailTitle, ImageView fqCodeIv,
      RelativeLayout qrCodeFl, TextView qrTipContent, LinearLayout qrTipLl, Space spacer,
      TextView tvPermission, RelativeLayout tvPermissionTipRl, TextView tvScanTimes,
      TextView tvTipExpire, TextView tvValidForQr) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSpacer = bottomSpacer;
    this.btnNext = btnNext;
    this.detailTitle = detailTitle;
    this.fqCodeIv = fqCodeIv;
    this.qrCodeFl = qrCodeFl;
    this.qrTipContent = qrTipContent;
    this.qrTipLl = qrTipLl;
    this.spacer = spacer;
    this.tvPermission = tvPermission;
    this.tvPermissionTipRl = tvPermissionTipRl;
    this.tvScanTimes = tvScanTimes;
    this.tvTipExpire = tvTipExpire;
    this.tvValidForQr = tvValidForQr;
  }

  /**
   * Each implementation decides whether assigning the view model also requests a rebind.
   */
  public abstract void setViewModel(@Nullable ShareQrCodeViewModel viewModel);

  @Nullable
  public ShareQrCodeViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityShareQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent, which is null unless one was set through
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   *
   * @param inflater The LayoutInflater used to inflate the View.
   * @param root The parent View that this binding is bound to. The Binding object uses the
   *             LayoutParams from this View when inflating.
   * @param attachToRoot True if the inflated View should be attached to the {@code root} parameter.
   * @param component The DataBindingComponent or null.
   */
  @NonNull
  @Deprecated
  public static ActivityShareQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id comes from cn.sylato.home.R, as in every inflate and bind here.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_share_qr, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityShareQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   *
   * @param inflater The LayoutInflater used to inflate the View.
   * @param component The DataBindingComponent or null.
   */
  @NonNull
  @Deprecated
  public static ActivityShareQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root gets no container LayoutParams and is not attached.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_share_qr, null, false, component);
  }

  public static ActivityShareQrBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @param component The DataBindingComponent or null.
   */
  @Deprecated
  public static ActivityShareQrBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of an inflated activity_share_qr layout.
    return (ActivityShareQrBinding)bind(component, view, R.layout.activity_share_qr);
  }
}
