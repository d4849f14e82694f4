package cn.sylato.bean;

import java.util.List;

/**
 * What the app knows of a relay router (a "ZJ" device): its id, name and zone, the ids of the
 * devices behind it and of those allowed to upload through it, the cameras paired to it, and
 * its live state.
 */
public class ZjInfoBean {
    private String router_device_id;
    private String router_device_name;
    private int zone_id;
    private List<String> deviceIds;
    private List<String> allowed_upload_device_ids;
    public List<DeviceListJsonV2Bean.DataBean.ZjChildDevices> child_devices;
    private ZjDynamicInfo dynamic_info;

    public String getRouter_device_id() {
        return router_device_id;
    }

    public void setRouter_device_id(String router_device_id) {
        this.router_device_id = router_device_id;
    }

    public String getRouter_device_name() {
        return router_device_name;
    }

    public void setRouter_device_name(String router_device_name) {
        this.router_device_name = router_device_name;
    }

    public int getZone_id() {
        return zone_id;
    }

    public void setZone_id(int zone_id) {
        this.zone_id = zone_id;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public List<String> getAllowed_upload_device_ids() {
        return allowed_upload_device_ids;
    }

    public void setAllowed_upload_device_ids(List<String> allowed_upload_device_ids) {
        this.allowed_upload_device_ids = allowed_upload_device_ids;
    }

    public List<DeviceListJsonV2Bean.DataBean.ZjChildDevices> getChild_devices() {
        return child_devices;
    }

    public void setChild_devices(List<DeviceListJsonV2Bean.DataBean.ZjChildDevices> child_devices) {
        this.child_devices = child_devices;
    }

    public ZjDynamicInfo getDynamic_info() {
        return dynamic_info;
    }

    public void setDynamic_info(ZjDynamicInfo dynamic_info) {
        this.dynamic_info = dynamic_info;
    }
}
