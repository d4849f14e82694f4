/*
 * Shows a list of orders in a RecyclerView, one card per order, with order number, plan name,
 * duration, linked devices, order time, price, discount and payment state. The caller sets items
 * and supplies the two click lambdas. Setting items does not notify the adapter, so the caller
 * must trigger a refresh. onBindViewHolder picks the AI cloud branch when cloud_service_products
 * is non-empty and the generic products branch otherwise, and fills the device area through
 * addDeviceInfoView. isCloudService only selects the accent color and the two button drawables.
 */
package cn.sylato.pay.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.sylato.pay.R
import cn.sylato.util.DateUtil
import cn.sylato.util.ResourceUtil

import com.cysatec.manager.DeviceManagerment
import com.sylato.serverapi.type.UbiaApiType_OrderInfo

/**
 * 购买记录适配器（云服务 / 流量套餐）
 */
class PayHistorySinglePurchaseAdapter(
    private val isCloudService: Boolean,
    private val makePaymentClick: (UbiaApiType_OrderInfo) -> Unit,
    private val cancelOrderClick: (UbiaApiType_OrderInfo) -> Unit
): RecyclerView.Adapter<PayHistorySinglePurchaseAdapter.PayHistorySinglePurchaseViewHolder>() {

    /**
     * 订单信息列表
     */
    var items = emptyList<UbiaApiType_OrderInfo>()

    /**
     * 购买记录界面 VH
     */
    inner class PayHistorySinglePurchaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        // Views are looked up once per holder here, not on every bind.
        val orderNo: TextView = itemView.findViewById(R.id.order_no)
        val productName: TextView = itemView.findViewById(R.id.product_name)
        val productDay: TextView = itemView.findViewById(R.id.product_day)
        val orderTime: TextView = itemView.findViewById(R.id.order_time)
        val deviceTitle: TextView = itemView.findViewById(R.id.device_title)
        // Device rows are added to this container in code by addDeviceInfoView, not inflated from
        // the layout.
        val deviceList: LinearLayout = itemView.findViewById(R.id.device_list)
        val orderPrice: TextView = itemView.findViewById(R.id.order_price)
        val orderCouponPrice: TextView = itemView.findViewById(R.id.order_coupon_price)
        val orderState: TextView = itemView.findViewById(R.id.order_state)
        val makePaymentBtn: TextView = itemView.findViewById(R.id.make_payment_btn)
        val cancelOrderBtn: TextView = itemView.findViewById(R.id.cancel_order_btn)

        // Listeners are set once per holder and look up the order at click time through
        // bindingAdapterPosition, so a recycled holder reports the order at its current position.
        // NO_POSITION and an index past the end of items are ignored.
        init {
            makePaymentBtn.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    items.getOrNull(position)?.let {
                        makePaymentClick(it)
                    }
                }
            }
            cancelOrderBtn.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    items.getOrNull(position)?.let {
                        cancelOrderClick(it)
                    }
                }
            }
        }
    }

    /**
     * Device rows are cleared first because holders are recycled and the rows are added in code.
     * Without removeAllViews a reused card would keep the previous order's devices. A position
     * outside items leaves the holder unchanged.
     */
    override fun onBindViewHolder(holder: PayHistorySinglePurchaseViewHolder, position: Int) {
        val context = holder.itemView.context
        items.getOrNull(position)?.let { item ->
            holder.deviceList.removeAllViews()
            // 订单号
            holder.orderNo.text = context.getString(R.string.my_cloud_trade_no, item.order_base_info.order_id)
            // AI云服务套餐, 关联一个或多个记录，平铺数据
            val ai_cloud_products = item.cloud_service_products
            // Cloud orders take the name, duration and devices from cloud_service_products, which
            // has one entry per device. Example: entries for devices A, B and C give the plan name
            // from the first entry and three device blocks.
            if (!ai_cloud_products.isNullOrEmpty())  {
                // 商品名称(套餐名称)
                holder.productName.text = context.getString(R.string.pay_ai_cloud_plan) + " — " + getIdentText(context, ai_cloud_products.firstOrNull()?.service_ident ?: "")
                // 套餐天数
                holder.productDay.text = if (ai_cloud_products.firstOrNull()?.days == 30) {
                    // Only exactly 30 days maps to this label. Any other value of the first entry,
                    // including null, shows the one-year label.
                    context.getString(R.string.pay_30_days)
                } else {
                    context.getString(R.string.pay_one_year)
                }
                // 关联设备
                holder.deviceTitle.text = context.getString(R.string.comm_device) + ":"
                for (product in ai_cloud_products) {
                    addDeviceInfoView(context, holder.deviceList, product.device_uid, item)
                }
            } else {
                // 商品名称(套餐名称)
                holder.productName.text = item.products.firstOrNull()?.subject
                // 套餐天数
                holder.productDay.text = "${item.products.firstOrNull()?.days} ${context.getString(R.string.main_days)}"
                // 关联设备
                holder.deviceTitle.text = context.getString(R.string.comm_device) + ":"
                // Devices for a non-cloud order come only from the first product's device_uids. A
                // null list adds no rows, but the device title is still shown.
                item.products.firstOrNull()?.run {
                    device_uids?.let {
                        for (uid in it) {
                            addDeviceInfoView(context, holder.deviceList, uid, item)
                        }
                    }
                }
            }
            // 下单时间
            val orderTime = DateUtil.formatToNormalStyle(item.order_base_info.create_utc * 1000L)
            holder.orderTime.text = context.getString(R.string.pay_order_time) + ":" + orderTime
            // 商品价格
            holder.orderPrice.text = "${item.order_base_info.order_amount}${item.order_base_info.order_currency}"
            // 重设主题色
            holder.orderPrice.setTextColor(context.getColor(getServiceColorRes()))
            // Colors and backgrounds are reset on every bind, so a recycled holder never keeps the
            // styling of another list type.
            holder.makePaymentBtn.setBackgroundResource(getPaymentButtonBackgroundRes())
            holder.cancelOrderBtn.setTextColor(context.getColor(getServiceColorRes()))
            holder.cancelOrderBtn.setBackgroundResource(getCancelButtonBackgroundRes())
            // 优惠金额
            val discountPrice = item.order_base_info.coupon_discount_amount?.toDoubleOrNull() ?: 0.0
            // coupon_discount_amount is text. Null or non-numeric text becomes 0.0 and hides the
            // line. Example: "5.50" parses to 5.5 and shows as -5.5 followed by the order
            // currency.
            if (discountPrice != 0.0) {
                holder.orderCouponPrice.visibility = View.VISIBLE
                holder.orderCouponPrice.text = "-${discountPrice} ${item.order_base_info.order_currency}"
            } else {
                holder.orderCouponPrice.visibility = View.GONE
            }
            // 订单状态
            val orderStateText = if (item.order_base_info.is_refunded) {
                // A refund overrides every other flag, for both the text and the color.
                context.getString(R.string.comm_refunded)
            } else {
                // The order of checks matters. State 9_processing is tested before is_paid, so an
                // unpaid order in that state shows the processing text, not the unpaid text.
                when {
                    item.order_base_info.state == "9_processing" -> {
                        context.getString(R.string.pay_processing)
                    }
                    !item.order_base_info.is_paid -> {
                        context.getString(R.string.my_cloud_unpay)
                    }
                    else -> {
                        context.getString(R.string.my_cloud_payed)
                    }
                }
            }
            // The color follows the same precedence: refunded gives black_66, paid or 9_processing
            // gives the blue, and anything else gives red_E72000.
            val orderStateColor = if (item.order_base_info.is_refunded) {
                context.getColor(R.color.black_66)
            } else {
                if (item.order_base_info.is_paid || item.order_base_info.state == "9_processing") {
                    context.getColor(R.color.skin_color_primary_blue_00c2f3)
                } else {
                    context.getColor(R.color.red_E72000)
                }
            }
            holder.orderState.text = orderStateText
            holder.orderState.setTextColor(orderStateColor)
            // 订单状态决定底部的按钮
            holder.makePaymentBtn.visibility = if (item.order_base_info.is_paid || item.order_base_info.state == "9_processing") {
                // Both action buttons appear only when the order is neither paid nor in
                // 9_processing. is_refunded plays no part in their visibility.
                View.GONE
            } else {
                View.VISIBLE
            }
            holder.cancelOrderBtn.visibility = if (item.order_base_info.is_paid || item.order_base_info.state == "9_processing") {
                View.GONE
            } else View.VISIBLE
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PayHistorySinglePurchaseViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the XML root's layout params apply.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pay_history_single_purchase, parent, false)
        return PayHistorySinglePurchaseViewHolder(view)
    }

    /**
     * Appends two text rows per device: the nickname from DeviceManagerment, or the raw uid when
     * no device is found, and then a uid line. PayHistoryRelayChildViews.append then adds its rows
     * for that uid and order. Text size is given in pixels from a dimension resource. The larger
     * top margin on the name row separates device blocks more than a name is separated from its
     * uid.
     */
    @SuppressLint("SetTextI18n")
    private fun addDeviceInfoView(context: Context, container: LinearLayout, uid: String, orderInfo: UbiaApiType_OrderInfo? = null) {
        val device = DeviceManagerment.getDevice(uid)
        val nickname = if (device != null) device.deviceInfo.nickName else uid
        // 设备昵称
        val name = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_24))
            setTextColor(context.getColor(R.color.black_cc))
            text = nickname
        }
        container.addView(name, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply {
                setMargins(0, ResourceUtil.getDimensionPixelSize(R.dimen.dp_16), 0, 0)
            })
        // 设备 UID
        val uidView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_24))
            setTextColor(context.getColor(R.color.black_cc))
            text = context.getString(R.string.main_share_uid_a) + uid
        }
        container.addView(uidView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply {
                setMargins(0, ResourceUtil.getDimensionPixelSize(R.dimen.dp_6), 0, 0)
            })
        // 关联的子设备
        PayHistoryRelayChildViews.append(container, orderInfo, uid)
    }

    /**
     * Maps the first cloud product's service_ident to a localized tier name. An unknown or empty
     * ident yields an empty string, leaving the title as the plan label and the dash only.
     */
    private fun getIdentText(context: Context, identType: String): String {
        return when (identType) {
            "Lite" -> context.getString(R.string.pay_lite)
            "Basic" -> context.getString(R.string.pay_basic)
            "Standard" -> context.getString(R.string.pay_standard)
            "Premium" -> context.getString(R.string.pay_premium)
            else -> ""
        }
    }

    /**
     * Accent for the price and cancel text, shared by both list types and chosen only by
     * isCloudService.
     */
    private fun getServiceColorRes(): Int {
        return if (isCloudService) R.color.orange_ef9534 else R.color.blue_00c2f3
    }

    private fun getPaymentButtonBackgroundRes(): Int {
        return if (isCloudService) R.drawable.pay_bg_pay_activate_yellow else R.drawable.pay_bg_data_plan_activate
    }

    private fun getCancelButtonBackgroundRes(): Int {
        return if (isCloudService) R.drawable.pay_bg_history_cancel_cloud else R.drawable.pay_bg_history_cancel_data_plan
    }

    /**
     * Follows the current items list, so replacing items changes the count before any views are
     * refreshed.
     */
    override fun getItemCount(): Int {
        return items.size
    }

}
