/*
 * Holds typed references to the seven id-bearing views of the player_land_direction_and_scale_view
 * layout and to the LiveSingleFragmentViewModel bound to them. Those views are a direction view, a
 * scale seek bar with its linear layout, and four image views. Instances come only from the static
 * inflate and bind methods, which pass the layout id to ViewDataBinding so the library creates the
 * concrete binding for it. That binding's constructor call fills every final field once, and it
 * implements setViewModel.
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
 * Views of the player_land_direction_and_scale_view layout.
 */
public abstract class PlayerLandDirectionAndScaleViewBinding extends ViewDataBinding {
  @NonNull
  public final cn.sylato.widget.DirectionView directionView;

  @NonNull
  public final com.warkiz.widget.IndicatorSeekBar landScaleSeekBar;

  @NonNull
  public final android.widget.LinearLayout llScalebar;

  @NonNull
  public final android.widget.ImageView ptzFocusInImg;

  @NonNull
  public final android.widget.ImageView ptzFocusOutImg;

  @NonNull
  public final android.widget.ImageView ptzZoomInImg;

  @NonNull
  public final android.widget.ImageView ptzZoomOutImg;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * Receives views already located by the subclass and assigns each final field exactly once;
   * _localFieldCount tells ViewDataBinding how many observable fields it must track for this
   * binding.
   */
  protected PlayerLandDirectionAndScaleViewBinding(Object _bindingComponent, View _root, int _localFieldCount, cn.sylato.widget.DirectionView directionView, com.warkiz.widget.IndicatorSeekBar landScaleSeekBar, android.widget.LinearLayout llScalebar, android.widget.ImageView ptzFocusInImg, android.widget.ImageView ptzFocusOutImg, android.widget.ImageView ptzZoomInImg, android.widget.ImageView ptzZoomOutImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.directionView = directionView;
    this.landScaleSeekBar = landScaleSeekBar;
    this.llScalebar = llScalebar;
    this.ptzFocusInImg = ptzFocusInImg;
    this.ptzFocusOutImg = ptzFocusOutImg;
    this.ptzZoomInImg = ptzZoomInImg;
    this.ptzZoomOutImg = ptzZoomOutImg;
  }

  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLandDirectionAndScaleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLandDirectionAndScaleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLandDirectionAndScaleViewBinding>inflateInternal(inflater, R.layout.player_land_direction_and_scale_view, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLandDirectionAndScaleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLandDirectionAndScaleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerLandDirectionAndScaleViewBinding>inflateInternal(inflater, R.layout.player_land_direction_and_scale_view, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout, for example one found inside a larger tree;
   * the view must be the root of that layout.
   */
  public static PlayerLandDirectionAndScaleViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLandDirectionAndScaleViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Explicit-component variant that the plain bind delegates to; the lookup is keyed by this
    // layout's id.
    return (PlayerLandDirectionAndScaleViewBinding)bind(component, view, R.layout.player_land_direction_and_scale_view);
  }
}
