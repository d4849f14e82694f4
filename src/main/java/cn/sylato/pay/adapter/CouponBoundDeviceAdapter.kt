package cn.sylato.pay.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.sylato.pay.R
import com.sylato.serverapi.type.UbiaApiType_OrderCouponSelection
import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo

/**
 * The coupons usable on an order, each with the device it is applied to. Tapping a coupon applies
 * it to the first chosen device, or takes it off again when it is applied; the caller updates the
 * selections and redraws.
 */
class CouponBoundDeviceAdapter(
    private val coupons: List<UbiaApiType_UserCouponInfo>,
    private val deviceIds: List<String>,
    private val selections: List<UbiaApiType_OrderCouponSelection>,
    private val onCouponDeviceChange: (String, String) -> Unit
) : RecyclerView.Adapter<CouponBoundDeviceAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.coupon_name)
        val device: TextView = view.findViewById(R.id.coupon_device)
        val check: ImageView = view.findViewById(R.id.coupon_check)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.pay_item_coupon_bound_device, parent, false))

    override fun getItemCount(): Int = coupons.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val coupon = coupons[position]
        val boundDevice = selections.firstOrNull { it.coupon_id == coupon.coupon_id }?.device_id.orEmpty()
        holder.name.text = holder.itemView.context.getString(R.string.pay_coupon_discount, coupon.discount_percent ?: 0L)
        holder.device.text = boundDevice
        holder.check.setImageResource(if (boundDevice.isNotEmpty()) R.drawable.icon_selected else R.drawable.comm_bg_cb)
        holder.itemView.setOnClickListener {
            val deviceId = if (boundDevice.isNotEmpty()) "" else deviceIds.firstOrNull().orEmpty()
            onCouponDeviceChange(coupon.coupon_id, deviceId)
        }
    }
}
