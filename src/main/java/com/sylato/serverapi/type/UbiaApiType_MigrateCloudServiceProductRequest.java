/*
 * Migration request. Both device_ids and migrate_device_idents are List<Object>, so their element
 * types go unchecked at compile time.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_MigrateCloudServiceProductRequest implements Serializable {
    public String currency;
    public List<Object> device_ids;
    public List<Object> migrate_device_idents;
}
