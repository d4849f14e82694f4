/*
 * Runs one process-wide countdown that ticks once a second and posts a PlayerEventAutoSleep on the
 * RxBus when the elapsed count reaches a positive target. Callers set the mode and target with
 * setTargetSecond, then drive the count with startTimer, pauseTimer, resumeTimer and stopTimer.
 * All state lives on the lazily created singleton, and every instance method, like each timer
 * tick, synchronizes on it. Pausing keeps the count so a resume carries on from it, while a start
 * with reset begins again at zero.
 */
package cn.sylato.player.util;

import cn.sylato.mv.data.busevent.PlayerEventAutoSleep;
import cn.sylato.mvvm.bus.RxBus;

import com.blankj.utilcode.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide countdown that posts PlayerEventAutoSleep once mCurrentSecond reaches
 * mTargetSecond. Every method except setTargetSecond returns at once while mIsLiveControl is 0, so
 * set that first; stopTimer and releaseTimer still cancel a timer that is running.
 */
public class AutoSleepTimerManager {

    private static final String TAG = AutoSleepTimerManager.class.getSimpleName() + "@" + Integer.toHexString(AutoSleepTimerManager.class.hashCode());

    private static AutoSleepTimerManager instance = null;

    private boolean isRunning;
    private int mTargetSecond;
    private int mCurrentSecond;
    /**
     * Zero disables the manager: pause, reset, resume and start return at once, and stop and
     * release act only while a Timer still exists.
     */
    private int mIsLiveControl;
    /**
     * Current Timer, null while stopped or paused; a tick whose own Timer no longer equals this
     * field does nothing.
     */
    private Timer mTimer;

    private AutoSleepTimerManager() {

    }

    public static synchronized AutoSleepTimerManager getInstance() {
        if (instance == null) {
            instance = new AutoSleepTimerManager();
        }
        return instance;
    }

    public synchronized int getCurrentSecond() {
        return mCurrentSecond;
    }

    public synchronized int getTargetSecond() {
        return mTargetSecond;
    }

    public synchronized void pauseTimer(String callFrom) {
        if (mIsLiveControl == 0) return;
        LogUtils.dTag(TAG, "pauseTimer() " +
                "callFrom=" + callFrom +
                " mIsLiveControl=" + mIsLiveControl +
                " mTargetSecond=" + mTargetSecond +
                " mCurrentSecond=" + mCurrentSecond
        );

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public synchronized void releaseTimer() {
        if (mIsLiveControl == 0 && mTimer == null) return;
        stopTimer("releaseTimer()");
    }

    public synchronized void resetCurrentSecond(String callFrom) {
        if (mIsLiveControl == 0) return;
        mCurrentSecond = 0;
        LogUtils.dTag(TAG, "resetCurrentSecond() " +
                "callFrom=" + callFrom +
                " mIsLiveControl=" + mIsLiveControl +
                " mTargetSecond=" + mTargetSecond +
                " mCurrentSecond=" + mCurrentSecond
        );
    }

    public synchronized void resumeTimer(String callFrom) {
        if (mIsLiveControl == 0) return;
        LogUtils.dTag(TAG, "resumeTimer() " +
                "callFrom=" + callFrom +
                " mIsLiveControl=" + mIsLiveControl +
                " mTargetSecond=" + mTargetSecond +
                " mCurrentSecond=" + mCurrentSecond
        );
        // Keeps mCurrentSecond, so counting continues from the paused value instead of starting
        // over.
        if (mTimer == null) {
            startTimer("resumeTimer()", false);
        }
    }

    public synchronized void setTargetSecond(int isLiveControl, int targetSecond) {
        LogUtils.dTag(TAG, "setTargetSecond()" +
                " isLiveControl=" + isLiveControl +
                " targetSecond=" + targetSecond +
                " mCurrentSecond=" + mCurrentSecond
        );
        this.mIsLiveControl = isLiveControl;
        // Takes effect on the next tick, since each tick rereads mTargetSecond; a target at or
        // below the current count fires on that tick, and a target of 0 or less never fires.
        this.mTargetSecond = targetSecond;
    }

    public synchronized void startTimer(String callFrom, boolean resetCurrentSecond) {
        if (mIsLiveControl == 0) return;
        LogUtils.dTag(TAG, "startTimer() " +
                "callFrom=" + callFrom +
                " mIsLiveControl=" + mIsLiveControl +
                " mTargetSecond=" + mTargetSecond +
                " mCurrentSecond=" + mCurrentSecond +
                " resetCurrentSecond=" + resetCurrentSecond
        );
        // pauseTimer leaves isRunning true, so a start after a pause also passes through stopTimer
        // here.
        if (isRunning) {
            stopTimer("startTimer()");
        }
        if (resetCurrentSecond) {
            resetCurrentSecond("startTimer()");
        }
        isRunning = true;
        final Timer timer = new Timer();
        mTimer = timer;
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (AutoSleepTimerManager.this) {
                    // A tick already running when its Timer was cancelled or replaced still gets
                    // here; this check keeps it from counting into the newer state.
                    if (mTimer != timer) return;
                    mCurrentSecond++;
                    int targetSecond = mTargetSecond;
                    // Example: target 3 after a reset start; ticks at about 1, 2 and 3 seconds
                    // raise the count to 1, 2, 3, and the third passes this check and stops the
                    // timer.
                    if (!(mCurrentSecond >= targetSecond && targetSecond > 0)) return;
                    stopTimer("在线倒计时结束");
                }
                // Posted after leaving the synchronized block, so subscribers run without the
                // manager's lock held; only the tick that reached the target gets here.
                RxBus.getDefault().post(new PlayerEventAutoSleep());
            }
        }, 1000, 1000);
    }

    public synchronized void stopTimer(String callFrom) {
        if (mIsLiveControl == 0 && mTimer == null) return;

        LogUtils.dTag(TAG, "stopTimer() " +
                "callFrom=" + callFrom +
                " mIsLiveControl=" + mIsLiveControl +
                " mTargetSecond=" + mTargetSecond +
                " mCurrentSecond=" + mCurrentSecond
        );
        // The count is kept here; only a reset start or resetCurrentSecond clears it.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        isRunning = false;
    }

}
