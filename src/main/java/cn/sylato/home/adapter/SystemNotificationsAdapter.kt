package cn.sylato.home.adapter

import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import cn.sylato.home.R
import cn.sylato.home.model.SystemNotificationItem

import com.sylato.serverapi.type.UbiaApiType_MessageActionTypeEnum
import com.sylato.serverapi.type.UbiaApiType_ShareStatusEnum
import com.sylato.serverapi.type.UbiaApiType_SystemNotificationDisplayTypeEnum

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SystemNotificationsAdapter(
    private val onShareClick: (SystemNotificationItem) -> Unit,
    private val onOpenPageClick: (SystemNotificationItem) -> Unit,
    private val onUnreadItemClick: (SystemNotificationItem) -> Unit
) : RecyclerView.Adapter<SystemNotificationsAdapter.ViewHolder>() {

    private val items = mutableListOf<SystemNotificationItem>()

    fun submitList(newItems: List<SystemNotificationItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun markItemRead(item: SystemNotificationItem) {
        // Items are matched by message id, not by identity, and the stored item is marked read in
        // place.
        val index = items.indexOfFirst { it.item.message_id == item.item.message_id }
        if (index == -1) {
            return
        }
        items[index].item.is_read = true
        notifyItemChanged(index)
    }

    fun markAllItemsRead() {
        items.forEach { it.item.is_read = true }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_system_notification, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        // Accepted or rejected shares are disabled and their clicks are ignored, so they never
        // trigger the read callback or the share action.
        val isHandled = holder.isAcceptedOrRejected(item)
        holder.jumpArea.isEnabled = !isHandled
        holder.expandArea.isEnabled = true
        holder.jumpArea.setOnClickListener {
            if (isHandled) {
                return@setOnClickListener
            }
            // A null read flag is not treated as unread; only an explicit false counts.
            if (item.item.is_read == false) {
                onUnreadItemClick(item)
            }
            when (item.item.action_type) {
                UbiaApiType_MessageActionTypeEnum.MessageActionTypeShare.value -> {
                    if (item.item.share?.status == UbiaApiType_ShareStatusEnum.ShareStatusCanceled.value) {
                        return@setOnClickListener
                    }
                    onShareClick(item)
                }

                UbiaApiType_MessageActionTypeEnum.MessageActionTypeOpenPage.value -> {
                    if (item.item.announcement?.url.isNullOrBlank()) {
                        return@setOnClickListener
                    }
                    onOpenPageClick(item)
                }

                else -> Unit
            }
        }
        holder.expandArea.setOnClickListener {
            if (!holder.canExpand) {
                return@setOnClickListener
            }
            // The adapter position is read at click time, because the bound position may be stale
            // after other items change. It is -1 when the holder is no longer bound.
            toggleExpanded(item, holder.bindingAdapterPosition)
        }
    }

    private fun toggleExpanded(item: SystemNotificationItem, position: Int) {
        item.isExpanded = !item.isExpanded
        if (position != -1) {
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onViewRecycled(holder: ViewHolder) {
        // Bumping the version and clearing the bound item here stops a measure still queued from
        // the last bind from showing the expand icon on a recycled view.
        holder.invalidatePendingContentMeasure()
        super.onViewRecycled(holder)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            private val TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        }

        private val icon: ImageView = itemView.findViewById(R.id.notification_icon)
        private val title: TextView = itemView.findViewById(R.id.notification_title)
        private val deviceName: TextView = itemView.findViewById(R.id.notification_device_name)
        private val content: TextView = itemView.findViewById(R.id.notification_content)
        private val time: TextView = itemView.findViewById(R.id.notification_time)
        private val unread: ImageView = itemView.findViewById(R.id.notification_unread)
        private val action: TextView = itemView.findViewById(R.id.notification_share_status)
        private val expandIcon: ImageView = itemView.findViewById(R.id.notification_expand)
        val jumpArea: View = itemView.findViewById(R.id.notification_jump_area)
        val expandArea: View = itemView.findViewById(R.id.notification_expand_area)
        var canExpand = false
            private set
        private var bindVersion = 0
        private var boundItem: SystemNotificationItem? = null

        private fun alignExpandIconWithContentFirstLine() {
            val layoutParams = expandIcon.layoutParams as? FrameLayout.LayoutParams ?: return
            // Only a fixed pixel height works here. MATCH_PARENT and WRAP_CONTENT are negative, so
            // alignment is skipped.
            val iconHeight = layoutParams.height.takeIf { it > 0 } ?: return
            // For example, content at 40px and expand area at 10px gives 30. With a 20px line
            // height the line centre is 40, and a 24px icon gets a top margin of 28.
            val contentTop = content.top - expandArea.top
            val firstLineCenter = contentTop + (content.lineHeight / 2)
            val marginTop = (firstLineCenter - iconHeight / 2).coerceAtLeast(0)
            // Reassigning layout params requests a new layout, so it is skipped when the margin is
            // unchanged.
            if (layoutParams.topMargin == marginTop) {
                return
            }
            layoutParams.topMargin = marginTop
            expandIcon.layoutParams = layoutParams
        }

        /**
         * This measures with its own layout and no line limit because the TextView may be capped
         * at one line. Its own layout would never report more lines than shown. Zero width (not
         * laid out yet) or empty text counts as not overflowing.
         */
        private fun isContentOverflowing(view: TextView): Boolean {
            if (view.width <= 0 || view.text.isNullOrEmpty()) {
                return false
            }
            val layout = StaticLayout(
                view.text,
                view.paint,
                view.width,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0f,
                view.includeFontPadding
            )
            return layout.lineCount > 1
        }

        fun bind(notification: SystemNotificationItem) {
            // Each bind bumps this counter, so a measure posted by an earlier bind sees a newer
            // version and is dropped instead of touching the current item's views.
            bindVersion += 1
            val currentBindVersion = bindVersion
            boundItem = notification

            val item = notification.item
            icon.setImageResource(
                when {
                    // A cancelled share keeps the share icon even when its action type is not
                    // share.
                    item.action_type == UbiaApiType_MessageActionTypeEnum.MessageActionTypeShare.value ||
                            item.share?.status == UbiaApiType_ShareStatusEnum.ShareStatusCanceled.value ->
                        R.drawable.ic_message_share_notification

                    item.display_type == UbiaApiType_SystemNotificationDisplayTypeEnum.SystemNotificationDisplayTypeDeviceNotice.value ->
                        R.drawable.ic_message_device_notification

                    else -> R.drawable.ic_message_system_notification
                }
            )
            title.text = item.title.orEmpty()
            val isDeviceNotice = item.display_type ==
                    UbiaApiType_SystemNotificationDisplayTypeEnum.SystemNotificationDisplayTypeDeviceNotice.value
            deviceName.text = item.device?.device_name.orEmpty()
            deviceName.isVisible = isDeviceNotice && deviceName.text.isNotBlank()
            unread.isVisible = item.is_read == false
            content.text = item.content.orEmpty()
            content.maxLines = if (notification.isExpanded) Int.MAX_VALUE else 1
            content.ellipsize = if (notification.isExpanded) null else TextUtils.TruncateAt.END
            // The timestamp is in seconds, so it is multiplied by 1000 for Date. Missing, zero or
            // negative values show no time.
            time.text = item.utc_at?.toLong()
                ?.takeIf { it > 0L }
                ?.let { TIME_FORMAT.format(Date(it * 1000L)) }
                .orEmpty()
            val statusText = shareStatusText(item.share?.status)
            action.text = statusText
            action.isVisible = item.action_type == UbiaApiType_MessageActionTypeEnum.MessageActionTypeShare.value &&
                    statusText.isNotBlank()
            // The icon is hidden and expansion is disabled until the posted measure confirms
            // overflow, so state from a previous item never shows.
            expandIcon.isVisible = false
            expandIcon.rotation = if (notification.isExpanded) 180f else 0f
            canExpand = false

            // Measure after layout; skip if the holder was rebound or recycled in the meantime.
            content.post {
                if (boundItem !== notification || currentBindVersion != bindVersion) {
                    return@post
                }
                canExpand = isContentOverflowing(content)
                alignExpandIconWithContentFirstLine()
                expandIcon.isVisible = canExpand
            }
        }

        fun invalidatePendingContentMeasure() {
            bindVersion += 1
            boundItem = null
            canExpand = false
            expandIcon.isVisible = false
        }

        fun isAcceptedOrRejected(notification: SystemNotificationItem): Boolean {
            val status = notification.item.share?.status
            return status == UbiaApiType_ShareStatusEnum.ShareStatusAccepted.value ||
                    status == UbiaApiType_ShareStatusEnum.ShareStatusRejected.value
        }

        private fun shareStatusText(status: Long?): String = when (status) {
            UbiaApiType_ShareStatusEnum.ShareStatusAccepted.value ->
                itemView.context.getString(R.string.setting_share_accepted)

            UbiaApiType_ShareStatusEnum.ShareStatusRejected.value ->
                itemView.context.getString(R.string.my_authority_not_allow)

            else -> ""
        }
    }
}
