package cn.sylato.player.viewmodel;

import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;

import cn.sylato.mv.data.busevent.TFFileEvent;
import cn.sylato.mvvm.bus.RxBus;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The player of a camera's TF card recordings. A recording picked in the card list (TFFileEvent)
 * becomes the playing one: action 0 streams it from the camera from its start, actions 3 and 4
 * open its copy in the phone's cache, action 7 (a point on the time line) streams from there.
 * Streaming asks the camera to play from the recording's start time plus an offset; a seek asks
 * it to move within the playing recording.
 */
public class PlayerTFViewModel extends PlayerMp4ViewModel {
    public TFFileEvent mPlayingTFFileEvent;
    private boolean mapButtonEnabled = true;
    private short seq;

    public PlayerTFViewModel(@NonNull Application application) {
        super(application);
    }

    /** Whether the map button may show at all (off inside the pet track page). */
    public void setMapButtonEnabled(boolean enabled) {
        mapButtonEnabled = enabled;
        if (!enabled) {
            mapVisibility.set(View.GONE);
        }
    }

    @Override
    public void showOrHideMapBtn() {
        if (mapButtonEnabled) {
            super.showOrHideMapBtn();
        }
    }

    /** A camera in AOV (always-on low power video) work mode. */
    public boolean isAOVDevice() {
        return deviceInfo != null && deviceInfo.aov_workmode == 1;
    }

    public void playEventRecord() {
        playEventRecord(0);
    }

    /** Streams the playing recording from the camera, offsetMs into it. */
    public void playEventRecord(int offsetMs) {
        if (mPlayingTFFileEvent == null || mp4PlayerManager == null) {
            return;
        }
        int startTime = (int) (mPlayingTFFileEvent.getEventResult().getStTime() + offsetMs / 1000);
        maxTimeSec = mPlayingTFFileEvent.getEventResult().getLength(); // the seek bar spans the recording
        LogUtils.dTag("PlayerTFViewModel", "playEventRecord() startTime=" + startTime);
        playLoadingViewVisibility.set(View.VISIBLE);
        playNoVideoVisibility.set(View.GONE);
        mp4PlayerManager.startPlayer(startTime, ++seq, 0, 0);
        isPlaying = true;
    }

    public void seekEventRecord(int offsetMs) {
        seekEventRecord(offsetMs, ++seq);
    }

    /** Moves the streamed recording to offsetMs from its start. */
    public void seekEventRecord(int offsetMs, short sequence) {
        if (mPlayingTFFileEvent == null || mp4PlayerManager == null) {
            return;
        }
        mp4PlayerManager.seekPlayer((int) (mPlayingTFFileEvent.getEventResult().getStTime() + offsetMs / 1000), sequence, 0, 0);
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(RxBus.getDefault().toObservable(TFFileEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    switch (event.getAction()) {
                        case 0:
                        case 7:
                            mPlayingTFFileEvent = event;
                            playEventRecord(0);
                            break;
                        case 3:
                        case 4:
                            mPlayingTFFileEvent = event;
                            openMp4(event.getEventResult().getFileLocalPath());
                            break;
                        default:
                            break;
                    }
                }));
    }
}
