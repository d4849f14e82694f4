/*
 * Gives typed access to three views of the player_layout_live_calibration_fragment_direction_view
 * layout: a DirectionView, the LinearLayout llDirectionView and the TextView tvLinkCalibration. It
 * also carries a LiveCalibrationFragmentViewModel variable. The static inflate and bind factories
 * all resolve to ViewDataBinding.inflateInternal or bind with this layout's id. Overloads without
 * a component argument pass DataBindingUtil.getDefaultComponent(). Because the class is abstract,
 * setViewModel is left to a subclass, which also supplies the views through the protected
 * constructor.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Views of the player_layout_live_calibration_fragment_direction_view layout.
 */
public abstract class PlayerLayoutLiveCalibrationFragmentDirectionViewBinding extends ViewDataBinding {
  @NonNull
  public final cn.sylato.widget.DirectionView directionView;

  @NonNull
  public final android.widget.LinearLayout llDirectionView;

  @NonNull
  public final android.widget.TextView tvLinkCalibration;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveCalibrationFragmentViewModel mViewModel;

  /**
   * The three views are kept as final references for the life of the binding. Nothing here checks
   * them, so they must come from the matching inflated layout.
   */
  protected PlayerLayoutLiveCalibrationFragmentDirectionViewBinding(Object _bindingComponent, View _root, int _localFieldCount, cn.sylato.widget.DirectionView directionView, android.widget.LinearLayout llDirectionView, android.widget.TextView tvLinkCalibration) {
    super(_bindingComponent, _root, _localFieldCount);
    this.directionView = directionView;
    this.llDirectionView = llDirectionView;
    this.tvLinkCalibration = tvLinkCalibration;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveCalibrationFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveCalibrationFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutLiveCalibrationFragmentDirectionViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutLiveCalibrationFragmentDirectionViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutLiveCalibrationFragmentDirectionViewBinding>inflateInternal(inflater, R.layout.player_layout_live_calibration_fragment_direction_view, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutLiveCalibrationFragmentDirectionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutLiveCalibrationFragmentDirectionViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes null and false, so the returned root has no parent and no parent-derived layout
    // parameters.
    return ViewDataBinding.<PlayerLayoutLiveCalibrationFragmentDirectionViewBinding>inflateInternal(inflater, R.layout.player_layout_live_calibration_fragment_direction_view, null, false, component);
  }

  public static PlayerLayoutLiveCalibrationFragmentDirectionViewBinding bind(@NonNull View view) {
    // Wraps a view that was already inflated from this layout and passes the layout id so the
    // library can pick the binding for it.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutLiveCalibrationFragmentDirectionViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerLayoutLiveCalibrationFragmentDirectionViewBinding)bind(component, view, R.layout.player_layout_live_calibration_fragment_direction_view);
  }
}
