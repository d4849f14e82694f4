package cn.sylato.home.viewmodel

import android.annotation.SuppressLint
import android.app.Application

import cn.sylato.home.model.SystemNotificationItem
import cn.sylato.manager.MessageUnreadManager

import com.blankj.utilcode.util.LogUtils
import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_MarkMessagesReadRequest
import com.sylato.serverapi.type.UbiaApiType_MessageReference

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The system notifications page. The cloud API has no call that lists system notifications, so
 * the page's list stays empty (the page shows its empty state) and it has no message days.
 */
class SystemNotificationsViewModel(application: Application) : MessageListPageViewModel(application) {

    private companion object {
        const val TAG = "SystemNotificationsViewModel"
    }

    private val _systemNotificationItemsFlow = MutableStateFlow<List<SystemNotificationItem>>(emptyList())
    val systemNotificationItemsFlow: StateFlow<List<SystemNotificationItem>>
        get() = _systemNotificationItemsFlow.asStateFlow()

    val waitDialogFlow: StateFlow<Boolean> = MutableStateFlow(false).asStateFlow()

    /** No cloud call gives the days that have system notifications. */
    fun getCalendarFlagV2(year: Int, month: Int) {
    }

    /** No cloud call lists system notifications: the day's list is empty. */
    fun loadSystemNotifications(startTime: Long) {
        _systemNotificationItemsFlow.value = emptyList()
    }

    fun loadNextSystemNotifications() {
    }

    @SuppressLint("CheckResult")
    fun markMessageRead(item: SystemNotificationItem, onSuccess: () -> Unit) {
        val messageId = item.item.message_id?.takeIf { it.isNotBlank() } ?: return
        val request = UbiaApiType_MarkMessagesReadRequest().apply {
            items = listOf(UbiaApiType_MessageReference().apply { message_id = messageId })
        }
        ServerApiClient.getApiService().callMarkMessagesRead(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.getCode() == 0) {
                    MessageUnreadManager.updateUnreadStatus(response.getData()!!.unread_status)
                    onSuccess()
                } else {
                    LogUtils.eTag(TAG, "markMessageRead failed: ${response.getCode()}, ${response.getMsg()}")
                }
            }, { throwable ->
                LogUtils.eTag(TAG, "markMessageRead error: ${throwable.message}")
            })
    }
}
