/*
 * Keeps the user's coupons in one process-wide list that setCoupons replaces as a whole and
 * markCouponUsed shrinks. Every method that touches the list locks on the class.
 * hasUsableCouponForProductId instead iterates a copy taken from getCoupons. A coupon counts as
 * usable when its state is "use_ready" or "using" and it has not expired. getSortedUsableCoupons
 * applies four filters in turn (usability, category, month, product) and then orders the result by
 * discount, highest first.
 */
package cn.sylato.manager;

import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UsableCouponCache {
    /**
     * Holds the caller's coupon objects themselves, so the state changes markCouponUsed makes are
     * visible to anyone still holding a reference.
     */
    private static final List<UbiaApiType_UserCouponInfo> COUPONS = new ArrayList<>();

    /**
     * Does a linear scan and returns the first coupon whose coupon_id matches; a null or empty id
     * returns null without scanning.
     */
    public static synchronized UbiaApiType_UserCouponInfo getCouponById(String couponId) {
        if (couponId == null || couponId.isEmpty()) {
            return null;
        }
        for (UbiaApiType_UserCouponInfo item : COUPONS) {
            if (item != null && couponId.equals(item.coupon_id)) {
                return item;
            }
        }
        return null;
    }

    public static synchronized List<UbiaApiType_UserCouponInfo> getCoupons() {
        // Copies the list so callers can iterate it while setCoupons runs, but the coupon objects
        // inside are shared with the cache.
        return new ArrayList<>(COUPONS);
    }

    /**
     * Time is taken in whole seconds to match use_expire_at_utc. A coupon whose months list is
     * null or empty fits any month; otherwise an "all" entry or an exact match is required, so
     * months ["01","all"] passes for month "05".
     */
    public static synchronized List<UbiaApiType_UserCouponInfo> getSortedUsableCoupons(
            String productCategory, List<String> productIds, String month) {
        long nowSec = System.currentTimeMillis() / 1000L;
        List<UbiaApiType_UserCouponInfo> result = new ArrayList<>();
        for (UbiaApiType_UserCouponInfo coupon : COUPONS) {
            if (coupon == null || !isUsableCoupon(coupon, nowSec)) {
                continue;
            }
            if (!isCouponCategoryMatched(coupon, productCategory)) {
                continue;
            }
            if (coupon.months != null && !coupon.months.isEmpty()) {
                boolean monthMatched = false;
                for (String couponMonth : coupon.months) {
                    if (couponMonth.equals("all") || month.equals(couponMonth)) {
                        monthMatched = true;
                        break;
                    }
                }
                if (!monthMatched) {
                    continue;
                }
            }
            // A coupon limited to pids needs at least one of productIds to match it, so a null or
            // empty productIds list drops every limited coupon.
            if (coupon.pids != null && coupon.pids.size() != 0) {
                boolean productMatched = false;
                if (productIds != null && !productIds.isEmpty()) {
                    for (String productId : productIds) {
                        if (isCouponProductMatched(coupon, productId)) {
                            productMatched = true;
                            break;
                        }
                    }
                }
                if (!productMatched) {
                    continue;
                }
            }
            result.add(coupon);
        }
        if (result.size() > 1) {
            // Collections.sort is stable, so coupons with equal discounts keep their list order. A
            // null discount counts as 0, so discounts 20, null, 10 sort to 20, 10, null.
            Collections.sort(result, new Comparator<UbiaApiType_UserCouponInfo>() {
                @Override
                public int compare(UbiaApiType_UserCouponInfo left, UbiaApiType_UserCouponInfo right) {
                    long leftDiscount = left.discount_percent != null ? left.discount_percent : 0L;
                    long rightDiscount = right.discount_percent != null ? right.discount_percent : 0L;
                    return Long.compare(rightDiscount, leftDiscount);
                }
            });
        }
        return result;
    }

    /**
     * Not synchronized itself; it stays consistent by iterating the snapshot from getCoupons.
     */
    public static boolean hasUsableCouponForProductId(String productCategory, String productId) {
        long nowSec = System.currentTimeMillis() / 1000L;
        for (UbiaApiType_UserCouponInfo coupon : getCoupons()) {
            if (isUsableCoupon(coupon, nowSec)
                    && isCouponCategoryMatched(coupon, productCategory)
                    && isCouponProductMatched(coupon, productId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A coupon category of "all" matches any productCategory; otherwise the two strings must be
     * equal.
     */
    public static boolean isCouponCategoryMatched(UbiaApiType_UserCouponInfo coupon, String productCategory) {
        return coupon != null
                && ("all".equals(coupon.product_category)
                || productCategory.equals(coupon.product_category));
    }

    /**
     * A coupon without pids matches any product, even a null id. Otherwise the id is parsed as a
     * long, so "123" matches pids containing 123, while a non-numeric id fails the parse, the
     * exception is caught and the result is false.
     */
    public static boolean isCouponProductMatched(UbiaApiType_UserCouponInfo coupon, String productId) {
        if (coupon == null) {
            return false;
        }
        if (coupon.pids == null || coupon.pids.size() == 0) {
            return true;
        }
        if (productId == null || productId.length() == 0) {
            return false;
        }
        try {
            long pid = Long.parseLong(productId);
            for (Long couponPid : coupon.pids) {
                if (couponPid != null && couponPid == pid) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static synchronized boolean isEmpty() {
        return COUPONS.isEmpty();
    }

    /**
     * A missing or non-positive expiry means no expiry. Otherwise the expiry must be strictly
     * later than now, so expireAt 1000 with nowSec 1000 is unusable.
     */
    public static boolean isUsableCoupon(UbiaApiType_UserCouponInfo coupon, long nowSec) {
        if (coupon == null) {
            return false;
        }
        String state = coupon.state;
        long expireAt = coupon.use_expire_at_utc != null ? coupon.use_expire_at_utc : 0L;
        if (!("use_ready".equals(state) || "using".equals(state))) {
            return false;
        }
        return expireAt <= 0 || expireAt > nowSec;
    }

    /**
     * Iterates backwards so that removing index i does not shift unvisited items. Every entry with
     * the id is marked "used" in state and end_reason and then removed.
     */
    public static synchronized void markCouponUsed(String couponId) {
        if (couponId == null || couponId.length() == 0) {
            return;
        }
        for (int i = COUPONS.size() - 1; i >= 0; i--) {
            UbiaApiType_UserCouponInfo coupon = COUPONS.get(i);
            if (coupon != null && couponId.equals(coupon.coupon_id)) {
                coupon.state = "used";
                coupon.end_reason = "used";
                COUPONS.remove(i);
            }
        }
    }

    /**
     * Passing null leaves the cache empty.
     */
    public static synchronized void setCoupons(List<UbiaApiType_UserCouponInfo> coupons) {
        COUPONS.clear();
        if (coupons != null) {
            COUPONS.addAll(coupons);
        }
    }
}
