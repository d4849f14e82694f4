/*
 * Asks the server which days of one month have messages and exposes them as calendar-view Calendar
 * marks. getCalendarFlagV2 sends the year, month, category, optional device uids and the app time
 * offset. It runs the call on the io scheduler and handles the reply on the main thread. A
 * successful reply replaces the whole list in calendarSchemesFlow. A failed code or an error only
 * logs, so the previous marks stay.
 */
package cn.sylato.home.viewmodel

import android.annotation.SuppressLint
import android.app.Application

import cn.sylato.mvvm.base.BaseModel
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.util.DateUtil

import com.blankj.utilcode.util.LogUtils
import com.haibin.calendarview.Calendar
import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_GetMessageCalendarRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

open class MessageListPageViewModel(application: Application) : BaseViewModel<BaseModel>(application) {

    private companion object {
        const val TAG = "MessageListPageViewModel"
    }

    /**
     * Starts empty, so collectors see no marks until the first successful reply. Each success
     * overwrites the list rather than merging it with earlier months.
     */
    private val _calendarSchemesFlow = MutableStateFlow<List<Calendar>>(emptyList())
    val calendarSchemesFlow: StateFlow<List<Calendar>>
        get() = _calendarSchemesFlow.asStateFlow()

    /**
     * Month is 1-based, hence month - 1. The day's local midnight is compared with now, so today
     * counts as not future and only later days return true. With the default lenient Calendar, a
     * day past the month's end rolls over, so day 31 of month 4 is checked as day 1 of month 5.
     */
    private fun isFutureDate(year: Int, month: Int, day: Int): Boolean {
        val calendar = java.util.Calendar.getInstance()
        calendar.set(year, month - 1, day, 0, 0, 0)
        calendar.set(java.util.Calendar.MILLISECOND, 0)
        return calendar.timeInMillis > System.currentTimeMillis()
    }

    @SuppressLint("CheckResult")
    fun getCalendarFlagV2(year: Int, month: Int, category: Long, device_uids: List<String>? = null) {
        val request = UbiaApiType_GetMessageCalendarRequest().apply {
            this.year = year
            this.month = month
            this.category = category
            this.device_uids = device_uids
            this.user_time_diff = DateUtil.getAppTimeDiff()
        }

        ServerApiClient.getApiService().callGetMessageCalendar(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code == 0) {
                    // A null data or null days gives an empty list, which still clears the earlier
                    // marks.
                    val daysWithMessages = response.data?.days ?: emptyList<Int>()
                    val list = daysWithMessages
                        .filter { it in 1..31 }
                        .filter { day -> !isFutureDate(year, month, day) }
                        .map {
                        Calendar().apply {
                            setYear(year)
                            setMonth(month)
                            setDay(it)
                        }
                    }
                    _calendarSchemesFlow.value = list
                } else {
                    LogUtils.eTag(TAG, "getCalendarFlagV2 failed: ${response.code}, ${response.msg}")
                }
            }, { throwable ->
                LogUtils.eTag(TAG, "getCalendarFlagV2 error: ${throwable.message}")
            })
    }
}
