/*
 * Gives a check page typed access to the views of its layout and to the view model bound to it.
 * Both inflate overloads and bind go through DataBindingUtil, which builds the concrete subclass
 * and returns it typed as this class. The view references are final and set once in the
 * constructor. Only the view model can change afterwards, through the abstract setter that a
 * subclass supplies.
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
 * Binding of addev_activity_check_dev_four: the views its page looks up, and its view model.
 */
public abstract class AddevActivityCheckFourBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.CheckBox checkbox;

  /**
   * An included layout is held as its own binding object, not as a View, so its inner views are
   * reached through that object.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding guideTitle;

  @NonNull
  public final android.widget.ImageView ivCheckPng;

  @NonNull
  public final android.widget.TextView tvMainDetailShow;

  @NonNull
  public final android.widget.Button yesBtn;

  /**
   * Null until a view model is stored through setAddCameraInfoVM; getAddCameraInfoVM returns
   * whatever is held at the time, including null.
   */
  @Bindable
  protected cn.sylato.device.ui.config.AddevCheckFourViewModel mAddCameraInfoVM;

  /**
   * Only stores the references that a subclass has already resolved; the binding component, root
   * and local field count go to the base class unchanged.
   */
  protected AddevActivityCheckFourBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.CheckBox checkbox, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, com.eldania.uboxpro.databinding.AddevConfigGuideTitleViewBinding guideTitle, android.widget.ImageView ivCheckPng, android.widget.TextView tvMainDetailShow, android.widget.Button yesBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkbox = checkbox;
    this.detailTitle = detailTitle;
    this.guideTitle = guideTitle;
    this.ivCheckPng = ivCheckPng;
    this.tvMainDetailShow = tvMainDetailShow;
    this.yesBtn = yesBtn;
  }

  public abstract void setAddCameraInfoVM(@Nullable cn.sylato.device.ui.config.AddevCheckFourViewModel AddCameraInfoVM);

  @Nullable
  public cn.sylato.device.ui.config.AddevCheckFourViewModel getAddCameraInfoVM() {
    return mAddCameraInfoVM;
  }

  @NonNull
  public static AddevActivityCheckFourBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the inflated view comes back unattached, and root, when given, only
    // supplies layout parameters.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_check_dev_four, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityCheckFourBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_check_dev_four, null, false);
  }

  public static AddevActivityCheckFourBinding bind(@NonNull View view) {
    // Reuses a binding already stored on the view; the result is cast to this class, so a view
    // bound to another layout fails with a ClassCastException.
    return DataBindingUtil.bind(view);
  }
}
