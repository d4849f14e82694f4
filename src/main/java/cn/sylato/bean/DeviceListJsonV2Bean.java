package cn.sylato.bean;

import java.io.Serializable;

/**
 * Parts of a device-list (v2) entry that the app keeps on its devices: the device's recent
 * positions and, for a relay router, the cameras paired to it.
 */
public class DeviceListJsonV2Bean {

    public static class DataBean {

        /** A reported position: lat/lon as text in coord_system, from source, at a time. */
        public static class GeoPoint implements Serializable {
            private int accuracy_m;
            private String at;
            private String coord_system;
            private String lat;
            private String lon;
            private String source;

            public void setAccuracy_m(int accuracy_m) {
                this.accuracy_m = accuracy_m;
            }

            public void setAt(String at) {
                this.at = at;
            }

            public void setCoord_system(String coord_system) {
                this.coord_system = coord_system;
            }

            public String getLat() {
                return lat;
            }

            public void setLat(String lat) {
                this.lat = lat;
            }

            public String getLon() {
                return lon;
            }

            public void setLon(String lon) {
                this.lon = lon;
            }

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
            }
        }

        /** A camera paired to a relay router, in slot 0-4 (-1 when unknown). */
        public class ZjChildDevices {
            private String ap_pairing_type;
            public String device_uid;
            private int slot = -1;

            public String getAp_pairing_type() {
                return ap_pairing_type;
            }

            public void setAp_pairing_type(String ap_pairing_type) {
                this.ap_pairing_type = ap_pairing_type;
            }

            public String getDevice_uid() {
                return device_uid;
            }

            public void setDevice_uid(String device_uid) {
                this.device_uid = device_uid;
            }

            public int getSlot() {
                return slot;
            }

            public void setSlot(int slot) {
                this.slot = slot;
            }
        }
    }
}
