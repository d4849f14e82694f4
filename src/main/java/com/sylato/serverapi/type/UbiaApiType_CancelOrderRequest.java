/*
 * Request body carrying one string, order_id.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CancelOrderRequest implements Serializable {
    public String order_id;
}
