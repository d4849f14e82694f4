/*
 * Request body pairing a device_uid with a message_id, both strings.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceActivityDetailRequest implements Serializable {
    public String device_uid;
    public String message_id;
}
