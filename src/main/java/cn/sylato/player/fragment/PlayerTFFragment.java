/*
 * Plays recordings kept on a device's card, either by streaming event records from the device or
 * by opening a downloaded local copy, as PlayerUtils.isTFDownloadPlay decides. It builds an
 * Mp4TFPlayerManager with one to three player views and receives its progress and completion
 * callbacks through this fragment. It routes them to the timeline view or to the control bar, as
 * DeviceUtil.isTimeline decides. The view model's mPlayingTFFileEvent and
 * lastPostedSecondForTimeline hold the playback state that these methods share. RxBus stop-record
 * and session-close events stop playback, and a session close may first show a card tip that is
 * only offered within 20 seconds of view creation.
 */
package cn.sylato.player.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.sylato.bean.EventResult;
import cn.sylato.mv.data.busevent.PlayerEventClientSessionClose;
import cn.sylato.mv.data.busevent.PlayerEventFramePosition;
import cn.sylato.mv.data.busevent.PlayerEventFrameState;
import cn.sylato.mv.data.busevent.PlayerEventIFrameProgress;
import cn.sylato.mv.data.busevent.PlayerEventStopRecord;
import cn.sylato.mv.data.busevent.PlayerEventVideoListEmpty;
import cn.sylato.mv.data.busevent.TFFileEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.activity.PetTrackPlaybackActivity;
import cn.sylato.player.databinding.PlayerFragmentPlayerMp4Binding;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.viewmodel.PlayerTFViewModel;
import cn.sylato.util.LogDecoderUtils;

import com.cysatec.deviceHandle.DeviceConnectManager;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.Mp4TFPlayerManager;
import com.cysatec.deviceHandle.PlayerState;
import com.cysatec.widget.DialogUtil;
import com.cysatec.widget.PlayerView;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The binding and view model types are fixed by the generic arguments, and getViewModel narrows
 * the inherited viewModel field to the card-playback view model.
 */
public class PlayerTFFragment extends PlayerMp4Fragment<PlayerFragmentPlayerMp4Binding, PlayerTFViewModel> {

    /**
     * The identity hash in the tag keeps log lines from separate fragment instances apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private DeviceConnectManager deviceManager;
    private Dialog mDeviceOfflineDialog;
    /**
     * Measured against mEnterPlaybackPageTimeMs, both on the elapsedRealtime clock, which
     * wall-clock changes do not affect.
     */
    private static final long DEVICE_OFFLINE_TF_CARD_TIP_WINDOW_MS = 20_000L;
    private long mEnterPlaybackPageTimeMs;
    private int mStatusBarHeightPortrait;

    private PlayerTFViewModel getViewModel() {
        return (PlayerTFViewModel) viewModel;
    }

    /**
     * Shows the dialog only if the activity exists and is neither finishing nor destroyed, the
     * view model is active, the reason code is 6, and the page was entered at most 20000 ms ago.
     * For example, reason 6 arriving 15000 ms after entry shows the tip, while the same reason at
     * 25000 ms shows nothing.
     */
    private void showDeviceOfflineDialog(int reason) {
        LogUtils.dTag(TAG, "showDeviceOfflineDialog() reason=" + reason);
        if (getActivity() == null) {
            return;
        }

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity.isFinishing() || fragmentActivity.isDestroyed()) {
            LogUtils.dTag(TAG, "showDeviceOfflineDialog() Activity is finishing or destroyed, skip showing dialog");
            return;
        }

        if (!viewModel.isOnActive) {
            LogUtils.dTag(TAG, "showDeviceOfflineDialog() return because isOnActive=false");
            return;
        }
        long enterPlaybackPageDurationMs = SystemClock.elapsedRealtime() - mEnterPlaybackPageTimeMs;
        boolean shouldShowTfCardTip = reason == 6 && enterPlaybackPageDurationMs <= DEVICE_OFFLINE_TF_CARD_TIP_WINDOW_MS;
        LogUtils.dTag(TAG, "showDeviceOfflineDialog() enterPlaybackPageDurationMs=" + enterPlaybackPageDurationMs
                + ", shouldShowTfCardTip=" + shouldShowTfCardTip);
        if (!shouldShowTfCardTip) {
            return;
        }
        // The dialog is kept in a field so onDestroy can dismiss it, and its back button finishes
        // the whole activity rather than just closing the dialog.
        mDeviceOfflineDialog = DialogUtil.getInstance().showCommTipDialog(fragmentActivity, null,
                getString(R.string.play_please_check_that_the_TF_card_is_inserted_correctly),
                null, getString(R.string.player_back), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.dTag(TAG, "showDeviceOfflineDialog() click");
                        if (fragmentActivity!=null) {
                            fragmentActivity.finish();
                        }
                    }
                });
    }

    @Override
    public void initData() {
        // The map button is disabled only when this fragment is hosted by the pet-track playback
        // activity, and the flag is set before the parent initialisation runs.
        if (getActivity() instanceof PetTrackPlaybackActivity) {
            getViewModel().setMapButtonEnabled(false);
        } else {
            getViewModel().setMapButtonEnabled(true);
        }
        super.initData();
        binding.timelineView.setDevice(viewModel.device);
        // the card's timeline stands in for the control bar on a camera that records all day (it is gone otherwise)
        binding.timelineView.setVisibility(DeviceUtil.isTimeline(viewModel.deviceInfo) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initPlayerManager() {
        // Passes 1 when streaming from the device and 0 when playing a downloaded file.
        int isCaller = !PlayerUtils.isTFDownloadPlay(viewModel.deviceInfo) ? 1 : 0;
        mp4PlayerManager = new Mp4TFPlayerManager(viewModel.device, isCaller);
        List<PlayerView> playViews = new ArrayList<>();
        playViews.add(binding.monitor1.getGLViewFloat2Click());
        // One view is always used, two for dual-camera devices and three for three-sensor devices,
        // and is2Camera is tested first, so a device matching both checks gets two views.
        if (DeviceUtil.is2Camera(viewModel.device.deviceInfo)) {
            playViews.add(binding.monitor2.getGLViewFloat2Click());
        } else if (DeviceUtil.is3CameraSensor(viewModel.device.deviceInfo)) {
            playViews.add(binding.monitor2.getGLViewFloat2Click());
            playViews.add(binding.monitor3.getGLViewFloat2Click());
        }
        mp4PlayerManager.initTFPlayer(playViews, viewModel.device);
        // Registers this fragment as the receiver of onProgress and onComplete.
        mp4PlayerManager.setPlaybackProgressListener(this);
    }

    @Override
    public void onComplete() {
        LogUtils.dTag(TAG, "onComplete()");
        // Builds a final position at the full length, so maxTimeSec 30 gives 30000 ms, and marks
        // it as the real end so updateSeekPosition does not post frame state 0 for it.
        final PlayerEventFramePosition playerEventFramePosition = new PlayerEventFramePosition(false, 0, 0,
                viewModel.maxTimeSec * 1000L, true);
        playerEventFramePosition.setRealEnd(true);
        // Frame state 1 is posted at once, while the seek-bar update is moved to the UI thread
        // because the callback may arrive on another thread.
        RxBus.getDefault().post(new PlayerEventFrameState(1));
        ThreadUtils.runOnUiThread(() -> {
            LogUtils.dTag(TAG, "onComplete() -> updateSeekPosition() event=" + playerEventFramePosition);
            updateSeekPosition(playerEventFramePosition);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is only dismissed while it is showing, and the field is cleared so the dialog
        // is not held after the fragment is gone.
        if (mDeviceOfflineDialog != null && mDeviceOfflineDialog.isShowing()) {
            mDeviceOfflineDialog.dismiss();
            mDeviceOfflineDialog = null;
        }
    }

    @Override
    public void onProgress(long passedMs, int fps) {
        // Timeline devices update the card timeline here and never reach the parent's progress
        // handling, which is left to the else branch.
        if (DeviceUtil.isTimeline(viewModel.deviceInfo)) {
            if (getViewModel().mPlayingTFFileEvent!=null) {
                // Posts at most one progress event per 1000 ms of passed time. With 5000 ms last
                // posted, 5800 ms is skipped (diff 800) and 6000 ms posts second 6.
                long diff = Math.abs(passedMs - viewModel.lastPostedSecondForTimeline);
                if (diff >= 1000) {
                    final PlayerEventIFrameProgress playerEventIFrameProgress = new PlayerEventIFrameProgress();
                    playerEventIFrameProgress.setCurrentTimelineTimestampSec(passedMs / 1000);
                    LogUtils.dTag(TAG, "onFrameInfoCallback  passedMs=" + passedMs + " viewModel.lastPostedSecondForTimeline="
                            + viewModel.lastPostedSecondForTimeline + " second=" + playerEventIFrameProgress.getCurrentSecond());
                    RxBus.getDefault().post(playerEventIFrameProgress);
                    viewModel.lastPostedSecondForTimeline = passedMs;
                }
                // A fresh position event is sent on every callback, carrying only the timeline
                // second so the timeline redraws even between throttled posts.
                PlayerEventFramePosition playerEventFramePosition = new PlayerEventFramePosition(false, 0, 0, 0, false);
                playerEventFramePosition.setTimelineTimestampSec((int) (passedMs / 1000));

                ThreadUtils.runOnUiThread(() -> {
                    updateSeekPosition(playerEventFramePosition);
                });
            }
            // The first progress callback means frames are arriving, so the loading view is
            // hidden.
            if (binding.playLoadingView.getVisibility() == View.VISIBLE) {
                viewModel.playLoadingViewVisibility.set(View.GONE);
            }
        } else {
            // values past 2026-01-01 are absolute timestamps, convert them to an offset from the file start
            super.onProgress(passedMs>1767196800000L?passedMs-getViewModel().mPlayingTFFileEvent.getEventResult().getStTime()*1000L:passedMs, fps);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.dTag(TAG, "onViewCreated()");
        // Starts the window checked by showDeviceOfflineDialog.
        mEnterPlaybackPageTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    public void openMp4(String mp4InputPath) {
        // The path argument is ignored in both modes: download mode opens the playing event's
        // local file (nothing if no event is set), and streaming mode asks the device to play the
        // event record.
        if (PlayerUtils.isTFDownloadPlay(viewModel.deviceInfo)) {
            if (getViewModel().mPlayingTFFileEvent != null) {
                getViewModel().openMp4(getViewModel().mPlayingTFFileEvent.getEventResult().getFileLocalPath());
            }
        } else {
            getViewModel().playEventRecord();
        }
    }

    @Override
    public void pausePlayer() {
        LogUtils.dTag(TAG, "pausePlayer()");
        // The control bar is switched to its paused look even when no player manager exists yet.
        binding.ctrlBar.onPlayerPause();
        if (mp4PlayerManager != null) {
            mp4PlayerManager.pausePlayer();
        }
    }

    @Override
    public void receiveShowNoVideos(PlayerEventVideoListEmpty showNoVideosEvent) {
        // On timeline devices a forced event always shows the no-video state, while an unforced
        // one shows it only when the timeline has no highlighted range. Either way the control bar
        // is hidden and the top bar may be shown.
        if (DeviceUtil.isTimeline(getViewModel().device.deviceInfo)) {
            if (showNoVideosEvent.isForceShow()) {
                getViewModel().playNoVideoVisibility.set(View.VISIBLE);
                getViewModel().playLoadingViewVisibility.set(View.GONE);
            } else {
                if (!binding.timelineView.hasHighlight()) {
                    getViewModel().playNoVideoVisibility.set(View.VISIBLE);
                    getViewModel().playLoadingViewVisibility.set(View.GONE);
                }
            }
            getViewModel().updateCtrlBarVisible(false);
            getViewModel().canShowCtrlBarTopPortrait.set(true);
        } else {
            super.receiveShowNoVideos(showNoVideosEvent);
        }
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Both subscriptions are observed on the main thread because their handlers touch views
        // and the dialog, and addSubscribe ties them to the parent's subscription handling.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventStopRecord.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    stopPlayer("receive PlayerEventStopRecord.class");
                }));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientSessionClose.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // The dialog check runs first, and the player is stopped whether or not the
                    // dialog appears.
                    showDeviceOfflineDialog(event.getReason());
                    stopPlayer("receive PlayerEventClientSessionClose.class");
                }));
    }

    @Override
    public void replay() {
        // Download mode replays the local file through the parent, while streaming mode requests
        // the event record again from the device.
        if (PlayerUtils.isTFDownloadPlay(viewModel.deviceInfo)) {
            super.replay();
        } else {
            getViewModel().playEventRecord();
        }
    }

    @Override
    public void resumePlayer() {
        LogUtils.dTag(TAG, "resumePlayer()");
        binding.ctrlBar.onPlayerStart("resumePlayer()");
        if (mp4PlayerManager != null) {
            mp4PlayerManager.resumePlayer();
        }
    }

    /**
     * The argument is a time in milliseconds, as the log labels it. Download mode seeks the local
     * file through the parent. Streaming mode ignores the request until an event is playing, then
     * handles the seek according to the manager's current state.
     */
    @Override
    public void seekTo(int miu) {
        if (PlayerUtils.isTFDownloadPlay(viewModel.deviceInfo)) {
            super.seekTo(miu);
        } else {
            if (getViewModel().mPlayingTFFileEvent==null) {
                return;
            }
            LogUtils.dTag(TAG, "seekTo() timeMs=" + miu + " viewModel.playerState=" + mp4PlayerManager.playerState);
            if (mp4PlayerManager.playerState == PlayerState.PAUSED) {
                resumePlayer();
                // The seek is posted 500 ms after the resume, without blocking the calling thread.
                ThreadUtils.runOnUiThreadDelayed(() -> getViewModel().seekEventRecord(miu), 500);
            } else if (mp4PlayerManager.playerState == PlayerState.STOPPED) {
                final TFFileEvent mPlayingTFFileEvent = getViewModel().mPlayingTFFileEvent;
                LogUtils.dTag(TAG, "seekTo() timeMs=" + miu + " mPlayingTFFileEvent=" + mPlayingTFFileEvent);
                if (mPlayingTFFileEvent != null) {
                    // Restarts the record from 0, and the delayed seek below then moves to the
                    // requested time.
                    getViewModel().playEventRecord(0);
                } else {
                    getViewModel().playEventRecord(miu);
                }
                // The seek is posted 500 ms after the restart, without blocking the calling thread.
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    getViewModel().seekEventRecord(miu, (short) 0);
                    binding.ctrlBar.onPlayerStart("seekTo()");
                }, 500);
            } else {
                // While already playing, the seek is sent at once with no restart or delay.
                LogUtils.dTag(TAG, "seekTo() timeMs=" + miu + " set playerState = PlayerState.PLAYING");
                binding.ctrlBar.onPlayerStart("seekTo()");
                getViewModel().seekEventRecord(miu);
            }
        }
    }

    @Override
    public void stopPlayer(String reason) {
        binding.ctrlBar.onPlayerPause();
        if (mp4PlayerManager != null) {
            // The last frame is kept on screen by default, but it is cleared for in-car and AOV
            // device types.
            int keepLastFrame = 1;
            if (DeviceUtil.isT322NoAOVInCar(viewModel.deviceInfo) ||
                    DeviceUtil.isAOVInCar(viewModel.deviceInfo) ||
                    getViewModel().isAOVDevice()
            ){
                keepLastFrame = 0;
            }
            mp4PlayerManager.stopPlayerForTF(keepLastFrame, reason);
        }
    }

    @Override
    public void updateSeekPosition(PlayerEventFramePosition avFramePositionEvent) {
        // Logs the event's start time only when an event is playing, since otherwise there is no
        // start time to read.
        if (getViewModel().mPlayingTFFileEvent!=null) {
            LogDecoderUtils.dTag(TAG, "PlayerTFFragment#updateSeekPosition()  avFramePositionEvent=" + avFramePositionEvent+" getStTime()="+getViewModel().mPlayingTFFileEvent.getEventResult().getStTime());
        }
        // Timeline devices take only the timeline second from the event, and the others feed the
        // control bar. A non-final event at 0 ms posts frame state 0, which the onComplete end
        // event never triggers because it is marked as the real end.
        if (DeviceUtil.isTimeline(viewModel.deviceInfo)) {
            binding.timelineView.setCurrentTimeAndRedraw(avFramePositionEvent.getTimelineTimestampSec());
        } else {
            binding.ctrlBar.updateSeekPosition(avFramePositionEvent);
            if (!avFramePositionEvent.isRealEnd() && avFramePositionEvent.getProgressMs() == 0) {
                RxBus.getDefault().post(new PlayerEventFrameState(0));
            }
        }
    }

    /**
     * Does nothing when the binding or its timeline view is null, so callers may invoke it before
     * the view exists without a check.
     */
    public void updateTimelineViewEventList(int startTimeStamp, int endTimeStamp, List<EventResult> results, int selectedTimeStamp) {
        if (binding != null && binding.timelineView != null) {
            binding.timelineView.setEventList(startTimeStamp,endTimeStamp, results, selectedTimeStamp);
        }
    }

}
