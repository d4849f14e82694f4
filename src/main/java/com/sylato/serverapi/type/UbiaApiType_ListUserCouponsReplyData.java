/*
 * Reply type whose Data holds list, of UbiaApiType_UserCouponInfo, as GetUsableCouponsReplyData
 * does.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_ListUserCouponsReplyData extends BaseResponse<UbiaApiType_ListUserCouponsReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_UserCouponInfo> list;
    }
}
