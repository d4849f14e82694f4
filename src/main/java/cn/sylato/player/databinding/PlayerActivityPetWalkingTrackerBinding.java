/*
 * Creates or locates the binding of player_activity_pet_walking_tracker. The short inflate and
 * bind overloads look up DataBindingUtil's default component and delegate to the deprecated
 * overloads that take a component. Those pass this layout's resource id to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind and cast the result to this class.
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
 * Pet walking tracker screen.
 */
public abstract class PlayerActivityPetWalkingTrackerBinding extends ViewDataBinding {
  /**
   * Called only by subclasses; the local field count tells ViewDataBinding how many observed
   * fields to track, and the subclass here passes 0.
   */
  protected PlayerActivityPetWalkingTrackerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PlayerActivityPetWalkingTrackerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is null unless the app has set one on DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerActivityPetWalkingTrackerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root lends layout parameters; the view is attached to it only when attachToRoot is true.
    return ViewDataBinding.<PlayerActivityPetWalkingTrackerBinding>inflateInternal(inflater, R.layout.player_activity_pet_walking_tracker, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerActivityPetWalkingTrackerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerActivityPetWalkingTrackerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the view is not attached anywhere.
    return ViewDataBinding.<PlayerActivityPetWalkingTrackerBinding>inflateInternal(inflater, R.layout.player_activity_pet_walking_tracker, null, false, component);
  }

  public static PlayerActivityPetWalkingTrackerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerActivityPetWalkingTrackerBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the root of this layout, so that the binding found for it has this type.
    return (PlayerActivityPetWalkingTrackerBinding)bind(component, view, R.layout.player_activity_pet_walking_tracker);
  }
}
