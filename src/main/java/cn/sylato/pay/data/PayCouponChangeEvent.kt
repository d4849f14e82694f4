package cn.sylato.pay.data

/** Posted when the account's usable coupons were queried again. */
class PayCouponChangeEvent
