/*
 * Declares the typed handle for addev_activity_redcard. It holds eight buttons, one plain view and
 * the included title binding as final fields, plus a bindable AddevRedTeaViewModel slot. Instances
 * come from the static inflate and bind methods, which use DataBindingUtil for this layout. A
 * subclass constructor sets each field once.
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
 * Binding of addev_activity_redcard: the views its page looks up, and its view model.
 */
public abstract class AddevActivityRedcardBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnDeleteProfile;

  @NonNull
  public final android.widget.Button btnDisableProfile;

  @NonNull
  public final android.widget.Button btnDownloadAc;

  @NonNull
  public final android.widget.Button btnEnableProfile;

  @NonNull
  public final android.widget.Button btnGetEid;

  @NonNull
  public final android.widget.Button btnGetFailedReson;

  @NonNull
  public final android.widget.Button btnGetImei;

  /**
   * Named btngProfilesList, matching the layout id btng_profiles_list.
   */
  @NonNull
  public final android.widget.Button btngProfilesList;

  /**
   * Holds the binding of the included title layout, not a view. The title's views are reached
   * through its fields.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final android.view.View startPullTask;

  /**
   * Written only through setViewModel in the implementation. getViewModel returns null until one
   * is set.
   */
  @Bindable
  protected cn.sylato.device.ui.redcard.AddevRedTeaViewModel mViewModel;

  /**
   * Each view argument is stored as given. _localFieldCount is passed unchanged to
   * ViewDataBinding.
   */
  protected AddevActivityRedcardBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnDeleteProfile, android.widget.Button btnDisableProfile, android.widget.Button btnDownloadAc, android.widget.Button btnEnableProfile, android.widget.Button btnGetEid, android.widget.Button btnGetFailedReson, android.widget.Button btnGetImei, android.widget.Button btngProfilesList, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.view.View startPullTask) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDeleteProfile = btnDeleteProfile;
    this.btnDisableProfile = btnDisableProfile;
    this.btnDownloadAc = btnDownloadAc;
    this.btnEnableProfile = btnEnableProfile;
    this.btnGetEid = btnGetEid;
    this.btnGetFailedReson = btnGetFailedReson;
    this.btnGetImei = btnGetImei;
    this.btngProfilesList = btngProfilesList;
    this.detailTitle = detailTitle;
    this.startPullTask = startPullTask;
  }

  public abstract void setViewModel(@Nullable cn.sylato.device.ui.redcard.AddevRedTeaViewModel viewModel);

  @Nullable
  public cn.sylato.device.ui.redcard.AddevRedTeaViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AddevActivityRedcardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root. With false, root only supplies
    // layout parameters.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_redcard, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityRedcardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the caller must add the returned root view to a hierarchy
    // itself.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_redcard, null, false);
  }

  public static AddevActivityRedcardBinding bind(@NonNull View view) {
    // Works on a view already inflated from this layout, and returns the binding stored on its
    // root if there is one.
    return DataBindingUtil.bind(view);
  }
}
