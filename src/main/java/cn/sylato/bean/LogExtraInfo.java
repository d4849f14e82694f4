package cn.sylato.bean;

/**
 * Extra facts sent (as JSON) with an add-device failure report: how the device was bound, the app and OS versions, the device model and SIM state, BLE data read, and the account.
 */
public class LogExtraInfo {
    private String bindType;
    private String app_version;
    private boolean is4GDevice;
    private int modelnum;
    private int deviceType;
    private int simStatus;
    private String bleData;
    private String user_loginID;

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setIs4GDevice(boolean is4GDevice) {
        this.is4GDevice = is4GDevice;
    }

    public void setModelnum(int modelnum) {
        this.modelnum = modelnum;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setSimStatus(int simStatus) {
        this.simStatus = simStatus;
    }

    public void setBleData(String bleData) {
        this.bleData = bleData;
    }

    public void setUser_loginID(String user_loginID) {
        this.user_loginID = user_loginID;
    }
}
