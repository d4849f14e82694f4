package cn.sylato.pay.viewmodel

import androidx.lifecycle.viewModelScope
import cn.sylato.manager.UsableCouponCache
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.pay.data.PayAiCloudProductItem
import cn.sylato.pay.data.PayConfig
import cn.sylato.pay.data.PayMultiServiceItem
import cn.sylato.pay.repo.PayMultiRepo
import cn.sylato.pay.utils.PayTrackUtil
import cn.sylato.util.UbiaUtil
import com.cysatec.manager.DeviceManagerment
import com.blankj.utilcode.util.LogUtils
import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_CreateOrderDevice
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeRequest
import com.sylato.serverapi.type.UbiaApiType_OrderCouponSelection
import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PayMultiViewModelV2(): BaseViewModel<PayMultiRepo>() {

    //是否订阅模式
    private var isSubscription: Boolean = false
    //购买周期（默认一月）按月购买、包季、包年
    private var days : Int = 30

    //可选设备列表（含选中状态）
    internal val addOnDevicesFlow = MutableStateFlow<List<PayMultiServiceItem>>(mutableListOf())

    /**
     * All lateinit fields must be assigned before any method runs. Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chooseDeviceList: MutableList<UbiaApiType_CreateOrderDevice>

    internal lateinit var upgradeDeviceList: MutableList<UbiaApiType_CreateOrderDevice>

    private lateinit var couponList: MutableList<UbiaApiType_OrderCouponSelection>
    /**
     * 所有已选中设备的数量（包括购买和升级）
     */
    private lateinit var allChooseNumFlow: MutableStateFlow<Int>

    //同意条款flow
    private lateinit var agreementSelectFlow: MutableStateFlow<Boolean>
    private lateinit var aiAgreementSelectFlow: MutableStateFlow<Boolean>

    //总价
    internal lateinit var totalPriceFlow : MutableStateFlow<Pair<Double, String>>

    private lateinit var TAG: String

    private lateinit var ident: String
    //产品详情
    internal lateinit var productDetailFlow : MutableStateFlow<UbiaApiType_GetFirstChargeReplyData.Data?>

    /**
     * While this is null, the request's currency is null.
     */
    private var initAiCloudProductItem: PayAiCloudProductItem? = null
    /**
     * 加载首充
     */
    fun loadTotalFirstCharge(){
        if(chooseDeviceList.isEmpty() && upgradeDeviceList.isEmpty()){
            return
        }
        // If this check fails, the shown price and detail are reset and no request is sent.
        if(!checkIsSubscriptionChange()){
            viewModelScope.launch {
                totalPriceFlow.emit(Pair(0.0, ""))
                productDetailFlow.emit(null)
            }
            return
        }
        val request = UbiaApiType_GetFirstChargeRequest()
        // The request carries the whole selection, purchases first and upgrades after, not just
        // the last change.
        request.create_order_devices = chooseDeviceList+upgradeDeviceList            //全量数据，包括购买和升级
        request.currency = initAiCloudProductItem?.productDetail?.currency
        request.store_country_region_code = UbiaUtil.getRegionCode()
        request.coupons = couponList
        // The request runs on the io thread and the reply is handled on the main thread.
        ServerApiClient.getApiService().callGetFirstCharge(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response ->
                //成功
                loadTotalFirstChargeSuccess(response)
            }
    }

    /**
     * Each click flips the current value.
     */
    fun onAgreementSelectClick(){
        agreementSelectFlow.apply {
            update { !it }
        }
    }

    fun onAiAgreementSelectClick(){
        aiAgreementSelectFlow.apply {
            update { !it }
        }
    }
    /**
     * 选择设备
     */
    fun onChooseDevice(item : PayMultiServiceItem, choose : Boolean){
        val deviceUid = item.deviceService.uid

        //拦截套餐
        if(choose && ((!isSubscription && PayConfig.get().isSubscriptionOnlyDevice(deviceUid)) ||
                    (ident=="Lite" && !canPurchaseLite(item.deviceService)))){
            // Only selecting can be blocked, by a subscription-only device outside subscription
            // mode or a device that cannot buy Lite. Deselecting always proceeds.
            return
        }

        // 根据 deviceUid 获取设备信息
        val device = DeviceManagerment.getDevice(deviceUid)

        // 获取设备信息对象
        val deviceInfo = device?.deviceInfo
        val productId = deviceInfo?.productId ?: ""
        // This stays null on deselect, so the item's copy below clears its coupon.
        var matchedCoupon: UbiaApiType_UserCouponInfo? = null
        // Coupons are looked up by period in months (days/30): 30 gives "1", 90 gives "3", 365
        // gives "12".
        if(choose){
            //购买设备
            chooseDeviceList.add(UbiaApiType_CreateOrderDevice().apply {
                device_id = item.deviceService.uid
                // toLong throws on a non-numeric id, while the upgrade path stores null instead.
                sp_id = item.productDetail.id.toLong()
            })

            // 为该设备匹配优惠券
            // 调用缓存工具类，获取当前产品ID对应的可用优惠券列表（已排序）
            val sortedAvailableCoupons = UsableCouponCache.getSortedUsableCoupons(
                "cloudstorage",
                listOf(productId),
                (days/30).toString()
            )!!

            // 选中列表中第一张未被当前批次使用的优惠券
            val couponToApply = sortedAvailableCoupons.firstOrNull { coupon ->
                // 检查该优惠券的ID是否已在当前批次的 couponList 中
                couponList.none { it.coupon_id == coupon.coupon_id }
            }

            // 记录匹配结果
            matchedCoupon = couponToApply

            // Each coupon goes to at most one device per batch. When every sorted coupon is
            // already taken, the device gets no coupon.
            if (couponToApply != null) {
                // 构建最终的优惠券选择数据
                val selection = UbiaApiType_OrderCouponSelection().apply {
                    device_id = deviceUid
                    coupon_id = couponToApply.coupon_id
                }
                couponList.add(selection)
                LogUtils.d(TAG, "设备 ${deviceUid} 成功匹配优惠券: ${couponToApply.coupon_id}")
            }
        }else{
            // This removes every entry with this uid, including entries added by
            // onChooseDeviceOnlyUpgrade.
            val iterator = chooseDeviceList.iterator()
            while (iterator.hasNext()) {
                val deviceKey = iterator.next()
                if (deviceKey.device_id == item.deviceService.uid) {
                    iterator.remove()
                }
            }
            // Freeing the device's coupon lets a later selection claim it.
            couponList.removeAll { it.device_id == deviceUid }
        }

        viewModelScope.launch {
            addOnDevicesFlow.apply {
                update {
                    it.map { select->
                        if(select.deviceService.uid == item.deviceService.uid){
                            select.copy(isChoose = choose, couponUserInfo = matchedCoupon)
                        }else{
                            select
                        }
                    }
                }
            }
            // The count is read when the coroutine runs, not when it is launched.
            allChooseNumFlow.emit(chooseDeviceList.size+upgradeDeviceList.size)
        }
        // This reset is needed because loadTotalFirstCharge returns early on empty lists without
        // clearing the price or product detail.
        if(chooseDeviceList.isEmpty() && upgradeDeviceList.isEmpty()){
            viewModelScope.launch {
                totalPriceFlow.emit(Pair(0.0, ""))
                productDetailFlow.emit(null)
            }
        }else{
            //每次改变都调用服务器，刷新首充
            loadTotalFirstCharge()
        }
        PayTrackUtil.trackPayActionClickDeviceSelectToggle(item.deviceService.uid, choose, chooseNum)
    }

    /**
     * 以仅升级的方式加入 chooseDeviceList
     */
    fun onChooseDeviceOnlyUpgrade(item: PayMultiServiceItem){
        //仅升级设备
        chooseDeviceList.add(UbiaApiType_CreateOrderDevice().apply {
            device_id = item.deviceService.uid
            sp_id = item.productDetail.id.toLongOrNull()
            // No coupon is matched for only-upgrade entries.
            is_only_upgrade = true
        })
        viewModelScope.launch {
            //更新item状态
            addOnDevicesFlow.apply {
                update {
                    it.map { select->
                        if(select.deviceService.uid == item.deviceService.uid){
                            select.copy(isChoose = true)
                        }else{
                            select
                        }
                    }
                }
            }
        }
        //每次改变都调用服务器，刷新首充
        loadTotalFirstCharge()
    }

}
