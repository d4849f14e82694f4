/*
 * Pairs a device uid with that device's new services object so subscribers can tell which device
 * to update; both values are fixed at construction and read through getters.
 */
package cn.sylato.mv.data.busevent;

import com.sylato.serverapi.type.UbiaApiType_DeviceServices;

/**
 * The services of a device changed (after a purchase); carries the new services.
 */
public class RefreshServicesEvent {
    private String uid;
    private UbiaApiType_DeviceServices services;

    public RefreshServicesEvent(String uid, UbiaApiType_DeviceServices services) {
        this.uid = uid;
        this.services = services;
    }

    public String getUid() {
        return uid;
    }

    public UbiaApiType_DeviceServices getServices() {
        return services;
    }

    @Override
    public String toString() {
        return "RefreshServicesEvent{uid=" + uid + ", services=" + services + "}";
    }
}
