/*
 * Plays an MP4 recording or shows a still image for a device in up to three monitor views, and
 * arranges those views by screen orientation and camera count. initData either looks up the Device
 * by uid or builds one whose type fields come from the file path. It then creates the
 * Mp4TFPlayerManager bound to one to three PlayerViews, lays the views out and opens the file. The
 * play, pause, stop and seek paths all return early while no MP4 path is playing, and the
 * manager's progress callbacks become ctrl-bar updates and RxBus events. Layout state held in
 * mIsExpendStatusOpen, mCurrentShowMode3Eye and mExpandedAnimHeight is shared by changeView, the
 * expand and collapse methods and the double-click swap, so a configuration change rebuilds the
 * layout from it.
 */
package cn.sylato.player.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.mv.data.busevent.PlayerEventFramePosition;
import cn.sylato.mv.data.busevent.PlayerEventFrameState;
import cn.sylato.mv.data.busevent.PlayerEventGLViewActionUp;
import cn.sylato.mv.data.busevent.PlayerEventIFrameProgress;
import cn.sylato.mv.data.busevent.PlayerEventImageGps;
import cn.sylato.mv.data.busevent.PlayerEventListClickOtherVideo;
import cn.sylato.mv.data.busevent.PlayerEventOnEventPlay;
import cn.sylato.mv.data.busevent.PlayerEventOnFirstFrame;
import cn.sylato.mv.data.busevent.PlayerEventPlayPageExpandSetStatus;
import cn.sylato.mv.data.busevent.PlayerEventPlayPageExpandStatus;
import cn.sylato.mv.data.busevent.PlayerEventShowImage;
import cn.sylato.mv.data.busevent.PlayerEventVideoListEmpty;
import cn.sylato.mv.data.busevent.PlayerEvent_p4p_clientGPSInfoCB;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.adapter.DualPhotoPagerAdapter;
import cn.sylato.player.databinding.PlayerFragmentPlayerMp4Binding;
import cn.sylato.player.util.AnimManager;
import cn.sylato.player.util.ThreeCameraLayout;
import cn.sylato.player.view.PlayerMp4CtrlBarView;
import cn.sylato.player.viewmodel.PlayerMp4ViewModel;
import cn.sylato.util.FileUtils;
import cn.sylato.util.JpegGpsParser;
import cn.sylato.util.LogDecoderUtils;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.ScreenUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.ViewUtils;
import cn.sylato.view.IconToast;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.Mp4TFPlayerManager;
import com.cysatec.deviceHandle.PlayerState;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.FloatingAimPlayerView;
import com.cysatec.widget.PlayerView;
import com.cysatec.widget.TouchTextureView;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.sylato.decoder.UbiaDecoder;
import com.sylato.util.IOTypeRespHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the double-click listener of every monitor's texture view in
 * setupDoubleClickListeners, and as the manager's progress listener in initPlayerManager.
 */
public class PlayerMp4Fragment<V extends PlayerFragmentPlayerMp4Binding, VM extends PlayerMp4ViewModel>
        extends BaseCommFragment<PlayerFragmentPlayerMp4Binding, PlayerMp4ViewModel>
        implements TouchTextureView.TextureViewClickListener, Mp4TFPlayerManager.PlaybackProgressListener {

    /**
     * Adds the identity hash to the class name so that log lines from two live instances of this
     * fragment can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Created only in initPlayerManager, called from initData. The play listener and seekTo read
     * its playerState without a null check, so they expect initData to have run first.
     */
    protected Mp4TFPlayerManager mp4PlayerManager;
    /**
     * Read from the "device_uid" argument. When empty, initData builds a device from the file path
     * and opens that path at once.
     */
    private String mDevUid;
    private boolean seekfromUser = false;
    /**
     * True while the collapsible second view, or the multi-view three-camera layout, is shown. The
     * expand and collapse methods set it, and changeView, updatePhotoViewVisible and
     * onTextureViewDoubleClick read it.
     */
    public boolean mIsExpendStatusOpen = true;
    /**
     * Mode passed to ThreeCameraLayout. 1 is the single-view mode set on collapse, and 2 and 3 are
     * swapped by onClickBtn3EyeMode.
     */
    private int mCurrentShowMode3Eye = 2;
    /**
     * Height saved when the two-camera view collapses and used again when it expands. It only
     * holds a useful value after a collapse.
     */
    private int mExpandedAnimHeight;
    /**
     * Created lazily by getThreeCameraLayout, so use that getter rather than this field. onDestroy
     * only cancels its animation when it was ever created.
     */
    private ThreeCameraLayout threeCameraLayout;

    /**
     * Status bar height captured by the last portrait changeView. The landscape width calculations
     * pass it on, and it is zero if no portrait layout has run yet.
     */
    private int mStatusBarHeightPortrait;

    /**
     * Set by onBackPressed and read and reset by the next onPause, which then stops playback
     * instead of only pausing it.
     */
    protected boolean isBackPressed = false;
    private View.OnClickListener mPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A playing player is paused. Any other state restarts from scratch when the bar sits
            // at 0, and resumes in place otherwise.
            if(mp4PlayerManager.playerState == PlayerState.PLAYING){
                pausePlayer();
            }else{
                //进度为0时，重新播放
                if (binding.ctrlBar.getProgress() <= 0) {
                    replay();
                } else {
                    resumePlayer();
                }
            }
        }
    };

    private PlayerMp4CtrlBarView.IStateListener mPlayStateListener = new PlayerMp4CtrlBarView.IStateListener() {
        @Override
        public void onSeekTo(int progress, int length) {
            LogUtils.dTag(TAG, "onSeekToMp4 progress = " + progress + " max=" + length);
            // Dragging to or past the end moves the target 2000 ms back. For example, progress
            // 60000 with length 60000 seeks to 58000, while progress 45000 seeks to 45000
            // unchanged.
            int seekTimeMs = progress;
            if (seekTimeMs >= length) {//拖到末尾时，将跳转位置移到最后2秒的地方
                seekTimeMs = seekTimeMs - 2 * 1000;
            }
            seekTo(seekTimeMs);
        }

        @Override
        public void onPlayEnd() {

        }

        @Override
        public void onRetryMp4() {
            replay();
        }
    };

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventPlayPageExpandSetStatus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventPlayPageExpandSetStatus -> {
                    // Only the instance whose view model is active reacts to an expand or collapse
                    // request, so hidden instances do not change their layout.
                    if (viewModel.isOnActive) {
                        clickExpand(playerEventPlayPageExpandSetStatus.isExpendStatusOpen());
                    }
                }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventListClickOtherVideo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventListClickOtherVideo -> {
                    LogUtils.dTag(TAG, "收到   PlayerEventListClickOtherVideo");
                    // Shows the loading view and stops the current file before another list item
                    // starts playing.
                    viewModel.playLoadingViewVisibility.set(View.VISIBLE);
                    stopPlayer("PlayerEventListClickOtherVideo");
                }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnEventPlay.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventOnEventPlay -> {
                    LogUtils.dTag(TAG, "收到   PlayerEventOnEventPlay   mp4Duration=" + playerEventOnEventPlay.getMp4Duration());
                    // Keeps the event's duration on the view model for later use.
                    viewModel.mp4DurationMsForAOV = playerEventOnEventPlay.getMp4Duration();
                }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventVideoListEmpty.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventVideoListEmpty -> receiveShowNoVideos(playerEventVideoListEmpty)));


        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnFirstFrame.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventOnFirstFrame -> {
                    //解码器收到第一帧视频  隐藏loading
                    onFirstFrame();
                }));


        // Sticky, so a GPS callback posted before this fragment subscribed is still delivered.
        // onDestroy removes the sticky event and clears IOTypeRespHelper.sRecordGpsItems.
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEvent_p4p_clientGPSInfoCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(gpsInfoCB -> IOTypeRespHelper.dealGetRecordGps(mDevUid, gpsInfoCB.getData())));
    }

    /**
     * Reached from the first-frame event. The loading view is only changed when it is currently
     * visible.
     */
    private void onFirstFrame() {
        if (binding.playLoadingView.getVisibility() == View.VISIBLE) {
            viewModel.playLoadingViewVisibility.set(View.GONE);
        }
    }

    private void onPlayStart() {
        // Marks the view model as playing and switches the ctrl bar to its playing state.
        viewModel.isPlayStatus.set(true);
        binding.ctrlBar.onPlayerStart("onPlayStart()");
    }

    private void onClickBtn3EyeMode() {
        // The button value shows the mode to switch to next. With btn3EyeMode at 2 the layout
        // becomes mode 2 and the button flips to 3, and the reverse also holds.
        if (viewModel.btn3EyeMode.get() == 2) {
            mCurrentShowMode3Eye = 2;
            viewModel.btn3EyeMode.set(3);
        } else {
            mCurrentShowMode3Eye = 3;
            viewModel.btn3EyeMode.set(2);
        }
        // Saved as the mode to restore, because expandStatusOpenAnim reads lastNonSingleMode when
        // it reopens the layout. The layout is also forced open and laid out again for portrait.
        viewModel.lastNonSingleMode = mCurrentShowMode3Eye;
        mIsExpendStatusOpen = true;
        apply3EyeModePortrait();
    }

    private void onClickBtn2EyeMode() {
        // Swaps between landscape layout 6, a full-height main view with a 512x288 floating view,
        // and layout 7, two equal halves side by side. It then relays out the two views.
        if (viewModel.showMode2Eye.get() == 6) {
            viewModel.showMode2Eye.set(7);
        } else {
            viewModel.showMode2Eye.set(6);
        }
        update2EyeHunterLayoutForLandscape();
    }

    /**
     * Built once from the three monitors and their containers, so every caller shares the same
     * layout object and its state, such as its main view id.
     */
    private ThreeCameraLayout getThreeCameraLayout() {
        if (threeCameraLayout == null) {
            threeCameraLayout = new ThreeCameraLayout(
                    binding.monitor1,
                    binding.monitor2,
                    binding.monitor3,
                    binding.flMonitor1,
                    binding.flMonitor2,
                    binding.flMonitor3);
        }
        return threeCameraLayout;
    }

    private void apply3EyeModePortrait() {
        // Lays the three views across the full screen width in the current mode and keeps the
        // current main view.
        getThreeCameraLayout().applyPortrait(getDisplayMetrics().widthPixels,
                mCurrentShowMode3Eye, getThreeCameraLayout().getMainViewId());
    }

    private View get2CameraExpandTargetView() {
        View targetView;
        // Picks the container that collapses. For is2CameraDown devices this is flMonitor1,
        // otherwise flMonitor2. changeView uses the same split, so the other monitor stays
        // visible.
        if (DeviceUtil.is2CameraDown(viewModel.deviceInfo)) {
            targetView = binding.flMonitor1;
        } else {
            targetView = binding.flMonitor2;
        }
        return targetView;
    }

    @NonNull
    private DisplayMetrics getDisplayMetrics() {
        // Needs the fragment to be attached to an activity, because getActivity() is dereferenced
        // directly.
        WindowManager windowManager = this.getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    private void expandStatusCloseAnim() {
        // Three-camera devices hand the collapse to ThreeCameraLayout with single-view mode 1.
        // Two-camera devices animate their collapsible container to height zero.
        mIsExpendStatusOpen = false;
        if (DeviceUtil.is3CameraSensor(viewModel.deviceInfo)) {

            // The current mode is saved before it is overwritten with 1, so that expanding can
            // restore 2 or 3.
            viewModel.lastNonSingleMode = mCurrentShowMode3Eye;
            mCurrentShowMode3Eye = 1;//单目模式
            getThreeCameraLayout().collapse(getDisplayMetrics().widthPixels,
                    viewModel.lastNonSingleMode, getThreeCameraLayout().getMainViewId());
            return;
        }
        View targetView = get2CameraExpandTargetView();
        // The monitor inside the target container is measured, rather than the container, and its
        // height becomes the height to restore.
        FloatingAimPlayerView meletedMonitorView = (targetView == binding.flMonitor1) ? binding.monitor1 : binding.monitor2;
        int currentVisibleHeight = meletedMonitorView.getMeasuredHeight();
        mExpandedAnimHeight = currentVisibleHeight;
        // The monitor is hidden only at the end of the 250 ms animation, so it stays drawn while
        // the container shrinks.
        AnimManager.animateHeightToZero(targetView, 250, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DeviceUtil.is2CameraDown(viewModel.deviceInfo)) {
                    binding.monitor1.setVisibility(View.GONE);
                } else {
                    binding.monitor2.setVisibility(View.GONE);
                }
            }
        });
        LogUtils.dTag(TAG, "expandStatusCloseAnim()  set mExpandedAnimHeight=" + mExpandedAnimHeight);
    }

    private void expandStatusCloseNoAnim() {
        mIsExpendStatusOpen = false;
        View targetView = get2CameraExpandTargetView();
        // Saves the container's layout-param height, which can be a constant such as WRAP_CONTENT
        // rather than pixels. expandStatusOpenNoAnim writes it back as it is.
        mExpandedAnimHeight = targetView.getLayoutParams().height;
        // Collapses at once through layout params. clickExpand uses this path for dual images
        // instead of animating.
        targetView.getLayoutParams().height = 0;
        targetView.requestLayout();
        if (DeviceUtil.is2CameraDown(viewModel.deviceInfo)) {
            binding.monitor1.setVisibility(View.GONE);
        } else {
            binding.monitor2.setVisibility(View.GONE);
        }
        LogUtils.dTag(TAG, "expandStatusCloseNoAnim()  set mExpandedAnimHeight=" + mExpandedAnimHeight);
    }

    private void expandStatusOpenAnim() {
        mIsExpendStatusOpen = true;
        if (DeviceUtil.is3CameraSensor(viewModel.deviceInfo)) {
            // Restores whichever of modes 2 or 3 was active before the collapse.
            mCurrentShowMode3Eye = viewModel.lastNonSingleMode;
            getThreeCameraLayout().expand(getDisplayMetrics().widthPixels, mCurrentShowMode3Eye);
            return;
        }

        // Grows the same container from zero back to the height saved by the last collapse over
        // 250 ms.
        AnimManager.animateHeightToOriginal(get2CameraExpandTargetView(), mExpandedAnimHeight, 250, new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The monitor becomes visible 5 ms after the animation starts, so it appears as
                // the container begins to grow.
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    if (DeviceUtil.is2CameraDown(viewModel.deviceInfo)) {
                        binding.monitor1.setVisibility(View.VISIBLE);
                    } else {
                        binding.monitor2.setVisibility(View.VISIBLE);
                    }
                }, 5);
            }
        });
        LogUtils.dTag(TAG, "expandStatusOpenAnim() get mExpandedAnimHeight=" + mExpandedAnimHeight);
    }

    private void expandStatusOpenNoAnim() {
        mIsExpendStatusOpen = true;
        View targetView = get2CameraExpandTargetView();
        // Visibility is restored before the height, and the saved value is applied in one layout
        // pass.
        if (DeviceUtil.is2CameraDown(viewModel.deviceInfo)) {
            binding.monitor1.setVisibility(View.VISIBLE);
        } else {
            binding.monitor2.setVisibility(View.VISIBLE);
        }
        targetView.getLayoutParams().height = mExpandedAnimHeight;
        targetView.requestLayout();
        LogUtils.dTag(TAG, "expandStatusOpenNoAnim() get mExpandedAnimHeight=" + mExpandedAnimHeight);
    }

    private FloatingAimPlayerView getFullScreenMonitor() {

        // Returns the first monitor, in order 1, 2, 3, whose layout width is more than half the
        // app width, and monitor1 when none is. For example, with a 2400 px width and monitor2 at
        // 2133 px, monitor2 is returned.
        int appScreenWidth = ScreenUtils.getAppScreenWidth();
        FloatingAimPlayerView fullScreenMonitor = binding.monitor1;//默认 monitor1
        if (fullScreenMonitor.getLayoutParams().width > appScreenWidth / 2) {
            // monitor1 即为全屏视图
        } else if (binding.monitor2.getLayoutParams().width > appScreenWidth / 2) {
            fullScreenMonitor = binding.monitor2;
        } else if (binding.monitor3.getLayoutParams().width > appScreenWidth / 2) {
            fullScreenMonitor = binding.monitor3;
        }
        return fullScreenMonitor;
    }

    private boolean isDualBitmap() {
        Bitmap bitmap;
        boolean ret = false;
        // Counts as dual when the shown bitmap is taller than wide; 1920x2160 gives true and
        // 1920x1080 gives false. With no drawable yet it returns false. The cast expects a
        // BitmapDrawable.
        if (binding.photoIv.getDrawable() != null) {
            bitmap = ((BitmapDrawable) binding.photoIv.getDrawable()).getBitmap();
            if (bitmap.getHeight() > bitmap.getWidth())
                ret = true;
        }
        return ret;
    }

    private void swapLayoutParams(FloatingAimPlayerView fullScreenMonitor, FloatingAimPlayerView floatingMonitor) {
        FrameLayout.LayoutParams paramsFullScreenMonitor =
                (FrameLayout.LayoutParams) fullScreenMonitor.getLayoutParams();
        FrameLayout.LayoutParams paramsFloatingMonitor =
                (FrameLayout.LayoutParams) floatingMonitor.getLayoutParams();
        LogUtils.dTag(TAG, "swapLayoutParams()  fullScreenMonitor.getTestViewName()" + fullScreenMonitor.getTestViewName() + "  paramsFullScreenMonitor.topMargin=" + paramsFullScreenMonitor.topMargin + "  paramsFullScreenMonitor.leftMargin=" + paramsFullScreenMonitor.leftMargin);
        LogUtils.dTag(TAG, "swapLayoutParams()  floatingMonitor.getTestViewName()" + floatingMonitor.getTestViewName() + "  paramsFloatingMonitor.topMargin=" + paramsFloatingMonitor.topMargin + "  paramsFloatingMonitor.leftMargin=" + paramsFloatingMonitor.leftMargin);

        // Width, height, left margin and top margin are exchanged through temporaries, so each
        // view takes over the other's size and position.
        int newTempWidth = paramsFloatingMonitor.width;
        int newTempHeight = paramsFloatingMonitor.height;

        paramsFloatingMonitor.width = paramsFullScreenMonitor.width;
        paramsFloatingMonitor.height = paramsFullScreenMonitor.height;

        paramsFullScreenMonitor.width = newTempWidth;
        paramsFullScreenMonitor.height = newTempHeight;

        int tempLeftMargin = paramsFloatingMonitor.leftMargin;
        int tempTopMargin = paramsFloatingMonitor.topMargin;

        paramsFloatingMonitor.leftMargin = paramsFullScreenMonitor.leftMargin;
        paramsFloatingMonitor.topMargin = paramsFullScreenMonitor.topMargin;

        paramsFullScreenMonitor.leftMargin = tempLeftMargin;
        paramsFullScreenMonitor.topMargin = tempTopMargin;


        int appScreenWidth = ScreenUtils.getAppScreenWidth();
        // Gravity follows whichever view is now wider than half the app width: that one is centred
        // horizontally and the other uses explicit margins.
        if (paramsFullScreenMonitor.width > appScreenWidth / 2) {
            paramsFullScreenMonitor.gravity = Gravity.CENTER_HORIZONTAL;
            paramsFloatingMonitor.gravity = Gravity.NO_GRAVITY;
        } else {
            paramsFloatingMonitor.gravity = Gravity.CENTER_HORIZONTAL;
            paramsFullScreenMonitor.gravity = Gravity.NO_GRAVITY;
        }

        fullScreenMonitor.setLayoutParams(paramsFullScreenMonitor);
        floatingMonitor.setLayoutParams(paramsFloatingMonitor);
        // After the next layout pass, writes the swapped margins back to the formerly full-screen
        // view if they no longer match, then requests layout again.
        fullScreenMonitor.post(() -> {
            FrameLayout.LayoutParams currentParams =
                    (FrameLayout.LayoutParams) fullScreenMonitor.getLayoutParams();

            LogUtils.dTag(TAG, "swapLayoutParams()     currentParams.topMargin=" + currentParams.topMargin + "  currentParams.leftMargin=" + currentParams.leftMargin + "  tempTopMargin=" + tempTopMargin + "  tempLeftMargin=" + tempLeftMargin);

            if (currentParams.leftMargin != tempLeftMargin ||
                    currentParams.topMargin != tempTopMargin) {
                currentParams.leftMargin = tempLeftMargin;
                currentParams.topMargin = tempTopMargin;
                fullScreenMonitor.setLayoutParams(currentParams);
            }
            fullScreenMonitor.requestLayout();
        });

        // The floating view also gets a deferred layout request so both views settle in the same
        // frame.
        floatingMonitor.post(() -> floatingMonitor.requestLayout());

    }

    private void switchFloatingViewType(FloatingAimPlayerView newTouchTextureView) {
        LogUtils.dTag(TAG, "switchFloatingViewType()");

        // In layout 7 both views are equal halves, so there is no floating view to swap.
        if (viewModel.showMode2Eye.get() == 7) return;//横版状态 双目

        FloatingAimPlayerView fullScreenMonitor = getFullScreenMonitor();

        // Double-clicking the view that is already full size changes nothing.
        if (newTouchTextureView == fullScreenMonitor) return;

        swapLayoutParams(fullScreenMonitor, newTouchTextureView);

        //层级置底
        View viewBottom = binding.monitor1;

        // Finds the container of the view that is now wider than half the screen and sends it to
        // the bottom of the z-order. If no view qualifies, monitor1 itself is used.
        if (binding.monitor1.getLayoutParams().width > ScreenUtils.getAppScreenWidth() / 2) {
            viewBottom = binding.flMonitor1;
        } else if (binding.monitor2.getLayoutParams().width > ScreenUtils.getAppScreenWidth() / 2) {
            viewBottom = binding.flMonitor2;
        } else if (binding.monitor3.getLayoutParams().width > ScreenUtils.getAppScreenWidth() / 2) {
            viewBottom = binding.flMonitor3;
        }

        //将全屏的控件 放置到层级最下面
        ViewUtils.moveToViewTreeZOrderBottom(viewBottom);

        //根据控件的宽度 切换 控件层级：悬浮框置顶，全屏不置顶
        int appScreenWidth = ScreenUtils.getAppScreenWidth();
        // Views at most half the app width are the floating ones and are drawn on top, while the
        // wide view is not, so the small overlays stay visible.
        binding.monitor1.getGLViewFloat2Click().getTextureView().setZOrderOnTop(binding.monitor1.getLayoutParams().width <= appScreenWidth / 2 ? true : false);
        binding.monitor2.getGLViewFloat2Click().getTextureView().setZOrderOnTop(binding.monitor2.getLayoutParams().width <= appScreenWidth / 2 ? true : false);
        binding.monitor3.getGLViewFloat2Click().getTextureView().setZOrderOnTop(binding.monitor3.getLayoutParams().width <= appScreenWidth / 2 ? true : false);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Rebuilds the monitor layout first, then photo visibility, then the ctrl bar anchors,
        // because the latter two read the new orientation.
        super.onConfigurationChanged(newConfig);
        LogUtils.dTag("onConfigurationChanged()");
        changeView();
        updatePhotoViewVisible();
        updateCtrlBarPosition();
    }

    private void setupDoubleClickListeners() {
        // 为每个TouchTextureView设置双击监听器
        binding.monitor1.getGLViewFloat2Click().getTextureView().addTextureViewClickListener(this);
        binding.monitor2.getGLViewFloat2Click().getTextureView().addTextureViewClickListener(this);
        binding.monitor3.getGLViewFloat2Click().getTextureView().addTextureViewClickListener(this);
    }

    public void updateSeekPosition(PlayerEventFramePosition playerEventFramePosition) {
        // The cache value is cleared before the ctrl bar sees the position, so the bar never shows
        // a cache amount from this path.
        playerEventFramePosition.setCacheMs(0);
        binding.ctrlBar.updateSeekPosition(playerEventFramePosition);
        // A position of 0 ms that is not the real end posts frame state 0. The position built in
        // onComplete has realEnd set, so it does not post this event.
        if (playerEventFramePosition.isRealEnd() == false && playerEventFramePosition.getProgressMs() == 0) {//非真正结束 且 进度为0 时，通知播放状态
            RxBus.getDefault().post(new PlayerEventFrameState(0));
        } else if (playerEventFramePosition.isRealEnd() == true) {
        }
    }

    @Override
    public void initData() {
        super.initData();

        viewModel.mPlaybackMp4PageType = getArguments().getString("KEY_PLAYBACK_MP4_PAGE_TYPE");
        mDevUid = getArguments().getString("device_uid");
        viewModel.mJumpPlayMp4Path = getArguments().getString("path");
        LogUtils.dTag(TAG, "initData mDevUid=" + mDevUid + " mJumpPlayMp4Path=" + viewModel.mJumpPlayMp4Path);
        // With a uid the device must already be known to DeviceManagerment, and the activity is
        // finished when it is not.
        if (!TextUtils.isEmpty(mDevUid)) {
            viewModel.device = DeviceManagerment.getDevice(mDevUid);
            if (viewModel.device == null && getActivity() != null) {
                getActivity().finish();
                return;
            }
            viewModel.deviceInfo = viewModel.device.deviceInfo;
        } else {
            // Without a uid a new Device is built and its type fields are filled from substrings
            // of the path below.
            viewModel.device = new Device(getActivity());
            viewModel.deviceInfo = viewModel.device.deviceInfo;
            viewModel.deviceInfo.hardware_pkg = 19;
            viewModel.deviceInfo.installmode = 3;

            // This check comes before the path-type checks, because the XCJLY40 branch reads
            // isAppRecord.
            if (viewModel.mJumpPlayMp4Path.contains("VIDEORECORD")) {
                viewModel.isAppRecord = true;
            }

            // The checks form an else-if chain, so only the first matching substring sets
            // vrexttype. XCJLY40 also sets deviceType to 19 and puts vrexttype back to 0 for app
            // recordings.
            if (viewModel.mJumpPlayMp4Path.contains("XCJLY")) {
                viewModel.deviceInfo.incar = 1;
                viewModel.deviceInfo.vrexttype = 10;
                if (viewModel.mJumpPlayMp4Path.contains("XCJLY40")) {
                    viewModel.device.deviceInfo.deviceType = 19;
                    if (viewModel.isAppRecord) {
                        viewModel.deviceInfo.vrexttype = 0;
                    }
                }
            } else if (viewModel.mJumpPlayMp4Path.contains("T323L")) {
                viewModel.deviceInfo.vrexttype = 12;
            } else if (viewModel.mJumpPlayMp4Path.contains("T32SL")) {
                viewModel.deviceInfo.vrexttype = 11;
            } else if (viewModel.mJumpPlayMp4Path.contains("T23SL")) {
                viewModel.deviceInfo.vrexttype = 8;
            } else if (viewModel.mJumpPlayMp4Path.contains("T40WSL")) {
                viewModel.deviceInfo.vrexttype = 4;
            }

            if (UbiaAppUtils.isUCon()) {
                //老版本UCon 文件名未识别出类型时，根据 mp4 轨道信息 推断类型
                if (viewModel.deviceInfo.vrexttype == 0 && viewModel.mJumpPlayMp4Path.endsWith(".mp4")) {
                    UbiaDecoder.Mp4TrackInfo mp4TrackInfo = UbiaDecoder.getMp4TrackInfo(viewModel.mJumpPlayMp4Path);
                    // When the track info cannot be read, vrexttype stays 0.
                    if (mp4TrackInfo.isSuccess()) {
                        LogDecoderUtils.dTag(TAG, "openMp4Reader old UCon pre parse mTrackCountAll = " + mp4TrackInfo.trackCountAll);
                        LogDecoderUtils.dTag(TAG, "openMp4Reader old UCon pre parse mTrackCountValidVideo = " + mp4TrackInfo.trackCountValidVideo);
                        LogDecoderUtils.dTag(TAG, "openMp4Reader old UCon pre parse trackWidth1 = " + mp4TrackInfo.trackWidth1 + " trackHeight1 = " + mp4TrackInfo.trackHeight1);
                        LogDecoderUtils.dTag(TAG, "openMp4Reader old UCon pre parse trackWidth2 = " + mp4TrackInfo.trackWidth2 + " trackHeight2 = " + mp4TrackInfo.trackHeight2);
                        LogDecoderUtils.dTag(TAG, "openMp4Reader old UCon pre parse trackWidth3 = " + mp4TrackInfo.trackWidth3 + " trackHeight3 = " + mp4TrackInfo.trackHeight3);
                        if (mp4TrackInfo.trackCountValidVideo == 1) {
                            if (mp4TrackInfo.trackHeight1 > mp4TrackInfo.trackWidth1) {
                                viewModel.deviceInfo.vrexttype = 4;
                            } else {
                                viewModel.deviceInfo.vrexttype = 0;
                            }
                        } else if (mp4TrackInfo.trackCountValidVideo == 2) {
                            viewModel.deviceInfo.vrexttype = 8;
                        } else if (mp4TrackInfo.trackCountValidVideo == 3) {
                            viewModel.deviceInfo.vrexttype = 12;
                        } else {
                            viewModel.deviceInfo.vrexttype = 0;
                        }
                    }
                }
            }

            /**
             * 模拟 带GPS的设备
             */
            if (viewModel.mJumpPlayMp4Path.contains("MAPGPS")) {
                viewModel.deviceInfo.gnss = 1;
            }

            /**
             * 文件名包含第10个字段时，重置类型及GPS（vrexttype 为 4 时除外）
             */
            if (!StringUtils.isEmpty(FileUtils.getFileFieldByIndex(viewModel.mJumpPlayMp4Path, 10))) {
                if (viewModel.deviceInfo.vrexttype != 4) {
                    viewModel.deviceInfo.vrexttype = 0;
                    viewModel.deviceInfo.gnss = 0;
                }
            }
        }
        // The manager is created only after deviceInfo is final, because the camera count it reads
        // decides how many views it binds. setupMonitor and changeView then use the same device.
        initPlayerManager();
        viewModel.setMp4PlayerManager(mp4PlayerManager);
        setupMonitor();
        changeView();
        binding.ctrlBar.setDevice(viewModel.device);
        // Dragging on the ctrl bar can be turned off through the "can_drag_to_seek_video"
        // argument.
        binding.ctrlBar.setCanDragToSeek(getArguments().getBoolean("can_drag_to_seek_video", true));
        binding.layoutCtrlBarTopLand.setDevice(viewModel.device);
        binding.layoutCtrlBarTopPortrait.setData(viewModel, this);
        binding.layoutCtrlBarTopLand.setData(viewModel, this);
        binding.landLeftBarView.setData(viewModel, this);

        // Only files opened by path, with no device uid, are opened here.
        if (!TextUtils.isEmpty(viewModel.mJumpPlayMp4Path) && TextUtils.isEmpty(mDevUid)) {
            openMp4(viewModel.mJumpPlayMp4Path);
        }
        // The loading view text is set before viewModel.initData runs.
        binding.playLoadingView.setText(R.string.comm_refresh_loading);
        viewModel.initData();
    }

    public void initPlayerManager() {
        // The manager binds monitor1 always, adds monitor2 for two-camera devices, and adds
        // monitor2 and monitor3 for three-camera devices, in that order.
        mp4PlayerManager = new Mp4TFPlayerManager(viewModel.device, 0);
        List<PlayerView> playerViewList = new ArrayList<PlayerView>();
        playerViewList.add(binding.monitor1.getGLViewFloat2Click());
        if (DeviceUtil.is2Camera(viewModel.device.deviceInfo)) {
            playerViewList.add(binding.monitor2.getGLViewFloat2Click());
        } else if (DeviceUtil.is3CameraSensor(viewModel.device.deviceInfo)) {
            playerViewList.add(binding.monitor2.getGLViewFloat2Click());
            playerViewList.add(binding.monitor3.getGLViewFloat2Click());
        }
        mp4PlayerManager.initTFPlayer(playerViewList, viewModel.device);
        mp4PlayerManager.setPlaybackProgressListener(this);
    }

    private void setupMonitor() {
        // All three views are configured even when fewer are bound to the manager, so the hidden
        // ones stay consistent if the layout later shows them.
        if (viewModel.device != null) {
            binding.monitor1.getGLViewFloat2Click().setDevice(viewModel.device);
            binding.monitor2.getGLViewFloat2Click().setDevice(viewModel.device);
            binding.monitor3.getGLViewFloat2Click().setDevice(viewModel.device);
            binding.monitor1.getGLViewFloat2Click().getTextureView().setDevice(viewModel.device);
            binding.monitor2.getGLViewFloat2Click().getTextureView().setDevice(viewModel.device);
            binding.monitor3.getGLViewFloat2Click().getTextureView().setDevice(viewModel.device);
            // monitor1 gets show position 1 and the other two get 4.
            binding.monitor1.getGLViewFloat2Click().getTextureView().setShowPosition(1);
            binding.monitor2.getGLViewFloat2Click().getTextureView().setShowPosition(4);
            binding.monitor3.getGLViewFloat2Click().getTextureView().setShowPosition(4);
            // Each texture view is given all three monitors, so its own touch handling can refer
            // to the others.
            binding.monitor1.getGLViewFloat2Click().getTextureView().setOtherMonitor(binding.monitor1, binding.monitor2, binding.monitor3);
            binding.monitor2.getGLViewFloat2Click().getTextureView().setOtherMonitor(binding.monitor1, binding.monitor2, binding.monitor3);
            binding.monitor3.getGLViewFloat2Click().getTextureView().setOtherMonitor(binding.monitor1, binding.monitor2, binding.monitor3);
            binding.monitor1.getGLViewFloat2Click().getTextureView().setIsLivePage(false);
            binding.monitor2.getGLViewFloat2Click().getTextureView().setIsLivePage(false);
            binding.monitor3.getGLViewFloat2Click().getTextureView().setIsLivePage(false);
        }
    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.player_fragment_player_mp4;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
        LogUtils.dTag(TAG, "initViewObservable ");
        // This observer is tied to the fragment's lifecycle, while the observers below use the
        // view lifecycle owner.
        viewModel.uc.refreshSeekEvent.observe(this, position -> {
            LogUtils.dTag(TAG, position.toString());
            updateSeekPosition(position);
        });

        viewModel.uc.toastDownloadSuccessLiveData.observe(getViewLifecycleOwner(), unused -> {
            IconToast.showToast(binding.rlMonitor, R.drawable.comm_ic_toast_success, ResourceUtil.getStr(R.string.event_download_successful_check__album));
        });

        viewModel.uc.toastDownloadFailLiveData.observe(getViewLifecycleOwner(), unused -> {
            IconToast.showToast(binding.rlMonitor, R.drawable.comm_ic_toast_fail, ResourceUtil.getStr(R.string.cloud_tf_download_fail));
        });

        viewModel.uc.showPrivacyModeSwitch.observe(getViewLifecycleOwner(), tracks -> {
            // Acts only after getMp4Tracks has stored a track count; 0 means none was reported
            // yet. The decision reads viewModel.tracksMP4, which is set just before the value is
            // posted.
            if(viewModel.tracksMP4!=0){//有值了才触发
                LogDecoderUtils.dTag(TAG, "showPrivacyModeSwitch tracks = " + tracks);
                if (viewModel.deviceInfo.incar == 1) {
                    if (DeviceUtil.isT40Car(viewModel.deviceInfo) && !viewModel.isAppRecord) {
                        // Both orientations act the same way: the privacy overlay on monitor2 is
                        // shown when the file has exactly one track and hidden otherwise.
                        if (ScreenUtils.isPortrait()) {
                            if (viewModel.tracksMP4 == 1) {
                                LogDecoderUtils.dTag(TAG, "showPrivacyModeSwitch tvPrivacy.setVisibility(View.VISIBLE)");
                                binding.monitor2.showPrivacy("showPrivacyModeSwitch()");
                            } else {
                                LogDecoderUtils.dTag(TAG, "showPrivacyModeSwitch tvPrivacy.setVisibility(View.GONE)");
                                binding.monitor2.hidePrivacy("showPrivacyModeSwitch()");
                            }
                        } else {
                            if (viewModel.tracksMP4 == 1) {
                                binding.monitor2.showPrivacy("showPrivacyModeSwitch()");
                                LogDecoderUtils.dTag(TAG, "showPrivacyModeSwitch() is privacy showPrivacy()");
                            } else {
                                binding.monitor2.hidePrivacy("showPrivacyModeSwitch()");
                                LogDecoderUtils.dTag(TAG, "showPrivacyModeSwitch() not privacy tvPrivacy.setVisibility(View.GONE)");
                            }
                        }
                    }
                }
            }
        });

        /*=============控件==============*/
        viewModel.uc.btn3EyeClickLiveData.observe(getViewLifecycleOwner(), integer -> onClickBtn3EyeMode());

        viewModel.uc.showImageView.observe(getViewLifecycleOwner(), imagePath -> {
            LogUtils.dTag(TAG, "showImageView imagePath=" + imagePath);
            // Setting the image path and clearing the MP4 path makes pause, stop, resume and seek
            // return early while an image is shown. The map stays hidden until the GPS parse finds
            // a fix.
            viewModel.mPlayingImagePath = imagePath;
            viewModel.mPlayingMp4Path = null;
            viewModel.mapVisibility.set(View.GONE);
            long startTime = System.currentTimeMillis();
            Glide.with(this.getContext())
                    .asBitmap()
                    .load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            LogUtils.dTag(TAG, "showImageView onResourceReady costTime=" + (System.currentTimeMillis() - startTime));
                            LogUtils.dTag(TAG, "showImageView onResourceReady resource.getWidth()=" + resource.getWidth() + " resource.getHeight()=" + resource.getHeight());
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int screenWidth = dm.widthPixels;
                            Bitmap finalBitmap = resource;
                            // Bitmaps wider than the screen are scaled to screen width. For
                            // example, 4000x3000 on a 1080 px screen gives scale 0.27 and height
                            // 810.
                            if (resource.getWidth() > screenWidth) {
                                float scale = (float) screenWidth / resource.getWidth();
                                int newHeight = (int) (resource.getHeight() * scale);
                                finalBitmap = Bitmap.createScaledBitmap(resource, screenWidth, newHeight, true);
                            }
                            LogUtils.dTag(TAG, "showImageView onResourceReady finalBitmap.getWidth()=" + finalBitmap.getWidth() + " finalBitmap.getHeight()=" + finalBitmap.getHeight());
                            binding.photoIv.setImageBitmap(finalBitmap);
                            ((DualPhotoPagerAdapter) binding.photoIvViewpager.getAdapter()).setBitmap(finalBitmap);
                            binding.photoIvViewpager.setCurrentItem(0, false);
                            binding.photoViewpagerContainer.updateLeftRightBtnState(0);
                            // Called here because updatePhotoViewVisible does nothing until the
                            // drawable is set, and the load finishes after the observer has
                            // returned.
                            updatePhotoViewVisible();
                            viewModel.playLoadingViewVisibility.set(View.GONE);

                            // GPS is read from the file on disk only after the image is shown, and
                            // with a delay; see parseGpsFromImage.
                            parseGpsFromImage(viewModel.mPlayingImagePath);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // 资源加载被清除时调用
                            LogUtils.eTag(TAG, "onLoadCleared() ");
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // 资源加载失败时调用
                            LogUtils.eTag(TAG, "onLoadFailed() 图片加载失败: ");
                        }
                    });
            // These changes run right away, before the image finishes loading: the two-view, audio
            // and three-camera buttons are hidden and the top bar may show.
            viewModel.btn2eyeVisibility.set(View.GONE);
            viewModel.audioBtnVisibility.set(View.GONE);
            viewModel.btn3eyeVisibility.set(View.GONE);
            viewModel.canShowCtrlBarTopPortrait.set(true);
            if (DeviceUtil.is3CameraSensor(viewModel.deviceInfo)) {
                binding.flMonitor2.setVisibility(View.GONE);
                binding.flMonitor3.setVisibility(View.GONE);
            }

            // INVISIBLE keeps the monitor area's space, unlike GONE. The sticky event lets
            // subscribers that register later learn that an image is showing.
            binding.rlMonitor.setVisibility(View.INVISIBLE);
            RxBus.getDefault().postSticky(new PlayerEventShowImage(true));
        });

        viewModel.uc.hideImageView.observe(getViewLifecycleOwner(), o -> {
            viewModel.mPlayingImagePath = null;
            binding.photoIv.setVisibility(View.GONE);
            binding.photoViewpagerContainer.setVisibility(View.GONE);
            // The two-view button is restored only for two-view hunter or wide-camera devices, and
            // audio is always enabled again.
            viewModel.btn2eyeVisibility.set(DeviceUtil.is2EyeHunter(viewModel.deviceInfo) || DeviceUtil.isWideCamera(viewModel.deviceInfo) ? View.VISIBLE : View.GONE);
            viewModel.audioBtnVisibility.set(View.VISIBLE);
            binding.rlMonitor.setVisibility(View.VISIBLE);

            RxBus.getDefault().postSticky(new PlayerEventShowImage(false));
        });

        viewModel.uc.landSetShowModeClickLiveData.observe(getViewLifecycleOwner(), unused -> onClickBtn2EyeMode());

        viewModel.uc.onPlayStartLiveData.observe(getViewLifecycleOwner(), unused -> onPlayStart());

        viewModel.uc.showHideNoVideoCoverEvent.observe(getViewLifecycleOwner(), show -> showHideNoVideoCover(show));
        /*=============控件==============*/

        // 为监视器设置双击监听器, 用于切换大小view
        setupDoubleClickListeners();

        // ctrl监听
        binding.ctrlBar.setListener(mPlayStateListener);
        binding.ctrlBar.setPlayOnClick(mPlayListener);

        // Taps on the monitor area and on the photo post the same action-up event.
        binding.rlMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.getDefault().post(new PlayerEventGLViewActionUp());
            }
        });

        binding.photoIv.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                RxBus.getDefault().post(new PlayerEventGLViewActionUp());
            }
        });
    }


    private void showHideNoVideoCover(boolean show) {
        // The cover is only shown when UbiaAppUtils.isUcon() holds and the device is a hunter. The
        // second cover is added only for two-camera devices. Hiding always hides both.
        if (show) {
            if (UbiaAppUtils.isUcon()) {
                if (DeviceUtil.isHunter(viewModel.deviceInfo)) {
                    viewModel.playNoVideoVisibility.set(View.GONE);
                    binding.uconNoVideoCover1.setVisibility(View.VISIBLE);
                    if (DeviceUtil.is2Camera(viewModel.deviceInfo)) {
                        binding.uconNoVideoCover2.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            binding.uconNoVideoCover1.setVisibility(View.GONE);
            binding.uconNoVideoCover2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTextureViewDoubleClick(TouchTextureView view) {
        // For three-camera devices, a double-click is ignored in portrait while in single mode or
        // collapsed. Otherwise the view moves to the main slot and the layout for the current
        // orientation is applied only if swapToMain reports a change.
        if (DeviceUtil.is3CameraSensor(viewModel.deviceInfo)) {
            // 竖屏 单目模式 或 收起状态时 不切换

            if (ScreenUtils.isPortrait() && (mCurrentShowMode3Eye == 1 || !mIsExpendStatusOpen)) return;

            if (getThreeCameraLayout().swapToMain(view)) {
                if (ScreenUtils.isPortrait()) {
                    apply3EyeModePortrait();
                } else {
                    update3EyeLayoutForLandscape();
                }
            }
            return;
        }

        // For other devices, swapping views by double-click works only in landscape, where one
        // view floats over the other.
        if (!ScreenUtils.isPortrait()) {//仅横屏 生效
            FloatingAimPlayerView floatingMonitor = null;

            if (binding.monitor1.getGLViewFloat2Click().getTextureView() == view) {
                floatingMonitor = binding.monitor1;
            } else if (binding.monitor2.getGLViewFloat2Click().getTextureView() == view) {
                floatingMonitor = binding.monitor2;
            } else if (binding.monitor3.getGLViewFloat2Click().getTextureView() == view) {
                floatingMonitor = binding.monitor3;
            }
            if (floatingMonitor != null) {
                switchFloatingViewType(floatingMonitor);
            }
        }
    }

    @Override
    public void onTextureViewClick(TouchTextureView view, boolean isLandscape, boolean isMotion, int width, int height, int distanceXFromCenter, int distanceYFromCenter, int distanceXFromMouseDown, int distanceYFromMouseDown) {

    }

    public void setMaxHeightRemainBottom(int maxHeight) {
        // 检查 playerCtrlContainer 是否已经布局完成
        if (binding.playerCtrlContainer.getHeight() > 0) {
            // 已经布局完成，直接获取高度
            int height = binding.playerCtrlContainer.getHeight();
            LogUtils.dTag(TAG, "setMaxHeightRemainBottom() 直接获取 maxHeight=" + maxHeight + " height=" + height);
            binding.svRlMonitor.setMaxHeight(maxHeight - height);
        } else {
            LogUtils.dTag(TAG, "setMaxHeightRemainBottom() 还未布局完成，使用ViewTreeObserver监听");
            LogUtils.dTag(TAG, "View状态: visibility=" + binding.playerCtrlContainer.getVisibility() +
                    ", measuredHeight=" + binding.playerCtrlContainer.getMeasuredHeight() +
                    ", ctrlBarContainerHeight=" + binding.playerCtrlContainer.getHeight() +
                    ", layoutParams.height=" + ((RelativeLayout.LayoutParams) binding.playerCtrlContainer.getLayoutParams()).height);
            // 方法1：强制测量获取高度
            binding.playerCtrlContainer.measure(
                    View.MeasureSpec.makeMeasureSpec(binding.playerCtrlContainer.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = binding.playerCtrlContainer.getMeasuredHeight();
            if (height > 0) {
                LogUtils.dTag(TAG, "setMaxHeightRemainBottom() 测量获取 maxHeight=" + maxHeight + " height=" + height);
                binding.svRlMonitor.setMaxHeight(maxHeight - height);
            } else {
                // 方法2：如果测量也无法获取高度，使用ViewTreeObserver监听布局完成
                LogUtils.dTag(TAG, "setMaxHeightRemainBottom() 还未布局完成，使用ViewTreeObserver监听");
                binding.playerCtrlContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 移除监听器，避免重复调用
                        binding.playerCtrlContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int ctrlBarContainerHeight = binding.playerCtrlContainer.getHeight();
                        LogUtils.dTag(TAG, "View状态: visibility=" + binding.playerCtrlContainer.getVisibility() +
                                ", measuredHeight=" + binding.playerCtrlContainer.getMeasuredHeight() +
                                ", ctrlBarContainerHeight=" + binding.playerCtrlContainer.getHeight() +
                                ", layoutParams.height=" + ((RelativeLayout.LayoutParams) binding.playerCtrlContainer.getLayoutParams()).height);
                        // 布局完成后获取高度
                        binding.svRlMonitor.setMaxHeight(maxHeight - ctrlBarContainerHeight);
                    }
                });
            }
        }
    }

    public void pausePlayer() {
        // Returns at once while no MP4 is playing, for example while an image is shown. The ctrl
        // bar is updated before the manager is paused.
        if (StringUtils.isEmpty(viewModel.mPlayingMp4Path)) return;

        LogUtils.dTag(TAG, "pausePlayer()");
        binding.ctrlBar.onPlayerPause();
        if(mp4PlayerManager!=null){
            mp4PlayerManager.pausePlayer();
        }
    }

    /**
     * 停止当前回放
     */
    public void stopPlayer(String callFrom) {
        // Unlike pausePlayer, this also clears isPlayStatus and tells the manager to stop, so the
        // next play goes through replay.
        if (StringUtils.isEmpty(viewModel.mPlayingMp4Path)) return;

        LogUtils.dTag(TAG, "stopPlayer() callFrom=" + callFrom);

        binding.ctrlBar.onPlayerPause();
        viewModel.isPlayStatus.set(false);

        if(mp4PlayerManager!=null){
            mp4PlayerManager.stopPlayerForMp4();
        }
    }

    public void resumePlayer() {
        if (StringUtils.isEmpty(viewModel.mPlayingMp4Path)) return;

        LogUtils.dTag(TAG, "resumePlayer()");

        // The ctrl bar switches to playing before the manager resumes.
        binding.ctrlBar.onPlayerStart("resumePlayer()");
        if(mp4PlayerManager!=null){
            mp4PlayerManager.resumePlayer();
        }
    }

    public void replay() {
        // stopPlayer may return early when no MP4 path is set, but retryMp4 is still called either
        // way.
        stopPlayer("PlayerMp4Fragment#replay()");
        viewModel.retryMp4();
    }

    public void seekTo(int seekTime) {
        if (StringUtils.isEmpty(viewModel.mPlayingMp4Path)) return;

        // A stopped player is restarted before the seek, and the ctrl bar is set to playing even
        // if playback was paused.
        if (mp4PlayerManager.playerState == PlayerState.STOPPED) {
            //stop状态下 先重新播放
            replay();
        }
        binding.ctrlBar.onPlayerStart("seekTo()");

        viewModel.seekToMp4(seekTime);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.dTag(TAG, "onViewCreated()");
    }

    private void changeView() {
        // Every view starts with z-order on top off and monitor1 visible. The branches below then
        // turn on only what the current orientation needs.
        binding.monitor1.getGLViewFloat2Click().getTextureView().setZOrderOnTop(false);
        binding.monitor2.getGLViewFloat2Click().getTextureView().setZOrderOnTop(false);
        binding.monitor3.getGLViewFloat2Click().getTextureView().setZOrderOnTop(false);
        binding.monitor1.setVisibility(View.VISIBLE);


        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        FrameLayout.LayoutParams lp_monitor1 = (FrameLayout.LayoutParams) binding.monitor1.getLayoutParams();
        FrameLayout.LayoutParams lp_monitor2 = (FrameLayout.LayoutParams) binding.monitor2.getLayoutParams();
        FrameLayout.LayoutParams lp_monitor3 = (FrameLayout.LayoutParams) binding.monitor3.getLayoutParams();
        if (ScreenUtils.isPortrait()) {
            mStatusBarHeightPortrait = BarUtils.getStatusBarHeight();
            // Portrait views are full width at 16:9. The division comes first, so a width of 1080
            // gives 1080/16 = 67, times 9 = 603, not 607.
            lp_monitor1.width = dm.widthPixels;
            lp_monitor1.height = dm.widthPixels / 16 * 9;
            lp_monitor1.leftMargin = 0;
            lp_monitor1.topMargin = 0;

            lp_monitor2.width = dm.widthPixels;
            lp_monitor2.height = lp_monitor1.height;
            lp_monitor2.leftMargin = 0;
            lp_monitor2.topMargin = 0;

            ((RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.flMonitor1);
            ((RelativeLayout.LayoutParams) binding.flMonitor1.getLayoutParams()).removeRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams()).removeRule(RelativeLayout.CENTER_VERTICAL);

            binding.rlMonitor.getLayoutParams().width = dm.widthPixels;
            binding.rlMonitor.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.rlMonitor.requestLayout();
            binding.svRlMonitor.setEnabled(true);

            // For in-car devices the checks run in order. The expand state sets monitor2 first,
            // then non two-camera devices, app recordings on DeviceUtil.isT40Car devices, and
            // ".jpg" paths all force it hidden.
            if (viewModel.deviceInfo.incar == 1) {
                if (mIsExpendStatusOpen) {
                    binding.monitor2.setVisibility(View.VISIBLE);
                } else {
                    binding.monitor2.setVisibility(View.GONE);
                }

                if(DeviceUtil.is2Camera(viewModel.deviceInfo) == false) {//非前后双目
                    binding.monitor2.setVisibility(View.GONE);
                }

                //T40 车机 APP 模式 录像文件时  隐藏 2目
                if (DeviceUtil.isT40Car(viewModel.deviceInfo) && viewModel.isAppRecord) {
                    binding.monitor2.setVisibility(View.GONE);
                }

                //T40 车机 本地图片 隐藏 2目
                if (DeviceUtil.isT40Car(viewModel.deviceInfo) && (!StringUtils.isEmpty(viewModel.mJumpPlayMp4Path) && viewModel.mJumpPlayMp4Path.endsWith(".jpg"))) {
                    binding.monitor2.setVisibility(View.GONE);
                }
                if (DeviceUtil.isT40Car(viewModel.deviceInfo)) {
                    if (viewModel.tracksMP4 == 1) {
                        LogUtils.dTag(TAG, "changeView() portrait tvPrivacy.setVisibility(View.VISIBLE)");
                        binding.monitor2.showPrivacy("changeView() portrait");
                    } else {
                        LogUtils.dTag(TAG, "changeView() portrait tvPrivacy.setVisibility(View.GONE)");
                        binding.monitor2.hidePrivacy("changeView() portrait");
                    }
                }
                // The first argument is true only in the in-car and linked or sensor two-camera
                // branches, and false in the three-camera, other and landscape cases.
                RxBus.getDefault().post(new PlayerEventPlayPageExpandStatus(true, mIsExpendStatusOpen));
            } else if (DeviceUtil.is2CameraLinked(viewModel.deviceInfo) || DeviceUtil.is2CameraSendSor(viewModel.deviceInfo)) {
                // For is2CameraDown devices monitor1 is the collapsible view and monitor2 always
                // shows, the reverse of the other two-camera case.
                if (DeviceUtil.is2CameraDown(viewModel.deviceInfo)) {
                    binding.monitor2.setVisibility(View.VISIBLE);
                    if (mIsExpendStatusOpen) {
                        binding.monitor1.setVisibility(View.VISIBLE);
                    } else {
                        binding.monitor1.setVisibility(View.GONE);
                    }
                } else {
                    binding.monitor1.setVisibility(View.VISIBLE);
                    if (mIsExpendStatusOpen) {
                        binding.monitor2.setVisibility(View.VISIBLE);
                    } else {
                        binding.monitor2.setVisibility(View.GONE);
                    }
                }
                RxBus.getDefault().post(new PlayerEventPlayPageExpandStatus(true, mIsExpendStatusOpen));
            } else if (DeviceUtil.is3CameraSensor(viewModel.deviceInfo)) {
                apply3EyeModePortrait();
                RxBus.getDefault().post(new PlayerEventPlayPageExpandStatus(false, mIsExpendStatusOpen));
            } else {
                RxBus.getDefault().post(new PlayerEventPlayPageExpandStatus(false, mIsExpendStatusOpen));
            }
        } else {
            // In landscape the first container goes to the bottom so the smaller monitor2 can
            // float above it.
            ViewUtils.moveToViewTreeZOrderBottom(binding.flMonitor1);

            // Full height at 16:9, capped at the app width. For example, a height of 1080 gives
            // 1080/9 = 120, times 16 = 1920.
            lp_monitor1.width = dm.heightPixels / 9 * 16;
            lp_monitor1.height = dm.heightPixels;
            if (lp_monitor1.width > ScreenUtils.getAppScreenWidth()) {
                lp_monitor1.width = ScreenUtils.getAppScreenWidth();
            }
            lp_monitor1.gravity = Gravity.CENTER;

            lp_monitor2.width = (int) ResourceUtil.getDimen(R.dimen.dp_512);
            lp_monitor2.height = (int) ResourceUtil.getDimen(R.dimen.dp_288);
            lp_monitor2.leftMargin = (int) ResourceUtil.getDimen(R.dimen.dp_0);
            lp_monitor2.gravity = Gravity.NO_GRAVITY;

            // The floating view is drawn on top only while no image is shown.
            if(StringUtils.isEmpty(viewModel.mPlayingImagePath)) {
                binding.monitor2.getGLViewFloat2Click().getTextureView().setZOrderOnTop(true);
            }

            ((RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams()).removeRule(RelativeLayout.BELOW);
            ((RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;

            RxBus.getDefault().post(new PlayerEventPlayPageExpandStatus(false, mIsExpendStatusOpen));
            LogUtils.dTag(TAG, "screenWidth:" + ScreenUtil.getActualAvailableScreenWidth(mStatusBarHeightPortrait) + " appScreenWidth:" + ScreenUtils.getAppScreenWidth());
            // The monitor area takes the usable landscape width from the saved portrait status bar
            // height, and the full screen height. Scrolling is turned off.
            binding.rlMonitor.getLayoutParams().width = ScreenUtil.getActualAvailableScreenWidth(mStatusBarHeightPortrait);
            binding.rlMonitor.getLayoutParams().height = ScreenUtils.getScreenHeight();
            binding.rlMonitor.requestLayout();
            binding.svRlMonitor.setEnabled(false);

            if (DeviceUtil.is2Camera(viewModel.deviceInfo)) {
                // Two-camera devices recompute monitor1 from the full screen height with float
                // math, which replaces the values set above.
                lp_monitor1.width = (int) (ScreenUtils.getScreenHeight() * 16f / 9f);
                lp_monitor1.height = ScreenUtils.getScreenHeight();
                if (lp_monitor1.width > ScreenUtils.getAppScreenWidth()) {
                    lp_monitor1.width = ScreenUtils.getAppScreenWidth();
                }
                lp_monitor1.leftMargin = 0;
                lp_monitor1.topMargin = 0;
                lp_monitor1.gravity = Gravity.CENTER_HORIZONTAL;
                binding.monitor1.getGLViewFloat2Click().getTextureView().setZOrderOnTop(false);


                lp_monitor2.width = (int) ResourceUtil.getDimen(R.dimen.dp_512);
                lp_monitor2.height = (int) ResourceUtil.getDimen(R.dimen.dp_288);
                // Places monitor2 so its right edge meets the right edge of the centred monitor1.
                // With a usable width of 2400 and monitor1 at 1920, the side gap is 240, so the
                // left margin is 2400 - 240 - width.
                lp_monitor2.leftMargin = ScreenUtil.getActualAvailableScreenWidth(mStatusBarHeightPortrait) - (ScreenUtil.getActualAvailableScreenWidth(mStatusBarHeightPortrait) - lp_monitor1.width) / 2 - lp_monitor2.width;
                lp_monitor2.topMargin = 0;
                lp_monitor2.gravity = Gravity.NO_GRAVITY;
                binding.monitor2.getGLViewFloat2Click().getTextureView().setZOrderOnTop(true);


                // Two-view hunter devices go back to layout 6 on every landscape rebuild.
                if (DeviceUtil.is2EyeHunter(viewModel.deviceInfo)) {
                    viewModel.showMode2Eye.set(6);
                }

                // Both views get their new params before the containers are reset to WRAP_CONTENT,
                // and both are made visible whatever the expand state.
                binding.monitor1.setLayoutParams(lp_monitor1);
                binding.monitor2.setLayoutParams(lp_monitor2);

                ((RelativeLayout.LayoutParams) binding.flMonitor1.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ((RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ((RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams()).removeRule(RelativeLayout.BELOW);

                RxBus.getDefault().post(new PlayerEventPlayPageExpandStatus(false, mIsExpendStatusOpen));

                binding.monitor1.setVisibility(View.VISIBLE);
                binding.monitor2.setVisibility(View.VISIBLE);
            } else if (DeviceUtil.is3CameraSensor(viewModel.deviceInfo)) {
                update3EyeLayoutForLandscape();
            }
        }

    }

    private void update2EyeHunterLayoutForLandscape() {
        DisplayMetrics dm = getDisplayMetrics();
        FrameLayout.LayoutParams lp_monitor1 = (FrameLayout.LayoutParams) binding.monitor1.getLayoutParams();
        FrameLayout.LayoutParams lp_monitor2 = (FrameLayout.LayoutParams) binding.monitor2.getLayoutParams();
        RelativeLayout.LayoutParams lp_flMonitor1 = (RelativeLayout.LayoutParams) binding.flMonitor1.getLayoutParams();
        RelativeLayout.LayoutParams lp_flMonitor2 = (RelativeLayout.LayoutParams) binding.flMonitor2.getLayoutParams();
        // Both containers wrap their content so the monitor sizes below decide the area.
        lp_flMonitor1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp_flMonitor2.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        switch (viewModel.showMode2Eye.get()) {
            case 6:
                lp_flMonitor1.removeRule(RelativeLayout.CENTER_VERTICAL);
                lp_flMonitor2.removeRule(RelativeLayout.CENTER_VERTICAL);

                // Same layout as the two-camera landscape branch of changeView, except that the
                // floating view's offset uses the display width, not the usable width.
                lp_monitor1.width = (int) (dm.heightPixels * 16f / 9f);
                lp_monitor1.height = dm.heightPixels;
                if (lp_monitor1.width > ScreenUtils.getAppScreenWidth()) {
                    lp_monitor1.width = ScreenUtils.getAppScreenWidth();
                }
                lp_monitor1.leftMargin = 0;
                lp_monitor1.topMargin = 0;
                lp_monitor1.gravity = Gravity.CENTER_HORIZONTAL;
                ViewUtils.moveToViewTreeZOrderBottom(binding.flMonitor1);

                lp_monitor2.width = (int) ResourceUtil.getDimen(R.dimen.dp_512);
                lp_monitor2.height = (int) ResourceUtil.getDimen(R.dimen.dp_288);
                lp_monitor2.leftMargin = dm.widthPixels - (dm.widthPixels - lp_monitor1.width) / 2 - lp_monitor2.width;
                lp_monitor2.topMargin = 0;
                lp_monitor2.gravity = Gravity.NO_GRAVITY;
                break;
            case 7:
                lp_flMonitor1.addRule(RelativeLayout.CENTER_VERTICAL);
                lp_flMonitor2.addRule(RelativeLayout.CENTER_VERTICAL);

                // Layout 7 leaves a 10 dp gap. With a usable width of 2400 and a 30 px gap, each
                // half is 1185 wide and 666 high, and monitor2 starts at 1215.
                int dim_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                int screenWidth = ScreenUtil.getActualAvailableScreenWidth(mStatusBarHeightPortrait) - dim_10;
                LogUtils.dTag(TAG, "BarUtils.getStatusBarHeight()=" + BarUtils.getStatusBarHeight() + " mStatusBarHeightPortrait=" + mStatusBarHeightPortrait + " screenWidth=" + screenWidth + " outMetrics.widthPixels=" + dm.widthPixels + " lp_monitor1.width=" + lp_monitor1.width);
                lp_monitor1.width = screenWidth / 2;
                lp_monitor1.height = (int) (lp_monitor1.width / 16f * 9f);
                lp_monitor1.leftMargin = 0;
                lp_monitor1.topMargin = 0;
                lp_monitor1.gravity = Gravity.CENTER_VERTICAL;

                lp_monitor2.width = lp_monitor1.width;
                lp_monitor2.height = lp_monitor1.height;
                lp_monitor2.leftMargin = lp_monitor1.width + dim_10;
                lp_monitor2.topMargin = 0;
                lp_monitor2.gravity = Gravity.CENTER_VERTICAL;
                break;
        }
        binding.monitor1.setLayoutParams(lp_monitor1);
        binding.monitor2.setLayoutParams(lp_monitor2);
    }

    private void update3EyeLayoutForLandscape() {
        // Passes the app width, the display height and the floating size from the 512 and 288 dp
        // dimens to ThreeCameraLayout.
        getThreeCameraLayout().applyLandscape(
                ScreenUtils.getAppScreenWidth(),
                getDisplayMetrics().heightPixels,
                (int) ResourceUtil.getDimen(R.dimen.dp_512),
                (int) ResourceUtil.getDimen(R.dimen.dp_288));
    }

    private void updatePhotoViewVisible() {
        // With no image path both photo views are hidden.
        if (viewModel.mPlayingImagePath == null) {
            binding.photoIv.setVisibility(View.GONE);
            binding.photoViewpagerContainer.setVisibility(View.GONE);
            return;
        }

        // Nothing changes until the image has loaded. onResourceReady calls this again once it
        // has.
        if (binding.photoIv.getDrawable() != null) {//异步 图片加载可能还没有完成
            // Dual images use the single photo view only in portrait with the views expanded, and
            // the pager otherwise. Single images always use the photo view.
            if (isDualBitmap()) {// 双目图片
                if (ScreenUtils.isPortrait()) {
                    if (mIsExpendStatusOpen) {// 窗口展开 ： 显示 photoIv
                        binding.photoIv.setVisibility(View.VISIBLE);
                        binding.photoViewpagerContainer.setVisibility(View.GONE);
                    } else {//窗口 未展开
                        binding.photoIv.setVisibility(View.GONE);// 使用 photoViewpager 显示
                        binding.photoViewpagerContainer.setVisibility(View.VISIBLE);
                    }
                } else {//横屏
                    binding.photoIv.setVisibility(View.GONE);// 使用 photoViewpager 显示
                    binding.photoViewpagerContainer.setVisibility(View.VISIBLE);
                }
            } else {//非双目
                binding.photoIv.setVisibility(View.VISIBLE);
                binding.photoViewpagerContainer.setVisibility(View.GONE);
            }
        }
    }

    private void updateCtrlBarPosition() {
        RelativeLayout.LayoutParams lpOfCtrl = (RelativeLayout.LayoutParams) binding.playerCtrlContainer.getLayoutParams();
        // Both anchors are removed first so only one rule applies: below the scroll area in
        // portrait, the parent bottom in landscape.
        lpOfCtrl.removeRule(RelativeLayout.BELOW);
        lpOfCtrl.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (ScreenUtils.isPortrait()) {
            lpOfCtrl.addRule(RelativeLayout.BELOW, R.id.svRlMonitor);
        } else {
            lpOfCtrl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        binding.playerCtrlContainer.setLayoutParams(lpOfCtrl);

        // The ctrl bar is hidden, and each bar then recomputes itself for the new orientation.
        viewModel.updateCtrlBarVisible(false);
        binding.layoutCtrlBarTopPortrait.onChange();
        binding.ctrlBar.onChange();

        binding.layoutCtrlBarTopLand.onChange();
        binding.landLeftBarView.onChange();
    }

    private void clickExpand(boolean expendStatusOpen) {
        // Acts only on a real change of state; a request that matches the current state only
        // refreshes photo visibility. Dual images switch without animation, everything else
        // animates.
        if (mIsExpendStatusOpen && !expendStatusOpen) {
            if ( /* 双目图片 */ viewModel.mPlayingImagePath != null && isDualBitmap()) {
                expandStatusCloseNoAnim();
            } else {
                expandStatusCloseAnim();
            }
        } else if (!mIsExpendStatusOpen && expendStatusOpen) {
            if ( /* 双目图片 */ viewModel.mPlayingImagePath != null && isDualBitmap()) {
                expandStatusOpenNoAnim();
            } else {
                expandStatusOpenAnim();
            }
        }
        updatePhotoViewVisible();
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtils.dTag(TAG, "onResume()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.dTag(TAG, "onStop()");
    }

    public void onBackPressed() {
        // Only sets the flag; the next onPause does the rest.
        isBackPressed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.dTag(TAG, "onPause() isBackPressed=" + isBackPressed);
        // After back, the player is stopped and the manager released. In any other case it is only
        // paused, so playback can resume. The flag is reset either way.
        if (isBackPressed) {
            stopPlayer("PlayerMp4Fragment#onPause()");

            if (mp4PlayerManager != null) {
                mp4PlayerManager.release();
            }
        } else {
            pausePlayer();// 非返回时 先暂停
        }
        isBackPressed = false;
    }

    @Override
    public void onDestroy() {
        // The layout animation is cancelled before the base class is torn down, so no animation
        // callback runs on a destroyed fragment.
        if (threeCameraLayout != null) {
            threeCameraLayout.cancelAnimation();
        }
        super.onDestroy();


        // Clears the shared GPS record list and the sticky GPS callback, so the next page does not
        // get this device's data.
        IOTypeRespHelper.sRecordGpsItems.clear();
        RxBus.getDefault().removeStickyEvent(PlayerEvent_p4p_clientGPSInfoCB.class);

        LogUtils.dTag(TAG, "onDestroy()");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dTag(TAG, "onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.dTag(TAG, "onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void openMp4(String path) {
        // Empty paths are ignored, and the view model does the opening.
        if (StringUtils.isEmpty(path)) return;
        viewModel.openMp4(path);
    }

    /**
     * 延时解析图片中的 GPS 信息，解析到有效经纬度时 显示地图
     */
    private void parseGpsFromImage(String mPlayingImagePath) {
        // Runs 500 ms later on the UI thread and uses the path given as argument, not the current
        // field. A latitude or longitude of exactly 0 counts as no fix, and the old sticky GPS
        // event is removed before the new one is posted.
        ThreadUtils.runOnUiThreadDelayed(() -> {
            JpegGpsParser.JpegGpsInfo info = JpegGpsParser.parseGpsFromJpeg(mPlayingImagePath);
            if (info != null) {
                LogUtils.dTag(TAG, "parseGpsFromImage 解析到 GPS 数据：" + "longitude=" + info.getLongitude() + ", latitude=" + info.getLatitude() + ", withGps=" + info.getWithGps());
                if (info.getLatitude() != 0 && info.getLongitude() != 0) {
                    viewModel.mapVisibility.set(View.VISIBLE);
                    RxBus.getDefault().removeStickyEvent(PlayerEventImageGps.class);
                    RxBus.getDefault().postSticky(new PlayerEventImageGps(info.getLongitude(), info.getLatitude(), info.getWithGps()));
                }
            } else {
                LogUtils.dTag(TAG, "parseGpsFromImage 未解析到 GPS 数据");
            }
        }, 500);
    }

    @Override
    public void onProgress(long progressMs, int cacheMs) {
        // 每秒上报一次进度（过滤重复秒）
        int currentSecond = (int) (progressMs / 1000);
        if (currentSecond != viewModel.lastPostedSecond) {// 避免重复上报 相同的秒数
            PlayerEventIFrameProgress progressEvent = new PlayerEventIFrameProgress();
            progressEvent.setCurrentSecond(currentSecond);
            RxBus.getDefault().post(progressEvent);
            viewModel.lastPostedSecond = currentSecond;
        }

        // 更新位置
        PlayerEventFramePosition playerEventFramePosition = new PlayerEventFramePosition(true, progressMs, cacheMs, viewModel.maxTimeSec * 1000L, false);
        LogDecoderUtils.dTag(TAG, "onProgress()  " + playerEventFramePosition);
        ThreadUtils.runOnUiThread(() -> updateSeekPosition(playerEventFramePosition));

        //数据进来了就隐藏加载界面
        if (binding.playLoadingView.getVisibility() == View.VISIBLE) {
            viewModel.playLoadingViewVisibility.set(View.GONE);
        }
    }

    @Override
    public void onComplete() {
        LogUtils.dTag(TAG, "onComplete()");
        // An end position of 0 ms with realEnd set, so updateSeekPosition does not post frame
        // state 0. Frame state 1 is posted instead.
        PlayerEventFramePosition playerEventFramePosition = new PlayerEventFramePosition(false, 0, 0, viewModel.maxTimeSec * 1000L, true);
        playerEventFramePosition.setRealEnd(true);

        RxBus.getDefault().post(new PlayerEventFrameState(1));
        ThreadUtils.runOnUiThread(() -> updateSeekPosition(playerEventFramePosition));
    }

    @Override
    public void getMp4Tracks(int tracks) {
        // The count is stored before the post, because the showPrivacyModeSwitch observer reads
        // the field. postValue lets the callback come from any thread.
        viewModel.tracksMP4 = tracks;
        viewModel.uc.showPrivacyModeSwitch.postValue(tracks);
    }


    public void receiveShowNoVideos(PlayerEventVideoListEmpty playerEventVideoListEmpty) {
        // Only shown when nothing has played yet. It shows the no-video state and covers, hides
        // loading, and keeps the ctrl bar while hiding the portrait top bar.
        if (!viewModel.mHasPlayed) {
            viewModel.playNoVideoVisibility.set(View.VISIBLE);
            showHideNoVideoCover(true);

            viewModel.playLoadingViewVisibility.set(View.GONE);

            viewModel.updateCtrlBarVisible(true);
            viewModel.canShowCtrlBarTopPortrait.set(false);
            binding.layoutCtrlBarTopPortrait.setVisibility(View.GONE);
        }
    }
}
