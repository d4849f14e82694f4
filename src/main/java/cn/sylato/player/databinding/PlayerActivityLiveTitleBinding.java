/*
 * Exposes the ivApmode ImageView and the title TextView of the player_activity_live_title layout,
 * which PlayerActivityFrequencyViewBinding also holds as an included binding. The inflate
 * overloads create it from the layout, and the bind overloads wrap a view already inflated from
 * it. The overloads without a component pass DataBindingUtil's default component on to the
 * deprecated overloads, which do the work with this layout's id. Both fields are final and set
 * once in the constructor.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Title bar of the live screens: device name, AP mode mark and the settings button.
 */
public abstract class PlayerActivityLiveTitleBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivApmode;

  @NonNull
  public final TextView title;

  /**
   * When this binding is nested, the containing binding passes it its views from its own slots.
   */
  protected PlayerActivityLiveTitleBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivApmode, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivApmode = ivApmode;
    this.title = title;
  }

  @NonNull
  public static PlayerActivityLiveTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Only the default component is added; the other arguments pass through.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerActivityLiveTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root receives the view only when attachToRoot is true.
    return ViewDataBinding.<PlayerActivityLiveTitleBinding>inflateInternal(inflater, R.layout.player_activity_live_title, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerActivityLiveTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerActivityLiveTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflated with no parent, so the caller attaches the root.
    return ViewDataBinding.<PlayerActivityLiveTitleBinding>inflateInternal(inflater, R.layout.player_activity_live_title, null, false, component);
  }

  public static PlayerActivityLiveTitleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerActivityLiveTitleBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is fixed, so the view must come from player_activity_live_title.
    return (PlayerActivityLiveTitleBinding)bind(component, view, R.layout.player_activity_live_title);
  }
}
