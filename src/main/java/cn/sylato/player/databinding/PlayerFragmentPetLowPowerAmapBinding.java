/*
 * Holds typed references to four views of the player_fragment_pet_low_power_amap layout. Its
 * static inflate and bind methods each resolve to that layout through ViewDataBinding's factory,
 * and it declares no variables, so it carries view lookups only.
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
import com.amap.api.maps.MapView;

/**
 * Map of a pet tracker in low power mode: the last position, compass and orientation buttons.
 */
public abstract class PlayerFragmentPetLowPowerAmapBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCompass;

  @NonNull
  public final ImageView ivOrientation;

  /**
   * A map view from the AMap SDK; this binding only stores it and makes no lifecycle calls on it,
   * so its owner forwards those itself.
   */
  @NonNull
  public final MapView mapGuard;

  @NonNull
  public final TextView tvTopTipLowPower;

  /**
   * Positional parameters that the subclass constructor fills from its slot array in this same
   * order.
   */
  protected PlayerFragmentPetLowPowerAmapBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivCompass, ImageView ivOrientation, MapView mapGuard, TextView tvTopTipLowPower) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCompass = ivCompass;
    this.ivOrientation = ivOrientation;
    this.mapGuard = mapGuard;
    this.tvTopTipLowPower = tvTopTipLowPower;
  }

  /**
   * Uses the default binding component; with attachToRoot true and a non-null root, the view is
   * added to root.
   */
  @NonNull
  public static PlayerFragmentPetLowPowerAmapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentPetLowPowerAmapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout id and returns the binding created for it.
    return ViewDataBinding.<PlayerFragmentPetLowPowerAmapBinding>inflateInternal(inflater, R.layout.player_fragment_pet_low_power_amap, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the caller adds the root view itself.
   */
  @NonNull
  public static PlayerFragmentPetLowPowerAmapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentPetLowPowerAmapBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerFragmentPetLowPowerAmapBinding>inflateInternal(inflater, R.layout.player_fragment_pet_low_power_amap, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout rather than inflating a new one.
   */
  public static PlayerFragmentPetLowPowerAmapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerFragmentPetLowPowerAmapBinding bind(@NonNull View view, @Nullable Object component) {
    return (PlayerFragmentPetLowPowerAmapBinding)bind(component, view, R.layout.player_fragment_pet_low_power_amap);
  }
}
