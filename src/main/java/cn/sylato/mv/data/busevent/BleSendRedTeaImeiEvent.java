/*
 * Carries the device's IMEI reply and its status on the bus. Both are set once, and only the IMEI
 * has a getter.
 */
package cn.sylato.mv.data.busevent;

/**
 * The IMEI the device answered over BLE.
 */
public class BleSendRedTeaImeiEvent {
    private int status;
    private String imei;

    public BleSendRedTeaImeiEvent(int status, String imei) {
        this.status = status;
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    @Override
    public String toString() {
        return "BleSendRedTeaImeiEvent{" + "status=" + status + ", imei=" + imei + "}";
    }
}
