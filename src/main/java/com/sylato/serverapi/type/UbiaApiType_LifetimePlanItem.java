/*
 * Holds one field, the device_uid string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_LifetimePlanItem implements Serializable {
    public String device_uid;
}
