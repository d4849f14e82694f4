package cn.sylato.pay.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import cn.sylato.manager.UsableCouponCache
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.pay.data.PayMultiServiceItem
import cn.sylato.pay.repo.PayMultiRepo
import cn.sylato.util.ActivityHelper
import com.cysatec.manager.DeviceManagerment
import com.blankj.utilcode.util.LogUtils
import com.sylato.serverapi.type.BaseResponse
import com.sylato.serverapi.type.UbiaApiType_CreateOrderDevice
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData
import com.sylato.serverapi.type.UbiaApiType_OrderCouponSelection
import com.sylato.serverapi.type.UbiaApiType_UpgradeBodyDevice
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PayMultiViewModelV2(application: Application) : BaseViewModel<PayMultiRepo>(application) {

    private val TAG = PayMultiViewModelV2::class.java.simpleName
    private var initUid: String = ""
    private var days: Int = 30
    private val chooseDeviceList = mutableListOf<UbiaApiType_CreateOrderDevice>()
    private val couponList = mutableListOf<UbiaApiType_OrderCouponSelection>()
    internal val upgradeDeviceList = mutableListOf<UbiaApiType_CreateOrderDevice>()
    private val totalDeviceCount = 6
    override val mRepo: PayMultiRepo by lazy {
        PayMultiRepo()
    }
    private val token: String by lazy {
        ActivityHelper(application).getConfig("TOKEN")
    }
    private val allChooseNumFlow = MutableStateFlow(0)
    internal val totalPriceFlow = MutableStateFlow(Pair(0.0, ""))
    internal val addOnDevicesFlow = MutableStateFlow(listOf<PayMultiServiceItem>())
    private val devicesInSubscriptionFlow = MutableStateFlow(listOf<PayMultiServiceItem>())
    internal val productDetailFlow =
        MutableStateFlow<UbiaApiType_GetFirstChargeReplyData.Data?>(null)

    /**
     * Always queries the device initUid, whatever item is passed in, and writes that result onto
     * the given item.
     */
    private fun refreshDataService(refreshItemData: PayMultiServiceItem) {
        if (!isAlive(initUid)) return
        DeviceManagerment.getDevice(initUid)?.deviceInfo?.let { deviceInfo ->
            val isOwnDevice = deviceInfo.getDevice_master()
            val task = mRepo.getDeviceSubscriptionInfo(
                needTransverZero = false,
                isOwnDevice = isOwnDevice,
                deviceId = deviceInfo.getUid()
            )
            task.subscribe({ response ->
                    val calendar: Calendar = Calendar.getInstance()
                    calendar.timeZone = TimeZone.getTimeZone("UTC")
                    // getTimeInMillis counts from the epoch, so the UTC zone does not change it;
                    // dividing by 1000 gives seconds to compare with chargetime.
                    val currentTime = (calendar.getTimeInMillis() / 1000).toInt()
                    val chargeTime = response.chargetime

                    // A chargetime equal to the current second still counts as usable.
                    val isUsable = when {
                        chargeTime < currentTime -> false
                        else -> true
                    }
                    refreshItemData.usableDeviceService = initUid to isUsable
                }, {
                    // Any failure of the subscription query falls back to a reload.
                    viewModelScope.launch {
                        reloadDataCoroutine()
                    }
                })
        }
    }

    private fun reloadDataCoroutine() {

    }

    private fun afterUpgradeCoroutine() {

    }

    private fun reloadAfterUpgradeCoroutine() {

    }

    private fun upgradeFailedCoroutine() {

    }

    /**
     * 重新排序addOn设备列表和优惠券列表
     * 排序逻辑：
     * 1. initUid设备始终在最前面
     * 2. 有优惠券的设备排在一起
     * 3. 没有优惠券的设备排在一起
     * 4. 每个分组内重新匹配优惠券（days不变）
     */
    private fun reorderAndMatchCoupons(
        addonList: MutableList<PayMultiServiceItem>,
        subscriptionDeviceList: List<PayMultiServiceItem>
    ) {
        // With no add-on devices, couponList and chooseDeviceList keep their previous contents.
        if (addonList.isEmpty()) return

        // 1. 记录已在使用的优惠券ID
        val reservedCouponIds = mutableSetOf<String>()
        // Seeding with coupons already bound means pre-allocation never gives the same coupon to
        // two devices.
        couponList.forEach { reservedCouponIds.add(it.coupon_id) }

        // ==========================================
        // Step 1: 预分配
        // 仅为 addonList 中的设备预分配 UI 展示用的优惠券
        // ==========================================
        addonList.forEach { item ->
            val productId =
                DeviceManagerment.getDevice(item.deviceService.uid)?.deviceInfo?.productId ?: ""
            // 传入单个 productId 的 List
            val candidates = UsableCouponCache.getSortedUsableCoupons(
                "cloudstorage",
                listOf(productId),
                (days / 30).toString()
            )

            // 寻找当前未被预分配的最佳券
            val bestCoupon = candidates.firstOrNull { !reservedCouponIds.contains(it.coupon_id) }

            if (bestCoupon != null) {
                item.couponInfo = bestCoupon
                reservedCouponIds.add(bestCoupon.coupon_id)
            } else {
                item.couponInfo = null // Reset
            }
        }

        // 排序 addonList 以便展示
        addonList.sortWith(Comparator { item1, item2 ->
            val score1 = when {
                item1.deviceService.uid == initUid -> 2
                item1.couponInfo != null -> 1
                else -> 0
            }
            val score2 = when {
                item2.deviceService.uid == initUid -> 2
                item2.couponInfo != null -> 1
                else -> 0
            }
            // Sorts by descending score: initUid (2), then items with a coupon (1), then the rest
            // (0). sortWith is stable, so equal scores keep their order.
            score2.compareTo(score1)
        })

        // ==========================================
        // Step 2: 状态校准 (Sync couponList)
        // 清理列表中已经不存在的设备
        // ==========================================

        val validSubIds =
            subscriptionDeviceList.map { it.deviceService.uid }
        // Only bindings for subscription devices survive; add-on bindings are dropped here and
        // rebuilt in Step 3.
        couponList.removeAll { it.device_id !in validSubIds }

        // Starting from the surviving bindings stops Step 3 from reusing a coupon another device
        // already holds.
        val finalCouponIds =
            couponList.map { it.coupon_id }.toMutableSet()

        // ==========================================
        // Step 3: 补充选择 (Auto-fill)
        // totalSelected 必须包含所有不在 addonList 中的"已选中"设备
        // ==========================================

        var totalSelected = subscriptionDeviceList.size

        // initUid is selected even past the limit; others only while fewer than totalDeviceCount
        // are counted. E.g. 4 subscribed and add-ons [initUid, A, B, C]: initUid makes 5, A makes
        // 6, B and C stay unselected.
        addonList.forEach { item ->
            // initUID 始终选中
            val shouldSelect = (item.deviceService.uid == initUid) || (totalSelected < totalDeviceCount)

            if (shouldSelect) {
                item.isSelect = true
                totalSelected++

                // 尝试为其自动填补优惠券
                val productId = DeviceManagerment.getDevice(item.deviceService.uid)?.deviceInfo?.productId ?: ""
                val candidates = UsableCouponCache.getSortedUsableCoupons(
                    "cloudstorage",
                    listOf(productId),
                    (days / 30).toString()
                )

                // This overwrites the Step 1 coupon, so the ordering above reflects the Step 1
                // choice, not this one.
                val bestCoupon =
                    candidates.firstOrNull { !finalCouponIds.contains(it.coupon_id) }

                if (bestCoupon != null) {
                    item.couponInfo = bestCoupon
                    finalCouponIds.add(bestCoupon.coupon_id)
                    couponList.add(UbiaApiType_OrderCouponSelection().apply {
                        device_id = item.deviceService.uid
                        coupon_id = bestCoupon.coupon_id
                    })
                } else {
                    item.couponInfo = null
                }
            } else {
                // Unselected devices never keep a coupon.
                item.isSelect = false
                item.couponInfo = null
            }
        }

        // Step 4: 同步最终列表
        chooseDeviceList.clear()
        // Only selected add-on devices go in; subscription devices are not added here.
        addonList.filter { it.isSelect }.forEach { item ->
            chooseDeviceList.add(UbiaApiType_CreateOrderDevice().apply {
                device_id = item.deviceService.uid
                sp_id = item.productDetail.id.toLong()
            })
        }

        LogUtils.d(
            TAG,
            "重排序完成。addOn选中数: ${addonList.filter{it.isSelect}.size}, 优惠券绑定数: ${couponList.size}"
        )
    }

    /**
     * 更新内部的优惠券列表
     */
    private fun updateInternalCouponList(
        addonList: MutableList<PayMultiServiceItem>,
        subscriptionDeviceList: List<PayMultiServiceItem>
    ) {
        // Rebuilt from scratch: one entry per device that has couponInfo, add-on devices first.
        couponList.clear()

        // 合并所有设备的优惠券
        val allDevices = addonList + subscriptionDeviceList

        allDevices.forEach { item ->
            item.couponInfo?.let { couponInfo ->
                val couponSelection = UbiaApiType_OrderCouponSelection().apply {
                    device_id = item.deviceService.uid
                    coupon_id = couponInfo.coupon_id
                }
                couponList.add(couponSelection)
            }
        }
    }

    fun upgradeService(upgradedService: PayMultiServiceItem) {
        val upgradeDevice = UbiaApiType_CreateOrderDevice().apply {
            device_id = upgradedService.deviceService.uid
            sp_id = upgradedService.productDetail.id.toLong()
        }
        // The field holds only the latest upgrade, one entry.
        upgradeDeviceList.clear()
        upgradeDeviceList.add(upgradeDevice)

        val deviceId = upgradedService.deviceService.uid

        // 构建升级优惠券列表 - 从当前服务的优惠券信息获取
        val upgradeCouponList = mutableListOf<UbiaApiType_OrderCouponSelection>()
        val couponSelection = UbiaApiType_OrderCouponSelection().apply {
            device_id = deviceId
            // With no coupon, the entry is still added, with an empty coupon_id.
            coupon_id = upgradedService.couponInfo?.coupon_id ?: ""
        }
        upgradeCouponList.add(couponSelection)

        // 构建升级设备列表
        val upgradeDeviceList = mutableListOf<UbiaApiType_CreateOrderDevice>()
        upgradeDeviceList.add(UbiaApiType_CreateOrderDevice().apply {
            device_id = deviceId
            sp_id = upgradedService.productDetail.id.toLong()
        })

        // 构建升级请求
        val upgradeBody = UbiaApiType_UpgradeBodyDevice(
            days = days.toString(),
            token = token,
            device_info = upgradeDeviceList,
            coupon_info = upgradeCouponList.ifEmpty { null }
        )

        // 发送升级请求
        mRepo.upgradeSubscription(upgradeBody)
            .subscribe({ response: BaseResponse ->
                viewModelScope.launch {
                    // Runs for every response; the refresh below happens only when code is 0.
                    afterUpgradeCoroutine()
                }

                if (response.code == 0) {
                    refreshDataService(upgradedService)
                    viewModelScope.launch {
                        reloadAfterUpgradeCoroutine()
                    }
                }
            }, {
                viewModelScope.launch {
                    upgradeFailedCoroutine()
                }
            })
    }

    // 应用优惠券选择
    fun applyCouponChanges(tempCouponList: List<UbiaApiType_OrderCouponSelection>) {
        // 更新优惠券列表
        couponList.clear()
        couponList.addAll(tempCouponList)

        // A binding whose coupon is not among these usable coupons leaves the device with no
        // couponInfo.
        val usableCoupons = getCurrentChooseDeviceUsableCoupon()

        // 更新附加设备列表中的优惠券信息
        val updatedAddOnDevices = addOnDevicesFlow.value.map { item ->
            val deviceId = item.deviceService.uid
            // If a device has several bindings, the first one wins.
            val selectedCouponId = couponList.find { it.device_id == deviceId }?.coupon_id
            val selectedCoupon =
                usableCoupons.find { it.coupon_id == selectedCouponId }

            // New items in a new list give the StateFlow a value that differs from the old one, so
            // collectors see the change.
            item.copy(couponInfo = selectedCoupon)
        }
        addOnDevicesFlow.value = updatedAddOnDevices

        // 更新设备订阅列表中的优惠券信息
        val updatedSubDevices = devicesInSubscriptionFlow.value.map { item ->
            val deviceId = item.deviceService.uid
            val selectedCouponId = couponList.find { it.device_id == deviceId }?.coupon_id
            val selectedCoupon =
                usableCoupons.find { it.coupon_id == selectedCouponId }
            item.copy(couponInfo = selectedCoupon)
        }
        devicesInSubscriptionFlow.value = updatedSubDevices

        // 重新计算价格
        loadTotalFirstCharge()
    }

    fun clearProductDetail() {
        chooseDeviceList.clear()

        viewModelScope.launch {
            addOnDevicesFlow.update {
                it.map { item ->
                    item.copy(isSelect = false)
                }
            }
            allChooseNumFlow.emit(chooseDeviceList.size + upgradeDeviceList.size)
        }

        // chooseDeviceList was just cleared, so this depends only on upgradeDeviceList; a pending
        // upgrade keeps the price loaded.
        if (chooseDeviceList.isEmpty() && upgradeDeviceList.isEmpty()) {
            viewModelScope.launch {
                totalPriceFlow.emit(Pair(0.0, ""))
                productDetailFlow.emit(null)
            }
        } else {
            loadTotalFirstCharge()
        }
    }
}
