/*
 * Creates or finds the binding of the player_activity_mp4_title layout. Each inflate or bind
 * overload without a component argument fills in DataBindingUtil's default component. It then
 * forwards to the deprecated overload that takes one, which calls ViewDataBinding.inflateInternal
 * or bind with this layout's resource id and casts the result to this class.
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
 * Title bar of the playback screens.
 */
public abstract class PlayerActivityMp4TitleBinding extends ViewDataBinding {
  protected PlayerActivityMp4TitleBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PlayerActivityMp4TitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is whatever DataBindingUtil holds, which is null unless the app has
    // set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerActivityMp4TitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the root only supplies layout parameters and the inflated view is
    // not added to it.
    return ViewDataBinding.<PlayerActivityMp4TitleBinding>inflateInternal(inflater, R.layout.player_activity_mp4_title, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerActivityMp4TitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerActivityMp4TitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so nothing is attached and the root gets no layout parameters from
    // a container.
    return ViewDataBinding.<PlayerActivityMp4TitleBinding>inflateInternal(inflater, R.layout.player_activity_mp4_title, null, false, component);
  }

  public static PlayerActivityMp4TitleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerActivityMp4TitleBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the root of a player_activity_mp4_title layout, so that the binding found
    // or created for it is of this type.
    return (PlayerActivityMp4TitleBinding)bind(component, view, R.layout.player_activity_mp4_title);
  }
}
