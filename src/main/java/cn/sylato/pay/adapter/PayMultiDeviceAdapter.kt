/*
 * Base for the multi-device plan lists. It holds one list of PayMultiServiceItem and inflates a
 * row for each item. For every row it sets the name, the UID and the UID's copy tap, then hands
 * the holder to the subclass's bind for the remaining views. Each row reads its UID from
 * item.deviceService.
 */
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
 * A list of devices on the multi-device plan page, one pay_item_multi_device row each: the
 * device's name and UID (tapped: copied); bind fills in the rest of the row.
 */
abstract class PayMultiDeviceAdapter(
    private val onCopyClick: (String) -> Unit,
) : RecyclerView.Adapter<PayMultiDeviceAdapter.Holder>() {

    /**
     * Starts empty, so the list shows no rows until setItems is called.
     */
    private var items: List<PayMultiServiceItem> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: ImageView = view.findViewById(R.id.iv_cb)
        val name: TextView = view.findViewById(R.id.device_name)
        val uid: TextView = view.findViewById(R.id.device_uid)
        val price: TextView = view.findViewById(R.id.device_price)
        val freeTrial: TextView = view.findViewById(R.id.free_trial)
        val upgrade: TextView = view.findViewById(R.id.upgrade_btn)
    }

    /**
     * Only swaps the reference and notifies nothing, so rows already drawn keep their old content
     * until the caller notifies the adapter.
     */
    fun setItems(list: List<PayMultiServiceItem>) {
        items = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.pay_item_multi_device, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val uid = item.deviceService.uid
        // Uses the item's own deviceName when DeviceManagerment has no device for this UID, or
        // that device has no nickname.
        holder.name.text = DeviceManagerment.getDevice(uid)?.deviceInfo?.nickName ?: item.deviceName
        holder.uid.text = uid
        holder.uid.setOnClickListener { onCopyClick(uid) }
        // Runs last, so a subclass can overwrite anything set above for the row.
        bind(holder, item)
    }

    protected abstract fun bind(holder: Holder, item: PayMultiServiceItem)
}
