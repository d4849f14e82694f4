package cn.sylato.pay.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.sylato.pay.R
import cn.sylato.pay.data.PayMultiServiceItem
import com.cysatec.manager.DeviceManagerment

/**
 * The devices a cloud plan can be added to: name, UID (copyable), the plan's price, whether the
 * device is chosen, and its free trial and plan upgrade offers when it has them.
 */
class PayMultiAddOnAdapter(
    private val onClick: (PayMultiServiceItem) -> Unit,
    private val onCopyClick: (String) -> Unit,
    private val onClickFreeTrial: (PayMultiServiceItem) -> Unit,
    private val onUpgradeService: (PayMultiServiceItem) -> Unit,
) : RecyclerView.Adapter<PayMultiAddOnAdapter.Holder>() {

    private var items: List<PayMultiServiceItem> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: ImageView = view.findViewById(R.id.iv_cb)
        val name: TextView = view.findViewById(R.id.device_name)
        val uid: TextView = view.findViewById(R.id.device_uid)
        val price: TextView = view.findViewById(R.id.device_price)
        val freeTrial: TextView = view.findViewById(R.id.free_trial)
        val upgrade: TextView = view.findViewById(R.id.upgrade_btn)
    }

    fun setItems(list: List<PayMultiServiceItem>) {
        items = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.pay_item_multi_device, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val uid = item.deviceService.uid
        holder.name.text = DeviceManagerment.getDevice(uid)?.deviceInfo?.nickName ?: item.deviceName
        holder.uid.text = uid
        holder.price.text = "${item.productDetail.amount} ${item.productDetail.currency}"
        holder.check.setImageResource(if (item.isSelect) R.drawable.icon_selected else R.drawable.comm_bg_cb)
        holder.freeTrial.visibility = if (item.hasFreeTrail) View.VISIBLE else View.GONE
        holder.upgrade.visibility = if (item.migrateProduct != null) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onClick(item) }
        holder.uid.setOnClickListener { onCopyClick(uid) }
        holder.freeTrial.setOnClickListener { onClickFreeTrial(item) }
        holder.upgrade.setOnClickListener { onUpgradeService(item) }
    }
}
