package cn.sylato.pay.adapter

import android.view.View
import cn.sylato.pay.data.PayMultiServiceItem

/**
 * The devices already in the account's subscription: name, UID (copyable), their level and its
 * price; tapping the level offers a change of level.
 */
class PayMultiInSubscriptionAdapter(
    onCopyClick: (String) -> Unit,
    private val onUpgradeLevel: (PayMultiServiceItem) -> Unit,
) : PayMultiDeviceAdapter(onCopyClick) {

    override fun bind(holder: PayMultiDeviceAdapter.Holder, item: PayMultiServiceItem) {
        val level = item.upgradeLevel.ifBlank { item.deviceService.services?.CloudV2?.service_ident.orEmpty() }
        holder.upgrade.text = level
        holder.price.text = if (item.upgradePrice > 0) "${item.upgradePrice} ${item.upgradeCurrency}" else ""
        holder.check.visibility = View.GONE
        holder.freeTrial.visibility = View.GONE
        holder.upgrade.setOnClickListener { onUpgradeLevel(item) }
    }
}
