/*
 * Bundles one device's service record with its product detail and upgrade, free-trial, migration
 * and coupon data into one item; every field has a default, so an item can be built from any
 * subset.
 */
package cn.sylato.pay.data

import com.sylato.serverapi.type.UbiaApiType_DeviceService
import com.sylato.serverapi.type.UbiaApiType_MigrateProduct
import com.sylato.serverapi.type.UbiaApiType_ProductDetailV3
import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo

/**
 * Only isSelect and couponInfo are var, so the selection and the applied coupon can change in
 * place while the rest stay fixed.
 */
data class PayMultiServiceItem(
    var isSelect: Boolean = false,
    val deviceService: UbiaApiType_DeviceService = UbiaApiType_DeviceService(),
    val productDetail: UbiaApiType_ProductDetailV3 = UbiaApiType_ProductDetailV3(),
    //是否有储存 开关
    val hasSave: Boolean = false,
    //是否有免费试用
    val hasFreeTrail: Boolean = false,
    //升级价格
    val upgradePrice: Double = 0.00,
    //升级价格货币符号
    val upgradeCurrency: String = "",
    //升级等级
    val upgradeLevel: String = "",
    //迁移到新套餐的新套餐和新的订阅周期
    val migrateProduct: UbiaApiType_MigrateProduct? = null,
    //套餐临时名称
    val tempName:String? = null,
    //优惠券
    var couponInfo: UbiaApiType_UserCouponInfo? = null,
    //设备名称
    val deviceName: String = ""
)
