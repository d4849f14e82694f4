/*
 * Describes the two views of the fragment_gps_calibration_amap layout: an image view and a map
 * view. Its static inflate and bind methods all go through ViewDataBinding's layout lookup with
 * R.layout.fragment_gps_calibration_amap, so the concrete class that fills the fields comes from
 * that layout's mapping rather than from this class. The overloads without a component argument
 * pass DataBindingUtil.getDefaultComponent().
 */
package cn.sylato.settings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.settings.R;

/**
 * GPS calibration's AMap: the map and the refresh button.
 */
public abstract class FragmentGpsCalibrationAmapBinding extends ViewDataBinding {
  /**
   * The view with id iv_reflash; the subclass takes it from index 1 of the mapped views.
   */
  @NonNull
  public final ImageView ivReflash;

  /**
   * The map view with id map_guard, taken from index 2 of the mapped views.
   */
  @NonNull
  public final com.amap.api.maps.MapView mapGuard;

  /**
   * The field count is passed on to ViewDataBinding, which reserves that many observable slots;
   * the views arrive already found, in field order.
   */
  protected FragmentGpsCalibrationAmapBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivReflash, com.amap.api.maps.MapView mapGuard) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivReflash = ivReflash;
    this.mapGuard = mapGuard;
  }

  @NonNull
  public static FragmentGpsCalibrationAmapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the default component, so callers of this overload get the same result as the
    // deprecated one given DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGpsCalibrationAmapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated root is added to root; either way the returned
    // binding's root is the layout's own top view.
    return ViewDataBinding.<FragmentGpsCalibrationAmapBinding>inflateInternal(inflater, R.layout.fragment_gps_calibration_amap, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGpsCalibrationAmapBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container; it should be attached later
    // by the caller.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGpsCalibrationAmapBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Same as the three-argument inflate with root null and attachToRoot false.
    return ViewDataBinding.<FragmentGpsCalibrationAmapBinding>inflateInternal(inflater, R.layout.fragment_gps_calibration_amap, null, false, component);
  }

  public static FragmentGpsCalibrationAmapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentGpsCalibrationAmapBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast throws ClassCastException if the view was not inflated from
    // fragment_gps_calibration_amap's binding.
    return (FragmentGpsCalibrationAmapBinding)bind(component, view, R.layout.fragment_gps_calibration_amap);
  }
}
