/*
 * Pairs an is_valid boolean with one UbiaApiType_DeviceShareEventDetail, share_detail.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetNotificationDetailItem implements Serializable {
    public boolean is_valid;
    public UbiaApiType_DeviceShareEventDetail share_detail;
}
