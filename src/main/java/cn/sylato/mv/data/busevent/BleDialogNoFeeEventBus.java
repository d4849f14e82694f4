package cn.sylato.mv.data.busevent;

import com.cysatec.Device;

/**
 * A BLE-advertised device whose data plan has no fee left, posted on the RxBus; the device list
 * shows the expired-plan tip for each listed device it matches.
 */
public class BleDialogNoFeeEventBus {
    private final Device device;

    public BleDialogNoFeeEventBus(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
