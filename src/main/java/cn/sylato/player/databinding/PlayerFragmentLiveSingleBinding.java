/*
 * Gives typed access to twenty-three views and included-layout bindings of the
 * player_fragment_live_single layout, plus the LiveSingleFragmentViewModel the layout reads. Every
 * static inflate and bind method ends in ViewDataBinding's layout-driven factory, which returns
 * the binding created for that layout. That concrete subclass passes each view to the protected
 * constructor in one positional call. The fields are final, so they keep pointing at the same
 * views for the binding's whole life. The subclass binds LiveData values, and those only update
 * once a lifecycle owner is set.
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
 * Binding for the player_fragment_live_single layout (written by hand, as the data binding compiler would): one
 * field per view the code uses.
 */
public abstract class PlayerFragmentLiveSingleBinding extends ViewDataBinding {
  @NonNull
  public final cn.sylato.player.view.CenterTipView centerTipView;

  @NonNull
  public final cn.sylato.player.view.CtrlBarBottom ctrlBarBottom;

  @NonNull
  public final cn.sylato.player.view.CtrlBarTop ctrlBarTop;

  @NonNull
  public final cn.sylato.player.view.DeviceStatusBarView deviceStatusBarView;

  @NonNull
  public final android.widget.FrameLayout flMonitor1;

  @NonNull
  public final android.widget.FrameLayout flMonitor2;

  @NonNull
  public final android.widget.FrameLayout flMonitor3;

  @NonNull
  public final android.widget.ImageView jiaozhunImgBottom;

  @NonNull
  public final android.widget.ImageView jiaozhunImgTop;

  /**
   * Binding of an included layout rather than a view: the seek bar's inner views are reached
   * through its own fields, and the same holds for layoutLandLiveSingle and layoutVolSeekbar.
   */
  @NonNull
  public final cn.sylato.player.databinding.PlayerLayoutBriSeekbarBinding layoutBriSeekbar;

  @NonNull
  public final cn.sylato.player.databinding.PlayerLayoutLandLiveSingleBinding layoutLandLiveSingle;

  @NonNull
  public final cn.sylato.player.databinding.PlayerLayoutVolSeekbarBinding layoutVolSeekbar;

  @NonNull
  public final com.cysatec.widget.FloatingAimPlayerView monitor1;

  @NonNull
  public final com.cysatec.widget.FloatingAimPlayerView monitor2;

  @NonNull
  public final com.cysatec.widget.FloatingAimPlayerView monitor3;

  @NonNull
  public final cn.sylato.player.view.PlayLoadingView playLoadingView;

  @NonNull
  public final cn.sylato.player.view.ReconnectLayoutView reconnectBtn;

  @NonNull
  public final android.widget.TextView reconnectTv;

  @NonNull
  public final cn.sylato.player.view.RecordingView recordingView;

  @NonNull
  public final android.widget.RelativeLayout rlMonitor;

  @NonNull
  public final cn.sylato.player.view.MaxHeightScrollView svRlMonitor;

  @NonNull
  public final android.widget.TextView tvDiagnosis;

  @NonNull
  public final android.widget.TextView tvLiveDebugInfo;

  @Bindable
  protected cn.sylato.player.viewmodel.LiveSingleFragmentViewModel mViewModel;

  /**
   * Parameters arrive in a fixed positional order that the subclass constructor matches slot by
   * slot, so adding or reordering a view means changing both lists; _localFieldCount tells the
   * base class how many observable registration slots to reserve.
   */
  protected PlayerFragmentLiveSingleBinding(Object _bindingComponent, View _root, int _localFieldCount, cn.sylato.player.view.CenterTipView centerTipView, cn.sylato.player.view.CtrlBarBottom ctrlBarBottom, cn.sylato.player.view.CtrlBarTop ctrlBarTop, cn.sylato.player.view.DeviceStatusBarView deviceStatusBarView, android.widget.FrameLayout flMonitor1, android.widget.FrameLayout flMonitor2, android.widget.FrameLayout flMonitor3, android.widget.ImageView jiaozhunImgBottom, android.widget.ImageView jiaozhunImgTop, cn.sylato.player.databinding.PlayerLayoutBriSeekbarBinding layoutBriSeekbar, cn.sylato.player.databinding.PlayerLayoutLandLiveSingleBinding layoutLandLiveSingle, cn.sylato.player.databinding.PlayerLayoutVolSeekbarBinding layoutVolSeekbar, com.cysatec.widget.FloatingAimPlayerView monitor1, com.cysatec.widget.FloatingAimPlayerView monitor2, com.cysatec.widget.FloatingAimPlayerView monitor3, cn.sylato.player.view.PlayLoadingView playLoadingView, cn.sylato.player.view.ReconnectLayoutView reconnectBtn, android.widget.TextView reconnectTv, cn.sylato.player.view.RecordingView recordingView, android.widget.RelativeLayout rlMonitor, cn.sylato.player.view.MaxHeightScrollView svRlMonitor, android.widget.TextView tvDiagnosis, android.widget.TextView tvLiveDebugInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.centerTipView = centerTipView;
    this.ctrlBarBottom = ctrlBarBottom;
    this.ctrlBarTop = ctrlBarTop;
    this.deviceStatusBarView = deviceStatusBarView;
    this.flMonitor1 = flMonitor1;
    this.flMonitor2 = flMonitor2;
    this.flMonitor3 = flMonitor3;
    this.jiaozhunImgBottom = jiaozhunImgBottom;
    this.jiaozhunImgTop = jiaozhunImgTop;
    this.layoutBriSeekbar = layoutBriSeekbar;
    this.layoutLandLiveSingle = layoutLandLiveSingle;
    this.layoutVolSeekbar = layoutVolSeekbar;
    this.monitor1 = monitor1;
    this.monitor2 = monitor2;
    this.monitor3 = monitor3;
    this.playLoadingView = playLoadingView;
    this.reconnectBtn = reconnectBtn;
    this.reconnectTv = reconnectTv;
    this.recordingView = recordingView;
    this.rlMonitor = rlMonitor;
    this.svRlMonitor = svRlMonitor;
    this.tvDiagnosis = tvDiagnosis;
    this.tvLiveDebugInfo = tvLiveDebugInfo;
  }

  /**
   * The subclass stores the model and schedules a rebind; with null, every bound visibility later
   * falls back to 0.
   */
  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.LiveSingleFragmentViewModel viewModel);

  /**
   * Returns null until setViewModel has been called, and again after it is called with null.
   */
  @Nullable
  public cn.sylato.player.viewmodel.LiveSingleFragmentViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default binding component; when attachToRoot is true and root is non-null, the
   * inflated view is added to root, as with LayoutInflater.
   */
  @NonNull
  public static PlayerFragmentLiveSingleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerFragmentLiveSingleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds a view already inflated from this layout instead of inflating a new one.
   */
  public static PlayerFragmentLiveSingleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentLiveSingleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates player_fragment_live_single and returns the binding created for it,
    // typed by the explicit type argument; the deprecated overloads take the component explicitly.
    return ViewDataBinding.<PlayerFragmentLiveSingleBinding>inflateInternal(inflater, R.layout.player_fragment_live_single, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentLiveSingleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<PlayerFragmentLiveSingleBinding>inflateInternal(inflater, R.layout.player_fragment_live_single, null, false, component);
  }

  @Deprecated
  public static PlayerFragmentLiveSingleBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base bind returns a plain ViewDataBinding.
    return (PlayerFragmentLiveSingleBinding)bind(component, view, R.layout.player_fragment_live_single);
  }
}
