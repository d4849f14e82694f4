/*
 * Maps a device's info to one Action by checking, in order: missing info, a zero net status, a
 * numeric or "FFFFFFFF" UID, device types 100 and 35, 4G devices, then the remaining status codes.
 * Status codes not listed for the device's branch give CHECKING, except for types 100 and 35.
 */
package cn.sylato.device.util;

import android.text.TextUtils;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.util.StringUtils;

import com.cysatec.Device;

/** Maps product, UID and net status of a device being added over BLE to the next action. */
public final class BleAddStatePolicy {
    public enum Action {
        CONTINUE, CHECKING, NUMERIC_UID, TEST_UID, NO_UID, UID_LENGTH,
        HOST_DISCONNECTED, DEVICE_ERROR, NO_ESIM_CARD, USER_SIM_NO_DATA,
        CHECK_DATA_PLAN, CHECK_ESIM_UPDATE
    }

    private BleAddStatePolicy() { }

    public static Action evaluate(Device device) {
        DeviceInfo info; int status;
        // A missing device or info yields CHECKING.
        if (device == null || (info = device.deviceInfo) == null) return Action.CHECKING;
        // Status 0 is checked before the UID checks, so a numeric UID with status 0 still
        // continues.
        if ((status = info.net_status) == 0) return Action.CONTINUE;
        String uid = device.getUid(); if (StringUtils.isNumber(uid)) return Action.NUMERIC_UID;
        if (uid != null && uid.contains("FFFFFFFF")) return Action.TEST_UID;
        // For these types any status other than 1 or 2 continues, unlike other devices where an
        // unlisted status gives CHECKING: status 5 gives CONTINUE here and CHECKING below.
        int type = info.deviceType; if (type == 100 || type == 35)
            return status == 1 || TextUtils.isEmpty(uid) ? Action.NO_UID :
                    status == 2 ? Action.TEST_UID : Action.CONTINUE;
        if (info.is4GDevice) return evaluate4GStatus(status);
        switch (status) {
            case 0: return Action.CONTINUE; case 1: return Action.NO_UID;
            case 2: return Action.TEST_UID; case 3: return Action.UID_LENGTH;
            default: return Action.CHECKING;
        }
    }

    /**
     * Shares Action values with the non-4G path but under different codes, e.g. status 1 gives
     * DEVICE_ERROR here but NO_UID below.
     */
    public static Action evaluate4GStatus(int status) {
        switch (status) {
            case 0: case 2: case 3: case 4: return Action.CONTINUE;
            case 1: return Action.DEVICE_ERROR; case 16: return Action.NO_UID;
            case 17: return Action.TEST_UID; case 26: return Action.UID_LENGTH;
            case 27: return Action.USER_SIM_NO_DATA; case 28: return Action.NO_ESIM_CARD;
            case 10: return Action.CHECK_DATA_PLAN; case 12: return Action.CONTINUE;
            case 14: return Action.HOST_DISCONNECTED;
            case 23: case 24: return Action.CHECK_ESIM_UPDATE;
            default: return Action.CHECKING;
        }
    }
}
