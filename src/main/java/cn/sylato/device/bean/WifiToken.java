package cn.sylato.device.bean;

/**
 * The Wi-Fi a camera is to join (name, password, encryption type) together with the temporary
 * add-device token the server issued for it. The server gives the zone id as text; an empty or
 * non-numeric one counts as zone 0.
 */
public class WifiToken {
    private final String ssidStr;
    private final String key;
    private final int type;
    private String tempToken;
    private String requestId;
    private int zoneId;

    public WifiToken(String ssidStr, String key, int type) {
        this.ssidStr = ssidStr;
        this.key = key;
        this.type = type;
    }

    public String getSsidStr() {
        return ssidStr;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public String getTempToken() {
        return tempToken;
    }

    public WifiToken setTempToken(String tempToken) {
        this.tempToken = tempToken;
        return this;
    }

    public String getRequestId() {
        return requestId;
    }

    public WifiToken setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public int getZoneId() {
        return zoneId;
    }

    public WifiToken setZoneId(String zoneId) {
        this.zoneId = TempLocalToken.parseZoneId(zoneId);
        return this;
    }
}
