/*
 * Gives callers of the PTZ left-column layout static inflate and bind entry points, while the
 * data-binding runtime builds the concrete binding. The overloads without a component fill in
 * DataBindingUtil's default component and forward to the deprecated ones. Those pass
 * R.layout.player_layout_ptz_fragment_left to inflateInternal or to the base bind. No view fields
 * or variables are exposed, so a caller only gets the root through getRoot.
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
 * Left column of the PTZ panel: frequently-viewed, guard point, AI tracking, lens calibration and
 * pet light entries.
 */
public abstract class PlayerLayoutPtzFragmentLeftBinding extends ViewDataBinding {
  /**
   * _localFieldCount is how many observables the subclass watches; the Impl passes 0.
   */
  protected PlayerLayoutPtzFragmentLeftBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PlayerLayoutPtzFragmentLeftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutPtzFragmentLeftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only lends layout params and the view is returned unattached.
    return ViewDataBinding.<PlayerLayoutPtzFragmentLeftBinding>inflateInternal(inflater, R.layout.player_layout_ptz_fragment_left, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutPtzFragmentLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutPtzFragmentLeftBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutPtzFragmentLeftBinding>inflateInternal(inflater, R.layout.player_layout_ptz_fragment_left, null, false, component);
  }

  public static PlayerLayoutPtzFragmentLeftBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutPtzFragmentLeftBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view's tree was inflated from this layout id.
    return (PlayerLayoutPtzFragmentLeftBinding)bind(component, view, R.layout.player_layout_ptz_fragment_left);
  }
}
