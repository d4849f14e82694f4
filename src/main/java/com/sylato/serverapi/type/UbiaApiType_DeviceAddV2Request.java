/*
 * Device add request that gathers identity, login, SIM, location, firmware version and access
 * point fields in one flat object. Primitive fields such as family_id, dev_type, sim_slot_id and
 * is_embedded_esim hold 0 or false unless set. dev_func and the lists may be null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceAddV2Request implements Serializable {
    public List<UbiaApiType_AccessPointInfo> access_points;
    public String add_dev_op_id;
    public String belong;
    public Long dev_func;
    public List<Long> dev_func_ex;
    public long dev_type;
    public String device_uid;
    public int enable_dst;
    public String esim_eid;
    public List<UbiaApiType_ESIMIccid> esim_iccids;
    public int family_id;
    /**
     * Three ICCID strings sit side by side, icc_id, iccid_1 and iccid_2, next to the esim_iccids
     * list.
     */
    public String icc_id;
    public String iccid_1;
    public String iccid_2;
    public String imei;
    public boolean is_embedded_esim;
    public String latitude;
    public String location;
    public String login_id;
    public String login_pwd;
    public String longitude;
    public String model_num;
    public String name;
    public boolean notice;
    public long sim_slot_id;
    public int time_diff;
    public int type;
    public String ver_m4g;
    public String ver_mcu;
    public String ver_mwifi;
    public String version;
    public String zj_type;
}
