/*
 * Holds typed references to the views of the activity_share_main layout and to its included title
 * bar, with static factories that inflate or bind that layout. Each factory ends in
 * ViewDataBinding's inflateInternal or bind with the activity_share_main id. A concrete subclass
 * finds the views and passes them to the constructor. The bound variable here is a
 * ShareMainViewModel, unlike the two other share screens.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.home.viewmodel.ShareMainViewModel;

/**
 * Nine view fields, each final and non-null and assigned once in the constructor, so callers can
 * use them directly after inflation.
 */
public abstract class ActivityShareMainBinding extends ViewDataBinding {
  @NonNull
  public final DetailTitleViewBinding detailTitle;

  @NonNull
  public final TextView deviceNameTv;

  @NonNull
  public final ImageView ivShareQr;

  @NonNull
  public final Button shareBtn;

  @NonNull
  public final ListView sharedLv;

  @NonNull
  public final TextView sharedNameTv;

  @NonNull
  public final TextView sharedNumTv;

  @NonNull
  public final TextView tvShareByQr;

  @NonNull
  public final TextView tvSharedUid;

  /**
   * Backing field for the view model. getViewModel reads it, and only the subclass setter writes
   * it, so it is null until that setter is called.
   */
  @Bindable
  protected ShareMainViewModel mViewModel;

  /**
   * Takes views the subclass has already located. _localFieldCount tells the base class how many
   * observable local fields to track.
   */
  public ActivityShareMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DetailTitleViewBinding detailTitle, TextView deviceNameTv, ImageView ivShareQr,
      Button shareBtn, ListView sharedLv, TextView sharedNameTv, TextView sharedNumTv,
      TextView tvShareByQr, TextView tvSharedUid) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.deviceNameTv = deviceNameTv;
    this.ivShareQr = ivShareQr;
    this.shareBtn = shareBtn;
    this.sharedLv = sharedLv;
    this.sharedNameTv = sharedNameTv;
    this.sharedNumTv = sharedNumTv;
    this.tvShareByQr = tvShareByQr;
    this.tvSharedUid = tvSharedUid;
  }

  /**
   * Left abstract so the concrete binding decides how a new view model is handled.
   */
  public abstract void setViewModel(@Nullable ShareMainViewModel viewModel);

  @Nullable
  public ShareMainViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityShareMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component. The tree joins root only when attachToRoot is
    // true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityShareMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and attachToRoot false, so the caller must add the root view
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityShareMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflate overloads arrive here with the fixed activity_share_main id. The cast is valid
    // because that layout maps to this binding type.
    return (ActivityShareMainBinding)ViewDataBinding.<ActivityShareMainBinding>inflateInternal(inflater, cn.sylato.home.R.layout.activity_share_main, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityShareMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with a null root and no attachment.
    return (ActivityShareMainBinding)ViewDataBinding.<ActivityShareMainBinding>inflateInternal(inflater, cn.sylato.home.R.layout.activity_share_main, null, false, component);
  }

  public static ActivityShareMainBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated. The view must come from activity_share_main.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityShareMainBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityShareMainBinding)bind(component, view, cn.sylato.home.R.layout.activity_share_main);
  }
}
