/*
 * Reply type whose Data carries pricing strings plus lists of device first charges and migrate
 * products.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetFirstChargeReplyData extends BaseResponse<UbiaApiType_GetFirstChargeReplyData.Data> {
    /**
     * Declared on the outer reply, not in Data, as a primitive int that reads 0 when absent.
     */
    public int rc;

    public static class Data implements Serializable {
        public String amount;
        public String coupon_discount_amount;
        public String coupon_id;
        public String currency;
        public String days;
        public List<UbiaApiType_DeviceFirstCharge> device_first_charges;
        public String device_id;
        /**
         * Elements are typed only as Object, so a reader must cast each one.
         */
        public List<Object> first_charges;
        public String message;
        public List<UbiaApiType_MigrateProduct> migrate_products;
        public String old_service_category;
        public String original_amount;
        public String second;
    }
}
