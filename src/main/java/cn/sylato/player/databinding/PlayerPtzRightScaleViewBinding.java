/*
 * Entry points for the PTZ vertical zoom scale layout: static inflate and bind methods give
 * R.layout.player_ptz_right_scale_view to the data-binding runtime, which returns the concrete
 * binding. Overloads lacking a component pick DataBindingUtil's default and call the deprecated
 * overloads. No view fields or variables exist, only the root.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Vertical zoom scale of the PTZ panel.
 */
public abstract class PlayerPtzRightScaleViewBinding extends ViewDataBinding {
  /**
   * The Impl passes zero, since the layout watches no observables.
   */
  protected PlayerPtzRightScaleViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PlayerPtzRightScaleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerPtzRightScaleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root may be null; with attachToRoot false it only supplies layout params.
    return ViewDataBinding.<PlayerPtzRightScaleViewBinding>inflateInternal(inflater, R.layout.player_ptz_right_scale_view, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerPtzRightScaleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerPtzRightScaleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent and no attach, the returned view has no container layout params.
    return ViewDataBinding.<PlayerPtzRightScaleViewBinding>inflateInternal(inflater, R.layout.player_ptz_right_scale_view, null, false, component);
  }

  public static PlayerPtzRightScaleViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerPtzRightScaleViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view tree inflated from this layout.
    return (PlayerPtzRightScaleViewBinding)bind(component, view, R.layout.player_ptz_right_scale_view);
  }
}
