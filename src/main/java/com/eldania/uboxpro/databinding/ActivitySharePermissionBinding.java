/*
 * Declares a typed holder for the views of the share-permission layout, plus static entry points
 * that either inflate that layout or attach to an already inflated view and return this abstract
 * type. A concrete subclass maps the layout and passes every view to the constructor, which stores
 * each one in a final field. Four rows arrive as ItemSharePermissionListBinding objects and the
 * title arrives as a nested DetailTitleViewBinding. The view model lives in mViewModel;
 * getViewModel reads it and only the subclass's setViewModel writes it.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.home.R;
import cn.sylato.home.databinding.ItemSharePermissionListBinding;
import cn.sylato.home.viewmodel.ShareConfigViewModel;

public abstract class ActivitySharePermissionBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bottomGrayBg;

  @NonNull
  public final DetailTitleViewBinding detailTitle;

  @NonNull
  public final ImageView friendIcon;

  /**
   * This field, shareCustomBtn, shareFamilyBtn and shareVisitorBtn share one item binding type,
   * and each wraps its own row of the layout.
   */
  @NonNull
  public final ItemSharePermissionListBinding shareAdminPerBtn;

  @NonNull
  public final ItemSharePermissionListBinding shareCustomBtn;

  @NonNull
  public final ItemSharePermissionListBinding shareFamilyBtn;

  @NonNull
  public final Button shareNextBtn;

  @NonNull
  public final LinearLayout sharePermissionLl;

  @NonNull
  public final TextView shareUserTip;

  @NonNull
  public final ItemSharePermissionListBinding shareVisitorBtn;

  @NonNull
  public final TextView tvFriendName;

  @NonNull
  public final TextView tvFriendUuid;

  @Bindable
  protected ShareConfigViewModel mViewModel;

  /**
   * After the three framework values, the views come in alphabetical field order. A subclass must
   * pass them in exactly this order, because swapping neighbours of the same type (ImageView,
   * TextView, item bindings) still compiles.
   */
  public ActivitySharePermissionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView bottomGrayBg, DetailTitleViewBinding detailTitle,
      ImageView friendIcon, ItemSharePermissionListBinding shareAdminPerBtn,
      ItemSharePermissionListBinding shareCustomBtn, ItemSharePermissionListBinding shareFamilyBtn,
      Button shareNextBtn, LinearLayout sharePermissionLl, TextView shareUserTip,
      ItemSharePermissionListBinding shareVisitorBtn, TextView tvFriendName, TextView tvFriendUuid) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomGrayBg = bottomGrayBg;
    this.detailTitle = detailTitle;
    this.friendIcon = friendIcon;
    this.shareAdminPerBtn = shareAdminPerBtn;
    this.shareCustomBtn = shareCustomBtn;
    this.shareFamilyBtn = shareFamilyBtn;
    this.shareNextBtn = shareNextBtn;
    this.sharePermissionLl = sharePermissionLl;
    this.shareUserTip = shareUserTip;
    this.shareVisitorBtn = shareVisitorBtn;
    this.tvFriendName = tvFriendName;
    this.tvFriendUuid = tvFriendUuid;
  }

  public abstract void setViewModel(@Nullable ShareConfigViewModel viewModel);

  @Nullable
  public ShareConfigViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySharePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySharePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_share_permission, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySharePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySharePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the root view gets no layout params from a container,
    // so the caller must add it to a parent itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_share_permission, null, false, component);
  }

  public static ActivitySharePermissionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySharePermissionBinding bind(@NonNull View view, @Nullable Object component) {
    // The framework call returns the binding for this view and layout id, and the cast relies on
    // that binding being a subclass of this type.
    return (ActivitySharePermissionBinding) bind(component, view, R.layout.activity_share_permission);
  }
}
