/*
 * Holds the state of the data analysis screen and fetches its three charts. Each update method
 * sends one analytics request through load, which attaches the uid, the current climate filter and
 * the phone's time zone offset. On a successful reply, a callback stores the chart item and the
 * filter choices in state flows. A year or month of 0 leaves the choice to the server, and the
 * reply's own year and month become the filter text shown. initConfig must run first, since every
 * request reads uid.
 */
package cn.sylato.observation.viewmodel

import android.app.Application
import android.icu.util.TimeZone
import cn.sylato.mvvm.base.BaseModel
import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.observation.activity.DataAnalysisActivity
import com.cysatec.Device
import com.cysatec.manager.DeviceManagerment
import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_DeviceAnalyticsAnimalActivityItem
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAnalyticsReplyData
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAnalyticsRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import java.text.DateFormatSymbols

/**
 * Loads a device's animal activity charts from the cloud: sightings per month of a year, per hour
 * of a month, and per weather band (wind, precipitation or temperature), and keeps the filters'
 * choices and the years and months that have data.
 */
class DataAnalysisViewModel(application: Application) : BaseViewModel<BaseModel>(application) {

    var uid: String = ""
    var device: Device? = null
    var location: String = ""

    /**
     * These hold the years and months the last replies reported as having data; a null list in a
     * reply becomes an empty one.
     */
    var filterMonthlyYearList: List<Int> = emptyList()
    var filterHourlyYearList: List<Int> = emptyList()
    var filterHourlyMonthList: List<Int> = emptyList()
    /**
     * Sent with every request, the monthly and hourly ones included, not only the climate ones.
     */
    var filterClimate: String = DataAnalysisActivity.FILTER_CLIMATE_WIND

    /**
     * The state flows start at null and drop a value equal to the current one; callers see them
     * only as read-only shared flows.
     */
    private val _monthlyAnalyticsFlow = MutableStateFlow<UbiaApiType_DeviceAnalyticsAnimalActivityItem?>(null)
    val monthlyAnalyticsFlow: SharedFlow<UbiaApiType_DeviceAnalyticsAnimalActivityItem?> get() = _monthlyAnalyticsFlow.asSharedFlow()
    private val _hourlyAnalyticsFlow = MutableStateFlow<UbiaApiType_DeviceAnalyticsAnimalActivityItem?>(null)
    val hourlyAnalyticsFlow: SharedFlow<UbiaApiType_DeviceAnalyticsAnimalActivityItem?> get() = _hourlyAnalyticsFlow.asSharedFlow()
    private val _climateAnalyticsFlow = MutableStateFlow<UbiaApiType_DeviceAnalyticsAnimalActivityItem?>(null)
    val climateAnalyticsFlow: SharedFlow<UbiaApiType_DeviceAnalyticsAnimalActivityItem?> get() = _climateAnalyticsFlow.asSharedFlow()

    /**
     * These stay empty until a reply names a nonzero year or month, and a later reply with 0 keeps
     * the old text.
     */
    private val _filterMonthlyYearTextFlow = MutableStateFlow("")
    val filterMonthlyYearTextFlow: SharedFlow<String> get() = _filterMonthlyYearTextFlow.asSharedFlow()
    private val _filterHourlyYearTextFlow = MutableStateFlow("")
    val filterHourlyYearTextFlow: SharedFlow<String> get() = _filterHourlyYearTextFlow.asSharedFlow()
    private val _filterHourlyMonthTextFlow = MutableStateFlow("")
    val filterHourlyMonthTextFlow: SharedFlow<String> get() = _filterHourlyMonthTextFlow.asSharedFlow()

    /**
     * The year of the last hourly reply, reused when only the month changes; it is 0 before any
     * reply, which lets the server choose.
     */
    private var hourlyYear = 0

    fun initConfig(uid: String) {
        this.uid = uid
        device = DeviceManagerment.getDevice(uid)
    }

    /** The first load asks for the latest year and month that have data. */
    fun loadDataAnalyticsInfo() {
        // Three separate requests, whose replies may arrive in any order.
        updateMonthlyFilter(0)
        updateHourlyFilterYear(0)
        updateClimateFilter(filterClimate)
    }

    fun updateMonthlyFilter(year: Int) {
        load(CATEGORY_MONTHLY, year, 0) { data ->
            filterMonthlyYearList = data.years ?: emptyList()
            if (data.year != 0) _filterMonthlyYearTextFlow.value = data.year.toString()
            _monthlyAnalyticsFlow.value = data.item
        }
    }

    /** A new year shows the latest month of that year that has data. */
    fun updateHourlyFilterYear(year: Int) {
        loadHourly(year, 0)
    }

    fun updateHourlyFilterMonth(month: Int) {
        // If the last hourly reply named year Y, picking month 5 asks for year Y and month 5.
        loadHourly(hourlyYear, month)
    }

    fun updateClimateFilter(filter: String) {
        // Stored before the request is sent because load reads this field for it.
        filterClimate = filter
        load(CATEGORY_CLIMATE, 0, 0) { data -> _climateAnalyticsFlow.value = data.item }
    }

    private fun loadHourly(year: Int, month: Int) {
        load(CATEGORY_HOURLY, year, month) { data ->
            hourlyYear = data.year
            filterHourlyYearList = data.years ?: emptyList()
            filterHourlyMonthList = data.months ?: emptyList()
            if (data.year != 0) _filterHourlyYearTextFlow.value = data.year.toString()
            // The nonzero check keeps month 0 out of monthNumberToString, which would otherwise
            // index -1.
            if (data.month != 0) _filterHourlyMonthTextFlow.value = monthNumberToString(data.month)
            _hourlyAnalyticsFlow.value = data.item
        }
    }

    /** Month 1 is January, in the phone's language ("Jan"). */
    fun monthNumberToString(month: Int): String = DateFormatSymbols.getInstance().shortMonths[month - 1]

    /** The month's number for a name monthNumberToString gave; 0 for any other text. */
    fun monthStringToNumber(month: String): Int = DateFormatSymbols.getInstance().shortMonths.indexOf(month) + 1

    private fun load(category: String, year: Int, month: Int, onData: (UbiaApiType_GetDeviceAnalyticsReplyData.Data) -> Unit) {
        val request = UbiaApiType_GetDeviceAnalyticsRequest()
        request.uid = uid
        request.category = category
        request.year = year
        request.month = month
        request.climate_type = filterClimate
        // The offset in seconds at the current moment, daylight saving included; UTC+8 gives
        // 28800.
        request.timezone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000
        showDialog()
        // The call runs on the io scheduler and the reply handlers run on the main thread, so the
        // flows are set there.
        ServerApiClient.getApiService().callGetDeviceAnalytics(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissDialog()
                // Only a reply with data changes the chart; a refusal keeps what is shown.
                if (it.code == 0 && it.data != null) {
                    onData(it.data)
                }
            }, {
                // A failed call only closes the dialog; the charts and filters keep their values.
                dismissDialog()
            })
    }

    companion object {
        /**
         * These strings are sent as the request's category.
         */
        const val CATEGORY_MONTHLY = "monthly"
        const val CATEGORY_HOURLY = "hourly"
        const val CATEGORY_CLIMATE = "climate"
    }
}
