package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetCouponDetailReplyData implements Serializable {

    public static class Data implements Serializable {
        public UbiaApiType_CouponDetailInfo coupon;
    }
}
