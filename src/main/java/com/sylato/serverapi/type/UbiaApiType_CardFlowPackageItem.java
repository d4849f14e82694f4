/*
 * Package item with price as a Double, original_price as a string, and a nested productDetail
 * object.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CardFlowPackageItem implements Serializable {
    public String currency;
    /**
     * name and note are ints, so a JSON value here that is not a number fails the parse, which
     * post reports as a BodyParseException.
     */
    public int name;
    public int note;
    public String original_price;
    public String package_id;
    public Double price;
    public ProductDetail productDetail;

    public static class ProductDetail implements Serializable {
        public String amount;
        public String currency;
        public String id;
        public boolean is_subscription;
        public String subscription_month;
    }
}
