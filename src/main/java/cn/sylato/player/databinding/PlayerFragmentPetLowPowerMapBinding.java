/*
 * Holds typed references to three views of the player_fragment_pet_low_power_map layout, with
 * static inflate and bind methods that each resolve to that layout. Unlike the AMap variant, it
 * has no map view field, and it declares no variables.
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
 * Map of a pet tracker in low power mode: the last position, compass and orientation buttons.
 */
public abstract class PlayerFragmentPetLowPowerMapBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCompass;

  @NonNull
  public final ImageView ivOrientation;

  @NonNull
  public final TextView tvTopTipLowPower;

  /**
   * Parameter order is positional and matches the casts the subclass constructor makes from its
   * slot array.
   */
  protected PlayerFragmentPetLowPowerMapBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivCompass, ImageView ivOrientation, TextView tvTopTipLowPower) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCompass = ivCompass;
    this.ivOrientation = ivOrientation;
    this.tvTopTipLowPower = tvTopTipLowPower;
  }

  /**
   * Delegates with the default binding component; with attachToRoot true and a non-null root, the
   * inflated view is added to root.
   */
  @NonNull
  public static PlayerFragmentPetLowPowerMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentPetLowPowerMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Returns the binding that inflateInternal creates for player_fragment_pet_low_power_map.
    return ViewDataBinding.<PlayerFragmentPetLowPowerMapBinding>inflateInternal(inflater, R.layout.player_fragment_pet_low_power_map, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the root view is left unattached for the caller to place.
   */
  @NonNull
  public static PlayerFragmentPetLowPowerMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentPetLowPowerMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerFragmentPetLowPowerMapBinding>inflateInternal(inflater, R.layout.player_fragment_pet_low_power_map, null, false, component);
  }

  /**
   * Binds to a view already inflated from this layout.
   */
  public static PlayerFragmentPetLowPowerMapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerFragmentPetLowPowerMapBinding bind(@NonNull View view, @Nullable Object component) {
    // Cast because the base bind returns ViewDataBinding.
    return (PlayerFragmentPetLowPowerMapBinding)bind(component, view, R.layout.player_fragment_pet_low_power_map);
  }
}
