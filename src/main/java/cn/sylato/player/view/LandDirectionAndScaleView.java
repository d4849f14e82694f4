/*
 * Landscape control panel that combines a direction pad, focus buttons and a zoom seek bar for one
 * Device. setData must run before any input: it stores the device, shows the pad only for PTZ
 * devices, installs the listeners and chooses between digital and lens zoom. Zoom buttons and
 * seek-bar drags both go through doZoom, which may send a lens zoom command and then posts
 * PlayerEventSetZoomFactor on RxBus. While attached, the view also keeps its seek bar in sync with
 * that event, answers PlayerEventAskZoomFactor with the current factor, and caches the latest
 * digital zoom point.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.mv.data.busevent.PlayerEventAskZoomFactor;
import cn.sylato.mv.data.busevent.PlayerEventDigitalZoomPoint;
import cn.sylato.mv.data.busevent.PlayerEventSetZoomFactor;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.util.ScaleSeekBarConfigurer;
import cn.sylato.widget.DirectionView;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 横屏状态 左侧 --- 方向键
 */
public class LandDirectionAndScaleView extends FrameLayout {
    public DirectionView directionView;
    public IndicatorSeekBar scaleSeekBar;
    public ImageView focusInBtn;
    public ImageView focusOutBtn;
    public ImageView zoomInBtn;
    public ImageView zoomOutBtn;
    // 当前放大倍数
    public int scaleFactor = 1;
    /**
     * Last factor received through PlayerEventSetZoomFactor, including ones this view posted
     * itself.
     */
    private float lastScaleFactor;
    // 是否数字放大
    public boolean isDigitalZoom;
    /**
     * Created lazily by addSubscribe. It is cleared on detach rather than disposed, so the same
     * container accepts new subscriptions when the view is attached again.
     */
    private CompositeDisposable mCompositeDisposable;
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private Device device;
    /**
     * Stays null until a PlayerEventDigitalZoomPoint arrives. It is copied into each reply to
     * PlayerEventAskZoomFactor.
     */
    private PointF digitalZoomPoint;

    public LandDirectionAndScaleView(@NonNull Context context) {
        this(context, null);
    }

    public LandDirectionAndScaleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LandDirectionAndScaleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the layout and child lookups happen here; listeners need a Device and are installed
        // later by setData.
        initView(context);
    }

    /**
     * Requires device to be set. setData calls it on every call, and setOnClickListener replaces
     * the earlier click handlers rather than adding more. Focus buttons are shown only when
     * deviceInfo.focus is 1.
     */
    private void initListener() {
        focusInBtn.setVisibility(device.deviceInfo.focus == 1 ? VISIBLE : GONE);
        focusOutBtn.setVisibility(device.deviceInfo.focus == 1 ? VISIBLE : GONE);
        focusInBtn.setOnClickListener(view -> {
            device.advancedSettings.setFocus(1, 5);
        });
        focusOutBtn.setOnClickListener(view -> {
            device.advancedSettings.setFocus(0, 5);
        });

        zoomInBtn.setOnClickListener(view -> {
            // The tick is stepped before doZoom, so doZoom reads the progress that already
            // includes the new step.
            scaleSeekBar.stepOneTick(true);
            doZoom();
        });
        zoomOutBtn.setOnClickListener(view -> {
            scaleSeekBar.stepOneTick(false);
            doZoom();
        });
        scaleSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Marks a drag in progress on the shared device; doZoom resets it to false.
                device.isSeekScale = true;
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                doZoom();
            }
        });
    }

    /**
     * The seek bar holds zoom minus one. For example, progress 0 gives factor 1 and progress 2.5
     * gives 3.5. A lens command goes out only for T23_3EYE, focus == 1 or long/short-focus
     * devices. Every device gets the bus event, which this view's own subscriber also receives.
     */
    private void doZoom() {
        device.isSeekScale = false;
        LogUtils.dTag(TAG, "onStopTrackingTouch() progressFloat=" + scaleSeekBar.getProgressFloat());
        float scaleFactor = scaleSeekBar.getProgressFloat() + 1;
        if (DeviceUtil.isT23_3EYE(device.deviceInfo)) {
            // The lens value is in tenths and is truncated by the int cast: factor 3.5 gives 35,
            // and 1.57 gives 15.
            device.advancedSettings.setLensZoom((int) (scaleFactor * 10f));
        } else {
            if (device.deviceInfo.focus == 1) {
                device.advancedSettings.setLensZoom((int) (scaleFactor * 10f));
            } else if (DeviceUtil.isFocus2EyeLongShortFocus(device.deviceInfo)) {
                device.advancedSettings.setLensZoom((int) (scaleFactor * 10f));
            }
        }
        LogUtils.dTag(TAG, " post PlayerEventSetZoomFactor scaleFactor=" + scaleFactor);
        RxBus.getDefault().post(new PlayerEventSetZoomFactor(scaleFactor));
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.player_land_direction_and_scale_view, this);

        directionView = findViewById(R.id.directionView);

        scaleSeekBar = findViewById(R.id.land_scale_SeekBar);
        focusInBtn = findViewById(R.id.ptz_focus_in_img);
        focusOutBtn = findViewById(R.id.ptz_focus_out_img);
        zoomInBtn = findViewById(R.id.ptz_zoom_in_img);
        zoomOutBtn = findViewById(R.id.ptz_zoom_out_img);
    }

    public void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerRxBus();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterRxBus();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (device != null) {
            // Reapplies the seek bar configuration on each visibility change. Before setData the
            // device is null, so nothing is configured.
            ScaleSeekBarConfigurer.configureSeekBar(device, scaleSeekBar);
        }
    }

    public void registerRxBus() {
        // Maps the factor back to progress, so factor 3 becomes progress 2. It only updates the
        // bar and does not call doZoom or post again.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventSetZoomFactor.class).observeOn(AndroidSchedulers.mainThread()).subscribe(playerEventSetZoomFactor -> {
            float newScaleFactor = playerEventSetZoomFactor.getZoomFactor();
            LogUtils.dTag(TAG, " receive PlayerEventSetZoomFactor newScaleFactor=" + newScaleFactor);
            scaleSeekBar.setProgress(newScaleFactor - 1);
            lastScaleFactor = newScaleFactor;
        }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventAskZoomFactor.class).observeOn(AndroidSchedulers.mainThread()).subscribe(playerEventAskZoomFactor -> {
            // The reply carries the factor read from the bar plus the cached point, which may
            // still be null.
            float scaleFactor = scaleSeekBar.getProgressFloat() + 1;
            PlayerEventSetZoomFactor playerEventSetZoomFactor = new PlayerEventSetZoomFactor(scaleFactor);
            playerEventSetZoomFactor.digitalZoomPoint = digitalZoomPoint;
            LogUtils.dTag(TAG, "receive PlayerEventAskZoomFactor  post PlayerEventSetZoomFactor scaleFactor=" + scaleFactor);
            RxBus.getDefault().post(playerEventSetZoomFactor);
        }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventDigitalZoomPoint.class).observeOn(AndroidSchedulers.mainThread()).subscribe(playerEventDigitalZoomPoint -> {
            digitalZoomPoint = playerEventDigitalZoomPoint.getPoint();
            LogUtils.dTag(TAG, "receive PlayerEventDigitalZoomPoint  point.x=" + digitalZoomPoint.x + " point.y=" + digitalZoomPoint.y);
        }));
    }

    public void unregisterRxBus() {
        // clear disposes the current subscriptions but leaves the container reusable for the next
        // registerRxBus.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    /**
     * device and device.deviceInfo must be non-null; the view must already be inflated, which the
     * constructor guarantees.
     */
    public void setData(Device device) {
        this.device = device;
        directionView.setVisibility(DeviceUtil.isSupportPtz(device.deviceInfo) ? View.VISIBLE : View.GONE);
        directionView.setData(device);
        initListener();
        // Devices with optical focus or long/short focus use lens zoom. All others are flagged as
        // digital zoom.
        if (device.deviceInfo.focus == 1) {
            isDigitalZoom = false;
        } else if (DeviceUtil.isFocus2EyeLongShortFocus(device.deviceInfo)) {
            isDigitalZoom = false;
        } else {
            isDigitalZoom = true;
        }
    }
}
