/*
 * Exposes the icon, container and name views of the my_service_item layout as final fields. Static
 * inflate methods create the layout and return its binding, while bind wraps a root that was
 * already inflated.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of my_service_item, one row of the list on the "my" tab.
 */
public abstract class MyServiceItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivMyListIcon;

  @NonNull
  public final RelativeLayout rvMyListItem;

  @NonNull
  public final TextView tvMyListName;

  /**
   * The views arrive from slots 1 to 3 in this order, and each has a distinct type.
   */
  protected MyServiceItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivMyListIcon, RelativeLayout rvMyListItem, TextView tvMyListName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivMyListIcon = ivMyListIcon;
    this.rvMyListItem = rvMyListItem;
    this.tvMyListName = tvMyListName;
  }

  @NonNull
  public static MyServiceItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters.
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.my_service_item, root, attachToRoot);
  }

  @NonNull
  public static MyServiceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.my_service_item, null, false);
  }

  public static MyServiceItemBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
