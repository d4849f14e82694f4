/*
 * Exposes the landscape relay screen's views, a LinearLayout and two custom relay bar views, as
 * typed fields. It has no variable, so a binding of this type only locates views. The inflate
 * overloads without a component, and bind(view), use DataBindingUtil's default component. They
 * forward to the deprecated overloads, which pass R.layout.player_layout_land_relay to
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
 * Binding for the player_layout_land_relay layout (written by hand, as the data binding compiler would): one
 * field per view the code uses.
 */
public abstract class PlayerLayoutLandRelayBinding extends ViewDataBinding {
  /**
   * Same field name as in PlayerLayoutLandLiveSingleBinding, but here the type is
   * LandRelayLeftAndRightBarView, so code shared between the two bindings cannot use this field
   * interchangeably.
   */
  @NonNull
  public final cn.sylato.player.view.LandRelayLeftAndRightBarView landLeftBarAndRightBarView;

  @NonNull
  public final android.widget.LinearLayout landLl;

  /**
   * Typed as LandRelayRightBarView, which is again a different class from the same-named field in
   * the single-live binding.
   */
  @NonNull
  public final cn.sylato.player.view.LandRelayRightBarView landRightBarView;

  /**
   * The three arguments have distinct types, so an argument order that does not match the field
   * order fails to compile.
   */
  protected PlayerLayoutLandRelayBinding(Object _bindingComponent, View _root, int _localFieldCount, cn.sylato.player.view.LandRelayLeftAndRightBarView landLeftBarAndRightBarView, android.widget.LinearLayout landLl, cn.sylato.player.view.LandRelayRightBarView landRightBarView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.landLeftBarAndRightBarView = landLeftBarAndRightBarView;
    this.landLl = landLl;
    this.landRightBarView = landRightBarView;
  }

  @NonNull
  public static PlayerLayoutLandRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the view to root; false uses root only for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerLayoutLandRelayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static PlayerLayoutLandRelayBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutLandRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutLandRelayBinding>inflateInternal(inflater, R.layout.player_layout_land_relay, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutLandRelayBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent and no attach: the view is returned detached.
    return ViewDataBinding.<PlayerLayoutLandRelayBinding>inflateInternal(inflater, R.layout.player_layout_land_relay, null, false, component);
  }

  @Deprecated
  public static PlayerLayoutLandRelayBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be this layout's root for the cast to succeed.
    return (PlayerLayoutLandRelayBinding)bind(component, view, R.layout.player_layout_land_relay);
  }
}
