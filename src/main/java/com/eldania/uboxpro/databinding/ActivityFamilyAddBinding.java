/*
 * Declares the typed view holder for the activity_family_add layout. It holds EditText inputs,
 * ImageViews, RelativeLayout rows, a Button, two StableAutoCompleteTextView fields, a nested title
 * binding and a bindable LocalAddViewModel slot. The static inflate and bind methods have
 * ViewDataBinding create or attach the concrete binding for that layout. That binding then calls
 * the constructor with every view in parameter order. setViewModel is abstract, and getViewModel
 * returns the model last stored.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.home.viewmodel.LocalAddViewModel;
import cn.sylato.home.widget.StableAutoCompleteTextView;

@SuppressWarnings("unchecked")
public abstract class ActivityFamilyAddBinding extends ViewDataBinding {
  @NonNull
  public final Button addBtn;

  @NonNull
  public final EditText addInputAddr1Et;

  @NonNull
  public final ImageView addInputAddr1EtDel;

  @NonNull
  public final EditText addInputCityEt;

  @NonNull
  public final ImageView addInputCityEtDel;

  /**
   * This is an autocomplete input rather than a plain EditText, like addInputProvinceEt. Code that
   * handles either field works with the StableAutoCompleteTextView type.
   */
  @NonNull
  public final StableAutoCompleteTextView addInputCountryEt;

  @NonNull
  public final RelativeLayout addInputCountryLl;

  @NonNull
  public final EditText addInputNameEt;

  @NonNull
  public final StableAutoCompleteTextView addInputProvinceEt;

  @NonNull
  public final RelativeLayout addInputProvinceLl;

  @NonNull
  public final EditText addInputZipEt;

  @NonNull
  public final ImageView addInputZipEtDel;

  @NonNull
  public final RelativeLayout addNameRl;

  /**
   * This is the binding of an included layout, not a view; its own fields give access to the views
   * inside it.
   */
  @NonNull
  public final DetailTitleViewBinding detailTitle;

  @NonNull
  public final ImageView ivLocalCountryDel;

  @NonNull
  public final RelativeLayout locationInputCountryLlayout;

  @NonNull
  public final ImageView locationInputNameDel;

  @NonNull
  public final ImageView locationInputProvinceDel;

  /**
   * Null until a concrete setViewModel stores a model.
   */
  @Bindable
  protected LocalAddViewModel mViewModel;

  /**
   * The arguments are assigned by position. Two parameters of the same type swapped at the call
   * site still compile but bind the wrong views. _localFieldCount goes to ViewDataBinding
   * unchanged.
   */
  public ActivityFamilyAddBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button addBtn, EditText addInputAddr1Et, ImageView addInputAddr1EtDel, EditText addInputCityEt,
      ImageView addInputCityEtDel, StableAutoCompleteTextView addInputCountryEt,
      RelativeLayout addInputCountryLl, EditText addInputNameEt,
      StableAutoCompleteTextView addInputProvinceEt, RelativeLayout addInputProvinceLl,
      EditText addInputZipEt, ImageView addInputZipEtDel, RelativeLayout addNameRl,
      DetailTitleViewBinding detailTitle, ImageView ivLocalCountryDel,
      RelativeLayout locationInputCountryLlayout, ImageView locationInputNameDel,
      ImageView locationInputProvinceDel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addBtn = addBtn;
    this.addInputAddr1Et = addInputAddr1Et;
    this.addInputAddr1EtDel = addInputAddr1EtDel;
    this.addInputCityEt = addInputCityEt;
    this.addInputCityEtDel = addInputCityEtDel;
    this.addInputCountryEt = addInputCountryEt;
    this.addInputCountryLl = addInputCountryLl;
    this.addInputNameEt = addInputNameEt;
    this.addInputProvinceEt = addInputProvinceEt;
    this.addInputProvinceLl = addInputProvinceLl;
    this.addInputZipEt = addInputZipEt;
    this.addInputZipEtDel = addInputZipEtDel;
    this.addNameRl = addNameRl;
    this.detailTitle = detailTitle;
    this.ivLocalCountryDel = ivLocalCountryDel;
    this.locationInputCountryLlayout = locationInputCountryLlayout;
    this.locationInputNameDel = locationInputNameDel;
    this.locationInputProvinceDel = locationInputProvinceDel;
  }

  /**
   * The concrete binding decides how the model is kept; null is allowed.
   */
  public abstract void setViewModel(@Nullable LocalAddViewModel viewModel);

  @Nullable
  public LocalAddViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityFamilyAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the component-taking overload with DataBindingUtil.getDefaultComponent() as the component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFamilyAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding that ViewDataBinding.inflateInternal creates for activity_family_add,
    // cast to this type. root and attachToRoot mean what they mean in LayoutInflater.inflate.
    return (ActivityFamilyAddBinding) ViewDataBinding.inflateInternal(inflater, cn.sylato.home.R.layout.activity_family_add, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFamilyAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFamilyAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and attachToRoot is false, so the caller must attach the returned root
    // view.
    return (ActivityFamilyAddBinding) ViewDataBinding.inflateInternal(inflater, cn.sylato.home.R.layout.activity_family_add, null, false, component);
  }

  /**
   * For a view already inflated from activity_family_add, using the default component.
   */
  public static ActivityFamilyAddBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFamilyAddBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view belongs to activity_family_add.
    return (ActivityFamilyAddBinding)bind(component, view, cn.sylato.home.R.layout.activity_family_add);
  }
}
