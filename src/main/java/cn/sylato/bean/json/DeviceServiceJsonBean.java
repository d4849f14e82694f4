package cn.sylato.bean.json;

/**
 * Requests about a device's value-added services.
 */
public class DeviceServiceJsonBean {

    /** Body of the free-trial request of a service (by its ident, e.g. "Ucloud") for a device. */
    public class Request {
        private String token;
        private String device_uid;
        private String service_ident;

        public void setToken(String token) {
            this.token = token;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public void setService_ident(String service_ident) {
            this.service_ident = service_ident;
        }
    }
}
