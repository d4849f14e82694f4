/*
 * Declares the typed handle for the activity_my layout: one final field per view or included item
 * binding the layout exposes, plus a bindable view model slot. A concrete subclass passes views it
 * has already located into the constructor, so the fields are set once and never change, and
 * setViewModel is left to that subclass. The static inflate and bind methods are the entry points.
 * The overloads without a component fill in DataBindingUtil's default component and delegate to
 * the deprecated Object-typed overloads, which call into ViewDataBinding with the activity_my
 * layout id.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.home.R;
import cn.sylato.home.viewmodel.MyFragmentViewModel;

/**
 * 我的选项卡
 */
public abstract class ActivityMyBinding extends ViewDataBinding {

  @NonNull
  public final RelativeLayout aboutLl;

  @NonNull
  public final RelativeLayout accountLl;

  @NonNull
  public final TextView accountTv;

  @NonNull
  public final TextView authTv;

  @NonNull
  public final RelativeLayout authoritLl;

  /**
   * An included small service item is held as its own binding object rather than its root view, so
   * callers reach the item's views and variables through it.
   */
  @NonNull
  public final MyServiceItemSmallBinding cloudStorage;

  @NonNull
  public final MyServiceItemSmallBinding couponBtn;

  @NonNull
  public final MyServiceItemSmallBinding fourDataPlan;

  @NonNull
  public final RelativeLayout helpCenterLl;

  /**
   * A full-size included service item, held as its binding like the other service item fields.
   */
  @NonNull
  public final MyServiceItemBinding helpGuide;

  @NonNull
  public final MyServiceItemBinding helpNetwork;

  @NonNull
  public final TextView ivAuthorit;

  @NonNull
  public final TextView ivHelpCenter;

  @NonNull
  public final ImageView ivUidCopy;

  @NonNull
  public final LinearLayout llAccountHead;

  @NonNull
  public final LinearLayout llCloudLayout;

  @NonNull
  public final LinearLayout llFeatureLayout;

  @NonNull
  public final ImageView logoImg;

  @NonNull
  public final Button logoutBtn;

  @NonNull
  public final MyServiceItemBinding myFriend;

  @NonNull
  public final MyServiceItemBinding myLocation;

  @NonNull
  public final MyServiceItemBinding myNotification;

  @NonNull
  public final MyServiceItemBinding mySort;

  @NonNull
  public final TextView nicknameTv;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final RelativeLayout settingLl;

  @NonNull
  public final TextView textView4;

  /**
   * ActivityMyBindingImpl's setViewModel writes it and getViewModel reads it back; it stays null
   * until a model is set.
   */
  @Bindable
  protected MyFragmentViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable slots the subclass tracks. The
   * remaining arguments are assigned to the fields by position, so a subclass must pass them in
   * exactly this order.
   */
  public ActivityMyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout aboutLl, RelativeLayout accountLl, TextView accountTv, TextView authTv,
      RelativeLayout authoritLl, MyServiceItemSmallBinding cloudStorage,
      MyServiceItemSmallBinding couponBtn, MyServiceItemSmallBinding fourDataPlan,
      RelativeLayout helpCenterLl, MyServiceItemBinding helpGuide, MyServiceItemBinding helpNetwork,
      TextView ivAuthorit, TextView ivHelpCenter, ImageView ivUidCopy, LinearLayout llAccountHead,
      LinearLayout llCloudLayout, LinearLayout llFeatureLayout, ImageView logoImg, Button logoutBtn,
      MyServiceItemBinding myFriend, MyServiceItemBinding myLocation,
      MyServiceItemBinding myNotification, MyServiceItemBinding mySort, TextView nicknameTv,
      ScrollView scrollView, RelativeLayout settingLl, TextView textView4) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutLl = aboutLl;
    this.accountLl = accountLl;
    this.accountTv = accountTv;
    this.authTv = authTv;
    this.authoritLl = authoritLl;
    this.cloudStorage = cloudStorage;
    this.couponBtn = couponBtn;
    this.fourDataPlan = fourDataPlan;
    this.helpCenterLl = helpCenterLl;
    this.helpGuide = helpGuide;
    this.helpNetwork = helpNetwork;
    this.ivAuthorit = ivAuthorit;
    this.ivHelpCenter = ivHelpCenter;
    this.ivUidCopy = ivUidCopy;
    this.llAccountHead = llAccountHead;
    this.llCloudLayout = llCloudLayout;
    this.llFeatureLayout = llFeatureLayout;
    this.logoImg = logoImg;
    this.logoutBtn = logoutBtn;
    this.myFriend = myFriend;
    this.myLocation = myLocation;
    this.myNotification = myNotification;
    this.mySort = mySort;
    this.nicknameTv = nicknameTv;
    this.scrollView = scrollView;
    this.settingLl = settingLl;
    this.textView4 = textView4;
  }

  /**
   * ActivityMyBindingImpl implements this by storing the model, setting dirty bit 0x400, notifying
   * listeners and requesting a rebind.
   */
  public abstract void setViewModel(@Nullable MyFragmentViewModel viewModel);

  @Nullable
  public MyFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityMyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance typed as Object.
   */
  @Deprecated
  @NonNull
  public static ActivityMyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_my and returns its binding as this type; the component may be null.
    return ViewDataBinding.<ActivityMyBinding>inflateInternal(inflater, R.layout.activity_my, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance typed as Object.
   */
  @Deprecated
  @NonNull
  public static ActivityMyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated root is not attached and gets no layout parameters from
    // a parent.
    return ViewDataBinding.<ActivityMyBinding>inflateInternal(inflater, R.layout.activity_my, null, false, component);
  }

  public static ActivityMyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance typed as Object.
   */
  @Deprecated
  public static ActivityMyBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an activity_my layout, because the lookup is keyed by that
    // layout id and the result is cast to this type.
    return (ActivityMyBinding)bind(component, view, R.layout.activity_my);
  }
}
