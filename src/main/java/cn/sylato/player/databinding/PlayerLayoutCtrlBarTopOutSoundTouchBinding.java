/*
 * Gives the player_layout_ctrl_bar_top_out_sound_touch layout a binding type that has no view
 * fields and no variables, so callers can only create it. Each overload without a component
 * supplies DataBindingUtil's default component. It forwards to a deprecated overload that hands
 * the layout id to inflateInternal or bind.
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
 * An empty cell of the live top bar.
 */
public abstract class PlayerLayoutCtrlBarTopOutSoundTouchBinding extends ViewDataBinding {
  protected PlayerLayoutCtrlBarTopOutSoundTouchBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    // The only arguments are the ones ViewDataBinding itself needs, because there are no views to
    // pass in.
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopOutSoundTouchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the new view to root; false uses root only for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopOutSoundTouchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutCtrlBarTopOutSoundTouchBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_out_sound_touch, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutCtrlBarTopOutSoundTouchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutCtrlBarTopOutSoundTouchBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the view is returned detached.
    return ViewDataBinding.<PlayerLayoutCtrlBarTopOutSoundTouchBinding>inflateInternal(inflater, R.layout.player_layout_ctrl_bar_top_out_sound_touch, null, false, component);
  }

  public static PlayerLayoutCtrlBarTopOutSoundTouchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutCtrlBarTopOutSoundTouchBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view being the root of this exact layout, which bind resolves by layout
    // id.
    return (PlayerLayoutCtrlBarTopOutSoundTouchBinding)bind(component, view, R.layout.player_layout_ctrl_bar_top_out_sound_touch);
  }
}
