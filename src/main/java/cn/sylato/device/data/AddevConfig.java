package cn.sylato.device.data;

import android.text.TextUtils;

import cn.sylato.bean.DeviceInfo;

import com.cysatec.Device;
import com.google.android.gms.maps.model.LatLng;

/**
 * What the add-device pages share while one device is being added: the device, what its code
 * told, where the phone is and which page the add began from.
 */
public class AddevConfig {
    private static volatile AddevConfig instance;

    /** The device being added. */
    public Device currDevice;
    /** The device's record as the connect pages last read it; null when it could not be read. */
    public DeviceInfo deviceInfo;
    /** The fields of the last scanned device code, null when the code holds none. */
    public ScanResult scanResult;
    /** The uid of the camera a relay router is still to report, null when none is awaited. */
    public String isNeedRouterWaitUid;
    /** "home" or "discovery": the page the user opened adding a device from. */
    public String lastIntoAddDevicePage;
    /** The country the phone was last located in, null until located. */
    public String locationCountryRegionCode;
    /** Where the phone was last located, null until located. */
    public LatLng phoneLastGpsLatLng;

    public static AddevConfig get() {
        if (instance == null) {
            synchronized (AddevConfig.class) {
                if (instance == null) {
                    instance = new AddevConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the fields of a scanned device code written uid:user:password:package:...; a code in
     * any other form (UBIA:..., a link, a bare uid) leaves no result.
     */
    public void setScanResult(String scanResultString) {
        scanResult = ScanResult.parse(scanResultString);
    }

    /**
     * The log-in and the stream package that a device code carries.
     */
    public static class ScanResult {
        public String uid;
        public String user;
        public String devpwd;
        public int pkg;

        static ScanResult parse(String code) {
            if (TextUtils.isEmpty(code)) {
                return null;
            }
            String[] split = code.replace(" ", "").trim().split(":");
            if (split.length < 4 || "UBIA".equals(split[0])) {
                return null;
            }
            ScanResult result = new ScanResult();
            result.uid = split[0];
            result.user = split[1];
            result.devpwd = split[2];
            try {
                result.pkg = Integer.parseInt(split[3]);
            } catch (NumberFormatException e) {
                result.pkg = 0;
            }
            return result;
        }
    }
}
