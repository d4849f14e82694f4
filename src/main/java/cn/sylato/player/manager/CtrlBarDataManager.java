/*
 * Builds the ordered list of control-bar button keys for a live-view player from a device's
 * capability fields, and maps each key to its guide text. A caller passes a device to setDevice,
 * which clears and refills the list, then reads the list through getViewList. The same key strings
 * are the lookup values for getCtrlBarGuideText. Mute, fullscreen, photo and record are always
 * present, and the list always ends with either the local-file or the SD button.
 */
package cn.sylato.player.manager;

import cn.sylato.UbiaApplication;
import cn.sylato.player.R;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;

public class CtrlBarDataManager {
    /**
     * The identity hash in hex is appended so log lines from separate instances of this manager
     * can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    public static final String BTN_PLACE_HOLDER = "BTN_PLACE_HOLDER";
    public static final String BTN_SOUND_TOUCH = "BTN_SOUND_TOUCH";
    public static final String BTN_LIGHT = "BTN_LIGHT";
    public static final String BTN_MAP = "BTN_MAP";
    public static final String BTN_QUALITY = "BTN_QUALITY";
    public static final String BTN_SWITCH_CAMERA = "BTN_SWITCH_CAMERA";
    public static final String BTN_FULLSCREEN = "BTN_FULLSCREEN";
    public static final String BTN_PHOTO = "BTN_PHOTO";
    public static final String BTN_SD = "BTN_SD";
    public static final String BTN_RECORED = "BTN_RECORED";
    public static final String BTN_MIC = "BTN_MIC";
    public static final String BTN_MUTE = "BTN_MUTE";
    public static final String BTN_MONITOR = "BTN_MONITOR";
    public static final String BTN_PET_RECORDER = "BTN_PET_RECORDER";
    public static final String BTN_FOCUS = "BTN_FOCUS";
    public static final String BTN_PTZ = "BTN_PTZ";
    public static final String BTN_3EYE = "BTN_3EYE";
    public static final String BTN_LOCAL_FILE = "BTN_LOCAL_FILE";

    private final ArrayList<String> mViewList = new ArrayList<>();

    /**
     * Returns the guide text for a button key, or an empty string for keys with no case here, such
     * as BTN_PLACE_HOLDER and BTN_SOUND_TOUCH. A null key throws NullPointerException, because
     * Java's string switch calls hashCode on it.
     */
    public static String getCtrlBarGuideText(String key) {
        String res = "";
        switch (key) {
            case BTN_LIGHT:
                res = ResourceUtil.getStr(R.string.player_guide_lighting_mode_settings);
                break;
            case BTN_MUTE:
                res = ResourceUtil.getStr(R.string.player_guide_live_voice_tips);
                break;
            case BTN_3EYE:
                res = ResourceUtil.getStr(R.string.my_guide_display_view_mode);
                break;
            case BTN_SWITCH_CAMERA:
                res = ResourceUtil.getStr(R.string.player_guide_tap_to_switch_between_front);
                break;
            case BTN_MAP:
                res = ResourceUtil.getStr(R.string.player_guide_click_to_view_device_gps);
                break;
            case BTN_QUALITY:
                res = ResourceUtil.getStr(R.string.player_guide_live_stream_tips);
                break;
            case BTN_FULLSCREEN:
                res = ResourceUtil.getStr(R.string.player_guide_full_screen);
                break;
            case BTN_PHOTO:
                res = ResourceUtil.getStr(R.string.player_guide_live_snap_tips);
                break;
            case BTN_RECORED:
                res = ResourceUtil.getStr(R.string.player_guide_live_record_tips);
                break;
            case BTN_MIC:
                res = ResourceUtil.getStr(R.string.player_guide_live_talk_tips);
                break;
            case BTN_MONITOR:
                res = ResourceUtil.getStr(R.string.player_guide_click_to_control_the_rc);
                break;
            case BTN_FOCUS:
                res = ResourceUtil.getStr(R.string.player_guide_tap_to_adjust_focus);
                break;
            case BTN_LOCAL_FILE:
                res = ResourceUtil.getStr(R.string.event_guide_album);
                break;
            case BTN_PTZ:
                res = ResourceUtil.getStr(R.string.player_guide_click_to_control_the_head);
                break;
            case BTN_SD:
                res = ResourceUtil.getStr(R.string.player_guide_click_to_into_sd_card);
                break;
            case BTN_PET_RECORDER:
                res = ResourceUtil.getStr(R.string.my_guide_live_pet_mode);
                break;
        }
        return res;
    }

    /**
     * Returns the live list itself, not a copy, so a later setDevice call clears and refills the
     * list an earlier caller is holding.
     */
    public ArrayList<String> getViewList() {
        return mViewList;
    }

    private Device device;

    /**
     * Rebuilds the list from scratch, and the list keeps insertion order, so the order of these
     * steps is the order callers see. With a null device only the fixed buttons are added: mute,
     * fullscreen, photo, record, then local-file or SD.
     */
    public void setDevice(Device device) {
        this.device = device;
        mViewList.clear();
        // The light button is added in two cases: function[0] is 1 and lignt_new_logic_nobotton is
        // 0, or function[0] is 0 and function[1] is 1, whatever the flag is. For example, function
        // {0,1} with the flag at 1 takes the first branch and still adds it, while {1,0} with the
        // flag at 1 adds nothing.
        if (device == null || (device.deviceInfo.function[0] != 1) || (device.deviceInfo.lignt_new_logic_nobotton != 0)) {
            if (device != null && device.deviceInfo.function[0] == 0 && device.deviceInfo.function[1] == 1) {
                mViewList.add(BTN_LIGHT);
            }
        } else {
            mViewList.add(BTN_LIGHT);
        }

        mViewList.add(BTN_MUTE);
        if (device != null && device.deviceInfo != null) {
            LogUtils.dTag(TAG, "deviceType = " + device.deviceInfo.deviceType);
        }
        if (device != null && DeviceUtil.is3CameraSensor(device.deviceInfo)) {
            mViewList.add(BTN_3EYE);
        }

        // The map button needs both gnss at 1 and uConWorkModeCur at 0; either one alone is not
        // enough.
        if (device != null && device.deviceInfo.gnss == 1 && device.deviceInfo.uConWorkModeCur == 0) {
            mViewList.add(BTN_MAP);
        }
        // Switch-camera and quality never appear together: an in-car device that passes isT40Car
        // gets switch-camera, and any other device gets quality only when no_hd is 0.
        if (device != null && device.deviceInfo.incar == 1) {
            if (DeviceUtil.isT40Car(device.deviceInfo)) {
                mViewList.add(BTN_SWITCH_CAMERA);
            } else if (device.deviceInfo.no_hd == 0) {
                mViewList.add(BTN_QUALITY);
            }
        } else if (device != null && device.deviceInfo.no_hd == 0) {
            mViewList.add(BTN_QUALITY);
        }
        mViewList.add(BTN_FULLSCREEN);
        mViewList.add(BTN_PHOTO);
        mViewList.add(BTN_RECORED);
        if (device != null && device.deviceInfo.noTalk == 0) {
            mViewList.add(BTN_MIC);
        }
        if (device != null && DeviceUtil.isMonitor(device.deviceInfo)) {
            mViewList.add(BTN_MONITOR);
            LogUtils.dTag(TAG, "支持宠物车");
        }
        if (device != null && DeviceUtil.isPetRecorder(device.deviceInfo)) {
            mViewList.add(BTN_PET_RECORDER);
            LogUtils.dTag(TAG, "支持宠物记录仪");
        }

        // PTZ wins over focus, so a device that passes isSupportPtz never gets the focus button.
        // Focus also needs incar at 0 and either focus at 1 or isFocus2EyeLongShortFocus to pass.
        if (device != null && DeviceUtil.isSupportPtz(device.deviceInfo)) {
            mViewList.add(BTN_PTZ);
        } else if (device != null && device.deviceInfo.incar == 0 && (device.deviceInfo.focus == 1 || DeviceUtil.isFocus2EyeLongShortFocus(device.deviceInfo))) {
            mViewList.add(BTN_FOCUS);
            LogUtils.dTag(TAG, "支持focus");
        }
        // The last slot depends on the application context rather than the device: AP mode gets
        // the local-file button, and any other mode gets the SD button.
        mViewList.add(UbiaUtil.isAPMode(UbiaApplication.context) ? BTN_LOCAL_FILE : BTN_SD);
    }
}
