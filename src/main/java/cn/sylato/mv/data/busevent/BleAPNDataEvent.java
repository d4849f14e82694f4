package cn.sylato.mv.data.busevent;

/**
 * The APN settings a device sent over BLE, and the status of an APN configuration.
 */
public class BleAPNDataEvent {
    private String apnInfo;
    private int userNameLength;
    private int passWordLength;
    private int configStatus;

    public BleAPNDataEvent(String apnInfo, int userNameLength, int passWordLength) {
        this.apnInfo = apnInfo;
        this.userNameLength = userNameLength;
        this.passWordLength = passWordLength;
    }

    public int getConfigStatus() {
        return configStatus;
    }

    @Override
    public String toString() {
        return "BleAPNDataEvent{" + "apnInfo=" + apnInfo + ", userNameLength=" + userNameLength + ", passWordLength=" + passWordLength + ", configStatus=" + configStatus + "}";
    }
}
