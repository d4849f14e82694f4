/*
 * Declares typed view fields and a view model slot for the relay device fragment layout, plus
 * static inflate and bind helpers. Each helper without a component argument supplies
 * DataBindingUtil's default component and forwards to the deprecated overload. That overload calls
 * ViewDataBinding.inflateInternal or bind with player_fragment_live_relay_device and casts the
 * result. The subclass fills every view field once through the protected constructor, so those
 * references are final. Only mViewModel can change afterwards, through setViewModel.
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
 * Binding for the player_fragment_live_relay_device layout (written by hand, as the data binding compiler would): one
 * field per view the code uses.
 */
public abstract class PlayerFragmentLiveRelayDeviceBinding extends ViewDataBinding {
  @NonNull
  public final cn.sylato.player.view.CtrlBarRelay ctrlBarRelay;

  /**
   * The FrameLayout, FloatingRelayGLView and PlayLoadingRelayView fields are numbered 1 to 4; each
   * is a separate view matched by its own id.
   */
  @NonNull
  public final android.widget.FrameLayout flMonitor1;

  @NonNull
  public final android.widget.FrameLayout flMonitor2;

  @NonNull
  public final android.widget.FrameLayout flMonitor3;

  @NonNull
  public final android.widget.FrameLayout flMonitor4;

  /**
   * Included layouts are held as their own bindings, not as views; use getRoot on them to reach
   * the view, and their fields to reach inner views.
   */
  @NonNull
  public final cn.sylato.player.databinding.PlayerLayoutBriSeekbarBinding layoutBriSeekbar;

  /**
   * The name differs from the layout it wraps: this holds the binding of player_layout_land_relay.
   */
  @NonNull
  public final cn.sylato.player.databinding.PlayerLayoutLandRelayBinding layoutLandLiveSingle;

  @NonNull
  public final cn.sylato.player.databinding.PlayerLayoutVolSeekbarBinding layoutVolSeekbar;

  @NonNull
  public final cn.sylato.player.view.FloatingRelayGLView monitor1;

  @NonNull
  public final cn.sylato.player.view.FloatingRelayGLView monitor2;

  @NonNull
  public final cn.sylato.player.view.FloatingRelayGLView monitor3;

  @NonNull
  public final cn.sylato.player.view.FloatingRelayGLView monitor4;

  @NonNull
  public final cn.sylato.player.view.PlayLoadingRelayView playLoadingView1;

  @NonNull
  public final cn.sylato.player.view.PlayLoadingRelayView playLoadingView2;

  @NonNull
  public final cn.sylato.player.view.PlayLoadingRelayView playLoadingView3;

  @NonNull
  public final cn.sylato.player.view.PlayLoadingRelayView playLoadingView4;

  @NonNull
  public final android.widget.RelativeLayout rlMonitor;

  @NonNull
  public final cn.sylato.player.view.MaxHeightScrollView svRlMonitor;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel mViewModel;

  /**
   * The parameter order decides which slot of the mapped bindings array lands in which field, so
   * the subclass must list its casts in this same order.
   */
  protected PlayerFragmentLiveRelayDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount, cn.sylato.player.view.CtrlBarRelay ctrlBarRelay, android.widget.FrameLayout flMonitor1, android.widget.FrameLayout flMonitor2, android.widget.FrameLayout flMonitor3, android.widget.FrameLayout flMonitor4, cn.sylato.player.databinding.PlayerLayoutBriSeekbarBinding layoutBriSeekbar, cn.sylato.player.databinding.PlayerLayoutLandRelayBinding layoutLandLiveSingle, cn.sylato.player.databinding.PlayerLayoutVolSeekbarBinding layoutVolSeekbar, cn.sylato.player.view.FloatingRelayGLView monitor1, cn.sylato.player.view.FloatingRelayGLView monitor2, cn.sylato.player.view.FloatingRelayGLView monitor3, cn.sylato.player.view.FloatingRelayGLView monitor4, cn.sylato.player.view.PlayLoadingRelayView playLoadingView1, cn.sylato.player.view.PlayLoadingRelayView playLoadingView2, cn.sylato.player.view.PlayLoadingRelayView playLoadingView3, cn.sylato.player.view.PlayLoadingRelayView playLoadingView4, android.widget.RelativeLayout rlMonitor, cn.sylato.player.view.MaxHeightScrollView svRlMonitor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ctrlBarRelay = ctrlBarRelay;
    this.flMonitor1 = flMonitor1;
    this.flMonitor2 = flMonitor2;
    this.flMonitor3 = flMonitor3;
    this.flMonitor4 = flMonitor4;
    this.layoutBriSeekbar = layoutBriSeekbar;
    this.layoutLandLiveSingle = layoutLandLiveSingle;
    this.layoutVolSeekbar = layoutVolSeekbar;
    this.monitor1 = monitor1;
    this.monitor2 = monitor2;
    this.monitor3 = monitor3;
    this.monitor4 = monitor4;
    this.playLoadingView1 = playLoadingView1;
    this.playLoadingView2 = playLoadingView2;
    this.playLoadingView3 = playLoadingView3;
    this.playLoadingView4 = playLoadingView4;
    this.rlMonitor = rlMonitor;
    this.svRlMonitor = svRlMonitor;
  }

  /**
   * Implemented by the subclass, which stores the model without requesting a rebind.
   */
  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel viewModel);

  @Nullable
  public cn.sylato.player.viewmodel.LiveFourDeviceFragmentViewModel getViewModel() {
    // Returns null until setViewModel has been called.
    return mViewModel;
  }

  @NonNull
  public static PlayerFragmentLiveRelayDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the app's default component from DataBindingUtil, which is null unless one was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerFragmentLiveRelayDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static PlayerFragmentLiveRelayDeviceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentLiveRelayDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only lends layout parameters and the view stays detached.
    return ViewDataBinding.<PlayerFragmentLiveRelayDeviceBinding>inflateInternal(inflater, R.layout.player_fragment_live_relay_device, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentLiveRelayDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent at all.
    return ViewDataBinding.<PlayerFragmentLiveRelayDeviceBinding>inflateInternal(inflater, R.layout.player_fragment_live_relay_device, null, false, component);
  }

  @Deprecated
  public static PlayerFragmentLiveRelayDeviceBinding bind(@NonNull View view, @Nullable Object component) {
    // Finds or creates the binding for a view that should be the root of this layout.
    return (PlayerFragmentLiveRelayDeviceBinding)bind(component, view, R.layout.player_fragment_live_relay_device);
  }
}
