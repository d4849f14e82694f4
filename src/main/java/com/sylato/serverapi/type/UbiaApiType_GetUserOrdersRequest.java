/*
 * Request body of three strings: device_uid, icc_id and product_category.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetUserOrdersRequest implements Serializable {
    public String device_uid;
    public String icc_id;
    public String product_category;
}
