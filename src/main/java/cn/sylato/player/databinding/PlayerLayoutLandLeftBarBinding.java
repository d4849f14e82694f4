/*
 * Holds the landscape left bar's views, which are six Buttons and their LinearLayout, plus a slot
 * for the live view model. Static inflate and bind create the binding from
 * R.layout.player_layout_land_left_bar. The overloads without a component add DataBindingUtil's
 * default component and forward to the deprecated ones. setViewModel is abstract, so how a view
 * model reaches the buttons is left to a subclass; getViewModel returns the last stored value or
 * null.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * Views of the player_layout_land_left_bar layout.
 */
public abstract class PlayerLayoutLandLeftBarBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btn2eyeShowMode;

  @NonNull
  public final android.widget.Button btnAudio;

  @NonNull
  public final android.widget.Button btnPtz;

  @NonNull
  public final android.widget.Button btnSoundtouch;

  @NonNull
  public final android.widget.Button btnSwitchCamera;

  @NonNull
  public final android.widget.Button btnSwitchMonitor;

  /**
   * The container of the bar, typed as LinearLayout rather than as a Button like the other fields.
   */
  @NonNull
  public final android.widget.LinearLayout llLandLeft;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * The view arguments come in alphabetical order of the field names. Six of them share the Button
   * type, so two swapped arguments still compile but land in the wrong fields.
   */
  protected PlayerLayoutLandLeftBarBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btn2eyeShowMode, android.widget.Button btnAudio, android.widget.Button btnPtz, android.widget.Button btnSoundtouch, android.widget.Button btnSwitchCamera, android.widget.Button btnSwitchMonitor, android.widget.LinearLayout llLandLeft) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btn2eyeShowMode = btn2eyeShowMode;
    this.btnAudio = btnAudio;
    this.btnPtz = btnPtz;
    this.btnSoundtouch = btnSoundtouch;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnSwitchMonitor = btnSwitchMonitor;
    this.llLandLeft = llLandLeft;
  }

  /**
   * Callers should set the view model through this method and not write mViewModel, so the
   * subclass can schedule a rebind.
   */
  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerLayoutLandLeftBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the view to root; false uses root only for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutLandLeftBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerLayoutLandLeftBarBinding>inflateInternal(inflater, R.layout.player_layout_land_left_bar, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerLayoutLandLeftBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerLayoutLandLeftBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent and no attach, so the view comes back detached.
    return ViewDataBinding.<PlayerLayoutLandLeftBarBinding>inflateInternal(inflater, R.layout.player_layout_land_left_bar, null, false, component);
  }

  public static PlayerLayoutLandLeftBarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerLayoutLandLeftBarBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of this layout for the cast to hold.
    return (PlayerLayoutLandLeftBarBinding)bind(component, view, R.layout.player_layout_land_left_bar);
  }
}
