/*
 * Reply type whose Data holds list, of UbiaApiType_UserCouponInfo, the same element type
 * ListUserCouponsReplyData uses.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetUsableCouponsReplyData extends BaseResponse<UbiaApiType_GetUsableCouponsReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_UserCouponInfo> list;
    }
}
