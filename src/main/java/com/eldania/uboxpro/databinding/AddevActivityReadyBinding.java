/*
 * Declares the typed handle for addev_activity_ready. It holds nine views and the included title
 * binding as final fields, plus a bindable AddevReadyViewModel slot. The static inflate and bind
 * methods obtain an instance through DataBindingUtil for this layout. A subclass constructor fills
 * the fields once.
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
 * Binding of addev_activity_ready: the views its page looks up, and its view model.
 */
public abstract class AddevActivityReadyBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnNext;

  @NonNull
  public final android.widget.CheckBox checkbox;

  /**
   * Holds the included title's binding rather than a view. The title's views are reached through
   * its fields.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  /**
   * Typed as GifView from com.cunoraz.gifview.library. gifView1 to gifView3 below are plain
   * ImageViews.
   */
  @NonNull
  public final com.cunoraz.gifview.library.GifView gifView;

  @NonNull
  public final android.widget.ImageView gifView1;

  @NonNull
  public final android.widget.ImageView gifView2;

  @NonNull
  public final android.widget.ImageView gifView3;

  /**
   * rlPublicOneView and rlPublicThreeView are RelativeLayouts, so the page can show or hide each
   * one as a group.
   */
  @NonNull
  public final android.widget.RelativeLayout rlPublicOneView;

  @NonNull
  public final android.widget.RelativeLayout rlPublicThreeView;

  @NonNull
  public final android.widget.TextView textDetail;

  /**
   * Written only by setAddReadyVM in the implementation. getAddReadyVM returns null until a model
   * is set.
   */
  @Bindable
  protected cn.sylato.device.ui.main.AddevReadyViewModel mAddReadyVM;

  /**
   * Every view argument is stored unchanged. _localFieldCount goes straight to the ViewDataBinding
   * constructor.
   */
  protected AddevActivityReadyBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnNext, android.widget.CheckBox checkbox, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, com.cunoraz.gifview.library.GifView gifView, android.widget.ImageView gifView1, android.widget.ImageView gifView2, android.widget.ImageView gifView3, android.widget.RelativeLayout rlPublicOneView, android.widget.RelativeLayout rlPublicThreeView, android.widget.TextView textDetail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.checkbox = checkbox;
    this.detailTitle = detailTitle;
    this.gifView = gifView;
    this.gifView1 = gifView1;
    this.gifView2 = gifView2;
    this.gifView3 = gifView3;
    this.rlPublicOneView = rlPublicOneView;
    this.rlPublicThreeView = rlPublicThreeView;
    this.textDetail = textDetail;
  }

  public abstract void setAddReadyVM(@Nullable cn.sylato.device.ui.main.AddevReadyViewModel AddReadyVM);

  @Nullable
  public cn.sylato.device.ui.main.AddevReadyViewModel getAddReadyVM() {
    return mAddReadyVM;
  }

  @NonNull
  public static AddevActivityReadyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // If attachToRoot is false, root only supplies layout parameters, and the caller adds the view
    // itself.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_ready, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityReadyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller places the returned root view.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_ready, null, false);
  }

  public static AddevActivityReadyBinding bind(@NonNull View view) {
    // Expects a view inflated from this layout, and returns any binding already stored on its
    // root.
    return DataBindingUtil.bind(view);
  }
}
