/*
 * Landscape left-hand column of buttons: camera switch, monitor, PTZ/focus and dual-eye display
 * mode. All start hidden, and setDevice reveals them according to the device's capabilities. The
 * view also shifts its own left margin so the column sits just beside a 16:9 video area centered
 * in the parent, recomputing on size changes and after setDevice. With a view model set through
 * setViewModel, PTZ and monitor flag changes update the stored PTZ flag and force the bar visible.
 * These callbacks are added on window attach and removed on detach.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.lifecycle.LifecycleOwner;

import cn.sylato.player.R;
import cn.sylato.player.databinding.PlayerLayoutLandLeftBarBinding;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.ResourceUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;

public class LandLeftBarView extends RelativeLayout {
    private PlayerLayoutLandLeftBarBinding binding;
    public LinearLayout llLandLeft;
    // 切换摄像头
    public Button btnSwitchCamera;
    // 监 图标
    public Button btnSwitchMonitor;
    // 云台 按钮
    public Button btnPtz;
    public Button btn2EyeShowMode;
    private Device device;
    /**
     * Chooses the PTZ button drawable when setDevice runs. Later changes from the callback do not
     * redraw the button until setDevice is called again.
     */
    private boolean mIsLandPtzOn;
    private LiveSingleFragmentViewModel viewModel;
    private Observable.OnPropertyChangedCallback ptzCallback;
    private Observable.OnPropertyChangedCallback monitorCallback;
    private boolean callbacksAdded;
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    public LandLeftBarView(Context context) {
        this(context, null);
    }

    public LandLeftBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LandLeftBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only a LifecycleOwner context gets a binding. With any other context, the layout is
        // inflated without one, binding stays null, and setViewModel cannot be used.
        if (context instanceof LifecycleOwner) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.player_layout_land_left_bar, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.player_layout_land_left_bar, this, true);
        }
        initView();
    }

    /**
     * Does nothing until the parent and this view both have a positive size, using the measured
     * size when layout size is still 0. Video width is height*16/9, capped at the parent width,
     * and the blank strip is half the remainder. Example: a 2400x1080 parent gives video 1920 and
     * blank 240. With own width 200 and dp_32 at 84 px, 240 < 284, so the margin becomes 324. A
     * wider blank keeps just dp_32.
     */
    private void adjustLeftMargin() {
        View playerFragmentContainer = (View) getParent();
        if (playerFragmentContainer == null) {
            return;
        }
        int width = playerFragmentContainer.getWidth() > 0 ? playerFragmentContainer.getWidth() : playerFragmentContainer.getMeasuredWidth();
        int heigth = playerFragmentContainer.getHeight() > 0 ? playerFragmentContainer.getHeight() : playerFragmentContainer.getMeasuredHeight();
        int thisWidth = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        if (width > 0 && heigth > 0 && thisWidth > 0) {
            int playerViewWidth;
            playerViewWidth = heigth * 16 / 9;
            if (playerViewWidth > width) {
                playerViewWidth = width;
            }
            int leftBlankSpace = (width - playerViewWidth) / 2;
            int dimen32 = (int) ResourceUtil.getDimen(R.dimen.dp_32);
            // The layout params must be MarginLayoutParams or this cast throws.
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
            int newMarginLeft = dimen32;
            if (leftBlankSpace > 0 && leftBlankSpace < thisWidth + dimen32) {
                newMarginLeft = dimen32 + leftBlankSpace;
            }
            LogUtils.dTag(TAG, "parentWidth=" + width + " parentHeight=" + heigth + " videoWidth=" + playerViewWidth + " leftBlackWidth=" + leftBlankSpace + " leftMargin=" + newMarginLeft);
            // Writing only on change keeps onSizeChanged and setLayoutParams from re-triggering
            // each other when the margin is already right.
            if (marginLayoutParams.leftMargin != newMarginLeft) {
                marginLayoutParams.leftMargin = newMarginLeft;
                setLayoutParams(marginLayoutParams);
                // Posted so the extra layout request runs after the current pass, inside which
                // onSizeChanged may be called.
                post(this::requestLayout);
            }
        }
    }

    public static void setLandPtzOn(LandLeftBarView landLeftBarView, boolean isLandPtzOn) {
        landLeftBarView.mIsLandPtzOn = isLandPtzOn;
    }


    private void initView() {
        llLandLeft = findViewById(R.id.ll_land_left);
        btnSwitchCamera = findViewById(R.id.btn_switch_camera);
        btnSwitchMonitor = findViewById(R.id.btn_switch_monitor);
        btnPtz = findViewById(R.id.btn_ptz);
        btn2EyeShowMode = findViewById(R.id.btn_2eye_show_mode);
        // Every button starts hidden; only setDevice makes any of them visible.
        btnSwitchCamera.setVisibility(View.GONE);
        btnSwitchMonitor.setVisibility(GONE);
        btnPtz.setVisibility(GONE);
        btn2EyeShowMode.setVisibility(View.GONE);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustLeftMargin();
    }

    /**
     * A null device or deviceInfo skips all button updates, but the margin is still recalculated.
     * PTZ devices get the PTZ drawable. Non-PTZ, non-incar, focus-capable non-monitor devices get
     * the focus drawable. Focus-capable monitors leave the button as it was, and all other devices
     * hide it. The monitor and display-mode buttons are only ever shown here, never hidden again.
     */
    public void setDevice(Device device) {
        this.device = device;
        if (device != null && device.deviceInfo != null) {
            if (DeviceUtil.isSupportPtz(device.deviceInfo)) {
                btnPtz.setVisibility(VISIBLE);
                btnPtz.setBackgroundResource(mIsLandPtzOn ? R.drawable.video_btn_ptz_selected : R.drawable.video_btn_ptz_landscape);
            } else {
                if (device.deviceInfo.incar == 0 && (device.deviceInfo.focus == 1 || DeviceUtil.isFocus2EyeLongShortFocus(device.deviceInfo))) {
                    if (!DeviceUtil.isMonitor(device.deviceInfo)) {
                        btnPtz.setVisibility(VISIBLE);
                        btnPtz.setBackgroundResource(mIsLandPtzOn ? R.drawable.player_ic_ctrl_bar_bottom_focus_on : R.drawable.player_ic_ctrl_bar_bottom_focus_off);
                    }
                } else {
                    btnPtz.setVisibility(GONE);
                }
            }
            if (DeviceUtil.isMonitor(device.deviceInfo)) {
                btnSwitchMonitor.setVisibility(VISIBLE);
            }
            if (DeviceUtil.is2EyeHunter(device.deviceInfo) || DeviceUtil.isWideCamera(device.deviceInfo)) {
                btn2EyeShowMode.setVisibility(View.VISIBLE);
            }
        }
        // Posted so the margin is computed after the changed buttons have been laid out.
        post(this::adjustLeftMargin);
    }


    public void setViewModel(LiveSingleFragmentViewModel viewModel, LifecycleOwner owner) {
        // Uses binding, which the constructor sets only for a LifecycleOwner context.
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(owner);
        // Old callbacks are removed while viewModel still points to the old model, before the
        // field is overwritten.
        removeViewModelCallbacks();
        this.viewModel = viewModel;
        ptzCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                setLandPtzOn(LandLeftBarView.this, viewModel.isLandPtzOn.get());
                setVisibility(View.VISIBLE);
            }
        };
        monitorCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Monitor changes only force the bar visible; no monitor flag is stored.
                setVisibility(View.VISIBLE);
            }
        };
        addViewModelCallbacks();
    }

    private void addViewModelCallbacks() {
        if (viewModel != null && !callbacksAdded) {
            viewModel.isLandPtzOn.addOnPropertyChangedCallback(ptzCallback);
            viewModel.isLandMonitorOn.addOnPropertyChangedCallback(monitorCallback);
            callbacksAdded = true;
        }
    }

    private void removeViewModelCallbacks() {
        if (viewModel != null && callbacksAdded) {
            viewModel.isLandPtzOn.removeOnPropertyChangedCallback(ptzCallback);
            viewModel.isLandMonitorOn.removeOnPropertyChangedCallback(monitorCallback);
            callbacksAdded = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addViewModelCallbacks();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removal happens before super, while the view-model references are still in place.
        removeViewModelCallbacks();
        super.onDetachedFromWindow();
    }

}
