/*
 * Purchasable-products query: region, language, product type and uid as strings, with two booleans
 * that read false unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ProductPurchasableRequest implements Serializable {
    public String country_region_code;
    public boolean is_ios;
    public boolean is_pro_app_service;
    public String lang;
    public String product_type;
    public String uid;
}
