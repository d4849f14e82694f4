/*
 * Renders the rows of a payment-history list, where each row can carry a subscription, an order,
 * or both. Binding resets the row's dynamic parts and fills them from the subscription first, then
 * from the order. The subscription sets a state label and colour, the next payment time, and
 * device sections grouped by tier or listed flat. The order sets the name, number, time, price,
 * coupon, a state override and the two action buttons. Device rows are built in code into
 * LinearLayout containers by the add helpers. The three constructor callbacks receive pay, cancel
 * and per-device unsubscribe taps.
 */
package cn.sylato.pay.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.sylato.pay.R
import cn.sylato.pay.data.PayOrderItem
import cn.sylato.util.DateUtil
import cn.sylato.util.ResourceUtil

import com.cysatec.manager.DeviceManagerment
import com.sylato.serverapi.type.UbiaApiType_OrderInfo
import com.sylato.serverapi.type.UbiaApiType_OrderSubscriptionDetail

/**
 * isCloudService only switches the price colour and the pay and cancel button styles, orange for
 * true and blue for false. The pay and cancel callbacks get the row's order info, and the
 * unsubscribe callback gets a Pair of device id and pay id.
 */
class PayHistorySubscriptionAdapter(
    private val isCloudService: Boolean,
    private val makePaymentClick: (order: UbiaApiType_OrderInfo) -> Unit,
    private val cancelOrderClick: (order: UbiaApiType_OrderInfo) -> Unit,
    private val unsubscribeClick: (data: Pair<String, String>) -> Unit,
) : RecyclerView.Adapter<PayHistorySubscriptionAdapter.PayHistorySubscriptionViewHolder>() {

    /**
     * A plain field with no custom setter, so assigning a new list does not refresh the view by
     * itself. getItemCount, onBindViewHolder and the button listeners all read the current list
     * directly.
     */
    var items: List<PayOrderItem> = emptyList()

    /**
     * Declared inner so the click listeners can read the adapter's current items and callbacks.
     */
    inner class PayHistorySubscriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val orderNo: TextView = itemView.findViewById(R.id.order_no)
        val productName: TextView = itemView.findViewById(R.id.product_name)
        val orderTime: TextView = itemView.findViewById(R.id.order_time)
        val orderExtraInfo: TextView = itemView.findViewById(R.id.order_extra_info)

        val deviceContainer: LinearLayout = itemView.findViewById(R.id.device_container)
        val removeDeviceContainer: LinearLayout = itemView.findViewById(R.id.remove_device_container)

        val orderPrice: TextView = itemView.findViewById(R.id.order_price)
        val orderCouponPrice: TextView = itemView.findViewById(R.id.order_coupon_price)
        val orderState: TextView = itemView.findViewById(R.id.order_state)

        // 立即支付按钮
        val makePaymentBtn: TextView = itemView.findViewById(R.id.make_payment_btn)

        // 取消订单按钮
        val cancelOrderBtn: TextView = itemView.findViewById(R.id.cancel_order_btn)

        // Listeners are set once per holder and look up the row at click time, so a recycled
        // holder acts on whatever row it now shows. NO_POSITION, seen while a row is being removed
        // or laid out, and an index past the list end both make the tap do nothing. A row without
        // orderInfo ignores the tap.
        init {
            makePaymentBtn.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val item = items.getOrNull(position)
                    item?.orderInfo?.let {
                        makePaymentClick(it)
                    }
                }
            }
            cancelOrderBtn.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val item = items.getOrNull(position)
                    item?.orderInfo?.let {
                        cancelOrderClick(it)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayHistorySubscriptionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pay_history_subscription, parent, false)
        return PayHistorySubscriptionViewHolder(view)
    }

    /**
     * Sets every part of the row in a fixed order, subscription block first and order block
     * second, so the order's state checks can override the subscription label. A position with no
     * item leaves the holder untouched.
     */
    override fun onBindViewHolder(holder: PayHistorySubscriptionViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = items.getOrNull(position) ?: return

        // Holders are reused, and every add helper appends views. Without these clears, device
        // rows from earlier bindings would pile up under each other.
        holder.deviceContainer.removeAllViews()
        holder.removeDeviceContainer.removeAllViews()
        // The state text and extra-info line are cleared here because only some of the branches
        // below set them again.
        holder.orderState.text = ""
        holder.orderExtraInfo.visibility = View.GONE

        // Runs only for rows that have a subscription. The product name and device sections for
        // rows without one are set in the orderInfo block further down.
        item.orderSubscription?.let { subscription ->

            val subscriptionState = subscription.state
            val subscriptionStateStr = when (subscriptionState) {
                "3_activated" -> context.getString(R.string.comm_device_subscription_in_progress)
                "5_suspended" -> context.getString(R.string.comm_device_subscription_suspended)
                "7_cancelled" -> context.getString(R.string.pay_canceled)
                else -> ""
            }

            // An unknown subscription state leaves the text empty. The order-state checks
            // further down may still set it.
            if (subscriptionStateStr.isNotBlank()) {
                holder.orderState.text = subscriptionStateStr
            }

            // The colour is applied even when the label stays empty. An unknown state gets the
            // same blue as an activated one.
            val subscriptionStateClr = when (subscriptionState) {
                "3_activated" -> context.getColor(R.color.skin_color_primary_blue_00c2f3)
                "5_suspended" -> context.getColor(R.color.red_E72000)
                "7_cancelled" -> context.getColor(R.color.black_66)
                else -> context.getColor(R.color.skin_color_primary_blue_00c2f3)
            }
            holder.orderState.setTextColor(subscriptionStateClr)

            // The next-payment line is shown exactly when next_pay_time_utc_ms is non-null, and
            // the let block below fills its text in the same case.
            holder.orderExtraInfo.visibility = if (subscription.next_pay_time_utc_ms != null) {
                View.VISIBLE
            } else {
                View.GONE
            }

            subscription.next_pay_time_utc_ms?.let {
                val nextPayTime = DateUtil.formatToEventDateStyle(it.toLong())
                val nextPayTip = context.getString(R.string.pay_next_payment_time)
                // The text is the localised tip, a colon, then the formatted time, with no space
                // after the colon.
                holder.orderExtraInfo.text = "${nextPayTip}:$nextPayTime"
            }

            // The tiered, cloud-plan layout is chosen only when the order has a non-empty
            // cloud_service_products list. Otherwise the flat layout in the else branch is used.
            val cloudAIProducts = item.orderInfo?.cloud_service_products

            if (item.orderInfo != null && cloudAIProducts != null && cloudAIProducts.isNotEmpty()) {
                // Only a cycle of exactly 1 month reads as monthly. Any other value, including 12
                // or null, is labelled yearly.
                holder.productName.text = if (subscription.subscribe_cycle_month == 1L) {
                    "${context.getString(R.string.pay_ai_cloud_plan)} — ${context.getString(R.string.pay_consecutive_monthly)}"
                } else {
                    "${context.getString(R.string.pay_ai_cloud_plan)} — ${context.getString(R.string.pay_consecutive_yearly)}"
                }

                // For an activated subscription, details are split into active ones and those
                // pending removal, and each group is then split by tier. A detail whose
                // service_ident is none of the four tier names appears in neither section.
                // Example: Premium device A active and Lite device B pending. The active section
                // shows a Premium header with A and an unsubscribe link when allowed. Below it
                // come a divider, the removal tip, a Lite header with B, and the still-valid note.
                if (subscription.state == "3_activated") {
                    val activeServiceList = subscription.details?.filter { it.is_pending_removal != true } ?: emptyList()
                    val premiumList = activeServiceList?.filter { it.service_ident == "Premium" } ?: emptyList()
                    val standardList = activeServiceList?.filter { it.service_ident == "Standard" } ?: emptyList()
                    val basicList = activeServiceList?.filter { it.service_ident == "Basic" } ?: emptyList()
                    val liteList = activeServiceList?.filter { it.service_ident == "Lite" } ?: emptyList()
                    addDeviceInfoView(
                        context, premiumList, standardList, basicList, liteList,
                        holder.deviceContainer, true, subscription.pay_id
                    )

                    val removeDeviceServiceList = subscription.details?.filter { it.is_pending_removal == true } ?: emptyList()
                    val removeDevicePremiumList = removeDeviceServiceList?.filter { it.service_ident == "Premium" } ?: emptyList()
                    val removeDeviceStandardList = removeDeviceServiceList?.filter { it.service_ident == "Standard" } ?: emptyList()
                    val removeDeviceBasicList = removeDeviceServiceList?.filter { it.service_ident == "Basic" } ?: emptyList()
                    val removeDeviceLiteList = removeDeviceServiceList?.filter { it.service_ident == "Lite" } ?: emptyList()
                    addRemoveDeviceInfoView(
                        context, removeDevicePremiumList, removeDeviceStandardList, removeDeviceBasicList, removeDeviceLiteList,
                        holder.removeDeviceContainer
                    )
                } else {
                    // A subscription that is not activated lists every detail by tier, with no
                    // pending-removal split and no unsubscribe links. That is why payId is passed
                    // as empty.
                    val premiumList = subscription.details?.filter { it.service_ident == "Premium" } ?: emptyList()
                    val standardList = subscription.details?.filter { it.service_ident == "Standard" } ?: emptyList()
                    val basicList = subscription.details?.filter { it.service_ident == "Basic" } ?: emptyList()
                    val liteList = subscription.details?.filter { it.service_ident == "Lite" } ?: emptyList()
                    addDeviceInfoView(
                        context, premiumList, standardList, basicList, liteList, holder.deviceContainer,
                        false, ""
                    )
                }

            } else {

                // The name becomes null, leaving the view blank, when the order has no products or
                // orderInfo is null.
                holder.productName.text = item.orderInfo?.products?.firstOrNull()?.subject

                if (subscription.state == "3_activated") {
                    // For this flat layout, unsubscribe links are offered only when the product
                    // category is cardflow. addDeviceListView still shows them just for devices it
                    // cannot find locally.
                    val isCardflow = subscription.product_category == "cardflow"
                    val activeDeviceList = subscription.details.filter { it.is_pending_removal != true }
                    addDeviceListView(
                        context, activeDeviceList, context.getString(R.string.comm_device),
                        holder.deviceContainer, isCardflow, subscription.pay_id, item.orderInfo
                    )

                    val removeDeviceList = subscription.details.filter { it.is_pending_removal == true }
                    // Pending-removal devices form one flat section. It is omitted entirely when
                    // the list is empty.
                    addRemoveDeviceInfoView(context, removeDeviceList, holder.removeDeviceContainer, item.orderInfo)
                } else {
                    // A subscription that is not activated lists all its details under one generic
                    // header, with no unsubscribe links.
                    addDeviceListView(
                        context, subscription.details, context.getString(R.string.comm_device),
                        holder.deviceContainer, false, "", item.orderInfo
                    )
                }
            }
        }

        // Runs after the subscription block. Its name and device sections apply only when there is
        // no subscription, while the number, time, price, coupon, state and buttons apply to every
        // row that has order info.
        item.orderInfo?.let { orderInfo ->
            if (item.orderSubscription == null) {

                val cloudAIProducts = orderInfo.cloud_service_products

                if (cloudAIProducts != null && cloudAIProducts.isNotEmpty()) {

                    // The monthly or yearly choice, and the tier label below, come from the first
                    // cloud product only and are applied to the whole list of devices.
                    holder.productName.text = if (cloudAIProducts.firstOrNull()?.months == 1) {
                        "${context.getString(R.string.pay_ai_cloud_plan)} — ${context.getString(R.string.pay_consecutive_monthly)}"
                    } else {
                        "${context.getString(R.string.pay_ai_cloud_plan)} — ${context.getString(R.string.pay_consecutive_yearly)}"
                    }

                    // An unrecognised tier gives an empty header text. The header view is still
                    // added.
                    val serviceIdent = when (cloudAIProducts.firstOrNull()?.service_ident) {
                        "Lite" -> context.getString(R.string.pay_lite)
                        "Basic" -> context.getString(R.string.pay_basic)
                        "Standard" -> context.getString(R.string.pay_standard)
                        "Premium" -> context.getString(R.string.pay_premium)
                        else -> ""
                    }

                    // Only the device_uid of each cloud product is passed on, so these rows show a
                    // nickname or the bare id, never an order-supplied device name.
                    addDeviceListViewNoPay(
                        context, cloudAIProducts.map { it.device_uid },
                        serviceIdent, holder.deviceContainer
                    )
                } else {
                    // Without cloud products, the first product's subject and device_uids are
                    // used. A missing first product gives a blank name and an empty device list
                    // under the header.
                    holder.productName.text = orderInfo.products.firstOrNull()?.subject
                    addDeviceListViewNoPay(
                        context, orderInfo.products.firstOrNull()?.device_uids ?: emptyList(),
                        context.getString(R.string.comm_device),
                        holder.deviceContainer, orderInfo
                    )
                }
            }

            holder.orderNo.text = context.getString(R.string.my_cloud_trade_no, orderInfo.order_base_info.order_id)
            // create_utc is multiplied by 1000 before formatting, so it is read as seconds. For
            // example, 60 becomes 60000 milliseconds.
            holder.orderTime.text = "${context.getString(R.string.pay_order_time)}:${DateUtil.formatToNormalStyle(orderInfo.order_base_info.create_utc * 1000L)}"
            // Amount and currency are joined with no separator, so "9.99" and "USD" give
            // "9.99USD".
            holder.orderPrice.text = "${orderInfo.order_base_info.order_amount}${orderInfo.order_base_info.order_currency}"
            holder.orderPrice.setTextColor(context.getColor(getServiceColorRes()))

            holder.makePaymentBtn.setBackgroundResource(getPaymentButtonBackgroundRes())
            holder.cancelOrderBtn.setTextColor(context.getColor(getServiceColorRes()))
            holder.cancelOrderBtn.setBackgroundResource(getCancelButtonBackgroundRes())

            // A null or non-numeric discount counts as 0.0 and hides the coupon line. "1.50"
            // parses to 1.5 and is shown as "-1.5 USD", because the Double's own text form is used
            // rather than the original string.
            val discount = orderInfo.order_base_info.coupon_discount_amount?.toDoubleOrNull() ?: 0.0
            if (discount == 0.0) {
                holder.orderCouponPrice.visibility = View.GONE
            } else {
                holder.orderCouponPrice.visibility = View.VISIBLE
                holder.orderCouponPrice.text = "-$discount ${orderInfo.order_base_info.order_currency}"
            }

            when {
                // Processing is checked before unpaid, so a processing order that is also unpaid
                // shows the processing label. A paid, non-processing order keeps the subscription
                // label, or the empty text set at the top of bind.
                orderInfo.order_base_info.state == "9_processing" -> {
                    holder.orderState.text = context.getString(R.string.pay_processing)
                    holder.orderState.setTextColor(context.getColor(R.color.skin_color_primary_blue_00c2f3))
                }
                !orderInfo.order_base_info.is_paid -> {
                    holder.orderState.text = context.getString(R.string.my_cloud_unpay)
                    holder.orderState.setTextColor(context.getColor(R.color.red_E72000))
                }
            }

            // The pay and cancel buttons follow the same condition: both are visible for an unpaid
            // order that is not processing, and both are hidden otherwise.
            holder.makePaymentBtn.visibility = if (!orderInfo.order_base_info.is_paid && orderInfo.order_base_info.state != "9_processing") {
                View.VISIBLE
            } else {
                View.GONE
            }
            holder.cancelOrderBtn.visibility = if (orderInfo.order_base_info.is_paid || orderInfo.order_base_info.state == "9_processing"){
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Used for both the price text and the cancel button text, so the two always match for a given
     * isCloudService.
     */
    private fun getServiceColorRes(): Int = if (isCloudService) R.color.orange_ef9534 else R.color.blue_00c2f3
    private fun getCancelButtonBackgroundRes(): Int = if (isCloudService) R.drawable.pay_bg_history_cancel_cloud else R.drawable.pay_bg_history_cancel_data_plan
    private fun getPaymentButtonBackgroundRes(): Int = if (isCloudService) R.drawable.pay_bg_pay_activate_yellow else R.drawable.pay_bg_data_plan_activate

    /**
     * Adds one section per non-empty tier, in the fixed order Premium, Standard, Basic, Lite. An
     * empty tier adds no header. showUnsubscribe and payId are passed unchanged to every section.
     */
    private fun addDeviceInfoView(
        context: Context,
        premiumList: List<UbiaApiType_OrderSubscriptionDetail>,
        standardList: List<UbiaApiType_OrderSubscriptionDetail>,
        basicList: List<UbiaApiType_OrderSubscriptionDetail>,
        liteList: List<UbiaApiType_OrderSubscriptionDetail>,
        deviceContainer: LinearLayout,
        showUnsubscribe: Boolean,
        payId: String,
    ) {
        if (premiumList.isNotEmpty()) {
            addDeviceListView(context, premiumList, context.getString(R.string.pay_premium), deviceContainer, showUnsubscribe, payId)
        }

        if (standardList.isNotEmpty()) {
            addDeviceListView(context, standardList, context.getString(R.string.pay_standard), deviceContainer, showUnsubscribe, payId)
        }

        if (basicList.isNotEmpty()) {
            addDeviceListView(context, basicList, context.getString(R.string.pay_basic), deviceContainer, showUnsubscribe, payId)
        }

        if (liteList.isNotEmpty()) {
            addDeviceListView(context, liteList, context.getString(R.string.pay_lite), deviceContainer, showUnsubscribe, payId)
        }
    }

    /**
     * Returns before adding anything when all four lists are empty, so no divider or tip appears.
     * Otherwise it adds a 2dp divider with a 24dp top margin, the removal tip, tier sections
     * without unsubscribe links, and a closing note that the service is still valid.
     */
    private fun addRemoveDeviceInfoView(
        context: Context,
        premiumList: List<UbiaApiType_OrderSubscriptionDetail>,
        standardList: List<UbiaApiType_OrderSubscriptionDetail>,
        basicList: List<UbiaApiType_OrderSubscriptionDetail>,
        liteList: List<UbiaApiType_OrderSubscriptionDetail>,
        deviceContainer: LinearLayout,
    ) {
        if (premiumList.isEmpty() && standardList.isEmpty() && basicList.isEmpty() && liteList.isEmpty()) {
            return
        }

        val divider = View(context).apply {
            setBackgroundColor(context.getColor(R.color.bg_ddd))
        }
        deviceContainer.addView(divider, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.dp_2)).apply {
            setMargins(0, context.resources.getDimensionPixelSize(R.dimen.dp_24),0, 0)
        })

        val tipsTextView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_28))
            setTextColor(context.getColor(R.color.black_cc))
            text = context.getString(R.string.pay_removed_from_the_subscription)
        }
        deviceContainer.addView(tipsTextView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, context.resources.getDimensionPixelSize(R.dimen.dp_16),0, 0)
        })

        if (premiumList.isNotEmpty()) {
            addDeviceListView(context, premiumList, context.getString(R.string.pay_premium), deviceContainer)
        }

        if (standardList.isNotEmpty()) {
            addDeviceListView(context, standardList, context.getString(R.string.pay_standard), deviceContainer)
        }

        if (basicList.isNotEmpty()) {
            addDeviceListView(context, basicList, context.getString(R.string.pay_basic), deviceContainer)
        }

        if (liteList.isNotEmpty()) {
            addDeviceListView(context, liteList, context.getString(R.string.pay_lite), deviceContainer)
        }

        val statsTipsTextView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_20))
            setTextColor(context.getColor(R.color.black_4d))
            text = context.getString(R.string.pay_service_is_valid)
        }
        deviceContainer.addView(statsTipsTextView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, context.resources.getDimensionPixelSize(R.dimen.dp_12),0, 0)
        })
    }

    /**
     * A flat version of the removed-devices section: the same divider and tip, then one generic
     * device header, and no closing validity note. It is the only removed-devices path that passes
     * orderInfo on to the per-device relay views.
     */
    private fun addRemoveDeviceInfoView(
        context: Context,
        removeDeviceList: List<UbiaApiType_OrderSubscriptionDetail>,
        deviceContainer: LinearLayout,
        orderInfo: UbiaApiType_OrderInfo? = null,
    ) {
        if (removeDeviceList.isEmpty()) {
            return
        }

        val divider = View(context).apply {
            setBackgroundColor(context.getColor(R.color.bg_ddd))
        }
        deviceContainer.addView(divider, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.dp_2)).apply {
            setMargins(0, context.resources.getDimensionPixelSize(R.dimen.dp_24),0, 0)
        })

        val tipsTextView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_28))
            setTextColor(context.getColor(R.color.black_cc))
            text = context.getString(R.string.pay_removed_from_the_subscription)
        }
        deviceContainer.addView(tipsTextView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, context.resources.getDimensionPixelSize(R.dimen.dp_16),0, 0)
        })

        addDeviceListView(context, removeDeviceList, context.getString(R.string.comm_device), deviceContainer, orderInfo = orderInfo)
    }

    /**
     * Adds a header line, then for each device a row with its name and an optional unsubscribe
     * link, a UID line, and the relay child views. Each call appends to deviceContainer, which is
     * why bind clears the container first.
     */
    private fun addDeviceListView(
        context: Context,
        deviceList: List<UbiaApiType_OrderSubscriptionDetail>,
        tips: String,
        deviceContainer: LinearLayout,
        showUnsubscribe: Boolean = false,
        payId: String = "",
        orderInfo: UbiaApiType_OrderInfo? = null,
    ) {
        val tipsTextView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_24))
            setTextColor(context.getColor(R.color.black_cc))
            text = tips
        }
        deviceContainer.addView(tipsTextView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, context.resources.getDimensionPixelSize(R.dimen.dp_24),0, 0)
        })

        deviceList.forEach { device ->

            val deviceId = device.device_id
            // 设备不在服务器设备列表中时可退订
            val isUnsubscribe = DeviceManagerment.getDevice(deviceId) == null

            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }

            val deviceName = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_24))
                setTextColor(context.getColor(R.color.black_cc))
                // 优先取服务器设备列表中的昵称，其次取订单中的设备名，最后显示设备ID
                text = DeviceManagerment.getDevice(deviceId)?.deviceInfo?.nickName
                    ?: device.device_name?.takeIf { it.isNotBlank() }
                    ?: deviceId
            }
            // Zero width with weight 1 lets the name take all the remaining space, which pushes
            // the unsubscribe link to the row's right edge.
            layout.addView(deviceName, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F))

            // Both conditions are required: the caller must allow unsubscribing, and getDevice
            // must return null for this id.
            if (showUnsubscribe && isUnsubscribe) {
                val unsubscribeTips = TextView(context).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_24))
                    setTextColor(context.getColor(R.color.black_99))
                    text = context.getString(R.string.pay_unsubscribe)
                    setPadding(context.resources.getDimensionPixelSize(R.dimen.dp_10), 0, 0, 0)
                    setOnClickListener {
                        // deviceId and payId are captured when the row is built. A later change to
                        // the items list does not update an already-built link.
                        unsubscribeClick(Pair(deviceId, payId))
                    }
                }

                layout.addView(unsubscribeTips, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }

            deviceContainer.addView(layout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, context.resources.getDimensionPixelSize(R.dimen.dp_6),0, 0)
            })

            val id = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_24))
                setTextColor(context.getColor(R.color.black_cc))
                text = "${context.getString(R.string.main_share_uid_a)}$deviceId"
            }

            deviceContainer.addView(id, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, context.resources.getDimensionPixelSize(R.dimen.dp_6),0, 0)
            })

            // Called once per device, after that device's UID line. orderInfo is null for the
            // tiered subscription sections, because addDeviceInfoView and the four-list removal
            // view never pass it.
            PayHistoryRelayChildViews.append(deviceContainer, orderInfo, deviceId)
        }
    }

    /**
     * Like addDeviceListView, but it takes bare id strings, so it never shows an unsubscribe link.
     * The display name is the nickname from getDevice, or the id when there is none.
     */
    private fun addDeviceListViewNoPay(
        context: Context,
        deviceList: List<String>,
        tips: String,
        deviceContainer: LinearLayout,
        orderInfo: UbiaApiType_OrderInfo? = null,
    ) {
        val tipsTextView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_24))
            setTextColor(context.getColor(R.color.black_cc))
            text = tips
        }
        deviceContainer.addView(tipsTextView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, context.resources.getDimensionPixelSize(R.dimen.dp_24),0, 0)
        })

        deviceList.forEach { deviceId ->

            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }

            val deviceName = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_24))
                setTextColor(context.getColor(R.color.black_cc))
                var name = deviceId
                DeviceManagerment.getDevice(deviceId)?.deviceInfo?.nickName?.let {
                    name = it
                }

                text = name
            }
            layout.addView(deviceName, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F))

            deviceContainer.addView(layout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, context.resources.getDimensionPixelSize(R.dimen.dp_6),0, 0)
            })

            val id = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_24))
                setTextColor(context.getColor(R.color.black_cc))
                text = "${context.getString(R.string.main_share_uid_a)}$deviceId"
            }

            deviceContainer.addView(id, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, context.resources.getDimensionPixelSize(R.dimen.dp_6),0, 0)
            })

            // Called with the same container and id as the rows above. orderInfo is null for the
            // cloud-product path and set for the product device_uids path.
            PayHistoryRelayChildViews.append(deviceContainer, orderInfo, deviceId)

        }
    }
}
