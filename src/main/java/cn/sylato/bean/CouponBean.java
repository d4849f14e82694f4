package cn.sylato.bean;

import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo;

/**
 * A coupon in the coupon list, with whether its row is expanded.
 */
public class CouponBean {
    private UbiaApiType_UserCouponInfo couponInfo;
    private boolean expanded;

    public UbiaApiType_UserCouponInfo getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(UbiaApiType_UserCouponInfo couponInfo) {
        this.couponInfo = couponInfo;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
