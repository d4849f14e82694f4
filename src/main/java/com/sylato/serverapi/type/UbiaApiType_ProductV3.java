/*
 * Product duration in days, with its list of price details.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_ProductV3 implements Serializable {
    public int days;
    public List<UbiaApiType_ProductDetailV3> product_details;
}
