package cn.sylato.bean;

import java.io.Serializable;

/**
 * The relay router a camera belongs to: its uid, network type and the state of its data plan
 * (expiry and remaining data).
 */
public class ZjBelongRouterInfo implements Serializable {
    private String device_uid;
    private String net_type;
    public String card_pkg_expire_status;
    public String card_pkg_flow_status;

    public String getDevice_uid() {
        return device_uid;
    }

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public String getNet_type() {
        return net_type;
    }

    public void setNet_type(String net_type) {
        this.net_type = net_type;
    }

    public String getCard_pkg_expire_status() {
        return card_pkg_expire_status;
    }

    public void setCard_pkg_expire_status(String card_pkg_expire_status) {
        this.card_pkg_expire_status = card_pkg_expire_status;
    }

    public String getCard_pkg_flow_status() {
        return card_pkg_flow_status;
    }

    public void setCard_pkg_flow_status(String card_pkg_flow_status) {
        this.card_pkg_flow_status = card_pkg_flow_status;
    }
}
