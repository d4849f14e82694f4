/*
 * Exposes the six views of the detail_title_view layout as final fields filled by the subclass.
 * Static inflate methods create the layout and return its binding, and bind wraps an existing
 * root. The layout comes from a different R class than the other layouts in this package.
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
 * Binding of detail_title_view, the title bar included at the top of most screens.
 */
public abstract class DetailTitleViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  /**
   * Typed as plain View, so callers cast if they need a specific class.
   */
  @NonNull
  public final View bottomGrayBg;

  @NonNull
  public final ImageView ivApmode;

  @NonNull
  public final LinearLayout leftLl;

  @NonNull
  public final TextView rightTv;

  @NonNull
  public final TextView title;

  /**
   * The parameter order must match the slot order the subclass passes (1 to 6). back and ivApmode
   * share a type, as do rightTv and title.
   */
  protected DetailTitleViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView back, View bottomGrayBg, ImageView ivApmode, LinearLayout leftLl, TextView rightTv, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.bottomGrayBg = bottomGrayBg;
    this.ivApmode = ivApmode;
    this.leftLl = leftLl;
    this.rightTv = rightTv;
    this.title = title;
  }

  @NonNull
  public static DetailTitleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only provides layout parameters.
    return DataBindingUtil.inflate(inflater, cn.sylato.my.R.layout.detail_title_view, root, attachToRoot);
  }

  @NonNull
  public static DetailTitleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.my.R.layout.detail_title_view, null, false);
  }

  public static DetailTitleViewBinding bind(@NonNull View view) {
    // Expects a root inflated from detail_title_view; the result is not marked @NonNull.
    return DataBindingUtil.bind(view);
  }
}
