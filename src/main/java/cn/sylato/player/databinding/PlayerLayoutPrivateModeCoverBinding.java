/*
 * Binds the player_layout_private_mode_cover layout. It exposes no view fields and declares no
 * view model, so only the root view is reachable. Callers use the inflate or bind factories, and
 * those without a component argument pass DataBindingUtil.getDefaultComponent(). All of them reach
 * ViewDataBinding.inflateInternal or bind with this layout's id.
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
 * Cover shown over the picture while the camera is in privacy mode.
 */
public abstract class PlayerLayoutPrivateModeCoverBinding extends ViewDataBinding {
  /**
   * Takes no views because the class declares no view fields and only forwards the arguments to
   * ViewDataBinding.
   */
  protected PlayerLayoutPrivateModeCoverBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PlayerLayoutPrivateModeCoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the default component, so changing the component behaviour only needs the
    // four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutPrivateModeCoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Whether the cover is added to root depends on attachToRoot. With false, root only supplies
    // layout parameters.
    return ViewDataBinding.<PlayerLayoutPrivateModeCoverBinding>inflateInternal(inflater, R.layout.player_layout_private_mode_cover, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutPrivateModeCoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutPrivateModeCoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // The result has no parent, so the caller places the cover in its own container.
    return ViewDataBinding.<PlayerLayoutPrivateModeCoverBinding>inflateInternal(inflater, R.layout.player_layout_private_mode_cover, null, false, component);
  }

  public static PlayerLayoutPrivateModeCoverBinding bind(@NonNull View view) {
    // Wraps a view already inflated from this layout using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutPrivateModeCoverBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerLayoutPrivateModeCoverBinding)bind(component, view, R.layout.player_layout_private_mode_cover);
  }
}
