/*
 * Static factories for the binding of player_activity_pet_record_low_power. The short inflate and
 * bind forms add DataBindingUtil's default component and call the deprecated forms. Those hand
 * this layout's id to ViewDataBinding.inflateInternal or ViewDataBinding.bind and cast the
 * returned binding to this type.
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
 * Pet recorder screen in low power mode.
 */
public abstract class PlayerActivityPetRecordLowPowerBinding extends ViewDataBinding {
  /**
   * Subclasses pass the number of observable fields they track; the implementation in this package
   * passes 0.
   */
  protected PlayerActivityPetRecordLowPowerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PlayerActivityPetRecordLowPowerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component comes from DataBindingUtil and is null unless the app has set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerActivityPetRecordLowPowerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When given, the root supplies layout parameters; the view is added to it only if
    // attachToRoot is true.
    return ViewDataBinding.<PlayerActivityPetRecordLowPowerBinding>inflateInternal(inflater, R.layout.player_activity_pet_record_low_power, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerActivityPetRecordLowPowerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerActivityPetRecordLowPowerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is used, so the inflated view is left unattached.
    return ViewDataBinding.<PlayerActivityPetRecordLowPowerBinding>inflateInternal(inflater, R.layout.player_activity_pet_record_low_power, null, false, component);
  }

  public static PlayerActivityPetRecordLowPowerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerActivityPetRecordLowPowerBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the root of this layout, so that the binding found or created for it is
    // of this type.
    return (PlayerActivityPetRecordLowPowerBinding)bind(component, view, R.layout.player_activity_pet_record_low_power);
  }
}
