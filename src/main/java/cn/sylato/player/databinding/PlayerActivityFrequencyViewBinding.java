/*
 * Exposes the container FrameLayout and the included live title bar of
 * player_activity_frequency_view, with the title bar as its own nested binding rather than a plain
 * view. The static inflate and bind overloads create or attach the binding. Those without a
 * component pass DataBindingUtil's default component to the deprecated overload, which calls the
 * ViewDataBinding helpers with this layout's id. Both fields are final and set once by the
 * constructor.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Frequently-viewed positions screen: the live title bar over the fragment container.
 */
public abstract class PlayerActivityFrequencyViewBinding extends ViewDataBinding {
  /**
   * The binding only maps this container and sets nothing on it.
   */
  @NonNull
  public final FrameLayout foundFrameLayout;

  /**
   * A full binding of player_activity_live_title, so its ivApmode and title views are reached
   * through it.
   */
  @NonNull
  public final PlayerActivityLiveTitleBinding titleBar;

  /**
   * The subclass passes 1 local field, which its onFieldChange handles under id 0.
   */
  protected PlayerActivityFrequencyViewBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout foundFrameLayout, PlayerActivityLiveTitleBinding titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.foundFrameLayout = foundFrameLayout;
    this.titleBar = titleBar;
  }

  @NonNull
  public static PlayerActivityFrequencyViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerActivityFrequencyViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Attaches to root only when attachToRoot is true.
    return ViewDataBinding.<PlayerActivityFrequencyViewBinding>inflateInternal(inflater, R.layout.player_activity_frequency_view, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerActivityFrequencyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerActivityFrequencyViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflated without a parent and left unattached.
    return ViewDataBinding.<PlayerActivityFrequencyViewBinding>inflateInternal(inflater, R.layout.player_activity_frequency_view, null, false, component);
  }

  public static PlayerActivityFrequencyViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerActivityFrequencyViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is fixed, so the view must come from player_activity_frequency_view.
    return (PlayerActivityFrequencyViewBinding)bind(component, view, R.layout.player_activity_frequency_view);
  }
}
