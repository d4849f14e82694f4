/*
 * Left-hand PTZ button column that spreads its items over the available height. Each item is shown
 * only when the device supports that feature. The height comes from relayoutHeight and the device
 * from setData, and onSizeChanged reads both. Both must therefore be set before the view is sized
 * for the spacing and visibilities to take effect.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sylato.UbiaApplication;
import cn.sylato.player.R;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;

public class PtzFragmentLeftBarView extends RelativeLayout {
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private View llFrequencyView;
    private View llGuardPoint;
    private View llAiTrack;
    private View llAfCalibration;
    private View llPetLedBtn;
    /**
     * Usable height in pixels set by relayoutHeight; zero until then.
     */
    private int myHeight;
    private Device device;

    public PtzFragmentLeftBarView(Context context) {
        this(context, null);
    }

    public PtzFragmentLeftBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating in the constructor lets initView find the children right away.
     */
    public PtzFragmentLeftBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.player_layout_ptz_fragment_left, this);
        initView();
    }

    private void initView() {
        llFrequencyView = findViewById(R.id.ll_frequency_view);
        llGuardPoint = findViewById(R.id.ll_guard_point);
        llAiTrack = findViewById(R.id.ll_ai_track);
        llAfCalibration = findViewById(R.id.ll_af_calibration);
        llPetLedBtn = findViewById(R.id.llPetLedBtn);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Measured heights are zero until the children are measured; the block below runs only
        // once all four have a size.
        int llFrequencyViewActureHeight = (int)llFrequencyView.getMeasuredHeight();
        int llGuardPointActureHeight = (int)llGuardPoint.getMeasuredHeight();
        int llAiTrackActureHeight = (int)llAiTrack.getMeasuredHeight();
        int llAfCalibrationActureHeight = (int)llAfCalibration.getMeasuredHeight();

        if (llFrequencyViewActureHeight > 0
                && llGuardPointActureHeight > 0
                && llAiTrackActureHeight > 0
                && llAfCalibrationActureHeight > 0) {
            // 剩余高度平均分配为各项之间的间距
            int perItemSpice = (int) ((myHeight -
                    (llFrequencyViewActureHeight + llGuardPointActureHeight + llAiTrackActureHeight + llAfCalibrationActureHeight))
                    / 3);

            // Three gaps separate four items, so the leftover height is split three ways; e.g.
            // myHeight 400 and item heights 50, 60, 50 and 40 give (400 - 200) / 3 = 66 with
            // integer division. The last item gets no margin, and the LED button's height is not
            // in the sum.
            LinearLayout.LayoutParams frequencyViewLayoutParams = (LinearLayout.LayoutParams) llFrequencyView.getLayoutParams();
            frequencyViewLayoutParams.bottomMargin = perItemSpice;

            LinearLayout.LayoutParams guardPointLayoutParams = (LinearLayout.LayoutParams) llGuardPoint.getLayoutParams();
            guardPointLayoutParams.bottomMargin = perItemSpice;

            LinearLayout.LayoutParams aiTrackLayoutParams = (LinearLayout.LayoutParams) llAiTrack.getLayoutParams();
            aiTrackLayoutParams.bottomMargin = perItemSpice;

            // In AP mode the frequency item is hidden regardless of what the device supports.
            if (UbiaUtil.isAPMode(UbiaApplication.context)) {//AP模式
                llFrequencyView.setVisibility(GONE);
            } else {
                if (DeviceUtil.isSupportPreset(device.deviceInfo)) {//普通预置点
                    llFrequencyView.setVisibility(VISIBLE);
                } else if (DeviceUtil.isSupportWatch(device.deviceInfo)) {//支持守护点，不管啥样都显示出来
                    llFrequencyView.setVisibility(VISIBLE);
                } else {
                    llFrequencyView.setVisibility(GONE);
                }
            }
            // The guard-point item shows only when the device supports watch and isWatchInPreset
            // is false.
            if (!DeviceUtil.isSupportWatch(device.deviceInfo)) {
                llGuardPoint.setVisibility(GONE);
            } else {
                if (DeviceUtil.isWatchInPreset(device.deviceInfo)) {
                    llGuardPoint.setVisibility(GONE);
                } else {
                    llGuardPoint.setVisibility(VISIBLE);
                }
            }

            // AI tracking needs both the human detection and human tracing flags equal to 1.
            if (device.deviceInfo.humanDet == 1 && device.deviceInfo.humanTrace == 1){
                llAiTrack.setVisibility(VISIBLE);
            }else {
                llAiTrack.setVisibility(GONE);
            }

            if (device.deviceInfo.focus == 1){
                llAfCalibration.setVisibility(VISIBLE);
            }else {
                llAfCalibration.setVisibility(GONE);
            }
            if(device.deviceInfo.isSupportLed == 1){
                llPetLedBtn.setVisibility(VISIBLE);
            }else {
                llPetLedBtn.setVisibility(GONE);
            }
        }
    }

    /**
     * Subtracts two dimension resources from the given height; it has to be called before the next
     * size change for the new value to be used.
     */
    public void relayoutHeight(int validHeight) {
        this.myHeight = validHeight
                - (int) ResourceUtil.getDimen(R.dimen.dp_40)
                - (int) ResourceUtil.getDimen(R.dimen.dp_47);
        LogUtils.dTag(TAG, "relayoutHeight() validHeight=" + validHeight + " myHeight=" + myHeight);
    }

    public void setData(Device device) {
        this.device = device;
    }
}
