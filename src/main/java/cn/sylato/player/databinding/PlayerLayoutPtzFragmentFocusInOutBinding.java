/*
 * Binds the player_layout_ptz_fragment_focus_in_out layout. It declares no view fields and no view
 * model variable, so callers reach its contents only through the root view. The inflate and bind
 * factories all end in ViewDataBinding.inflateInternal or bind with this layout's id, and the
 * overloads that omit a component pass DataBindingUtil.getDefaultComponent().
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
 * Focus row of the PTZ panel.
 */
public abstract class PlayerLayoutPtzFragmentFocusInOutBinding extends ViewDataBinding {
  /**
   * Passes the arguments straight to ViewDataBinding because no views are stored.
   */
  protected PlayerLayoutPtzFragmentFocusInOutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PlayerLayoutPtzFragmentFocusInOutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Reads the default component on each call and hands it to the overload that names the layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutPtzFragmentFocusInOutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the given root only provides layout parameters for the focus row.
    return ViewDataBinding.<PlayerLayoutPtzFragmentFocusInOutBinding>inflateInternal(inflater, R.layout.player_layout_ptz_fragment_focus_in_out, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutPtzFragmentFocusInOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutPtzFragmentFocusInOutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates a detached tree, which the caller must add to a parent itself.
    return ViewDataBinding.<PlayerLayoutPtzFragmentFocusInOutBinding>inflateInternal(inflater, R.layout.player_layout_ptz_fragment_focus_in_out, null, false, component);
  }

  public static PlayerLayoutPtzFragmentFocusInOutBinding bind(@NonNull View view) {
    // Expects a view inflated from this layout and wraps it using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutPtzFragmentFocusInOutBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerLayoutPtzFragmentFocusInOutBinding)bind(component, view, R.layout.player_layout_ptz_fragment_focus_in_out);
  }
}
