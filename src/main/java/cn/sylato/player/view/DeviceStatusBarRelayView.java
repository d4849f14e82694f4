/*
 * Shows a device's temperature, signal level, battery state and online viewer count in an inflated
 * bar, refreshing them from the device's info once a second. The caller must pass a Device to
 * setDevice and then call DeviceLoginCallbackToUiInterface. That call picks the signal icon set,
 * shows or hides the signal and viewer areas, and starts the refresh loop on uiHandler. Each tick
 * runs the four update methods; they read device.deviceInfo and change only the widgets whose data
 * is present. Detaching from the window clears the handler's queue, which stops the loop until the
 * login callback runs again.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.player.R;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;

/**
 * Status bar showing a device's signal, battery, temperature and online viewer count.
 */
public class DeviceStatusBarRelayView extends RelativeLayout {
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
    ImageView imageOnlineNum;

    private Device device;
    private static final int MSG_UPDATE_STATUS_BAR = 100;
    /**
     * Icons indexed by the level from getWifiSignal. The last entry is transparent and also takes
     * any level past the end, so with these five entries a level of 7 clamps to index 4 and shows
     * nothing.
     */
    private int[] wiFiViewRec = {R.drawable.comm_ic_wifi_00, R.drawable.comm_ic_wifi_01,
            R.drawable.comm_ic_wifi_02, R.drawable.comm_ic_wifi_03, R.drawable.full_transparent};

    // Refreshes the status bar once per second while a device is set
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            // A tick that finds no device ends the loop without re-posting; ticks are started only
            // here and from the login callback.
            if(msg.what == MSG_UPDATE_STATUS_BAR && device != null) {
                updateTempture();
                updateWifi();
                updatePower();
                updateOnlineNum();

                // Removing any pending tick before re-posting keeps at most one in the queue, so
                // the refresh stays at one per second.
                if(uiHandler.hasMessages(MSG_UPDATE_STATUS_BAR))
                {
                    uiHandler.removeMessages(MSG_UPDATE_STATUS_BAR);
                }
                uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS_BAR, 1000);
            }
            return false;
        }
    });

    public DeviceStatusBarRelayView(Context context) {
        this(context, null);
    }

    public DeviceStatusBarRelayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceStatusBarRelayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before initView, which looks up the child views by id and would find
        // none otherwise.
        inflate(context, R.layout.player_layout_device_status_bar_relay_view, this);
        initView();
    }

    private void updateOnlineNum() {
        // A value of 1 means the viewer count is not shown; the login callback hides its container
        // in that case.
        if(device.deviceInfo.no_online_num == 1)
        {
            return;
        }

        int onlineNum = device.deviceInfo.onlineNum;
        // A count of zero keeps whatever was shown last, so the text never drops back to 0.
        if(onlineNum > 0) {
            txtOnlineNumberlive.setText(String.valueOf(onlineNum));
        }
    }

    private void updatePower(){
        DeviceInfo info = device.deviceInfo;
        // When long_power is 1 the battery area stays as initView left it, hidden.
        if(info.long_power == 1)
        {
            return;
        }

        // The battery area is hidden whenever hardware_pkg is 23, and for hardware_pkg 0 to 18
        // when battery reads 0. Any other package with a 0 reading falls to the next check.
        if((info.hardware_pkg < 19 && info.hardware_pkg >= 0 && info.battery == 0) || info.hardware_pkg == 23)
        {
            batteryRl.setVisibility(GONE);
            txtLowPower.setVisibility(GONE);
            return;
        }

        // A zero reading outside the cases above changes nothing, so the last shown level stays.
        if(info.battery == 0)
        {
            return;
        }

        batteryRl.setVisibility(VISIBLE);
        batteryPb.setProgress(device.deviceInfo.battery);
        textBattery.setText(String.valueOf(device.deviceInfo.battery));
        imageBattery.setBackgroundResource(R.drawable.comm_ic_power);
        // The threshold is inclusive: a battery of 20 turns the bar red and 21 turns it green.
        if (device.deviceInfo.battery <= 20)
        {
            setBatteryPbColor(getResources().getColor(R.color.red_E72000));
        }
        else
        {
            setBatteryPbColor(getResources().getColor(R.color.color_green_75FB7B));
        }

        imageBatteryFlag.setVisibility(device.deviceInfo.battery_flag ? VISIBLE : GONE);

        // In this view the low-power text is only ever hidden, never shown, whether or not the
        // device is charging and at any level.
        if(info.battery_flag)//充电中
        {
            if(txtLowPower.getVisibility() == VISIBLE)
            {
                txtLowPower.setVisibility(GONE);
            }
        }
        else
        {
            if (info.battery <= 20)
            {
                // the low-power hint is not shown in this view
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
        // Integer.MIN_VALUE marks a missing reading; the text then stays as it was, which is empty
        // until a first reading arrives.
        if(device.deviceInfo.tempture != Integer.MIN_VALUE)
        {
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
        textBattery = (TextView) findViewById(R.id.battery_tv);
        imageBattery = (ImageView) findViewById(R.id.image_battery);
        imageBatteryFlag = (ImageView) findViewById(R.id.image_battery_flag);
        onlineNumLl = (LinearLayout) findViewById(R.id.online_num_ll);
        txtOnlineNumberlive = (TextView) findViewById(R.id.txtOnlineNumberlive);
        imageOnlineNum = (ImageView) findViewById(R.id.ivOnlineNumberlive);

        // A stored false under this key hides the numeric percentage and leaves only the bar and
        // icon; the default is true.
        if(!PreferenceUtil.getInstance().getBoolean("BATTERYDIPSPLAY", true)) {
            textBattery.setVisibility(GONE);
        }

        // Every indicator starts hidden or empty; the login callback and the ticks reveal them.
        txtLowPower.setVisibility(GONE);
        imageWifi.setVisibility(GONE);
        batteryRl.setVisibility(GONE);
        imageBatteryFlag.setVisibility(GONE);
        onlineNumLl.setVisibility(GONE);
        temptureTv.setText("");
    }

    /**
     * Must run after setDevice, since it reads device without a null check. In AP mode the signal
     * icon is hidden, but ticks still update its background.
     */
    public void DeviceLoginCallbackToUiInterface(String uid) {
        if(UbiaUtil.isAPMode(getContext()))
        {
            imageWifi.setVisibility(View.GONE);
        }
        else
        {
            imageWifi.setVisibility(View.VISIBLE);
        }

        // The 4G table is swapped in only when the uid matches the held device, and nothing swaps
        // it back. With its six entries, a level of 5 or more shows the transparent icon.
        if(device.getUid().equals(uid))
        {
            if(device.deviceInfo.is4GDevice)
            {
                wiFiViewRec = new int[]{R.drawable.comm_ic_4g_00, R.drawable.comm_ic_4g_01,
                        R.drawable.comm_ic_4g_02, R.drawable.comm_ic_4g_03, R.drawable.comm_ic_4g_04, R.drawable.full_transparent};
            }
        }

        if(device.deviceInfo.no_online_num == 1)
        {
            onlineNumLl.setVisibility(View.GONE);
        }
        else
        {
            onlineNumLl.setVisibility(View.VISIBLE);

        }

        {
            // The loop starts only when no tick is pending, so repeated login callbacks never run
            // two loops.
            if(!uiHandler.hasMessages(MSG_UPDATE_STATUS_BAR))
            {
                uiHandler.sendEmptyMessage(MSG_UPDATE_STATUS_BAR);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(uiHandler != null){
            // Clearing every message stops the refresh loop.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        LogUtils.dTag(TAG, "onVisibilityChanged visibility="+visibility);
    }

    public void setBatteryPbColor(int color){
        // The progress drawable must be a LayerDrawable. Layer 0 gets a SRC colour filter, which
        // paints it solidly in the given colour, and invalidate redraws the bar.
        LayerDrawable layerDrawable = (LayerDrawable)batteryPb.getProgressDrawable();
        Drawable progressDrawable = layerDrawable.getDrawable(0);
        progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC);
        batteryPb.invalidate();
    }

    public void setDevice(Device device) {
        // Only stores the reference; nothing is redrawn and no loop starts until the login
        // callback.
        this.device = device;
    }

}
