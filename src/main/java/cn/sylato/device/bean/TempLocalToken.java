package cn.sylato.device.bean;

/**
 * The temporary add-device token the server issued, with its request id, the zone and family the
 * device goes into and the name the server proposes. The server gives the zone id as text; an
 * empty or non-numeric one counts as zone 0.
 */
public class TempLocalToken {
    private String tempToken;
    private String requestId;
    private int zoneId;
    private String name;
    private String familyId;

    static int parseZoneId(String zoneId) {
        try {
            return zoneId == null ? 0 : Integer.parseInt(zoneId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getTempToken() {
        return tempToken;
    }

    public TempLocalToken setTempToken(String tempToken) {
        this.tempToken = tempToken;
        return this;
    }

    public String getRequestId() {
        return requestId;
    }

    public TempLocalToken setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public int getZoneId() {
        return zoneId;
    }

    public TempLocalToken setZoneId(String zoneId) {
        this.zoneId = parseZoneId(zoneId);
        return this;
    }

    public String getName() {
        return name;
    }

    public TempLocalToken setName(String name) {
        this.name = name;
        return this;
    }

    public String getFamilyId() {
        return familyId;
    }

    public TempLocalToken setFamilyId(String familyId) {
        this.familyId = familyId;
        return this;
    }
}
