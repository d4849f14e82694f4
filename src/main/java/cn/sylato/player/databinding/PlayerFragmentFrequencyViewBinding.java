/*
 * Exposes typed, final references to the views of the player_fragment_frequency_view layout: check
 * boxes, containers, a direction control, a preset list and a loading indicator. It declares no
 * bindable variables and sets no listeners or visibility itself, so it only hands views to
 * callers. Instances come from the static inflate and bind methods. These go through
 * ViewDataBinding with the default binding component unless a component is passed, while a
 * concrete subclass provides the binding pass.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.player.R;
import cn.sylato.widget.DirectionView;
import cn.sylato.widget.QCheckBox;

public abstract class PlayerFragmentFrequencyViewBinding extends ViewDataBinding {
  /**
   * QCheckBox comes from cn.sylato.widget. The layout must use this class for the view, or casting
   * it into this field fails.
   */
  @NonNull
  public final QCheckBox cbCruise;

  @NonNull
  public final QCheckBox cbCruiseIsWatchInPresetFalse;

  @NonNull
  public final QCheckBox cbEnableGuard;

  @NonNull
  public final QCheckBox cbGuardPointIsWatchInPresetFalse;

  @NonNull
  public final QCheckBox cbSetGuardPoint;

  @NonNull
  public final RelativeLayout controlRl;

  /**
   * Typed as the custom DirectionView, so callers reach its own API without casting.
   */
  @NonNull
  public final DirectionView directionView;

  @NonNull
  public final FrameLayout flPtzPreset;

  @NonNull
  public final LinearLayout llAfCalibration;

  @NonNull
  public final LinearLayout llCalibration;

  @NonNull
  public final LinearLayout llCalibrationIsWatchInPresetFalse;

  @NonNull
  public final LinearLayout llCruise;

  @NonNull
  public final LinearLayout llCruiseIsWatchInPresetFalse;

  @NonNull
  public final LinearLayout llEnableGuard;

  @NonNull
  public final LinearLayout llSetGuardPoint;

  @NonNull
  public final LinearLayout llSetGuardPointIsWatchInPresetFalse;

  /**
   * A RecyclerView; it shows nothing until an adapter and a layout manager are set on it.
   */
  @NonNull
  public final RecyclerView lvPtzPreset;

  @NonNull
  public final ProgressBar pbLoading;

  /**
   * Held next to rlButtonsIsWatchInPresetTrue; both references stay valid whichever one is shown.
   */
  @NonNull
  public final RelativeLayout rlButtonsIsWatchInPresetFalse;

  @NonNull
  public final RelativeLayout rlButtonsIsWatchInPresetTrue;

  @NonNull
  public final LinearLayout rlRoot;

  /**
   * _localFieldCount tells ViewDataBinding how many observable local fields the subclass tracks.
   * Each of the 21 view arguments is stored unchanged in its final field.
   */
  public PlayerFragmentFrequencyViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, QCheckBox cbCruise, QCheckBox cbCruiseIsWatchInPresetFalse,
      QCheckBox cbEnableGuard, QCheckBox cbGuardPointIsWatchInPresetFalse,
      QCheckBox cbSetGuardPoint, RelativeLayout controlRl, DirectionView directionView,
      FrameLayout flPtzPreset, LinearLayout llAfCalibration, LinearLayout llCalibration,
      LinearLayout llCalibrationIsWatchInPresetFalse, LinearLayout llCruise,
      LinearLayout llCruiseIsWatchInPresetFalse, LinearLayout llEnableGuard,
      LinearLayout llSetGuardPoint, LinearLayout llSetGuardPointIsWatchInPresetFalse,
      RecyclerView lvPtzPreset, ProgressBar pbLoading, RelativeLayout rlButtonsIsWatchInPresetFalse,
      RelativeLayout rlButtonsIsWatchInPresetTrue, LinearLayout rlRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbCruise = cbCruise;
    this.cbCruiseIsWatchInPresetFalse = cbCruiseIsWatchInPresetFalse;
    this.cbEnableGuard = cbEnableGuard;
    this.cbGuardPointIsWatchInPresetFalse = cbGuardPointIsWatchInPresetFalse;
    this.cbSetGuardPoint = cbSetGuardPoint;
    this.controlRl = controlRl;
    this.directionView = directionView;
    this.flPtzPreset = flPtzPreset;
    this.llAfCalibration = llAfCalibration;
    this.llCalibration = llCalibration;
    this.llCalibrationIsWatchInPresetFalse = llCalibrationIsWatchInPresetFalse;
    this.llCruise = llCruise;
    this.llCruiseIsWatchInPresetFalse = llCruiseIsWatchInPresetFalse;
    this.llEnableGuard = llEnableGuard;
    this.llSetGuardPoint = llSetGuardPoint;
    this.llSetGuardPointIsWatchInPresetFalse = llSetGuardPointIsWatchInPresetFalse;
    this.lvPtzPreset = lvPtzPreset;
    this.pbLoading = pbLoading;
    this.rlButtonsIsWatchInPresetFalse = rlButtonsIsWatchInPresetFalse;
    this.rlButtonsIsWatchInPresetTrue = rlButtonsIsWatchInPresetTrue;
    this.rlRoot = rlRoot;
  }

  @NonNull
  public static PlayerFragmentFrequencyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot true, the inflated layout is added
    // under root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerFragmentFrequencyViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, using the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static PlayerFragmentFrequencyViewBinding bind(@NonNull View view) {
    // Binds an already inflated view with the default component; unlike inflate, the result is not
    // annotated @NonNull.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentFrequencyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by its id and returns the binding ViewDataBinding builds
    // for it, cast to this type.
    return ViewDataBinding.<PlayerFragmentFrequencyViewBinding>inflateInternal(inflater, R.layout.player_fragment_frequency_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentFrequencyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and attachToRoot false: the returned root has no parent layout params and must
    // be added by the caller.
    return ViewDataBinding.<PlayerFragmentFrequencyViewBinding>inflateInternal(inflater, R.layout.player_fragment_frequency_view, null, false, component);
  }

  @Deprecated
  public static PlayerFragmentFrequencyViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Fetches the binding for this view under the player_fragment_frequency_view layout id and
    // narrows it to this class.
    return (PlayerFragmentFrequencyViewBinding)bind(component, view, R.layout.player_fragment_frequency_view);
  }
}
