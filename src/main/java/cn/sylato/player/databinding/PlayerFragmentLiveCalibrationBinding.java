/*
 * Declares the typed view fields and the view model slot for the live calibration layout, plus the
 * static entry points that create an instance. The inflate overloads without a component delegate
 * to the ones taking DataBindingUtil.getDefaultComponent(). Those call inflateInternal with
 * R.layout.player_fragment_live_calibration; the two-argument form passes a null parent and does
 * not attach. bind wraps a view already inflated from that layout. A subclass supplies
 * setViewModel, which fills mViewModel, the field getViewModel returns.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;
import cn.sylato.player.view.CenterTipView;
import cn.sylato.player.view.PlayLoadingView;
import cn.sylato.player.viewmodel.LiveCalibrationFragmentViewModel;

import com.cysatec.widget.FloatingAimPlayerView;

public abstract class PlayerFragmentLiveCalibrationBinding extends ViewDataBinding {
  @NonNull
  public final CenterTipView centerTipView;

  @NonNull
  public final FrameLayout flMonitor1;

  @NonNull
  public final FrameLayout flMonitor2;

  @NonNull
  public final FrameLayout flMonitor3;

  @NonNull
  public final ImageView jiaozhunImgBottom;

  @NonNull
  public final ImageView jiaozhunImgTop;

  @NonNull
  public final FloatingAimPlayerView monitor1;

  @NonNull
  public final FloatingAimPlayerView monitor2;

  @NonNull
  public final FloatingAimPlayerView monitor3;

  @NonNull
  public final PlayLoadingView playLoadingView;

  /**
   * This is a nested binding for an included layout, not a View, so its views and its own root are
   * reached through it.
   */
  @NonNull
  public final PlayerLayoutLiveCalibrationFragmentDirectionViewBinding playerLayoutDirectionView;

  @NonNull
  public final ImageView reconnectBtn;

  @NonNull
  public final RelativeLayout rlmonitor;

  @NonNull
  public final TextView tvCalibrationTipTop;

  @NonNull
  public final TextView tvDiagnosis;

  /**
   * Protected so the subclass setter can write it. It stays null until setViewModel is called, so
   * getViewModel may return null.
   */
  @Bindable
  protected LiveCalibrationFragmentViewModel mViewModel;

  /**
   * Each view argument is stored as given. _localFieldCount is the number of observable slots the
   * subclass tracks; the implementation passes 4.
   */
  public PlayerFragmentLiveCalibrationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CenterTipView centerTipView, FrameLayout flMonitor1,
      FrameLayout flMonitor2, FrameLayout flMonitor3, ImageView jiaozhunImgBottom,
      ImageView jiaozhunImgTop, FloatingAimPlayerView monitor1, FloatingAimPlayerView monitor2,
      FloatingAimPlayerView monitor3, PlayLoadingView playLoadingView,
      PlayerLayoutLiveCalibrationFragmentDirectionViewBinding playerLayoutDirectionView,
      ImageView reconnectBtn, RelativeLayout rlmonitor, TextView tvCalibrationTipTop,
      TextView tvDiagnosis) {
    super(_bindingComponent, _root, _localFieldCount);
    this.centerTipView = centerTipView;
    this.flMonitor1 = flMonitor1;
    this.flMonitor2 = flMonitor2;
    this.flMonitor3 = flMonitor3;
    this.jiaozhunImgBottom = jiaozhunImgBottom;
    this.jiaozhunImgTop = jiaozhunImgTop;
    this.monitor1 = monitor1;
    this.monitor2 = monitor2;
    this.monitor3 = monitor3;
    this.playLoadingView = playLoadingView;
    this.playerLayoutDirectionView = playerLayoutDirectionView;
    this.reconnectBtn = reconnectBtn;
    this.rlmonitor = rlmonitor;
    this.tvCalibrationTipTop = tvCalibrationTipTop;
    this.tvDiagnosis = tvDiagnosis;
  }

  /**
   * Implementations store the model in mViewModel and schedule a rebind so the views pick up its
   * values.
   */
  public abstract void setViewModel(@Nullable LiveCalibrationFragmentViewModel viewModel);

  @Nullable
  public LiveCalibrationFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerFragmentLiveCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerFragmentLiveCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the caller must add the returned root to a view
    // hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentLiveCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Both deprecated overloads end here. inflateInternal inflates the fixed layout id and returns
    // the binding built for it, cast to this type.
    return ViewDataBinding.<PlayerFragmentLiveCalibrationBinding>inflateInternal(inflater, R.layout.player_fragment_live_calibration, null, false, component);
  }

  @NonNull
  @Deprecated
  public static PlayerFragmentLiveCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerFragmentLiveCalibrationBinding>inflateInternal(inflater, R.layout.player_fragment_live_calibration, root, attachToRoot, component);
  }

  public static PlayerFragmentLiveCalibrationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerFragmentLiveCalibrationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the library which binding to build for view, and the result is cast to
    // this type.
    return (PlayerFragmentLiveCalibrationBinding)bind(component, view, R.layout.player_fragment_live_calibration);
  }
}
