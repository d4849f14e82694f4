/*
 * Entry points for the PTZ horizontal zoom scale layout: static inflate and bind calls pass
 * R.layout.player_ptz_horizontal_scale_view to the data-binding runtime, which creates the
 * concrete binding. The forms without a component use DataBindingUtil's default and forward to the
 * deprecated forms. The class exposes no views or variables beyond the root.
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
 * Horizontal zoom scale of the PTZ panel.
 */
public abstract class PlayerPtzHorizontalScaleViewBinding extends ViewDataBinding {
  /**
   * The Impl passes 0, so no observable is watched.
   */
  protected PlayerPtzHorizontalScaleViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PlayerPtzHorizontalScaleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerPtzHorizontalScaleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated view is added to root or only sized by its layout
    // params.
    return ViewDataBinding.<PlayerPtzHorizontalScaleViewBinding>inflateInternal(inflater, R.layout.player_ptz_horizontal_scale_view, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerPtzHorizontalScaleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerPtzHorizontalScaleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so no container layout params apply.
    return ViewDataBinding.<PlayerPtzHorizontalScaleViewBinding>inflateInternal(inflater, R.layout.player_ptz_horizontal_scale_view, null, false, component);
  }

  public static PlayerPtzHorizontalScaleViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerPtzHorizontalScaleViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view tree of this layout.
    return (PlayerPtzHorizontalScaleViewBinding)bind(component, view, R.layout.player_ptz_horizontal_scale_view);
  }
}
