/*
 * Builds the bind-failure report as a body that can only be written. The caller sets the device,
 * account, app and firmware texts, the two numeric codes, and an EventContent holding the device's
 * network settings. The fields are read only when the object is serialized.
 */
package cn.sylato.bean.json;

/**
 * A report to operations of a device that failed to bind: the device, its firmware and network settings, the app, and the reason.
 */
public class OamBindInfoBean {
    private String event_type;
    private String uid;
    private String account;
    private String app_platform;
    private String app_version;
    private String firmware_ver;
    private String model_ver;
    private String hardware_pkg;
    private String channel;
    /**
     * reason_code and service_code are ints, so a report that never sets them sends 0 rather than
     * leaving them empty.
     */
    private int reason_code;
    private int service_code;
    /**
     * EventContent is an inner, non-static class, so it is created through an instance of this
     * class, as report.new EventContent(), before being set here.
     */
    private EventContent event_content;

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setApp_platform(String app_platform) {
        this.app_platform = app_platform;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setFirmware_ver(String firmware_ver) {
        this.firmware_ver = firmware_ver;
    }

    public void setModel_ver(String model_ver) {
        this.model_ver = model_ver;
    }

    public void setHardware_pkg(String hardware_pkg) {
        this.hardware_pkg = hardware_pkg;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setReason_code(int reason_code) {
        this.reason_code = reason_code;
    }

    public void setService_code(int service_code) {
        this.service_code = service_code;
    }

    public void setEvent_content(EventContent event_content) {
        this.event_content = event_content;
    }

    /** The device's network settings when binding failed. */
    public class EventContent {
        /**
         * Field names are the keys and keep their mixed case as written, e.g. DNSServer and
         * IPAddr, while setGateway and setNetMask take lower-case parameters but write Gateway and
         * NetMask.
         */
        private String DNSServer;
        private String IPAddr;
        private String Gateway;
        private String MAC;
        private String NetMask;
        private String portal_default;
        private String portal_ipaddr;

        public void setDNSServer(String DNSServer) {
            this.DNSServer = DNSServer;
        }

        public void setIPAddr(String IPAddr) {
            this.IPAddr = IPAddr;
        }

        public void setGateway(String gateway) {
            this.Gateway = gateway;
        }

        public void setMAC(String MAC) {
            this.MAC = MAC;
        }

        public void setNetMask(String netMask) {
            this.NetMask = netMask;
        }

        public void setPortal_default(String portal_default) {
            this.portal_default = portal_default;
        }

        public void setPortal_ipaddr(String portal_ipaddr) {
            this.portal_ipaddr = portal_ipaddr;
        }
    }
}
