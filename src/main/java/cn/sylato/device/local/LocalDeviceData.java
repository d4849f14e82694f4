package cn.sylato.device.local;

/**
 * What the app remembers of one device it met while adding it (from its Bluetooth advertisement or
 * the server's add-device info), kept by LocalDeviceDataStore for when the server can't be asked.
 */
public class LocalDeviceData {
    public String uid;
    public String iccid;
    public int modelType;
    public int wifiMode;
    public int modelNum;
    public long shapeId;
    public boolean canInsertSimCard;
    public String devFunc;
    public boolean capableWifi5g;
    public boolean noSoundWave;
    public boolean simPreinstalled;
    public String netType;
    public String scanQrTip;
    public Long scanQrcodeDistanceCm;
    public long updatedAt;

    /** Distance in cm from which the device reads a QR code, or null if unknown. */
    public Integer getScanQrcodeDistanceCm() {
        return scanQrcodeDistanceCm == null ? null : scanQrcodeDistanceCm.intValue();
    }
}
