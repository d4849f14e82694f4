/*
 * A horizontal zoom control: a seek bar plus zoom-in and zoom-out buttons that choose a zoom
 * factor and apply it to the bound Device. Holding a button makes a Handler step the bar one tick
 * every 300 ms until release. Releasing a button or ending a drag calls doZoom, which turns the
 * bar position into a factor, sends a lens zoom for some device kinds and posts
 * PlayerEventSetZoomFactor. While attached, the view listens for that same event and moves its bar
 * to match. setData must run before the buttons or the bar respond to input.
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

public class PtzHorizontalScaleView extends FrameLayout {
    /**
     * Log tag built from the class name and this instance's hex hash code, so log lines from
     * several instances can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());


    /**
     * Created lazily by addSubscribe and only cleared on detach, never replaced, so a later attach
     * adds to the same composite.
     */
    private CompositeDisposable mCompositeDisposable;
    public ImageView zoomInBtn;
    public ImageView zoomOutBtn;
    public IndicatorSeekBar scaleSeekBar;
    private Device device;
    /**
     * Message codes for scaleSeekBarHandler: 0 calls stepOneTick(false) for the zoom-out button, 1
     * calls stepOneTick(true) for the zoom-in button.
     */
    private static final int GO_1_STEP_LEFT = 0;
    private static final int GO_1_STEP_RIGHT = 1;

    public PtzHorizontalScaleView(@NonNull Context context) {
        this(context, null);
    }

    public PtzHorizontalScaleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtzHorizontalScaleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.player_ptz_horizontal_scale_view, this);
        scaleSeekBar = findViewById(R.id.indicatorSeekBar_horizontal);
    }



    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach adds one subscription and each detach clears it, so the bar follows bus
        // events only while the view is in a window.
        registerRxBus();


    }

    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        // Dropping every pending message ends a repeat-step loop that a held button would
        // otherwise keep running after the view leaves the window.
        if (scaleSeekBarHandler != null) {
            scaleSeekBarHandler.removeCallbacksAndMessages(null);

        }

        unregisterRxBus();

    }

    // Keeps stepping the seek bar every 300 ms while a zoom button is held down
    public Handler scaleSeekBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Each message steps the bar once and reposts itself 300 ms later, so stepping
            // continues until the messages are removed; a press held for one second steps at 0,
            // 300, 600 and 900 ms, four ticks.
            switch (message.what) {
                case GO_1_STEP_LEFT:
                    scaleSeekBar.stepOneTick(false);
                    scaleSeekBarHandler.sendEmptyMessageDelayed(GO_1_STEP_LEFT, 300);
                    break;
                case GO_1_STEP_RIGHT:
                    LogUtils.dTag(getLogTag(PtzHorizontalScaleView.this), "go1Step");
                    scaleSeekBar.stepOneTick(true);
                    scaleSeekBarHandler.sendEmptyMessageDelayed(GO_1_STEP_RIGHT, 300);
                    break;
            }
            return false;
        }
    });

    public static String getLogTag(PtzHorizontalScaleView ptzHorizontalScaleView) {
        return ptzHorizontalScaleView.TAG;
    }

    public static Device getDevice(PtzHorizontalScaleView ptzHorizontalScaleView) {
        return ptzHorizontalScaleView.device;
    }

    public static void triggerZoom(PtzHorizontalScaleView ptzHorizontalScaleView) {
        ptzHorizontalScaleView.doZoom();
    }

    private void doZoom() {
        device.isSeekScale = false;
        LogUtils.dTag(TAG, "onStopTrackingTouch() progressFloat=" + scaleSeekBar.getProgressFloat());
        // The bar is zero-based and the factor one-based: progress 1.5 gives factor 2.5 and lens
        // zoom 25, and the int cast truncates, so factor 2.57 also gives 25.
        float scaleFactor = scaleSeekBar.getProgressFloat() + 1F;
        // A lens zoom command goes only to devices matching isT23_3EYE, devices with focus equal
        // to 1, or devices matching isFocus2EyeLongShortFocus; any other device gets only the bus
        // event.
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
        // Posted for every device; while attached, this view's own subscription also receives it
        // and sets the bar to factor minus one, the position it already has.
        RxBus.getDefault().post(new PlayerEventSetZoomFactor(scaleFactor));
    }


    /**
     * Runs from setData, since the listeners read device; the buttons are looked up here, not in
     * initView.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    private void initListener() {
        zoomInBtn = findViewById(R.id.focus_zoomin_img);
        zoomInBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        scaleSeekBarHandler.sendEmptyMessage(GO_1_STEP_RIGHT);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // Cancel is treated like release, so a gesture taken over by a parent still
                    // stops the loop and applies the zoom reached so far.
                    case MotionEvent.ACTION_UP:
                        scaleSeekBarHandler.removeCallbacksAndMessages(null);
                        triggerZoom(PtzHorizontalScaleView.this);
                        break;
                }
                // Returning true claims the gesture, which is what lets the later UP or CANCEL
                // event reach this listener.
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
                        triggerZoom(PtzHorizontalScaleView.this);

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

                device.isSeekScale = true;
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                triggerZoom(PtzHorizontalScaleView.this);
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

        // isShown also requires every ancestor to be visible, and device is null until setData, so
        // the request and the reconfiguration run only for a bound view on screen.
        if (visibility == VISIBLE && isShown() && device != null) {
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
                    // Converts the one-based factor back to bar progress: factor 3.0 sets progress
                    // 2.0.
                    scaleSeekBar.setProgress(scaleFactor - 1);
                })
        );
    }

    public void setData(Device device) {
        this.device = device;
        initListener();
    }

    public void unregisterRxBus() {
        if (null != mCompositeDisposable) {
            // clear disposes the current subscriptions but leaves the composite usable, so the
            // next attach can register again.
            mCompositeDisposable.clear();
        }
    }
}
