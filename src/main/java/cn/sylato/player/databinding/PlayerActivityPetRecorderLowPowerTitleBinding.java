/*
 * Static entry points that create or locate the binding of
 * player_activity_pet_recorder_low_power_title. Every overload without a component argument takes
 * DataBindingUtil's default component. It forwards to the deprecated overload of the same shape,
 * which calls ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout's resource
 * id and casts the result to this class.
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
 * Title bar of the pet recorder screen in low power mode.
 */
public abstract class PlayerActivityPetRecorderLowPowerTitleBinding extends ViewDataBinding {
  /**
   * Only subclasses construct it; the local field count sizes the listener slots kept by
   * ViewDataBinding, and the subclass here passes 0.
   */
  protected PlayerActivityPetRecorderLowPowerTitleBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PlayerActivityPetRecorderLowPowerTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the app-wide default component, which stays null unless one has been set through
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerActivityPetRecorderLowPowerTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The inflated view joins root only when attachToRoot is true; otherwise root just provides
    // layout parameters.
    return ViewDataBinding.<PlayerActivityPetRecorderLowPowerTitleBinding>inflateInternal(inflater, R.layout.player_activity_pet_recorder_low_power_title, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerActivityPetRecorderLowPowerTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerActivityPetRecorderLowPowerTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without any parent, so the returned root is detached.
    return ViewDataBinding.<PlayerActivityPetRecorderLowPowerTitleBinding>inflateInternal(inflater, R.layout.player_activity_pet_recorder_low_power_title, null, false, component);
  }

  public static PlayerActivityPetRecorderLowPowerTitleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerActivityPetRecorderLowPowerTitleBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects the root view of this layout; a view from another layout yields a binding of another
    // type.
    return (PlayerActivityPetRecorderLowPowerTitleBinding)bind(component, view, R.layout.player_activity_pet_recorder_low_power_title);
  }
}
