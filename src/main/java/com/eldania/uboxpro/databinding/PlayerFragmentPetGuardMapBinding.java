/*
 * Gives typed access to 22 views of the player_fragment_pet_guard_map layout and the static
 * inflate and bind calls that create the binding. It has no MapView field, unlike the Amap
 * binding, so any map in this layout is not reachable through this class. Inflate overloads
 * without a component pass DataBindingUtil's default component to the deprecated ones. Those hand
 * this layout id to inflateInternal, and bind wraps a view already inflated from it. The fields
 * are set once by the constructor from views a subclass supplies.
 */
package com.eldania.uboxpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Pet guard map screen: the map, the pet modes (walking, sitting, power saving), live video and
 * anti-lost buttons.
 */
public abstract class PlayerFragmentPetGuardMapBinding extends ViewDataBinding {
  @NonNull
  public final Button btnLiveVideo;

  @NonNull
  public final Button btnPetAntilostMode;

  @NonNull
  public final ImageView ivLiveVideoIcon;

  @NonNull
  public final ImageView ivLocationHere;

  @NonNull
  public final ImageView ivOrientation;

  @NonNull
  public final ImageView ivPetPowerSaveIcon;

  @NonNull
  public final ImageView ivPetSettingIcon;

  @NonNull
  public final ImageView ivPetSittingIcon;

  @NonNull
  public final ImageView ivPetWalkingIcon;

  @NonNull
  public final RelativeLayout mapBtnRl;

  /**
   * The back image sits beside the map button row; no command is bound to it here.
   */
  @NonNull
  public final ImageView mapImgBack;

  @NonNull
  public final RelativeLayout rlLiveVideo;

  @NonNull
  public final RelativeLayout rlPetSittingItem;

  @NonNull
  public final RelativeLayout rlPetWalkingItem;

  @NonNull
  public final RelativeLayout rvPetPowerSaveItem;

  @NonNull
  public final RelativeLayout rvPetSettingItem;

  @NonNull
  public final TextView tvLiveVideoName;

  @NonNull
  public final TextView tvPetPowerSaveName;

  @NonNull
  public final TextView tvPetSettingName;

  @NonNull
  public final TextView tvPetSittingName;

  @NonNull
  public final TextView tvPetWalkingName;

  @NonNull
  public final TextView tvTopTipLocationing;

  /**
   * A subclass supplies the 22 views in this order, taken from slots 1 to 22 of its bindings
   * array. The field count is 0 because the layout observes no fields.
   */
  protected PlayerFragmentPetGuardMapBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnLiveVideo, Button btnPetAntilostMode, ImageView ivLiveVideoIcon, ImageView ivLocationHere, ImageView ivOrientation, ImageView ivPetPowerSaveIcon, ImageView ivPetSettingIcon, ImageView ivPetSittingIcon, ImageView ivPetWalkingIcon, RelativeLayout mapBtnRl, ImageView mapImgBack, RelativeLayout rlLiveVideo, RelativeLayout rlPetSittingItem, RelativeLayout rlPetWalkingItem, RelativeLayout rvPetPowerSaveItem, RelativeLayout rvPetSettingItem, TextView tvLiveVideoName, TextView tvPetPowerSaveName, TextView tvPetSettingName, TextView tvPetSittingName, TextView tvPetWalkingName, TextView tvTopTipLocationing) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLiveVideo = btnLiveVideo;
    this.btnPetAntilostMode = btnPetAntilostMode;
    this.ivLiveVideoIcon = ivLiveVideoIcon;
    this.ivLocationHere = ivLocationHere;
    this.ivOrientation = ivOrientation;
    this.ivPetPowerSaveIcon = ivPetPowerSaveIcon;
    this.ivPetSettingIcon = ivPetSettingIcon;
    this.ivPetSittingIcon = ivPetSittingIcon;
    this.ivPetWalkingIcon = ivPetWalkingIcon;
    this.mapBtnRl = mapBtnRl;
    this.mapImgBack = mapImgBack;
    this.rlLiveVideo = rlLiveVideo;
    this.rlPetSittingItem = rlPetSittingItem;
    this.rlPetWalkingItem = rlPetWalkingItem;
    this.rvPetPowerSaveItem = rvPetPowerSaveItem;
    this.rvPetSettingItem = rvPetSettingItem;
    this.tvLiveVideoName = tvLiveVideoName;
    this.tvPetPowerSaveName = tvPetPowerSaveName;
    this.tvPetSettingName = tvPetSettingName;
    this.tvPetSittingName = tvPetSittingName;
    this.tvPetWalkingName = tvPetWalkingName;
    this.tvTopTipLocationing = tvTopTipLocationing;
  }

  @NonNull
  public static PlayerFragmentPetGuardMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the component set with DataBindingUtil.setDefaultComponent, or null when the app set
    // none.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentPetGuardMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching the tree only when attachToRoot is
    // true, and returns the binding created for this layout id.
    return ViewDataBinding.<PlayerFragmentPetGuardMapBinding>inflateInternal(inflater, R.layout.player_fragment_pet_guard_map, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerFragmentPetGuardMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, through the deprecated overload, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentPetGuardMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent leaves the tree detached, and its root's layout params are not resolved
    // against a parent.
    return ViewDataBinding.<PlayerFragmentPetGuardMapBinding>inflateInternal(inflater, R.layout.player_fragment_pet_guard_map, null, false, component);
  }

  public static PlayerFragmentPetGuardMapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerFragmentPetGuardMapBinding bind(@NonNull View view, @Nullable Object component) {
    // Builds a binding over an existing view; the cast holds only for a view inflated from
    // player_fragment_pet_guard_map.
    return (PlayerFragmentPetGuardMapBinding)bind(component, view, R.layout.player_fragment_pet_guard_map);
  }
}
