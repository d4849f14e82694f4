/*
 * Keeps one location as a mutable Serializable record whose getters and setters only read and
 * write a field, with no checks or conversion. Until set, the int and double fields read 0 and the
 * String fields read null, so a caller cannot tell an unset id or zone from a real 0. toString
 * builds a one-line text for logs from some of the fields.
 */
package cn.sylato.bean;

import java.io.Serializable;

/**
 * A family location ("home") of the account as the app keeps it: the server's location id and
 * zone id, its name, address, country (hex country index and name), region code and
 * coordinates.
 */
public class LocalInfo implements Serializable {
    private int id;
    private String localName;
    /**
     * Kept as text and never converted to a number here.
     */
    private String country_code;
    private String countryName;
    private String province;
    private String division;
    private String city;
    private String addr_1;
    private String addr_2;
    private String zip_code;
    private int zoneId;
    /**
     * Kept as an int; the region code is not parsed or checked here.
     */
    private int lbsCode;
    /**
     * Degrees as given; there is no range check, so a value outside -90 to 90 is stored unchanged.
     */
    private double latitude;
    private double longitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddr_1() {
        return addr_1;
    }

    public void setAddr_1(String addr_1) {
        this.addr_1 = addr_1;
    }

    public String getAddr_2() {
        return addr_2;
    }

    public void setAddr_2(String addr_2) {
        this.addr_2 = addr_2;
    }

    public String getZip_code() {
        return zip_code;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getLbsCode() {
        return lbsCode;
    }

    public void setLbsCode(int lbsCode) {
        this.lbsCode = lbsCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Division, both address lines and the zip code are left out. An unset string prints as
        // null inside the quotes, e.g. localName='null', while numbers print bare, e.g. zoneId=0.
        return "LocalInfo{id=" + id + ", localName='" + localName + "', country_code='" + country_code
                + "', countryName='" + countryName + "', province='" + province + "', city='" + city
                + "', zoneId=" + zoneId + ", lbsCode=" + lbsCode + ", latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
