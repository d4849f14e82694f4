/*
 * Exposes the five views of the detail_title layout as final fields, set once by the subclass
 * constructor. Static inflate and bind methods produce the binding from an inflater or from an
 * existing root.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of detail_title, the title bar with back button, title, a left selector and a right action.
 */
public abstract class DetailTitleBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView imHomeAddr;

  @NonNull
  public final TextView rightTv;

  @NonNull
  public final LinearLayout selectLeftLl;

  @NonNull
  public final TextView title;

  /**
   * Views arrive in the same order the subclass passes its slots 1 to 5. Two parameters share each
   * of the ImageView and TextView types, so a swap would still compile.
   */
  protected DetailTitleBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView back, ImageView imHomeAddr, TextView rightTv, LinearLayout selectLeftLl, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.imHomeAddr = imHomeAddr;
    this.rightTv = rightTv;
    this.selectLeftLl = selectLeftLl;
    this.title = title;
  }

  @NonNull
  public static DetailTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters.
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.detail_title, root, attachToRoot);
  }

  @NonNull
  public static DetailTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.detail_title, null, false);
  }

  public static DetailTitleBinding bind(@NonNull View view) {
    // Works on a view already inflated from detail_title; the result is not marked @NonNull.
    return DataBindingUtil.bind(view);
  }
}
