/*
 * Snapshot-upload request that lists UbiaApiType_PutPtzSnapRequestItem entries.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_PutPtzSnapRequest implements Serializable {
    public List<UbiaApiType_PutPtzSnapRequestItem> items;
}
