package com.cysatec.deviceHandle;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the device settings pages.
 */
public class SettingUtil {

    /**
     * The extended function words in the form the server takes (dev_func_ex): word 1 as reported
     * by the camera.
     */
    public static List<Integer> getExFuncPram(int exFunction1) {
        List<Integer> words = new ArrayList<>();
        words.add(exFunction1);
        return words;
    }

    /** The device of this account with this UID, from the lists in memory only; null if none. */
    public static Device getExistDevice(String uid) {
        return DeviceManagerment.getDeviceFromDeviceList(uid);
    }
}
