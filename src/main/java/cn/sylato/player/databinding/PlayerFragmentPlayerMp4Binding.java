/*
 * Exposes twenty-three views of the player_fragment_player_mp4 layout as final fields, along with
 * the PlayerMp4ViewModel the layout reads. The three static factories pass the default binding
 * component straight to ViewDataBinding, which inflates or binds player_fragment_player_mp4 and
 * returns the binding created for it. The concrete subclass then hands each view to the protected
 * constructor in a fixed positional order. Unlike the live-single binding, there are no overloads
 * that take an explicit component.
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

/**
 * Binding for the player_fragment_player_mp4 layout (the recording player: its video views, control bars and time line): one field a view the code uses.
 */
public abstract class PlayerFragmentPlayerMp4Binding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btnLeft;

  @NonNull
  public final android.widget.ImageView btnRight;

  @NonNull
  public final cn.sylato.player.view.PlayerMp4CtrlBarView ctrlBar;

  @NonNull
  public final android.widget.FrameLayout flMonitor1;

  @NonNull
  public final android.widget.FrameLayout flMonitor2;

  @NonNull
  public final android.widget.FrameLayout flMonitor3;

  @NonNull
  public final cn.sylato.player.view.PlayerMp4LeftCtrlBarTopLand landLeftBarView;

  @NonNull
  public final cn.sylato.player.view.PlayerMp4CtrlBarTopLand layoutCtrlBarTopLand;

  @NonNull
  public final cn.sylato.player.view.PlayerMp4CtrlBarTopPortrait layoutCtrlBarTopPortrait;

  @NonNull
  public final com.cysatec.widget.FloatingAimPlayerView monitor1;

  @NonNull
  public final com.cysatec.widget.FloatingAimPlayerView monitor2;

  @NonNull
  public final com.cysatec.widget.FloatingAimPlayerView monitor3;

  @NonNull
  public final com.github.chrisbanes.photoview.PhotoView photoIv;

  @NonNull
  public final androidx.viewpager2.widget.ViewPager2 photoIvViewpager;

  @NonNull
  public final cn.sylato.player.view.PhotoViewPagerContainer photoViewpagerContainer;

  /**
   * One of the two views whose visibility the subclass binds to the view model; the other is
   * tvNoVideo, and the remaining fields are plain lookups.
   */
  @NonNull
  public final cn.sylato.player.view.PlayLoadingView playLoadingView;

  @NonNull
  public final android.widget.RelativeLayout playerCtrlContainer;

  @NonNull
  public final android.widget.RelativeLayout rlMonitor;

  @NonNull
  public final cn.sylato.player.view.MaxHeightScrollView svRlMonitor;

  @NonNull
  public final cn.sylato.player.view.timelineview.TimelineTextureView timelineView;

  @NonNull
  public final android.widget.TextView tvNoVideo;

  @NonNull
  public final android.view.View uconNoVideoCover1;

  @NonNull
  public final android.view.View uconNoVideoCover2;

  /**
   * Written only by the subclass's setViewModel, which also notifies listeners of the viewModel
   * property.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.PlayerMp4ViewModel mViewModel;

  /**
   * These parameters are positional and must match the casts in the subclass constructor;
   * _localFieldCount reserves the observable slots, and the subclass asks for two.
   */
  protected PlayerFragmentPlayerMp4Binding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView btnLeft,
      android.widget.ImageView btnRight,
      cn.sylato.player.view.PlayerMp4CtrlBarView ctrlBar,
      android.widget.FrameLayout flMonitor1,
      android.widget.FrameLayout flMonitor2,
      android.widget.FrameLayout flMonitor3,
      cn.sylato.player.view.PlayerMp4LeftCtrlBarTopLand landLeftBarView,
      cn.sylato.player.view.PlayerMp4CtrlBarTopLand layoutCtrlBarTopLand,
      cn.sylato.player.view.PlayerMp4CtrlBarTopPortrait layoutCtrlBarTopPortrait,
      com.cysatec.widget.FloatingAimPlayerView monitor1,
      com.cysatec.widget.FloatingAimPlayerView monitor2,
      com.cysatec.widget.FloatingAimPlayerView monitor3,
      com.github.chrisbanes.photoview.PhotoView photoIv,
      androidx.viewpager2.widget.ViewPager2 photoIvViewpager,
      cn.sylato.player.view.PhotoViewPagerContainer photoViewpagerContainer,
      cn.sylato.player.view.PlayLoadingView playLoadingView,
      android.widget.RelativeLayout playerCtrlContainer,
      android.widget.RelativeLayout rlMonitor,
      cn.sylato.player.view.MaxHeightScrollView svRlMonitor,
      cn.sylato.player.view.timelineview.TimelineTextureView timelineView,
      android.widget.TextView tvNoVideo,
      android.view.View uconNoVideoCover1,
      android.view.View uconNoVideoCover2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.ctrlBar = ctrlBar;
    this.flMonitor1 = flMonitor1;
    this.flMonitor2 = flMonitor2;
    this.flMonitor3 = flMonitor3;
    this.landLeftBarView = landLeftBarView;
    this.layoutCtrlBarTopLand = layoutCtrlBarTopLand;
    this.layoutCtrlBarTopPortrait = layoutCtrlBarTopPortrait;
    this.monitor1 = monitor1;
    this.monitor2 = monitor2;
    this.monitor3 = monitor3;
    this.photoIv = photoIv;
    this.photoIvViewpager = photoIvViewpager;
    this.photoViewpagerContainer = photoViewpagerContainer;
    this.playLoadingView = playLoadingView;
    this.playerCtrlContainer = playerCtrlContainer;
    this.rlMonitor = rlMonitor;
    this.svRlMonitor = svRlMonitor;
    this.timelineView = timelineView;
    this.tvNoVideo = tvNoVideo;
    this.uconNoVideoCover1 = uconNoVideoCover1;
    this.uconNoVideoCover2 = uconNoVideoCover2;
  }

  /**
   * The subclass stores the model, sets its dirty bit and schedules a rebind; with null, both
   * bound visibilities fall back to 0.
   */
  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.PlayerMp4ViewModel viewModel);

  /**
   * Null until setViewModel is called.
   */
  @Nullable
  public cn.sylato.player.viewmodel.PlayerMp4ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PlayerFragmentPlayerMp4Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true and a non-null root, the inflated view is added to root, as with
    // LayoutInflater.
    return ViewDataBinding.<PlayerFragmentPlayerMp4Binding>inflateInternal(inflater, cn.sylato.player.R.layout.player_fragment_player_mp4, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerFragmentPlayerMp4Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must attach the root view.
    return ViewDataBinding.<PlayerFragmentPlayerMp4Binding>inflateInternal(inflater, cn.sylato.player.R.layout.player_fragment_player_mp4, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static PlayerFragmentPlayerMp4Binding bind(@NonNull View view) {
    // Binds a view already inflated from this layout; the cast narrows the base method's
    // ViewDataBinding result.
    return (PlayerFragmentPlayerMp4Binding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.player.R.layout.player_fragment_player_mp4);
  }
}
