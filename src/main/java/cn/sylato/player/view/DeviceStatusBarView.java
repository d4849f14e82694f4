/*
 * Shows a device's viewer count, battery state, signal level and temperature in a bar that starts
 * hidden and starts refreshing when made visible. Calling setVisibility(VISIBLE) after setDevice
 * picks the signal icon set, shows or hides the signal and viewer areas, and starts a one-second
 * refresh loop on uiHandler. Each tick posts a PlayerEventUpdataDeviceStatusBarViewData on the
 * RxBus and then refreshes the widgets from device.deviceInfo. In landscape,
 * onConfigurationChanged sets the right margin to half the width left beside a 16:9 area of screen
 * height. Detaching from the window clears the handler's queue and stops the loop.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.PlayerEventUpdataDeviceStatusBarViewData;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * Status bar showing a device's signal, battery, temperature and online viewer count.
 */
public class DeviceStatusBarView extends RelativeLayout {
    /**
     * Joins the class name with the instance's hex hash code so that log lines from two bars can
     * be told apart.
     */
    private final String TAG = getClass().getSimpleName()+ "@"+Integer.toHexString(hashCode());

    TextView txtLowPower;
    TextView temptureTv;
    ImageView imageWifi;
    RelativeLayout batteryRl;
    ProgressBar batteryPb;
    ImageView imageBattery;
    TextView textBattery;
    ImageView imageBatteryFlag;
    LinearLayout onlineNumLl;
    TextView txtOnlineNumberlive;

    private Device device;
    private static final int MSG_UPDATE_STATUS_BAR = 100;
    /**
     * Icons indexed by the level from getWifiSignal. The last entry is transparent and also takes
     * any level past the end, so here a level of 6 clamps to index 4.
     */
    private int[] wiFiViewRec = {R.drawable.comm_ic_wifi_00, R.drawable.comm_ic_wifi_01,
            R.drawable.comm_ic_wifi_02, R.drawable.comm_ic_wifi_03, R.drawable.full_transparent};

    // Refreshes the status bar once per second while a device is set
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            // A tick that finds no device ends the loop without re-posting.
            if(msg.what == MSG_UPDATE_STATUS_BAR && device != null) {
                // The bus event goes out on every tick before the widgets read deviceInfo, so
                // subscribers get it once per second while the loop runs.
                RxBus.getDefault().post(new PlayerEventUpdataDeviceStatusBarViewData());

                updateOnlineNum();
                updatePower();
                updateWifi();
                updateTempture();

                // Removing any pending tick before re-posting keeps at most one in the queue.
                if(uiHandler.hasMessages(MSG_UPDATE_STATUS_BAR))
                {
                    uiHandler.removeMessages(MSG_UPDATE_STATUS_BAR);
                }
                uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS_BAR, 1000);
            }
            return false;
        }
    });

    public DeviceStatusBarView(Context context) {
        this(context, null);
    }

    public DeviceStatusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceStatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before initView, which looks up the child views by id.
        inflate(context, R.layout.player_layout_device_status_bar_view, this);
        initView();
    }

    private void updateOnlineNum() {
        // A value of 1 means the viewer count is not shown; setVisibility hides its container in
        // that case.
        if(device.deviceInfo.no_online_num == 1)
        {
            return;
        }

        int onlineNum = device.deviceInfo.onlineNum;
        // A count of zero keeps the last shown number.
        if(onlineNum > 0) {
            txtOnlineNumberlive.setText(String.valueOf(onlineNum));
        }
    }


    private void updatePower(){
        // When long_power is 1 the battery area stays hidden, as initView left it.
        if(device.deviceInfo.long_power == 1) {
            return;
        }

        // Hidden whenever hardware_pkg is 23, and for hardware_pkg 0 to 18 when battery reads 0.
        // Other packages with a 0 reading keep their previous display.
        if((device.deviceInfo.hardware_pkg < 19 && device.deviceInfo.hardware_pkg >= 0 && device.deviceInfo.battery == 0) || device.deviceInfo.hardware_pkg == 23) {
            batteryRl.setVisibility(GONE);
            txtLowPower.setVisibility(GONE);
            return;
        }

        if(device.deviceInfo.battery == 0)
        {
            return;
        }

        batteryRl.setVisibility(VISIBLE);
        batteryPb.setProgress(device.deviceInfo.battery);
        textBattery.setText(String.valueOf(device.deviceInfo.battery));
        imageBattery.setBackgroundResource(R.drawable.comm_ic_power);
        // The threshold is inclusive: 20 turns the bar red and 21 turns it green.
        if (device.deviceInfo.battery <= 20)
        {
            setBatteryPbColor(getResources().getColor(R.color.red_E72000));
        } else {
            setBatteryPbColor(getResources().getColor(R.color.color_green_75FB7B));
        }

        imageBatteryFlag.setVisibility(device.deviceInfo.battery_flag ? VISIBLE : GONE);

        // Charging hides the low-power text. When not charging it shows at 20 and below and hides
        // above 20: at 15 it shows when not charging and hides when charging.
        if(device.deviceInfo.battery_flag) {
            if(txtLowPower.getVisibility() == VISIBLE)
            {
                txtLowPower.setVisibility(GONE);
            }
        }
        else {
            if (device.deviceInfo.battery <= 20) {
                if(txtLowPower.getVisibility() == GONE)
                {
                    txtLowPower.setVisibility(VISIBLE);
                }
            }
            else
            {
                if(txtLowPower.getVisibility() == VISIBLE)
                {
                    txtLowPower.setVisibility(GONE);
                }
            }
        }
    }

    private void updateTempture(){
        // Integer.MIN_VALUE marks a missing reading and leaves the text as it was.
        if(device.deviceInfo.tempture != Integer.MIN_VALUE){
            StringBuilder sb = new StringBuilder();
            sb.append(device.deviceInfo.tempture).append("°C");
            temptureTv.setText(sb.toString());
        }
    }

    private void updateWifi() {
        if (imageWifi != null) {
            int level = device.getWifiSignal();
            // Levels at or above the table length clamp to its last, transparent entry.
            if (level >= wiFiViewRec.length) {
                level = wiFiViewRec.length - 1;
            }
            imageWifi.setBackgroundResource(wiFiViewRec[level]);
        }
    }

    private void initView() {
        txtLowPower = (TextView) findViewById(R.id.txt_lowpower);
        temptureTv = (TextView) findViewById(R.id.tempture_tv);
        imageWifi = (ImageView) findViewById(R.id.image_wifi);
        batteryRl = (RelativeLayout) findViewById(R.id.battery_rl);
        batteryPb = (ProgressBar) findViewById(R.id.battery_pb);
        imageBattery = (ImageView) findViewById(R.id.image_battery);
        textBattery = (TextView) findViewById(R.id.battery_tv);
        imageBatteryFlag = (ImageView) findViewById(R.id.image_battery_flag);
        onlineNumLl = (LinearLayout) findViewById(R.id.online_num_ll);
        txtOnlineNumberlive = (TextView) findViewById(R.id.txtOnlineNumberlive);

        // This goes through the setVisibility override below, which acts only on VISIBLE, so it
        // works before any device is set.
        setVisibility(View.GONE);

        // A stored false under this key hides the numeric percentage; the default is true.
        if(!PreferenceUtil.getInstance().getBoolean("BATTERYDIPSPLAY", true)) {
            textBattery.setVisibility(GONE);
        }


       // Every indicator starts hidden or empty until the bar is made visible and ticks arrive.
       txtLowPower.setVisibility(GONE);
       imageWifi.setVisibility(GONE);
       batteryRl.setVisibility(GONE);
       imageBatteryFlag.setVisibility(GONE);
       onlineNumLl.setVisibility(GONE);
       temptureTv.setText("");
    }

    public void DeviceLoginCallbackToUiInterface(String uid) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.dTag("onConfigurationChanged()");
        // Portrait clears the right margin. The cast needs the parent to supply RelativeLayout
        // params.
        if (ScreenUtils.isPortrait()) {

            ((LayoutParams)this.getLayoutParams()).rightMargin = 0;
        }
        else {
            int height = ScreenUtils.getScreenHeight();
            int width = ScreenUtils.getAppScreenWidth();

            // center a 16:9 area horizontally in landscape
            int w = height * 16 / 9;
            // Example: a height of 1080 gives w = 1080*16/9 = 1920. A 2340-wide screen then gives
            // (2340-1920)/2 = 210, while an 1800-wide screen gives -60, which the check below
            // turns into 0.
            int rightMarginW = (width - w)/2;

            LogUtils.dTag(TAG,"onConfigurationChanged w="+this.getWidth());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            if(rightMarginW >= 0){
                params.rightMargin = rightMarginW;
            }
            else {
                params.rightMargin = 0;
            }
            // Setting the params again requests a new layout with the new margin.
            setLayoutParams(params);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(uiHandler != null){
            // Clearing every message stops the loop until the next setVisibility(VISIBLE).
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        LogUtils.dTag(TAG, "onVisibilityChanged visibility="+visibility);
    }

    public void setBatteryPbColor(int color){
        // The progress drawable must be a LayerDrawable. Layer 0 is painted solidly in the given
        // colour by the SRC filter, then the bar is redrawn.
        LayerDrawable layerDrawable = (LayerDrawable)batteryPb.getProgressDrawable();
        Drawable progressDrawable = layerDrawable.getDrawable(0);
        progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC);
        batteryPb.invalidate();
    }

    public void setDevice(Device device) {
        // Must be called before setVisibility(VISIBLE), which reads device without a null check.
        this.device = device;
    }

    @Override
    public void setVisibility(int visibility) {
        // The base class applies the change first. GONE and INVISIBLE only hide the bar and leave
        // a running refresh loop going.
        super.setVisibility(visibility);
        if(visibility == View.VISIBLE){

            if(UbiaUtil.isAPMode(getContext()))
            {
                imageWifi.setVisibility(View.GONE);
            }
            else
            {
                imageWifi.setVisibility(View.VISIBLE);
            }

            DeviceInfo deviceInfo = device.deviceInfo;
            if(deviceInfo.is4GDevice)
            {
                // The 4G table has six entries and is never swapped back to the Wi-Fi set.
                wiFiViewRec = new int[]{R.drawable.comm_ic_4g_00, R.drawable.comm_ic_4g_01,
                        R.drawable.comm_ic_4g_02, R.drawable.comm_ic_4g_03, R.drawable.comm_ic_4g_04, R.drawable.full_transparent};
            }

            if(deviceInfo.no_online_num == 1)
            {
                onlineNumLl.setVisibility(View.GONE);
            }
            else
            {
                onlineNumLl.setVisibility(View.VISIBLE);

            }

            {
                // The loop starts only when no tick is pending, so making the bar visible again
                // never runs two loops.
                if(!uiHandler.hasMessages(MSG_UPDATE_STATUS_BAR))
                {
                    uiHandler.sendEmptyMessage(MSG_UPDATE_STATUS_BAR);
                }
            }
        }
    }
}
