/*
 * Request body with one field, a product_category string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetUsableCouponsRequest implements Serializable {
    public String product_category;
}
