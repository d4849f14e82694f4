/*
 * Holds typed references to the views of the activity_share_friend layout and to its included
 * title bar, and offers static factories that inflate or bind that layout. Each factory routes
 * into ViewDataBinding's inflateInternal or bind with the activity_share_friend id, so the
 * returned object always matches this screen. A concrete subclass finds the views and passes them
 * to the constructor. It also implements the setter for the same view model type that the
 * share-config screen uses.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.home.viewmodel.ShareConfigViewModel;

/**
 * Each view field is final, non-null and set once in the constructor. That makes the references
 * stable for the life of the binding.
 */
public abstract class ActivityShareFriendBinding extends ViewDataBinding {
  @NonNull
  public final DetailTitleViewBinding detailTitle;

  @NonNull
  public final ListView permissionLv;

  @NonNull
  public final Button shareCancelBtn;

  @NonNull
  public final LinearLayout sharePermissionCfgLl;

  @NonNull
  public final LinearLayout sharePermissionLl;

  @NonNull
  public final TextView shareUserTip;

  @NonNull
  public final TextView tvFriendAccountTip;

  @NonNull
  public final TextView tvFriendAccountValue;

  /**
   * Bound view model. getViewModel returns it, and it is written only by the subclass's
   * setViewModel, so it is null until that setter runs.
   */
  @Bindable
  protected ShareConfigViewModel mViewModel;

  /**
   * Receives the views already located by the subclass. _localFieldCount sizes the base class's
   * tracking of observable local fields.
   */
  public ActivityShareFriendBinding(Object _bindingComponent, View _root,
      int _localFieldCount, DetailTitleViewBinding detailTitle, ListView permissionLv,
      Button shareCancelBtn, LinearLayout sharePermissionCfgLl, LinearLayout sharePermissionLl,
      TextView shareUserTip, TextView tvFriendAccountTip, TextView tvFriendAccountValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.permissionLv = permissionLv;
    this.shareCancelBtn = shareCancelBtn;
    this.sharePermissionCfgLl = sharePermissionCfgLl;
    this.sharePermissionLl = sharePermissionLl;
    this.shareUserTip = shareUserTip;
    this.tvFriendAccountTip = tvFriendAccountTip;
    this.tvFriendAccountValue = tvFriendAccountValue;
  }

  /**
   * Left abstract so the concrete binding controls how a new view model is stored.
   */
  public abstract void setViewModel(@Nullable ShareConfigViewModel viewModel);

  @Nullable
  public ShareConfigViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityShareFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. The tree is attached to root only when attachToRoot is
    // true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityShareFriendBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment, so the caller adds the root view, as
    // setContentView does.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityShareFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends here with the fixed activity_share_friend id. The cast holds
    // because that layout maps to this binding type.
    return (ActivityShareFriendBinding)ViewDataBinding.<ActivityShareFriendBinding>inflateInternal(inflater, cn.sylato.home.R.layout.activity_share_friend, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityShareFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument overload with a null root and attachToRoot false.
    return (ActivityShareFriendBinding)ViewDataBinding.<ActivityShareFriendBinding>inflateInternal(inflater, cn.sylato.home.R.layout.activity_share_friend, null, false, component);
  }

  public static ActivityShareFriendBinding bind(@NonNull View view) {
    // Builds a binding over a view that is already inflated. The view must come from
    // activity_share_friend.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityShareFriendBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityShareFriendBinding)bind(component, view, cn.sylato.home.R.layout.activity_share_friend);
  }
}
