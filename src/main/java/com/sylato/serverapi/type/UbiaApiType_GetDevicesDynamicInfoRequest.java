/*
 * Request body listing uids plus four want_ boolean flags, each false unless set to true.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDevicesDynamicInfoRequest implements Serializable {
    public List<String> uids;
    public boolean want_app_config;
    public boolean want_battery_and_signal;
    public boolean want_flow_info;
    public boolean want_ticket_new_reply;
}
