/*
 * Per-device delete entry: a device uid with an untyped List<Object> of uuid values.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeleteCloudVideoItem implements Serializable {
    public String device_uid;
    public List<Object> uuid;
}
