/*
 * Declares the typed handle for addev_activity_guide_uid. Its views are final references set once
 * by a subclass constructor, and it also holds a bindable view model slot. The static inflate and
 * bind methods go through DataBindingUtil, which creates the implementation for this layout and
 * returns it as this type.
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
 * Binding of addev_activity_guide_uid: the views its page looks up, and its view model.
 */
public abstract class AddevActivityGuideUidBinding extends ViewDataBinding {
  /**
   * Holds the binding of the included title layout, not a plain view. The title's views are
   * reached through its fields.
   */
  @NonNull
  public final com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle;

  @NonNull
  public final android.view.View hiddenBottomRight;

  @NonNull
  public final android.view.View hiddenTopRight;

  /**
   * Written only by setResetVM in the implementation. getResetVM returns null until a model is
   * set.
   */
  @Bindable
  protected cn.sylato.device.ui.config.AddevResetViewModel mResetVM;

  /**
   * _localFieldCount is passed unchanged to ViewDataBinding, and each view argument is stored as
   * given.
   */
  protected AddevActivityGuideUidBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding detailTitle, android.view.View hiddenBottomRight, android.view.View hiddenTopRight) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailTitle = detailTitle;
    this.hiddenBottomRight = hiddenBottomRight;
    this.hiddenTopRight = hiddenTopRight;
  }

  public abstract void setResetVM(@Nullable cn.sylato.device.ui.config.AddevResetViewModel ResetVM);

  @Nullable
  public cn.sylato.device.ui.config.AddevResetViewModel getResetVM() {
    return mResetVM;
  }

  @NonNull
  public static AddevActivityGuideUidBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_guide_uid, root, attachToRoot);
  }

  @NonNull
  public static AddevActivityGuideUidBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root view is returned unattached.
    return DataBindingUtil.inflate(inflater, cn.sylato.device.R.layout.addev_activity_guide_uid, null, false);
  }

  /**
   * Returns the binding for a view that was already inflated from this layout.
   */
  public static AddevActivityGuideUidBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
