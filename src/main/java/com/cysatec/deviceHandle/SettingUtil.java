package com.cysatec.deviceHandle;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the device setting requests sent to the cloud.
 */
public class SettingUtil {

    /**
     * The extended-function words of a device as the cloud takes them (dev_func_ex): the device
     * reports one word, its first.
     */
    public static List<Integer> getExFuncPram(int devExFunc1) {
        List<Integer> exFunc = new ArrayList<>();
        exFunc.add(devExFunc1);
        return exFunc;
    }

    /**
     * The device with this uid if the app knows it (device list, routers or the local database),
     * else null.
     */
    public static Device getExistDevice(String uid) {
        return DeviceManagerment.getDevice(uid);
    }
}
