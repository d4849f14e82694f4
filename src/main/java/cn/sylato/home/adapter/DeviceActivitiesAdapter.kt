/*
 * Shows device activity entries in a RecyclerView, each row with title, device name, formatted
 * time and an unread marker. The adapter keeps its own list, which submitList replaces wholesale.
 * markItemRead and markAllItemsRead set is_read on the stored entries and then notify, so the next
 * bind hides the unread marker. A row click calls onUnreadItemClick first, only when the entry is
 * unread, and then onItemClick.
 */
package cn.sylato.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.sylato.home.R
import com.sylato.serverapi.type.UbiaApiType_DeviceActivityListItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DeviceActivitiesAdapter(
    private val onItemClick: (UbiaApiType_DeviceActivityListItem) -> Unit = {},
    private val onUnreadItemClick: (UbiaApiType_DeviceActivityListItem) -> Unit = {}
) : RecyclerView.Adapter<DeviceActivitiesAdapter.ViewHolder>() {
    // Holds the adapter's own list, so later changes to a list passed to submitList do not alter
    // what is shown.
    private val items = mutableListOf<UbiaApiType_DeviceActivityListItem>()

    fun submitList(newItems: List<UbiaApiType_DeviceActivityListItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun markItemRead(item: UbiaApiType_DeviceActivityListItem) {
        // Matches on message_id rather than object identity, so an equal entry from another list
        // still finds its row; no match returns without notifying.
        val position = items.indexOfFirst { it.message_id == item.message_id }
        if (position == -1) return
        items[position].is_read = true
        notifyItemChanged(position)
    }

    fun markAllItemsRead() {
        items.forEach { it.is_read = true }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_device_activity, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        holder.itemView.setOnClickListener {
            // is_read is nullable, and only an explicit false counts as unread, so null never
            // triggers onUnreadItemClick.
            if (item.is_read == false) {
                onUnreadItemClick(item)
            }
            onItemClick(item)
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.device_activity_title)
        private val deviceName: TextView = itemView.findViewById(R.id.device_activity_device_name)
        private val time: TextView = itemView.findViewById(R.id.device_activity_time)
        private val unread: View = itemView.findViewById(R.id.device_activity_unread)

        fun bind(item: UbiaApiType_DeviceActivityListItem) {
            title.text = item.title.orEmpty()
            deviceName.text = item.device_name.orEmpty()
            // utc_at is taken as seconds and multiplied by 1000 for Date; for example 120 becomes
            // 120000 ms, while null, zero or negative values give empty text.
            time.text = item.utc_at?.toLong()?.takeIf { it > 0 }?.let {
                TIME_FORMAT.format(Date(it * 1000))
            }.orEmpty()
            unread.visibility = if (item.is_read == false) View.VISIBLE else View.GONE
        }

        companion object {
            /**
             * One formatter is shared by all holders; it uses the device's default time zone, and
             * Locale.US fixes the digit and month style.
             */
            private val TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        }
    }
}
