/*
 * Exposes the four views of the my_service_item_small layout, a badge image, an icon, a container
 * and a name, as final fields filled once by a subclass. Static inflate methods create the layout
 * and return its binding, and bind wraps an already inflated root.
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
 * Binding of my_service_item_small, one tile of the service row on the "my" tab.
 */
public abstract class MyServiceItemSmallBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBadge;

  @NonNull
  public final ImageView ivMyListIcon;

  @NonNull
  public final RelativeLayout rvMyListItemSmall;

  @NonNull
  public final TextView tvMyListNameSmall;

  /**
   * Two ImageViews are adjacent here, so a swapped argument would compile but exchange the badge
   * and icon views.
   */
  protected MyServiceItemSmallBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivBadge, ImageView ivMyListIcon, RelativeLayout rvMyListItemSmall, TextView tvMyListNameSmall) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBadge = ivBadge;
    this.ivMyListIcon = ivMyListIcon;
    this.rvMyListItemSmall = rvMyListItemSmall;
    this.tvMyListNameSmall = tvMyListNameSmall;
  }

  @NonNull
  public static MyServiceItemSmallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only provides layout parameters.
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.my_service_item_small, root, attachToRoot);
  }

  @NonNull
  public static MyServiceItemSmallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.my_service_item_small, null, false);
  }

  public static MyServiceItemSmallBinding bind(@NonNull View view) {
    // Expects a view inflated from my_service_item_small; the result is not marked @NonNull.
    return DataBindingUtil.bind(view);
  }
}
