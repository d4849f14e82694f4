/*
 * Declares the typed handle for addev_activity_redtea_updata_pfp. It holds four views and the
 * included title binding as final fields, plus a bindable AddevRedTeaUpdataPfpViewModel slot. The
 * static inflate and bind methods obtain an instance for this layout through DataBindingUtil, and
 * a subclass constructor fills the fields once.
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
 * Binding of addev_activity_redtea_updata_pfp: the views its page looks up, and its view model.
 */
public abstract class AddevActivityRedteaUpdataPfpBinding extends ViewDataBinding {
  /**
   * Holds the included title's binding rather than a view. The title's views are reached through
   * its fields.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.widget.Button nextBtn;

  /**
   * A plain ImageView, despite its name.
   */
  @NonNull
  public final android.widget.ImageView resetGifView;

  @NonNull
  public final android.widget.TextView tvBlueDetail;

  @NonNull
  public final android.widget.TextView tvDetailContent;

  /**
   * Written only by setResetVM in the implementation. getResetVM returns null until a model is
   * set.
   */
  @Bindable
  protected cn.sylato.device.ui.redcard.AddevRedTeaUpdataPfpViewModel mResetVM;

  /**
   * The view arguments are stored as given, and _localFieldCount goes straight to ViewDataBinding.
   */
  protected AddevActivityRedteaUpdataPfpBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.widget.Button nextBtn, android.widget.ImageView resetGifView, android.widget.TextView tvBlueDetail, android.widget.TextView tvDetailContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.nextBtn = nextBtn;
    this.resetGifView = resetGifView;
    this.tvBlueDetail = tvBlueDetail;
    this.tvDetailContent = tvDetailContent;
  }

  public abstract void setResetVM(@Nullable cn.sylato.device.ui.redcard.AddevRedTeaUpdataPfpViewModel ResetVM);

  @Nullable
  public cn.sylato.device.ui.redcard.AddevRedTeaUpdataPfpViewModel getResetVM() {
    return mResetVM;
  }

  @NonNull
  public static AddevActivityRedteaUpdataPfpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, and the caller attaches the
    // view.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_redtea_updata_pfp, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityRedteaUpdataPfpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root view is not attached anywhere.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_redtea_updata_pfp, null, false);
  }

  public static AddevActivityRedteaUpdataPfpBinding bind(@NonNull View view) {
    // Expects a view inflated from this layout, and returns the binding already stored on its root
    // if one exists.
    return DataBindingUtil.bind(view);
  }
}
