/*
 * Abstract binding for the activity_gps_calibration layout: it holds the layout's id'd views as
 * final fields and offers the inflate and bind entry points, while
 * ActivityGpsCalibrationBindingImpl finds the views and hands them to the constructor.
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
 * GPS calibration screen: title bar, map, nearby places and the chosen place with its distance.
 */
public abstract class ActivityGpsCalibrationBinding extends ViewDataBinding {
  @NonNull
  public final ListView lvLocationList;

  @NonNull
  public final LinearLayout navigationContainer;

  /**
   * The included title bar comes as a binding of its own from the player package, not as a plain
   * view, so its children are reached through it.
   */
  @NonNull
  public final cn.sylato.player.databinding.PlayerActivityLiveTitleBinding titleBar;

  @NonNull
  public final TextView tvSelLocationDistance;

  @NonNull
  public final TextView tvSelLocationName;

  /**
   * Takes the views found in the inflated tree; _localFieldCount is the number of observable
   * fields the binding tracks.
   */
  protected ActivityGpsCalibrationBinding(Object _bindingComponent, View _root, int _localFieldCount, ListView lvLocationList, LinearLayout navigationContainer, cn.sylato.player.databinding.PlayerActivityLiveTitleBinding titleBar, TextView tvSelLocationDistance, TextView tvSelLocationName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lvLocationList = lvLocationList;
    this.navigationContainer = navigationContainer;
    this.titleBar = titleBar;
    this.tvSelLocationDistance = tvSelLocationDistance;
    this.tvSelLocationName = tvSelLocationName;
  }

  /**
   * Uses the default binding component set through DataBindingUtil, which may be null.
   */
  @NonNull
  public static ActivityGpsCalibrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGpsCalibrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and has data binding's registered mappers build the
    // binding for it; with attachToRoot false the root only supplies layout parameters.
    return ViewDataBinding.<ActivityGpsCalibrationBinding>inflateInternal(inflater, R.layout.activity_gps_calibration, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityGpsCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGpsCalibrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityGpsCalibrationBinding>inflateInternal(inflater, R.layout.activity_gps_calibration, null, false, component);
  }

  /**
   * Binds a view already inflated from activity_gps_calibration, using the default component.
   */
  public static ActivityGpsCalibrationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityGpsCalibrationBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells data binding which binding to make; the cast assumes it made one of this
    // type.
    return (ActivityGpsCalibrationBinding)bind(component, view, R.layout.activity_gps_calibration);
  }
}
