/*
 * Exposes the landscape single-live screen's views as typed fields: a JoystickView, four custom
 * bar and direction views, and the LinearLayout that holds them. It has no variable and no
 * setViewModel, so the binding only locates views and never pushes data into them. The inflate
 * overloads without a component, and bind(view), use DataBindingUtil's default component. They
 * forward to the deprecated overloads, which pass R.layout.player_layout_land_live_single to
 * inflateInternal or bind.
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
 * Binding for the player_layout_land_live_single layout (written by hand, as the data binding compiler would): one
 * field per view the code uses.
 */
public abstract class PlayerLayoutLandLiveSingleBinding extends ViewDataBinding {
  /**
   * Typed as cn.sylato.player.view.JoystickView so callers can use its methods without casting.
   */
  @NonNull
  public final cn.sylato.player.view.JoystickView joystickViewLand;

  @NonNull
  public final cn.sylato.player.view.LandDirectionAndScaleView landDirectionAndScaleView;

  @NonNull
  public final cn.sylato.player.view.LandLeftBarAndRightBarView landLeftBarAndRightBarView;

  @NonNull
  public final cn.sylato.player.view.LandLeftBarView landLeftBarView;

  /**
   * A plain LinearLayout, unlike the other fields, which are custom view classes.
   */
  @NonNull
  public final android.widget.LinearLayout landLl;

  @NonNull
  public final cn.sylato.player.view.LandRightBarView landRightBarView;

  /**
   * The arguments follow alphabetical field order. Each one has a distinct type, so a wrong order
   * fails to compile instead of binding the wrong view.
   */
  protected PlayerLayoutLandLiveSingleBinding(Object _bindingComponent, View _root, int _localFieldCount, cn.sylato.player.view.JoystickView joystickViewLand, cn.sylato.player.view.LandDirectionAndScaleView landDirectionAndScaleView, cn.sylato.player.view.LandLeftBarAndRightBarView landLeftBarAndRightBarView, cn.sylato.player.view.LandLeftBarView landLeftBarView, android.widget.LinearLayout landLl, cn.sylato.player.view.LandRightBarView landRightBarView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.joystickViewLand = joystickViewLand;
    this.landDirectionAndScaleView = landDirectionAndScaleView;
    this.landLeftBarAndRightBarView = landLeftBarAndRightBarView;
    this.landLeftBarView = landLeftBarView;
    this.landLl = landLl;
    this.landRightBarView = landRightBarView;
  }

  @NonNull
  public static PlayerLayoutLandLiveSingleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the view to root; false uses root only for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerLayoutLandLiveSingleBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached view with no parent layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static PlayerLayoutLandLiveSingleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutLandLiveSingleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed here, so each inflate overload yields this layout's binding.
    return ViewDataBinding.<PlayerLayoutLandLiveSingleBinding>inflateInternal(inflater, R.layout.player_layout_land_live_single, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutLandLiveSingleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutLandLiveSingleBinding>inflateInternal(inflater, R.layout.player_layout_land_live_single, null, false, component);
  }

  @Deprecated
  public static PlayerLayoutLandLiveSingleBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of this layout.
    return (PlayerLayoutLandLiveSingleBinding)bind(component, view, R.layout.player_layout_land_live_single);
  }
}
