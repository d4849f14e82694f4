/*
 * Shows a calibrating panel while it polls a device for GNSS info, and switches to a failure panel
 * if no answer arrives in time. startTimer posts a runnable that calls getGnssInfo after 2 s and
 * reposts itself every 2 s, plus a timeout task that stops the polling and shows the failure
 * panel. Retry restarts both. A PlayerEventOnGetGnssInfo bus event shows a completion toast and
 * closes the screen, and the app going to the background also closes it. All scheduled work shares
 * mHandler, so a single call in stopTimer clears it.
 */
package cn.sylato.player.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.mv.data.busevent.AppOnBackgroundEvent;
import cn.sylato.mv.data.busevent.PlayerEventOnGetGnssInfo;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.util.ResourceUtil;
import cn.sylato.widget.CommToastUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

@Route(path = "/player/playback/activity/gps_calibrate")
public class GPSCalibrateActivity extends BaseSingleActivity {

    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private String mDevUid;
    private Device mDevice;
    private View mRlCalibrating, mRlFailed;
    private Handler mHandler = new Handler();
    /**
     * Reposts itself through the activity's handler every 2000 ms. It stops rescheduling only when
     * the device is null or when its callbacks are removed.
     */
    private Runnable mGetGnssInfoRunnable = new Runnable() {
        @Override
        public void run() {
            Device calibrationDevice = getCalibrationDevice(GPSCalibrateActivity.this);
            if (calibrationDevice != null) {
                calibrationDevice.advancedSettings.getGnssInfo();
                Handler calibrationHandler = getCalibrationHandler(GPSCalibrateActivity.this);
                calibrationHandler.postDelayed(this, 2000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity_gps_calibrate);
        mDevUid = getIntent().getStringExtra("device_uid");
        // Can be null for an unknown uid, in which case the poll runnable runs once and does not
        // reschedule.
        mDevice = DeviceManagerment.getDevice(mDevUid);
        mRlCalibrating = findViewById(R.id.rl_calibrating);
        mRlFailed = findViewById(R.id.rl_failed);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.player_gps_calibration);
        
        // Retry reuses showCalibrating, which posts a fresh poll and a fresh timeout.
        findViewById(R.id.btn_retry).setOnClickListener(v -> showCalibrating());

        showCalibrating();
    }

    private void showCalibrating() {
        mRlCalibrating.setVisibility(View.VISIBLE);
        mRlFailed.setVisibility(View.GONE);
        startTimer();
    }

    private void showFailed() {
        mRlCalibrating.setVisibility(View.GONE);
        mRlFailed.setVisibility(View.VISIBLE);
        stopTimer();
    }

    private void startTimer() {
        mHandler.postDelayed(mGetGnssInfoRunnable, 2000);
        // The delay is 60 * 3 * 1000 = 180000 ms, so the failure panel appears three minutes after
        // calibration starts unless a GNSS event arrives first.
        mHandler.postDelayed(() -> {
            mHandler.removeCallbacks(mGetGnssInfoRunnable);
            LogUtils.d(TAG, "Stop calling getGnssInfo after 60 seconds");
            showFailed();
        }, 60 * 3 * 1000);
    }

    /**
     * Passing null removes every pending runnable and message on mHandler, including both the poll
     * and the timeout.
     */
    private void stopTimer() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending poll and timeout so they don't run after the activity is destroyed.
        stopTimer();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventOnGetGnssInfo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventOnGetGnssInfo -> {
                    CommToastUtil.showToast(GPSCalibrateActivity.this, ResourceUtil.getStr(R.string.player_calibrating_complete), 0, 2);
                    finish();
                }));
        addSubscribe(RxBus.getDefault().toObservable(AppOnBackgroundEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appOnBackgroundEvent -> {
                    finish();
                }));
    }

    public static Device getCalibrationDevice(GPSCalibrateActivity GPSCalibrateActivity) {
        return GPSCalibrateActivity.mDevice;
    }

    public static Handler getCalibrationHandler(GPSCalibrateActivity GPSCalibrateActivity) {
        return GPSCalibrateActivity.mHandler;
    }

    /**
     * Back asks for confirmation first. Only the OK action finishes the activity; cancelling
     * leaves calibration running.
     */
    @Override
    public void onBackPressed() {
        DialogUtil.getInstance().showCommTipDialog(GPSCalibrateActivity.this, null,
                getString(R.string.player_do_you_want_to_interrupt_calibration),
                getString(R.string.comm_cancel),
                getString(R.string.comm_ok),
                null, v -> finish());
    }

    @Override
    public void back(View v) {
        DialogUtil.getInstance().showCommTipDialog(GPSCalibrateActivity.this, null,
                getString(R.string.player_do_you_want_to_interrupt_calibration),
                getString(R.string.comm_cancel),
                getString(R.string.comm_ok),
                null, v1 -> finish());
    }
}
