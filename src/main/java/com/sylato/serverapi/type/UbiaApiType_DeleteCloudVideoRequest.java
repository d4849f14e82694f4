/*
 * Request wrapping the per-device delete entries in a single items list.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeleteCloudVideoRequest implements Serializable {
    public List<UbiaApiType_DeleteCloudVideoItem> items;
}
