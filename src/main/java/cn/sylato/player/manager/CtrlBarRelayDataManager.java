/*
 * Builds a reduced control-bar button list compared with CtrlBarDataManager, where the multi-eye
 * button comes from a caller-supplied eye count instead of a device sensor check. setDevice clears
 * and refills the list, getViewList exposes it, and getCtrlBarGuideText maps keys to guide text.
 * The list holds at most five keys and always ends with fullscreen, then photo.
 */
package cn.sylato.player.manager;

import cn.sylato.player.R;
import cn.sylato.util.ResourceUtil;

import com.cysatec.Device;

import java.util.ArrayList;

public class CtrlBarRelayDataManager {
    /**
     * The hex identity hash suffix keeps log output from different instances apart.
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
    /**
     * Only this manager defines BTN_4EYE, and getCtrlBarGuideText has no case for it, so its guide
     * text is an empty string.
     */
    public static final String BTN_4EYE = "BTN_4EYE";
    public static final String BTN_LOCAL_FILE = "BTN_LOCAL_FILE";

    private final ArrayList<String> mViewList = new ArrayList<>();

    /**
     * Works the same way as CtrlBarDataManager.getCtrlBarGuideText: an unmatched key yields an
     * empty string, and a null key throws NullPointerException from the string switch.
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
     * Hands out the same list instance that setDevice clears and refills.
     */
    public ArrayList<String> getViewList() {
        return mViewList;
    }

    private Device device;

    /**
     * The device decides only the light button, and cameraEyes alone picks the multi-eye button.
     * No map, quality, record, mic, PTZ, focus or storage button is ever added here.
     */
    public void setDevice(Device device, int cameraEyes) {
        this.device = device;
        mViewList.clear();
        // The light button is added only when function[0] is 1 and lignt_new_logic_nobotton is 0.
        // There is no function[1] fallback here, and a null device skips it.
        if ((device != null) && (device.deviceInfo.function[0] == 1) && (device.deviceInfo.lignt_new_logic_nobotton == 0)) {
            mViewList.add(BTN_LIGHT);
        }
        mViewList.add(BTN_MUTE);
        // Values other than 3 or 4 add no eye button. For example, a null device with cameraEyes 4
        // yields MUTE, 4EYE, FULLSCREEN, PHOTO.
        if (cameraEyes == 3) {
            mViewList.add(BTN_3EYE);
        } else if (cameraEyes == 4) {
            mViewList.add(BTN_4EYE);
        }
        mViewList.add(BTN_FULLSCREEN);
        mViewList.add(BTN_PHOTO);
    }
}
