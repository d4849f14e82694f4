/*
 * Declares the view fields of addev_activity_apn_info and its ApnInfoViewModel slot, and leaves
 * the setter to a concrete subclass. Callers get an instance through inflate or bind, which go
 * through DataBindingUtil so the registered mapper picks that subclass. The subclass constructor
 * hands every view to the protected constructor here, which fixes them as final fields for the
 * binding's lifetime.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of addev_activity_apn_info: the views its page looks up, and its view model.
 */
public abstract class AddevActivityApnInfoVBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button addBtn;

  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.ImageView ivInputApnNameDel;

  @NonNull
  public final android.widget.ImageView ivInputPasswordDel;

  @NonNull
  public final android.widget.ImageView ivInputUsernameDel;

  @NonNull
  public final android.widget.EditText setApnAuthEt;

  @NonNull
  public final android.widget.EditText setApnNameEt;

  @NonNull
  public final android.widget.EditText setApnPasswordEt;

  @NonNull
  public final android.widget.EditText setApnUsernameEt;

  @NonNull
  public final android.widget.TextView tvApnDetailStepTips;

  /**
   * Written by the subclass setter and read back by getApnInfoVM; it stays null until a model is
   * set.
   */
  @Bindable
  protected cn.sylato.device.ui.apn.ApnInfoViewModel mApnInfoVM;

  protected AddevActivityApnInfoVBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button addBtn, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.ImageView ivInputApnNameDel, android.widget.ImageView ivInputPasswordDel, android.widget.ImageView ivInputUsernameDel, android.widget.EditText setApnAuthEt, android.widget.EditText setApnNameEt, android.widget.EditText setApnPasswordEt, android.widget.EditText setApnUsernameEt, android.widget.TextView tvApnDetailStepTips) {
    // _localFieldCount sizes the base class's table of observed fields; the view arguments arrive
    // already cast from the mapped slot array.
    super(_bindingComponent, _root, _localFieldCount);
    this.addBtn = addBtn;
    this.detailTitle = detailTitle;
    this.ivInputApnNameDel = ivInputApnNameDel;
    this.ivInputPasswordDel = ivInputPasswordDel;
    this.ivInputUsernameDel = ivInputUsernameDel;
    this.setApnAuthEt = setApnAuthEt;
    this.setApnNameEt = setApnNameEt;
    this.setApnPasswordEt = setApnPasswordEt;
    this.setApnUsernameEt = setApnUsernameEt;
    this.tvApnDetailStepTips = tvApnDetailStepTips;
  }

  public abstract void setApnInfoVM(@Nullable cn.sylato.device.ui.apn.ApnInfoViewModel ApnInfoVM);

  @Nullable
  public cn.sylato.device.ui.apn.ApnInfoViewModel getApnInfoVM() {
    // Returns whatever was last set, which may be null.
    return mApnInfoVM;
  }

  @NonNull
  public static AddevActivityApnInfoVBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the new tree is added to root; either way the binding holds the
    // root of the inflated tree.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_apn_info, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityApnInfoVBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_* attributes on the layout's root are not turned into layout
    // params, so the caller supplies them when attaching.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_apn_info, null, false);
  }

  public static AddevActivityApnInfoVBinding bind(@NonNull View view) {
    // Expects a view inflated from this layout; DataBindingUtil returns the binding already tagged
    // on it or creates one from the layout tag.
    return DataBindingUtil.bind(view);
  }
}
