/*
 * Pairs a server notification entry with a mutable UI expansion flag.
 */
package cn.sylato.home.model

import com.sylato.serverapi.type.UbiaApiType_SystemNotificationListItem

data class SystemNotificationItem(
    val item: UbiaApiType_SystemNotificationListItem = UbiaApiType_SystemNotificationListItem(),
    var isExpanded: Boolean = false
)
