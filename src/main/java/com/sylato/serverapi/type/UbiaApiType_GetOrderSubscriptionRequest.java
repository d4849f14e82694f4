/*
 * Request body with one field, a state string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetOrderSubscriptionRequest implements Serializable {
    public String state;
}
