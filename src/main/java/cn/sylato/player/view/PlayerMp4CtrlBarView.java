/*
 * Bottom playback bar for recorded video, with a play button, a seek bar with elapsed and total
 * time, and a fullscreen toggle. The layout is inflated and wired in onFinishInflate, and onChange
 * restyles it for the current orientation. Player position reports arrive through
 * updateSeekPosition. The seekfromUser flag keeps them from moving the thumb during a drag, and
 * the drag result goes to IStateListener when the drag ends. Two RxBus subscriptions, made on
 * attach and cleared on detach, hide or show the bar when an image is shown or the landscape top
 * bar changes visibility.
 */
package cn.sylato.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.mv.data.busevent.PlayerEventCtrlBarTopLandVisibility;
import cn.sylato.mv.data.busevent.PlayerEventFramePosition;
import cn.sylato.mv.data.busevent.PlayerEventShowImage;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.activity.PlaybackTFActivity;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.util.LogDecoderUtils;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 底部常用功能布局
 * 当前-> 播放/暂停 seekBar 时长 全屏
 */
public class PlayerMp4CtrlBarView extends FrameLayout {

    View rootView;
    ImageView ivQuan;
    TextView currentTimeTxt;
    SeekBar timeSeek;
    TextView totalTimeTxt;
    ImageView playBtn;
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private CompositeDisposable mCompositeDisposable;
    /**
     * True while the seek bar's latest change came from the user; updateSeekPosition leaves the
     * thumb alone while it is set, so player reports don't fight a drag.
     */
    private boolean seekfromUser = false;
    private boolean isPlaying;//是否正在播放
    /**
     * When false, the touch listener consumes every touch so the seek bar can't be dragged.
     */
    private boolean canDragToSeek = true;// 允许拖动进度条控制快进
    /**
     * Last value from PlayerEventShowImage; while true the top-bar subscription keeps this bar
     * GONE.
     */
    private boolean isShowingImage;
    /**
     * Only read in the image subscription, to detect timeline devices.
     */
    private Device device;
    private IStateListener mListener;

    /**
     * Callbacks for seek-bar drops and end of playback; progress and max are in milliseconds, as
     * set from the frame position.
     */
    public interface IStateListener {
        void onSeekTo(int progress, int max);

        void onRetryMp4();

        void onPlayEnd();
    }

    public PlayerMp4CtrlBarView(@NonNull Context context) {
        super(context);
    }

    public PlayerMp4CtrlBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerMp4CtrlBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerMp4CtrlBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Looks up the children after inflation, wires the seek bar and fullscreen button, then
     * applies the orientation style; it must run before any method that touches the child views.
     */
    private void initView() {
        rootView = findViewById(R.id.rootview);
        ivQuan = findViewById(R.id.iv_quan);
        playBtn = findViewById(R.id.play_btn);
        currentTimeTxt = findViewById(R.id.current_time_txt);
        totalTimeTxt = findViewById(R.id.total_time_txt);

        timeSeek = findViewById(R.id.time_seek);
        //处理时间推进条，不允许拖动时拦截触摸
        timeSeek.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the SeekBar never sees the touch and can't
                // move.
                return !canDragToSeek;
            }
        });

        timeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogDecoderUtils.dTag(TAG, "onProgressChanged " + progress + " " + fromUser);
                // Programmatic setProgress calls report fromUser false, so this also clears the
                // flag whenever the player moves the thumb.
                seekfromUser = fromUser;
                // Progress is in milliseconds; integer division gives whole seconds, e.g. 65400
                // becomes 65.
                currentTimeTxt.setText(PlayerUtils.timeData(progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtils.dTag(TAG, "onStartTrackingTouch " + seekfromUser);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekfromUser = false;
                LogUtils.dTag(TAG, "onStopTrackingTouch " + seekfromUser);
                if (mListener == null) return;
                // A drop at 0 restarts playback instead of seeking, e.g. dragging fully left calls
                // onRetryMp4 rather than onSeekTo(0, max).
                if (seekBar.getProgress() <= 0) {//拖到起点时重新播放
                    mListener.onRetryMp4();
                } else {
                    mListener.onSeekTo(seekBar.getProgress(), seekBar.getMax());
                }
            }
        });
        ivQuan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen();
            }
        });
        onChange();
    }

    /**
     * 设置全屏
     */
    private void setFullScreen() {
        // Assumes the context is an Activity, since the cast fails for any other context;
        // requesting the opposite orientation is what later drives the landscape or portrait
        // styling.
        if (ScreenUtils.isPortrait()) {
            //切换到横屏
            ((Activity) getContext()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            //切换到竖屏
            ((Activity) getContext()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 播放、暂停 按钮显示逻辑
     */
    private void updatePlayingBtn(String callFrom) {
        // Picks one of four backgrounds from isPlaying and orientation. While playing, a screen
        // that is neither portrait nor landscape leaves the button unchanged, while the paused
        // branch falls back to the landscape icon.
        LogUtils.dTag(TAG, "updatePlayingBtn() callFrom=" + callFrom + " isPlaying=" + isPlaying);
        if (isPlaying) {//如果正在播放，显示暂停按钮
            if (ScreenUtils.isPortrait()) {
                playBtn.setBackgroundResource(R.drawable.player_playing_pause_portait);
            } else if (ScreenUtils.isLandscape()) {
                playBtn.setBackgroundResource(R.drawable.player_playing_pause_land);
            }
        } else {//如果正在暂停，显示播放按钮
            if (ScreenUtils.isPortrait()) {
                playBtn.setBackgroundResource(R.drawable.player_playing_start_portait);
            } else {
                playBtn.setBackgroundResource(R.drawable.player_playing_start_land);
            }
        }
    }

    /**
     * The composite is created lazily and only cleared on detach, so it can take new subscriptions
     * when the view is attached again.
     */
    public void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    public int getProgress() {
        return timeSeek.getProgress();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscriptions exist only while attached; onDetachedFromWindow clears them.
        registerRxBus();
    }

    /**
     * Portrait hides the fullscreen button and uses the themed background and text colour;
     * landscape shows it over the bar drawable with fixed text colour. Call after an orientation
     * change, since it also refreshes the play icon for the new orientation.
     */
    public void onChange() {
        if (ScreenUtils.isPortrait()) {
            ivQuan.setVisibility(GONE);
            rootView.setBackgroundResource(R.color.white_or_black_222);
            currentTimeTxt.setTextColor(getResources().getColor(R.color.black_99_or_white_cc));
            totalTimeTxt.setTextColor(getResources().getColor(R.color.black_99_or_white_cc));
        } else {
            ivQuan.setVisibility(VISIBLE);
            rootView.setBackgroundResource(R.drawable.player_bg_ctrl_bar);
            currentTimeTxt.setTextColor(getResources().getColor(R.color.white_cc));
            totalTimeTxt.setTextColor(getResources().getColor(R.color.white_cc));
        }
        updatePlayingBtn("onChange()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.dTag("onConfigurationChanged()");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterRxBus();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Children are inflated here rather than in a constructor, so only instances inflated from
        // XML get them.
        inflate(getContext(), R.layout.player_layout_playcloud_ctrl_bar, this);
        initView();
    }

    /**
     * 播放器 暂停
     */
    public void onPlayerPause() {
        LogUtils.dTag(TAG, "onPlayerPause()");
        // Only the flag and icon change here; pausing the player itself is left to the caller.
        isPlaying = false;
        LogUtils.dTag(TAG, "onPlayerStart() 赋值 isPlaying=" + isPlaying);
        updatePlayingBtn("onPlayerPause()");
    }

    /**
     * 播放器 播放
     */
    public void onPlayerStart(String callFrom) {
        LogUtils.dTag(TAG, "onPlayerStart() callFrom=" + callFrom);
        isPlaying = true;
        LogUtils.dTag(TAG, "onPlayerStart() 赋值 isPlaying=" + isPlaying);
        updatePlayingBtn("onPlayerStart()");
    }

    /**
     * Both subscriptions deliver on the main thread because they change visibility; the image one
     * uses the sticky variant, the top-bar one does not.
     */
    public void registerRxBus() {
        //显示图片 隐藏所有 控制栏
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventShowImage.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventShowImage>() {
                    @Override
                    public void accept(PlayerEventShowImage showImage) {
                        // Inside PlaybackTFActivity a timeline device keeps the bar hidden
                        // whatever the event says, and isShowingImage is left unchanged in that
                        // case.
                        if (getContext() != null && getContext() instanceof PlaybackTFActivity) {
                            if (device != null && DeviceUtil.isTimeline(device.deviceInfo)) {
                                setVisibility(GONE);
                                return;
                            }
                        }
                        // Kept for the top-bar subscription, which checks it before applying the
                        // top bar's visibility.
                        isShowingImage = showImage.isShowing();
                        setVisibility(
                                isShowingImage ? View.GONE : View.VISIBLE
                        );
                    }
                })
        );

        //滑动画面 显示/隐藏 播放控制栏顶部、底部
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventCtrlBarTopLandVisibility.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventCtrlBarTopLandVisibility>() {
                    @Override
                    public void accept(PlayerEventCtrlBarTopLandVisibility visibility) {
                        // Image mode wins: the bar stays GONE even when the top bar becomes
                        // visible.
                        if (isShowingImage) {
                            setVisibility(GONE);
                            return;
                        }

                        // In portrait the event is ignored; in landscape the bar mirrors the
                        // visibility posted by PlayerMp4LeftCtrlBarTopLand, including its
                        // five-second auto-hide.
                        if (ScreenUtils.isLandscape()) {
                            setVisibility(visibility.visibility);
                        }
                    }
                })
        );
    }

    public void setCanDragToSeek(boolean canDragToSeek) {
        this.canDragToSeek = canDragToSeek;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setListener(IStateListener listener) {
        this.mListener = listener;
    }

    /**
     * Needs initView to have run, since playBtn is assigned there.
     */
    public void setPlayOnClick(OnClickListener o) {
        playBtn.setOnClickListener(o);
    }

    public void unregisterRxBus() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    /**
     * 播放器 更新seek 滑块 进度
     */
    public void updateSeekPosition(PlayerEventFramePosition framePosition) {
        // During a drag, the max, thumb, buffer mark and start detection are skipped; the total
        // time and end handling below still run.
        if (!seekfromUser) {
            int max = (int) framePosition.getMaxTimeMs();
            // Max changes only when the duration differs, e.g. a report of 120000 ms on a bar with
            // max 0 sets it once.
            if (timeSeek.getMax() != max) {
                LogUtils.dTag(TAG, "updateSeekPosition() timeSeek setMax max=" + max);
                timeSeek.setMax(max);
            }

            int pos = (int) framePosition.getProgressMs();
            timeSeek.setProgress(pos);
            LogUtils.dTag(TAG, "updateSeekPosition()" +
                    "  progress=" + framePosition.getProgressMs() +
                    " cacheMs=" + framePosition.getCacheMs() +
                    " max=" + framePosition.getMaxTimeMs()
            );

            // A negative cache value leaves the previous buffer mark in place.
            if (framePosition.getCacheMs() >= 0) {
                timeSeek.setSecondaryProgress((int) framePosition.getCacheMs());
            }

            // A position at or before zero counts as playback starting, so the button switches to
            // pause even without onPlayerStart.
            if (framePosition.getProgressMs() <= 0) { //播放开始
                isPlaying = true;
                LogUtils.dTag(TAG, "updateSeekPosition() 播放开始 赋值 isPlaying=" + isPlaying);
                updatePlayingBtn("updateSeekPosition() 播放开始");
            }
        }

        // Updated even during a drag; milliseconds are cut to whole seconds, e.g. 125900 gives
        // 125.
        totalTimeTxt.setText(PlayerUtils.timeData((int) (framePosition.getMaxTimeMs() / 1000)));

        if (framePosition.isRealEnd()) {// 返回播放结束
            isPlaying = false;
            LogUtils.dTag(TAG, "updateSeekPosition() 播放完毕 赋值 isPlaying=" + isPlaying);
            updatePlayingBtn("updateSeekPosition() 播放完毕");

            // Resetting to 0 fires onProgressChanged with fromUser false, which sets the elapsed
            // text back to zero and clears seekfromUser.
            timeSeek.setProgress(0);
            if (mListener != null) {
                mListener.onPlayEnd();
            }
        }
    }

}
