/*
 * Event payload holding a single uid string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DevicePirOffEvent implements Serializable {
    public String uid;
}
