/*
 * A vertical zoom control beside the video: a seek bar and two zoom buttons that pick a zoom
 * factor for the bound Device. A press on either button starts a Handler loop that moves the bar
 * one tick every 300 ms; release, or the end of a drag on the bar, calls doZoom. doZoom adds one
 * to the bar's progress, sends a lens zoom to the device for some device kinds and posts
 * PlayerEventSetZoomFactor on the bus. The view subscribes to that event while attached and moves
 * its bar to each posted factor. The input listeners exist only after setData.
 */
package cn.sylato.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.mv.data.busevent.PlayerEventAskZoomFactor;
import cn.sylato.mv.data.busevent.PlayerEventSetZoomFactor;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.util.ScaleSeekBarConfigurer;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class PtzRightScaleView extends FrameLayout {
    /**
     * Combines the class name with this instance's hex hash code so each view's log lines are
     * distinct.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());


    private CompositeDisposable mCompositeDisposable;
    public ImageView zoomInBtn;
    public ImageView zoomOutBtn;
    public IndicatorSeekBar scaleSeekBar;
    /**
     * Null until setData; doZoom and the drag listener dereference it, so no input should arrive
     * before the view is bound.
     */
    private Device device;
    /**
     * What values 0 and 1 do in the handler: 0 moves the bar with stepOneTick(false), 1 with
     * stepOneTick(true).
     */
    private static final int GO_1_STEP_LEFT = 0;
    private static final int GO_1_STEP_RIGHT = 1;

    public PtzRightScaleView(@NonNull Context context) {
        this(context, null);
    }

    public PtzRightScaleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtzRightScaleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.player_ptz_right_scale_view, this);
        // Only the bar is looked up here; the zoom buttons are found in initListener once a device
        // is set.
        scaleSeekBar = findViewById(R.id.indicatorSeekBar_vertical);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerRxBus();


    }

    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        // Removing all callbacks and messages halts any repeat stepping that a held button
        // started, so no tick runs after detach.
        if (scaleSeekBarHandler != null) {
            scaleSeekBarHandler.removeCallbacksAndMessages(null);

        }

        unregisterRxBus();

    }

    // Keeps stepping the seek bar every 300 ms while a zoom button is held down
    public Handler scaleSeekBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // A message handles one tick and schedules the next in 300 ms, so a button held for
            // 700 ms steps three times, at 0, 300 and 600 ms.
            switch (message.what) {
                case GO_1_STEP_LEFT:
                    scaleSeekBar.stepOneTick(false);
                    scaleSeekBarHandler.sendEmptyMessageDelayed(GO_1_STEP_LEFT, 300);
                    break;
                case GO_1_STEP_RIGHT:
                    LogUtils.dTag(getLogTag(PtzRightScaleView.this), "go1Step");
                    scaleSeekBar.stepOneTick(true);
                    scaleSeekBarHandler.sendEmptyMessageDelayed(GO_1_STEP_RIGHT, 300);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run next, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    public static String getLogTag(PtzRightScaleView ptzRightScaleView) {
        return ptzRightScaleView.TAG;
    }

    public static Device getDevice(PtzRightScaleView ptzRightScaleView) {
        return ptzRightScaleView.device;
    }

    /**
     * Entry point the anonymous listeners use to reach the private doZoom of this view.
     */
    public static void triggerZoom(PtzRightScaleView ptzRightScaleView) {
        ptzRightScaleView.doZoom();
    }

    private void doZoom() {
        device.isSeekScale = false;
        LogUtils.dTag(TAG, "onStopTrackingTouch() progressFloat=" + scaleSeekBar.getProgressFloat());
        // Progress 0.8 becomes factor 1.8 and lens zoom 18; the int cast drops any fraction left
        // after multiplying by ten.
        float scaleFactor = scaleSeekBar.getProgressFloat() + 1F;
        // Three device kinds get a lens zoom: isT23_3EYE devices, devices whose focus is 1, and
        // isFocus2EyeLongShortFocus devices; others only see the bus event.
        if (DeviceUtil.isT23_3EYE(device.deviceInfo)) {
            device.advancedSettings.setLensZoom((int) (10 * scaleFactor));
        } else {
            if (device.deviceInfo.focus == 1) {
                device.advancedSettings.setLensZoom((int) (10 * scaleFactor));
            } else if (DeviceUtil.isFocus2EyeLongShortFocus(device.deviceInfo)) {
                device.advancedSettings.setLensZoom((int) (10 * scaleFactor));
            }
        }

        LogUtils.dTag(TAG, " post PlayerEventSetZoomFactor scaleFactor=" + scaleFactor);
        // Posted whatever the device kind; this view also hears it while attached and sets its bar
        // to factor minus one.
        RxBus.getDefault().post(new PlayerEventSetZoomFactor(scaleFactor));
    }


    @SuppressLint({"ClickableViewAccessibility"})
    private void initListener() {
        zoomInBtn = findViewById(R.id.focus_zoomin_img);
        zoomInBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The first tick runs at once on press; the handler keeps repeating it
                        // until UP or CANCEL removes its messages.
                        scaleSeekBarHandler.sendEmptyMessage(GO_1_STEP_RIGHT);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        scaleSeekBarHandler.removeCallbacksAndMessages(null);
                        triggerZoom(PtzRightScaleView.this);

                        break;
                }
                // Claiming the gesture with true is what makes the matching UP or CANCEL come back
                // to this listener.
                return true;
            }
        });

        zoomOutBtn = findViewById(R.id.focus_zoomout_img);
        zoomOutBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        scaleSeekBarHandler.sendEmptyMessage(GO_1_STEP_LEFT);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        scaleSeekBarHandler.removeCallbacksAndMessages(null);
                        triggerZoom(PtzRightScaleView.this);

                        break;
                }
                return true;
            }
        });

        scaleSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                // Raised for the duration of a drag; doZoom lowers it again once the finger lifts.
                device.isSeekScale = true;
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // The zoom is applied once per drag, when it ends, not on every onSeeking update.
                triggerZoom(PtzRightScaleView.this);

            }
        });

    }

    public void addSubscribe(Disposable subscription) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(subscription);
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // device stays null until setData and isShown checks every ancestor too, so only a bound,
        // on-screen view asks for the zoom factor and reconfigures the bar.
        if (visibility == VISIBLE && isShown() && device!=null){
            RxBus.getDefault().post(new PlayerEventAskZoomFactor());

            ScaleSeekBarConfigurer.configureSeekBar(device, scaleSeekBar);
        }
    }


    public void registerRxBus() {
        addSubscribe(RxBus.getDefault()
                .toObservable(PlayerEventSetZoomFactor.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    float scaleFactor = event.getZoomFactor();

                    LogUtils.dTag(TAG, " receive PlayerEventSetZoomFactor scaleFactor=" + scaleFactor);
                    // Factor 2.5 puts the bar at progress 1.5, undoing the plus one in doZoom.
                    scaleSeekBar.setProgress(scaleFactor - 1);
                })
        );
    }

    public void setData(Device device) {
        // Binds the device before the listeners that read it are installed.
        this.device = device;
        initListener();
    }

    public void unregisterRxBus() {
        if (null != mCompositeDisposable) {
            mCompositeDisposable.clear();
        }
    }
}
