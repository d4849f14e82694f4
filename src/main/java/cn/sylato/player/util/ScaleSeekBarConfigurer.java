/*
 * Sets an IndicatorSeekBar's range and tick count from a device's zoom capability, first clamping
 * the device's usAfLensZoomMax in place, so later readers of that device info see the clamped
 * value.
 */
package cn.sylato.player.util;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.warkiz.widget.IndicatorSeekBar;

public class ScaleSeekBarConfigurer {

    /**
     * 配置ScaleSeekBar
     */
    public static void configureSeekBar(Device device, IndicatorSeekBar scaleSeekBar) {

        // ================== USSZoom ==================
        // ZoomMax限制在 [0, 99]，为0时取默认值12
        if (device.deviceInfo.usAfLensZoomMax >= 0) {
            // Negative values skip both adjustments and are used as they are.
            if (device.deviceInfo.usAfLensZoomMax == 0)
                device.deviceInfo.usAfLensZoomMax = 12;

            if (device.deviceInfo.usAfLensZoomMax > 99)
                device.deviceInfo.usAfLensZoomMax = 99;
        }

        // ================== T23+3EYE =================
        if(DeviceUtil.isT23_3EYE(device.deviceInfo)) {
            // One position per zoom step, 0 to usAfLensZoomMax - 1; the default 12 gives max 11.
            scaleSeekBar.setMax(device.deviceInfo.usAfLensZoomMax - 1);
        } else {
            // =============== Focus==1，最大值取usAfLensZoomMax ======================
            if (device.deviceInfo.focus == 1) {
                scaleSeekBar.setMax(device.deviceInfo.usAfLensZoomMax - 1);
            } else if (DeviceUtil.isFocus2EyeLongShortFocus(device.deviceInfo)) {
                // =============== 2EyeLongShortFocus 同样按usAfLensZoomMax适配变焦 ======================
                scaleSeekBar.setMax(device.deviceInfo.usAfLensZoomMax - 1);
            } else {
                // =============== 自定义变焦，value=0-3 ======================
                scaleSeekBar.setMax(3);
            }
        }

        // Positions = max + 1. Up to 10 positions get 2n - 1 ticks, 11 to 20 are kept, and more
        // are capped at 20. Example: the custom range 0-3 has 4 positions and 7 ticks; max 11
        // gives 12.
        int ticketCount = (int) scaleSeekBar.getMax() + 1;
        if (ticketCount <= 10) {
            ticketCount = ticketCount * 2 - 1;
        } else if (ticketCount <= 10 || ticketCount > 20) {
            ticketCount = 20;
        }
        scaleSeekBar.setTickCount(ticketCount);

        if (device.deviceInfo.hide_times == 1) {
            scaleSeekBar.hideThumbText(true);
        }
    }
}
