/*
 * One migrated product: the device, the service identifiers, a String amount with its currency,
 * and days as a nullable Integer.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_MigrateProduct implements Serializable {
    public String amount;
    public String currency;
    public Integer days;
    public String device_id;
    public String old_service_category;
    public String service_ident;
}
