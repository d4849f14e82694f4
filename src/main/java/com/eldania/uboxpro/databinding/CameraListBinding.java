/*
 * Holds typed references to the views of the camera_list layout, plus static inflate and bind
 * methods that return them. A caller gets an instance from an inflate overload or from bind on an
 * existing root view. The concrete subclass finds each view and hands it to the protected
 * constructor, which stores it in a final field that screen code then reads directly.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.sylato.home.databinding.CameraListEmptyBinding;
import cn.sylato.home.databinding.CameraListFootBinding;
import cn.sylato.home.databinding.DetailTitleDevBinding;

/**
 * Binding of camera_list, the device list page: title bar, search row, notice row, the list and
 * its empty view.
 */
public abstract class CameraListBinding extends ViewDataBinding {
  /**
   * The first three fields hold bindings for the nested parts of the layout rather than plain
   * views, so their child views are reached through these objects.
   */
  @NonNull public final CameraListEmptyBinding cameraListDemo;
  @NonNull public final CameraListFootBinding cameraListFoot;
  @NonNull public final DetailTitleDevBinding detailTitleDev;
  @NonNull public final EditText etSearch;
  @NonNull public final LinearLayout emptyLl;
  @NonNull public final ImageView icTxtCancel;
  @NonNull public final ImageView ivBgUboxMainTop;
  /**
   * RecyclerView and SwipeRefreshLayout are the AndroidX classes, so the layout must declare those
   * same classes or the subclass casts fail.
   */
  @NonNull public final RecyclerView list;
  @NonNull public final LinearLayout llNotice;
  @NonNull public final LinearLayout llSearch;
  @NonNull public final ProgressBar loadPb;
  @NonNull public final ImageView noticeCancel;
  @NonNull public final TextView noticeContext;
  @NonNull public final TextView noticeExpand;
  @NonNull public final SwipeRefreshLayout swipeRefreshLayout;
  @NonNull public final TextView tvSearchCancel;

  /**
   * The subclass passes 0 for _localFieldCount because it tracks no observable fields. Several
   * views share a type, so a swapped argument would still compile but wire the wrong view.
   */
  protected CameraListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CameraListEmptyBinding cameraListDemo, CameraListFootBinding cameraListFoot,
      DetailTitleDevBinding detailTitleDev, EditText etSearch, LinearLayout emptyLl,
      ImageView icTxtCancel, ImageView ivBgUboxMainTop, RecyclerView list, LinearLayout llNotice,
      LinearLayout llSearch, ProgressBar loadPb, ImageView noticeCancel, TextView noticeContext,
      TextView noticeExpand, SwipeRefreshLayout swipeRefreshLayout, TextView tvSearchCancel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraListDemo = cameraListDemo;
    this.cameraListFoot = cameraListFoot;
    this.detailTitleDev = detailTitleDev;
    this.etSearch = etSearch;
    this.emptyLl = emptyLl;
    this.icTxtCancel = icTxtCancel;
    this.ivBgUboxMainTop = ivBgUboxMainTop;
    this.list = list;
    this.llNotice = llNotice;
    this.llSearch = llSearch;
    this.loadPb = loadPb;
    this.noticeCancel = noticeCancel;
    this.noticeContext = noticeContext;
    this.noticeExpand = noticeExpand;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvSearchCancel = tvSearchCancel;
  }

  @NonNull
  public static CameraListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the inflated view is not
    // added to it.
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.camera_list, root, attachToRoot);
  }

  @NonNull
  public static CameraListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root view has no container layout parameters until it is added to a
    // parent.
    return DataBindingUtil.inflate(inflater, cn.sylato.home.R.layout.camera_list, null, false);
  }

  public static CameraListBinding bind(@NonNull View view) {
    // Returns the binding for a view already inflated from camera_list. Unlike the inflate
    // methods, this one carries no @NonNull.
    return DataBindingUtil.bind(view);
  }
}
