/*
 * Payment-result report for one order_id: a success flag plus strings for the app method, the pay
 * vendor and the OS.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_NotifyOrderPayResultReq implements Serializable {
    public String app_method;
    public boolean is_pay_success;
    public String order_id;
    public String pay_sdk_vendor;
    public String platform_os;
}
