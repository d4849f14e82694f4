/*
 * Reply type whose Data holds migrate_products, the same element type GetFirstChargeReplyData.Data
 * lists.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetMigrateProductReplyData extends BaseResponse<UbiaApiType_GetMigrateProductReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_MigrateProduct> migrate_products;
    }
}
