/*
 * Sends payment-flow analytics events through LogManager, each built as one EventBuilder chain
 * that starts with the shared fields in commMap, adds an action_id or step_id plus event-specific
 * values, and ends with track(). trackPayEntryClick has to run first in a payment attempt: it
 * clears commMap and refills it with a new pay_attempt_id and whichever of device_uid, iccid,
 * service_ident and order_id were passed, so the pay_action_click, pay_step and pay_result events
 * that follow carry them. The three private helpers copy fields from one of three product types
 * onto a builder and return that builder, so callers can keep chaining.
 */
package cn.sylato.pay.utils


import cn.sylato.log.LogManager
import cn.sylato.pay.data.PayAiCloudProductItem

import com.sylato.serverapi.type.UbiaApiType_CardAggregatedPackageItemV3
import com.sylato.serverapi.type.UbiaApiType_CardFlowPackageItem

/**
 * 文件说明：支付剧本埋点统一入口。
 * 统一维护 pay_scene / entry / entry_detail / service_ident / device_uid / pay_attempt_id
 * 等字段，公共字段保存在 commMap 中，随每个事件一并上报。
 */
object PayTrackUtil {

    /**
     * Fields shared by every event sent here. Within this object only trackPayEntryClick clears
     * and refills it, so until the first entry click it is empty and events carry none of these
     * fields. It is public and mutable, so code elsewhere can also change it between events.
     */
    val commMap = mutableMapOf<String, String>()

    /**
     * Adds the cloud product's id, amount and currency, plus is_subscription and a purchase_type
     * label chosen from that same flag, so the two keys always agree.
     */
    private fun putAiCloudProduct(
        builder: LogManager.EventBuilder,
        item: PayAiCloudProductItem
    ) = builder
        .put("sp_id", item.productDetail.id)
        .put("purchase_type", if (item.productDetail.is_subscription) "subscriptoin" else "single")
        .put("is_subscription", item.productDetail.is_subscription)
        .put("subscription_month", item.productDetail.subscription_month)
        .put("amount", item.productDetail.amount)
        .put("currency", item.productDetail.currency)

    /**
     * Reads package id, amount and currency from the nested card_package_detail. When that detail
     * or one of its fields is null, the key is still sent with an empty string, so the event keeps
     * the same set of keys.
     */
    private fun putTrafficProduct(
        builder: LogManager.EventBuilder,
        v: UbiaApiType_CardAggregatedPackageItemV3
    ) = builder
        .put("package_id", v.card_package_detail?.standard_package_id ?: "")
        .put("amount", v.card_package_detail?.amount ?: "")
        .put("currency", v.card_package_detail?.currency ?: "")

    /**
     * Sends the same three keys as putTrafficProduct, but reads them directly from a flat package
     * item, with price sent as amount and no null fallback.
     */
    private fun putTrafficProductNoAdd(
        builder: LogManager.EventBuilder,
        item: UbiaApiType_CardFlowPackageItem
    ) = builder
        .put("package_id", item.package_id)
        .put("amount", item.price)
        .put("currency", item.currency)

    /**
     * Activate click for a cloud product: the shared fields, action_id activate_click, then the
     * product fields from putAiCloudProduct.
     */
    fun trackPayActionClickActivateClickCloud(cloudProductItem: PayAiCloudProductItem) {
        putAiCloudProduct(
            LogManager.event("pay_action_click")
                .putAll(commMap).put("action_id", "activate_click"),
            cloudProductItem
        ).track()
    }

    /**
     * Same activate_click event as the cloud variant, with product fields from the aggregated
     * traffic package.
     */
    fun trackPayActionClickActivateClickTraffic(trafficProductItem: UbiaApiType_CardAggregatedPackageItemV3) {
        putTrafficProduct(
            LogManager.event("pay_action_click")
                .putAll(commMap).put("action_id", "activate_click"),
            trafficProductItem
        ).track()
    }

    /**
     * Same activate_click event, for a flat traffic package item.
     */
    fun trackPayActionClickActivateClickTrafficNoAdd(trafficProductItem: UbiaApiType_CardFlowPackageItem) {
        putTrafficProductNoAdd(
            LogManager.event("pay_action_click")
                .putAll(commMap).put("action_id", "activate_click"),
            trafficProductItem
        ).track()
    }

    /**
     * is_checked is the checkbox state passed in by the caller.
     */
    fun trackPayActionClickAgreementToggle(checked: Boolean) {
        LogManager.event("pay_action_click")
            .putAll(commMap).put("action_id", "agreement_toggle")
            .put("is_checked", checked).track()
    }

    /**
     * Differs from trackPayActionClickAgreementToggle only in action_id.
     */
    fun trackPayActionClickAiAgreementToggle(checked: Boolean) {
        LogManager.event("pay_action_click")
            .putAll(commMap).put("action_id", "ai_agreement_toggle")
            .put("is_checked", checked).track()
    }

    /**
     * selected_device_count can be chained after the product fields because putAiCloudProduct
     * returns the builder it was given.
     */
    fun trackPayActionClickCloudConfirmClick(cloudProductItem: PayAiCloudProductItem, selectedDeviceCount: Int) {
        putAiCloudProduct(
            LogManager.event("pay_action_click").putAll(commMap)
                .put("action_id", "pay_confirm_click"),
            cloudProductItem
        ).put("selected_device_count", selectedDeviceCount)
            .track()
    }

    /**
     * serviceIdent is put after the shared fields, and those may already hold a service_ident from
     * trackPayEntryClick.
     */
    fun trackPayActionClickCloudProduct(cloudProductItem: PayAiCloudProductItem, serviceIdent: String) {
        putAiCloudProduct(
            LogManager.event("pay_action_click").putAll(commMap)
                .put("action_id", "cloud_product_select")
                .put("service_ident", serviceIdent),
            cloudProductItem
        ).track()
    }

    /**
     * Same fields as trackPayActionClickCloudProduct; only the action_id differs.
     */
    fun trackPayActionClickCloudProductAddChart(cloudProductItem: PayAiCloudProductItem, serviceIdent: String) {
        putAiCloudProduct(
            LogManager.event("pay_action_click").putAll(commMap)
                .put("action_id", "cloud_product_add_cart")
                .put("service_ident", serviceIdent),
            cloudProductItem
        ).track()
    }

    fun trackPayActionClickConvertDetailShow() {
        LogManager.event("pay_action_click").putAll(commMap)
            .put("action_id", "convert_detail_show").track()
    }

    fun trackPayActionClickDeviceSelectToggle(
        deviceId: String, selected: Boolean, selectedDeviceCount: Int
    ) {
        // The device uid and selected count are sent as the caller reports them; this object keeps
        // no selection state of its own.
        LogManager.event("pay_action_click").putAll(commMap)
            .put("action_id", "device_select_toggle")
            .put("device_uid", deviceId)
            .put("is_selected", selected)
            .put("selected_device_count", selectedDeviceCount)
            .track()
    }

    /**
     * blockReason is sent as given, next to action_id pay_blocked.
     */
    fun trackPayActionClickPayBlocked(blockReason: String) {
        LogManager.event("pay_action_click").putAll(commMap)
            .put("block_reason", blockReason)
            .put("action_id", "pay_blocked")
            .track()
    }

    fun trackPayActionClickPaySuccessAlertConfirm() {
        LogManager.event("pay_action_click").putAll(commMap)
            .put("action_id", "pay_success_alert_confirm").track()
    }

    /**
     * entry is set on this event itself, because trackPayEntryClick keeps entry on its own start
     * event and does not store it in commMap.
     */
    fun trackPayActionClickRepayClick(orderId: String) {
        LogManager.event("pay_action_click").putAll(commMap)
            .put("action_id", "repay_click")
            .put("entry", "payment_history")
            .put("order_id", orderId)
            .track()
    }

    /**
     * The channel name is passed in by the caller, unlike trackPayStepWebPayOpen, which fixes it.
     */
    fun trackPayActionClickSwitchPayChannel(payChannel: String) {
        LogManager.event("pay_action_click").putAll(commMap)
            .put("action_id", "switch_pay_channel")
            .put("pay_channel", payChannel).track()
    }

    fun trackPayActionClickSwitchServiceTab(targetTab: String) {
        LogManager.event("pay_action_click").putAll(commMap)
            .put("action_id", "switch_service_tab")
            .put("target_tab", targetTab).track()
    }

    /**
     * The cancel and confirm events for switching to single payment differ only in action_id.
     */
    fun trackPayActionClickSwitchSinglePaymentCancel(orderId: String) {
        LogManager.event("pay_action_click").putAll(commMap)
            .put("action_id", "switch_single_payment_cancel")
            .put("order_id", orderId).track()
    }

    fun trackPayActionClickSwitchSinglePaymentConfirm(orderId: String) {
        LogManager.event("pay_action_click").putAll(commMap)
            .put("action_id", "switch_single_payment_confirm")
            .put("order_id", orderId).track()
    }

    /**
     * Uses the same pay_confirm_click action_id as the cloud confirm, so the two are told apart by
     * their product keys: package_id here, sp_id there.
     */
    fun trackPayActionClickTrafficConfirmClick(trafficProductItem: UbiaApiType_CardAggregatedPackageItemV3, selectedDeviceCount: Int) {
        putTrafficProduct(
            LogManager.event("pay_action_click").putAll(commMap)
                .put("action_id", "pay_confirm_click"),
            trafficProductItem
        ).put("selected_device_count", selectedDeviceCount)
            .track()
    }

    fun trackPayActionClickTrafficConfirmClickNoAdd(trafficProductItem: UbiaApiType_CardFlowPackageItem, selectedDeviceCount: Int) {
        putTrafficProductNoAdd(
            LogManager.event("pay_action_click").putAll(commMap)
                .put("action_id", "pay_confirm_click"),
            trafficProductItem
        ).put("selected_device_count", selectedDeviceCount)
            .track()
    }

    /**
     * The argument is sent under the key target_country_code.
     */
    fun trackPayActionClickTrafficCountryConfirm(targetCountry: String) {
        LogManager.event("pay_action_click").putAll(commMap)
            .put("action_id", "traffic_country_confirm")
            .put("target_country_code", targetCountry)
            .track()
    }

    /**
     * putTrafficProduct sends no subscription flag, so purchase_type comes from the caller's
     * isSubscription and uses the same two labels as putAiCloudProduct.
     */
    fun trackPayActionClickTrafficProduct(trafficProductItem: UbiaApiType_CardAggregatedPackageItemV3, isSubscription: Boolean) {
        putTrafficProduct(
            LogManager.event("pay_action_click").putAll(commMap)
                .put("action_id", "traffic_product_select"),
            trafficProductItem
        ).put("purchase_type", if(isSubscription) "subscriptoin" else "single")
            .track()
    }

    fun trackPayActionClickTrafficProductNoAdd(trafficProductItem: UbiaApiType_CardFlowPackageItem, isSubscription: Boolean) {
        putTrafficProductNoAdd(
            LogManager.event("pay_action_click").putAll(commMap)
                .put("action_id", "traffic_product_select"),
            trafficProductItem
        ).put("purchase_type", if(isSubscription) "subscriptoin" else "single")
            .track()
    }

    /**
     * Each of the three traffic prompt events carries only the shared fields and its own
     * action_id.
     */
    fun trackPayActionClickTrafficPromptCancel() {
        LogManager.event("pay_action_click").putAll(commMap)
            .put("action_id", "traffic_prompt_cancel").track()
    }

    fun trackPayActionClickTrafficPromptConfirm() {
        LogManager.event("pay_action_click").putAll(commMap)
            .put("action_id", "traffic_prompt_confirm").track()
    }

    fun trackPayActionClickTrafficPromptShow() {
        LogManager.event("pay_action_click").putAll(commMap)
            .put("action_id", "traffic_prompt_show").track()
    }

    // 支付入口：重置公共字段并生成新的 pay_attempt_id
    fun trackPayEntryClick(
        scene: String, entry: String, entryDetail: String, sourcePage: String,
        deviceUid: String? = null, iccid: String? = null,
        serviceIdent: String? = null, orderId: String? = null
    ) {
        commMap.run {
            // Clearing first drops the previous attempt's ids, so a null argument leaves that key
            // absent instead of stale.
            clear()
            // The attempt id is the current time in milliseconds, written as a decimal string.
            put("pay_attempt_id", "${System.currentTimeMillis()}")
            deviceUid?.let { put("device_uid", deviceUid) }
            iccid?.let { put("iccid", iccid) }
            serviceIdent?.let { put("service_ident", serviceIdent) }
            orderId?.let { put("order_id", orderId) }
            // scene, entry, entryDetail and sourcePage go onto this start event only. They are not
            // kept in commMap, so later events in the attempt do not carry them.
            LogManager.event("pay_entry_click").putAll(this)
                .put("result", "start")
                .put("pay_scene", scene).put("entry", entry)
                .put("entry_detail", entryDetail).put("source_page", sourcePage)
                .track()
        }
    }

    /**
     * Final outcome of the attempt; result, order id and channel all come from the caller.
     */
    fun trackPayResult(result: String, orderId: String, payChannel: String) {
        LogManager.event("pay_result").putAll(commMap)
            .put("result", result).put("order_id", orderId)
            .put("pay_channel", payChannel).track()
    }

    fun trackPayStepCancelUnpaidOrder(
        result: String, orderId: String, errorCode: Int?, errorMsg: String?
    ) {
        // Every pay_step event has a step_id and a request_result. The nullable error code and
        // message are passed to the builder as received.
        LogManager.event("pay_step").putAll(commMap)
            .put("step_id", "cancel_unpaid_order")
            .put("request_result", result).put("order_id", orderId)
            .put("error_code", errorCode).put("error_msg", errorMsg).track()
    }

    fun trackPayStepCreateOrder(
        result: String, orderId: String?, tradeNo: String?,
        errorCode: Int?, errorMsg: String?
    ) {
        // The create_order step also records the order id and trade number, both nullable.
        LogManager.event("pay_step").putAll(commMap)
            .put("step_id", "create_order").put("request_result", result)
            .put("order_id", orderId).put("trade_no", tradeNo)
            .put("error_code", errorCode).put("error_msg", errorMsg).track()
    }

    fun trackPayStepLoadCloudProducts(
        result: String, packageCount: Int?, errorCode: Int?, errorMsg: String?
    ) {
        // The number of loaded cloud packages is sent as package_count and may be null.
        LogManager.event("pay_step").putAll(commMap)
            .put("step_id", "load_cloud_products").put("request_result", result)
            .put("package_count", packageCount)
            .put("error_code", errorCode).put("error_msg", errorMsg).track()
    }

    fun trackPayStepLoadNoBoundTrafficProducts(
        result: String, packageCount: Int?, errorCode: Int?, errorMsg: String?
    ) {
        // Same shape as load_cloud_products, with its own step_id.
        LogManager.event("pay_step").putAll(commMap)
            .put("step_id", "load_no_bound_traffic_products")
            .put("request_result", result)
            .put("package_count", packageCount)
            .put("error_code", errorCode)
            .put("error_msg", errorMsg)
            .track()
    }

    fun trackPayStepLoadTrafficProducts(
        result: String, singleSuitCount: Int?, subscriptionSuitCount: Int?,
        errorCode: Int?, errorMsg: String?
    ) {
        // Unlike the other load steps, the package count is split into single and subscription
        // suite counts.
        LogManager.event("pay_step").putAll(commMap)
            .put("step_id", "load_traffic_products").put("request_result", result)
            .put("single_suit_count", singleSuitCount)
            .put("subscription_suit_count", subscriptionSuitCount)
            .put("error_code", errorCode).put("error_msg", errorMsg).track()
    }

    /**
     * The boolean is sent as given under from_payment_history.
     */
    fun trackPayStepWebPayLoad(orderId: String, fromPaymentHistory: Boolean) {
        LogManager.event("pay_step").putAll(commMap)
            .put("step_id", "web_pay_load")
            .put("order_id", orderId).put("from_payment_history", fromPaymentHistory)
            .track()
    }

    /**
     * pay_channel is fixed to webview here.
     */
    fun trackPayStepWebPayOpen(orderId: String, isSubscription: Boolean) {
        LogManager.event("pay_step").putAll(commMap)
            .put("step_id", "web_pay_open")
            .put("order_id", orderId).put("pay_channel", "webview")
            .put("is_subscription", isSubscription).track()
    }

}
