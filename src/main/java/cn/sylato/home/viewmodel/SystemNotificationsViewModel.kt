/*
 * Loads one day's system notifications from the cloud into a state flow, page by page, and marks
 * single notifications read. loadSystemNotifications resets all paging state for a new day and
 * asks for the whole day. loadNextSystemNotifications asks again with the end moved to the oldest
 * loaded item, until the cloud reports is_all. Each load carries a version, and replies to a load
 * that a newer day has replaced are dropped, so a slow reply cannot mix another day's items into
 * the list.
 */
package cn.sylato.home.viewmodel

import android.annotation.SuppressLint
import android.app.Application

import cn.sylato.home.model.SystemNotificationItem
import cn.sylato.manager.MessageUnreadManager

import com.blankj.utilcode.util.LogUtils
import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_GetSystemNotificationListRequest
import com.sylato.serverapi.type.UbiaApiType_MarkMessagesReadRequest
import com.sylato.serverapi.type.UbiaApiType_MessageCategoryEnum
import com.sylato.serverapi.type.UbiaApiType_MessageReference
import com.sylato.serverapi.type.UbiaApiType_SystemNotificationListItem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The system notifications page: the day's notifications from the cloud, newest first, a page at a
 * time (the next page ends at the oldest one loaded), and the days of a month that have some.
 */
class SystemNotificationsViewModel(application: Application) : MessageListPageViewModel(application) {

    private companion object {
        const val TAG = "SystemNotificationsViewModel"
    }

    private val _systemNotificationItemsFlow = MutableStateFlow<List<SystemNotificationItem>>(emptyList())
    val systemNotificationItemsFlow: StateFlow<List<SystemNotificationItem>>
        get() = _systemNotificationItemsFlow.asStateFlow()

    /**
     * True from the sending of a request until its reply or error arrives; a stale reply leaves it
     * as the newer request set it.
     */
    private val _waitDialogFlow = MutableStateFlow(false)
    val waitDialogFlow: StateFlow<Boolean> = _waitDialogFlow.asStateFlow()

    /**
     * The raw items in the order received; the flow shows them mapped one to one.
     */
    private val loadedItems = mutableListOf<UbiaApiType_SystemNotificationListItem>()
    /**
     * Seconds, like initialEnd; 0 means no day has been asked for yet, which blocks loading more.
     */
    private var currentBegin = 0L
    private var initialEnd = 0L
    private var isAll = false
    private var isLoading = false

    // Bumped on every new load so that replies to an outdated request are ignored
    private var requestVersion = 0

    /**
     * Asks for the month's flagged days in the system-notification category only, with the last
     * argument left null.
     */
    fun getCalendarFlagV2(year: Int, month: Int) {
        super.getCalendarFlagV2(year, month, UbiaApiType_MessageCategoryEnum.MessageCategorySystemNotification.getValue(), null)
    }

    /** The notifications of the local day that holds startTime (milliseconds). */
    fun loadSystemNotifications(startTime: Long) {
        // Midnight in the phone's time zone. If the day starts at 86400 seconds, begin is 86400
        // and the end is 172799, the second before the next midnight.
        val day = Calendar.getInstance().apply {
            timeInMillis = startTime
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Bumping the version before the reset makes any reply still in flight for the previous
        // day stale.
        requestVersion++
        currentBegin = day.timeInMillis / 1000L
        day.add(Calendar.DAY_OF_MONTH, 1)
        initialEnd = day.timeInMillis / 1000L - 1
        isAll = false
        // isLoading is cleared so the new day's first request is not blocked by a request whose
        // reply will now be ignored.
        isLoading = false
        loadedItems.clear()
        _systemNotificationItemsFlow.value = emptyList()
        requestSystemNotifications(isLoadMore = false)
    }

    fun loadNextSystemNotifications() {
        // Stops paging once the day is loaded to its end and while a page is out, so scrolling
        // cannot send overlapping requests.
        if (currentBegin == 0L || isAll || isLoading) {
            return
        }
        requestSystemNotifications(isLoadMore = true)
    }

    @SuppressLint("CheckResult")
    private fun requestSystemNotifications(isLoadMore: Boolean) {
        val end = if (isLoadMore) {
            // The next page ends at the oldest loaded item's utc_at, since the list is newest
            // first. With no items, or no positive time, it returns before anything is sent and
            // leaves isLoading untouched.
            loadedItems.lastOrNull()?.utc_at?.takeIf { it > 0L } ?: return
        } else {
            initialEnd
        }
        val request = UbiaApiType_GetSystemNotificationListRequest().apply {
            begin = currentBegin
            this.end = end
        }
        // Captured here so the handlers can tell whether a newer day was asked for meanwhile.
        val version = requestVersion
        isLoading = true
        _waitDialogFlow.value = true
        ServerApiClient.getApiService().callGetSystemNotificationList(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (version != requestVersion) {
                    return@subscribe
                }
                isLoading = false
                _waitDialogFlow.value = false
                if (response.getCode() == 0) {
                    // Null entries are dropped, and a missing list counts as empty.
                    val items = response.getData()?.items.orEmpty().filterNotNull()
                    if (!isLoadMore) {
                        loadedItems.clear()
                    }
                    // A page that ends at the oldest loaded item repeats it: kept once.
                    val ids = loadedItems.mapNotNull { it.message_id }.toMutableSet()
                    // Items with a blank id cannot be matched and are always kept; ids.add returns
                    // false for an id already loaded, which drops the repeat.
                    loadedItems.addAll(items.filter { it.message_id.isNullOrBlank() || ids.add(it.message_id!!) })
                    // Anything but an explicit true keeps paging open.
                    isAll = response.getData()?.is_all == true
                    _systemNotificationItemsFlow.value = loadedItems.map { SystemNotificationItem(it) }
                } else {
                    LogUtils.eTag(TAG, "loadSystemNotifications failed: ${response.getCode()}, ${response.getMsg()}")
                }
            }, { throwable ->
                if (version != requestVersion) {
                    return@subscribe
                }
                isLoading = false
                _waitDialogFlow.value = false
                LogUtils.eTag(TAG, "loadSystemNotifications error: ${throwable.message}")
            })
    }

    @SuppressLint("CheckResult")
    fun markMessageRead(item: SystemNotificationItem, onSuccess: () -> Unit) {
        // Without a usable id nothing is sent and onSuccess is not called.
        val messageId = item.item.message_id?.takeIf { it.isNotBlank() } ?: return
        val request = UbiaApiType_MarkMessagesReadRequest().apply {
            items = listOf(UbiaApiType_MessageReference().apply { message_id = messageId })
        }
        ServerApiClient.getApiService().callMarkMessagesRead(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.getCode() == 0) {
                    // The shared unread state takes the status from this reply before the caller's
                    // onSuccess runs.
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
