package cn.sylato.mv.data.busevent;

import com.cysatec.Device;

/**
 * A device seen in a BLE advertisement, posted on the RxBus to the pages listing nearby devices.
 * updata is 0 for a first sighting, 1 once its images arrive and 2 for a repeat; stateChange
 * tells whether its advertised state changed since the last sighting.
 */
public class BleDialogEventBus {
    private Device device;
    private int updata;
    private boolean stateChange;

    public BleDialogEventBus(Device device, int updata) {
        this.device = device;
        this.updata = updata;
    }

    public Device getDevice() {
        return device;
    }

    public int isUpdata() {
        return updata;
    }

    public boolean isStateChange() {
        return stateChange;
    }

    public void setStateChange(boolean stateChange) {
        this.stateChange = stateChange;
    }
}
