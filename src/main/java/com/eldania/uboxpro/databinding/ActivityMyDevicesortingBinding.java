/*
 * Declares the typed view holder for activity_my_devicesorting, which has no bindable variables.
 * It holds the next button, the included title binding, an empty-state container and a
 * RecyclerView. All three factories defer to DataBindingUtil, which finds the binding class for
 * the layout and fills these final fields through the protected constructor.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of activity_my_devicesorting, the device order screen.
 */
public abstract class ActivityMyDevicesortingBinding extends ViewDataBinding {
  @NonNull
  public final Button btnNext;

  /**
   * Binding of the included detail_title_view rather than a plain view.
   */
  @NonNull
  public final DetailTitleViewBinding detailTitle;

  @NonNull
  public final LinearLayout mainSortEmptyView;

  @NonNull
  public final RecyclerView rv;

  /**
   * The subclass passes 1 as _localFieldCount and the views cast from its slot array in this
   * order.
   */
  protected ActivityMyDevicesortingBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnNext, DetailTitleViewBinding detailTitle, LinearLayout mainSortEmptyView, RecyclerView rv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.detailTitle = detailTitle;
    this.mainSortEmptyView = mainSortEmptyView;
    this.rv = rv;
  }

  @NonNull
  public static ActivityMyDevicesortingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The layout comes from the home module's resources. The tree is attached only when root is
    // non-null and attachToRoot is true.
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.activity_my_devicesorting, root, attachToRoot);
  }

  @NonNull
  public static ActivityMyDevicesortingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.activity_my_devicesorting, null, false);
  }

  /**
   * DataBindingUtil works out the layout from the view itself, so no layout id is passed here.
   */
  public static ActivityMyDevicesortingBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
