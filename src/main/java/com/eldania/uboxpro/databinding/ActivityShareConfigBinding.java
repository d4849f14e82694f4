/*
 * Holds typed references to the views of the activity_share_config layout and to its included
 * title bar, plus static factories that inflate or bind that layout. Each inflate and bind
 * overload ends in ViewDataBinding's inflateInternal or bind with the same layout id, so the
 * result is always a binding for this one screen. A concrete subclass supplies the located views
 * through the constructor and implements the view model setter.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.home.viewmodel.ShareConfigViewModel;

/**
 * Each view field is final and non-null and is assigned once in the constructor, so callers can
 * use the views right after inflation without looking them up by id.
 */
public abstract class ActivityShareConfigBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bottomGrayBg;

  @NonNull
  public final DetailTitleViewBinding detailTitle;

  @NonNull
  public final ListView friendLv;

  @NonNull
  public final ImageView imCleanInput;

  @NonNull
  public final RelativeLayout rlShareInputLayout;

  @NonNull
  public final EditText shareAccountEt;

  @NonNull
  public final RelativeLayout shareInputLl;

  @NonNull
  public final Button shareNextBtn;

  /**
   * Backing field for the bound view model. getViewModel only reads it, and a subclass's
   * setViewModel is what writes it, so it stays null until that setter is called.
   */
  @Bindable
  protected ShareConfigViewModel mViewModel;

  /**
   * Receives views that have already been found. _localFieldCount tells the base class how many
   * observable local fields to track, and the concrete subclass passes 1.
   */
  public ActivityShareConfigBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bottomGrayBg, DetailTitleViewBinding detailTitle, ListView friendLv,
      ImageView imCleanInput, RelativeLayout rlShareInputLayout, EditText shareAccountEt,
      RelativeLayout shareInputLl, Button shareNextBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomGrayBg = bottomGrayBg;
    this.detailTitle = detailTitle;
    this.friendLv = friendLv;
    this.imCleanInput = imCleanInput;
    this.rlShareInputLayout = rlShareInputLayout;
    this.shareAccountEt = shareAccountEt;
    this.shareInputLl = shareInputLl;
    this.shareNextBtn = shareNextBtn;
  }

  /**
   * Left abstract so the concrete binding decides what happens, if anything, when the view model
   * changes.
   */
  public abstract void setViewModel(@Nullable ShareConfigViewModel viewModel);

  @Nullable
  public ShareConfigViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityShareConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component. The inflated tree is added to root only when
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityShareConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the caller must add the root view itself,
    // as an activity does with setContentView.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityShareConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload reaches this call with the fixed activity_share_config id. The cast
    // holds because that layout maps to this binding type.
    return (ActivityShareConfigBinding)ViewDataBinding.<ActivityShareConfigBinding>inflateInternal(inflater, cn.sylato.home.R.layout.activity_share_config, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityShareConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with a null root and attachToRoot false.
    return (ActivityShareConfigBinding)ViewDataBinding.<ActivityShareConfigBinding>inflateInternal(inflater, cn.sylato.home.R.layout.activity_share_config, null, false, component);
  }

  public static ActivityShareConfigBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated instead of creating a new one. The view must come from
    // activity_share_config.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityShareConfigBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityShareConfigBinding)bind(component, view, cn.sylato.home.R.layout.activity_share_config);
  }
}
