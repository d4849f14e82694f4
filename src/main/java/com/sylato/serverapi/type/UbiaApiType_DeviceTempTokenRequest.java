/*
 * Request carrying a request_id string, the same field name that the device add token reply
 * returns.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceTempTokenRequest implements Serializable {
    public String request_id;
}
