package cn.sylato.bean;

/**
 * The family location a device is placed at: the location's id and name, address, country and
 * region codes, zone, whether the user owns it, and its coordinates with their time.
 */
public class DeviceFamilyAddress {
    public String id;
    public String uid;
    public String family_id;
    public String name;
    public String addr_1;
    public String addr_2;
    public String city;
    public String province;
    public String country_code;
    public String zip_code;
    public String lbs_code;
    public String zone_id;
    public String is_owner;
    public double latitude;
    public double longitude;
    public String at;
}
