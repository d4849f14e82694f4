/*
 * Reply type whose Data holds one UbiaApiType_CouponDetailInfo, in the coupon field.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetCouponDetailReplyData extends BaseResponse<UbiaApiType_GetCouponDetailReplyData.Data> {

    public static class Data implements Serializable {
        public UbiaApiType_CouponDetailInfo coupon;
    }
}
