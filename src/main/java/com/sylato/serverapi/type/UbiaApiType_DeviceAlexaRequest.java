/*
 * Request naming one device by its device_uid string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceAlexaRequest implements Serializable {
    public String device_uid;
}
