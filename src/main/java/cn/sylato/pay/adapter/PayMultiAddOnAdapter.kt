package cn.sylato.pay.adapter

import android.view.View
import cn.sylato.pay.R
import cn.sylato.pay.data.PayMultiServiceItem

/**
 * The devices a cloud plan can be added to: name, UID (copyable), the plan's price, whether the
 * device is chosen, and its free trial and plan upgrade offers when it has them.
 */
class PayMultiAddOnAdapter(
    private val onClick: (PayMultiServiceItem) -> Unit,
    onCopyClick: (String) -> Unit,
    private val onClickFreeTrial: (PayMultiServiceItem) -> Unit,
    private val onUpgradeService: (PayMultiServiceItem) -> Unit,
) : PayMultiDeviceAdapter(onCopyClick) {

    override fun bind(holder: PayMultiDeviceAdapter.Holder, item: PayMultiServiceItem) {
        holder.price.text = "${item.productDetail.amount} ${item.productDetail.currency}"
        holder.check.setImageResource(if (item.isSelect) R.drawable.icon_selected else R.drawable.comm_bg_cb)
        holder.freeTrial.visibility = if (item.hasFreeTrail) View.VISIBLE else View.GONE
        holder.upgrade.visibility = if (item.migrateProduct != null) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onClick(item) }
        holder.freeTrial.setOnClickListener { onClickFreeTrial(item) }
        holder.upgrade.setOnClickListener { onUpgradeService(item) }
    }
}
