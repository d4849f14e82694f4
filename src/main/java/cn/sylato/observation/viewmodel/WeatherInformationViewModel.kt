/*
 * Fetches weather forecasts from the server API and publishes them to the UI through state flows,
 * together with a waiting flag and helpers that turn weather codes and weekday abbreviations into
 * drawables and localized text. There are two load paths. loadNoDeviceWeatherInformation first
 * gets the phone's current location and then requests weather for that point.
 * loadWeatherInformation requests weather for the device named by uid, so uid must be set before
 * it is called. Each path raises the waiting flag at its start and lowers it on every outcome.
 * Only replies with code 0 publish data.
 */
package cn.sylato.observation.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.icu.util.LocaleData
import android.icu.util.TimeZone
import android.icu.util.ULocale
import android.os.Build

import androidx.lifecycle.viewModelScope

import cn.sylato.mvvm.base.BaseViewModel
import cn.sylato.observation.R
import cn.sylato.observation.repo.WeatherInformationRepo
import cn.sylato.util.LocationUtil

import com.http.ServerApiClient
import com.sylato.serverapi.type.UbiaApiType_GeoPointInfo
import com.sylato.serverapi.type.UbiaApiType_GetDeviceWeatherInfoReplyData
import com.sylato.serverapi.type.UbiaApiType_GetDeviceWeatherInfoRequest
import com.sylato.serverapi.type.UbiaApiType_GetWeatherInfoReplyData
import com.sylato.serverapi.type.UbiaApiType_GetWeatherInfoRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The view model gets its Application from the base class, so the string lookups below can run
 * without an Activity context.
 */
class WeatherInformationViewModel(application: Application) :
    BaseViewModel<WeatherInformationRepo>(application) {

    /**
     * The state flow starts at null, so a collector first sees null until a successful device
     * reply arrives. A StateFlow also skips a value equal to the one it already holds, so
     * reloading identical data does not notify collectors again.
     */
    private val _weatherInfoFlow = MutableStateFlow<UbiaApiType_GetDeviceWeatherInfoReplyData.Data?>(null)
    /**
     * The state is exposed read-only as a SharedFlow. Collectors still get the current value on
     * subscribe, because the backing flow is a StateFlow.
     */
    val weatherInfoFlow: SharedFlow<UbiaApiType_GetDeviceWeatherInfoReplyData.Data?>
        get() = _weatherInfoFlow.asSharedFlow()

    /**
     * This holds the location-based result, kept apart from the device result so the two screens
     * can be fed independently. It also starts at null.
     */
    private val _noDeviceWeatherInfoFlow = MutableStateFlow<UbiaApiType_GetWeatherInfoReplyData.Data?>(null)
    val noDeviceWeatherInfoFlow: SharedFlow<UbiaApiType_GetWeatherInfoReplyData.Data?>
        get() = _noDeviceWeatherInfoFlow.asSharedFlow()

    /**
     * The waiting flag is true from the start of a load until its reply, its error or a location
     * failure arrives.
     */
    private val _waitDialogFlow = MutableStateFlow(false)
    val waitDialogFlow: SharedFlow<Boolean>
        get() = _waitDialogFlow.asSharedFlow()

    /**
     * This is sent as the device identifier by loadWeatherInformation. If it is left empty, the
     * request goes out with an empty uid.
     */
    var uid: String = ""

    var locationString: String = ""

    /**
     * Returns the drawable for a weather code, or -1 when there is no match. The code must match
     * exactly as a string, so "01" or " 1" falls to -1, and callers need to check for -1 before
     * using it as a resource.
     */
    fun getWeatherCodeResource(code: String): Int {
        return when (code) {
            "0" -> R.drawable.weather_icon_0
            "1" -> R.drawable.weather_icon_1
            "2" -> R.drawable.weather_icon_2
            "3" -> R.drawable.weather_icon_3
            "45" -> R.drawable.weather_icon_45
            "48" -> R.drawable.weather_icon_48
            "51" -> R.drawable.weather_icon_51
            "53" -> R.drawable.weather_icon_53
            "55" -> R.drawable.weather_icon_55
            "56" -> R.drawable.weather_icon_56
            "57" -> R.drawable.weather_icon_57
            "61" -> R.drawable.weather_icon_61
            "63" -> R.drawable.weather_icon_63
            "65" -> R.drawable.weather_icon_65
            "66" -> R.drawable.weather_icon_66
            "67" -> R.drawable.weather_icon_67
            "71" -> R.drawable.weather_icon_71
            "73" -> R.drawable.weather_icon_73
            "75" -> R.drawable.weather_icon_75
            "77" -> R.drawable.weather_icon_77
            "80" -> R.drawable.weather_icon_80
            "81" -> R.drawable.weather_icon_81
            "82" -> R.drawable.weather_icon_82
            "85" -> R.drawable.weather_icon_85
            "86" -> R.drawable.weather_icon_86
            "95" -> R.drawable.weather_icon_95
            "96" -> R.drawable.weather_icon_96
            "99" -> R.drawable.weather_icon_99
            else -> -1
        }
    }

    /**
     * Resolves the localized description for a weather code through the Application's resources,
     * so the text follows the current app locale. Unknown codes give an empty string rather than
     * null.
     */
    fun getWeatherCodeString(code: String): String {
        return when (code) {
            "0" -> getApplication<Application>().getString(R.string.observation_clear_sky)
            "1" -> getApplication<Application>().getString(R.string.observation_mainly_clear)
            "2" -> getApplication<Application>().getString(R.string.observation_partly_cloudy)
            "3" -> getApplication<Application>().getString(R.string.observation_overcast)
            "45" -> getApplication<Application>().getString(R.string.observation_fog)
            "48" -> getApplication<Application>().getString(R.string.observation_depositing_rime_fog)
            "51" -> getApplication<Application>().getString(R.string.observation_light_drizzle)
            "53" -> getApplication<Application>().getString(R.string.observation_moderate_drizzle)
            "55" -> getApplication<Application>().getString(R.string.observation_dense_drizzle)
            "56", "66" -> getApplication<Application>().getString(R.string.observation_light_freezing_drizzle)
            "57" -> getApplication<Application>().getString(R.string.observation_heavy_freezing_drizzle)
            "61" -> getApplication<Application>().getString(R.string.observation_slight_rain)
            "63" -> getApplication<Application>().getString(R.string.observation_moderate_rain)
            "65" -> getApplication<Application>().getString(R.string.observation_heavy_rain)
            "67" -> getApplication<Application>().getString(R.string.observation_heavy_freezing_drizzle)
            "71" -> getApplication<Application>().getString(R.string.observation_slight_snow)
            "73" -> getApplication<Application>().getString(R.string.observation_moderate_snow)
            "75" -> getApplication<Application>().getString(R.string.observation_heavy_snow)
            "77" -> getApplication<Application>().getString(R.string.observation_snow_grains)
            "80" -> getApplication<Application>().getString(R.string.observation_slight_shower_rain)
            "81" -> getApplication<Application>().getString(R.string.observation_moderate_shower_rain)
            "82" -> getApplication<Application>().getString(R.string.observation_heavy_shower_rain)
            "85" -> getApplication<Application>().getString(R.string.observation_slight_shower_snow)
            "86" -> getApplication<Application>().getString(R.string.observation_heavy_shower_snow)
            "95" -> getApplication<Application>().getString(R.string.observation_thunderstorm)
            "96" -> getApplication<Application>().getString(R.string.observation_thunderstorm_slight_hail)
            "99" -> getApplication<Application>().getString(R.string.observation_thunderstorm_heavy_hail)
            else -> ""
        }
    }

    /**
     * Maps a three-letter English weekday abbreviation to its localized name. Any other input,
     * such as "Monday" or "", comes back unchanged.
     */
    fun getWeekdayString(enum: String): String {
        return when (enum) {
            "Sun" -> getApplication<Application>().getString(R.string.comm_Sunday)
            "Mon" -> getApplication<Application>().getString(R.string.comm_Monday)
            "Tue" -> getApplication<Application>().getString(R.string.comm_Tuesday)
            "Wed" -> getApplication<Application>().getString(R.string.comm_Wednesday)
            "Thu" -> getApplication<Application>().getString(R.string.comm_Thursday)
            "Fri" -> getApplication<Application>().getString(R.string.comm_Friday)
            "Sat" -> getApplication<Application>().getString(R.string.comm_Saturday)
            else -> enum
        }
    }

    @SuppressLint
    fun loadNoDeviceWeatherInformation(context: Context) {
        // The waiting flag is raised before the location lookup, so the wait covers both the
        // location fix and the network call.
        viewModelScope.launch { _waitDialogFlow.emit(true) }
        // The first lambda receives the coordinates on success. The second runs when no location
        // is obtained and only clears the waiting flag, so no weather request is made.
        LocationUtil.getCurrentMobileLocation(
            context,
            { latitude, longitude ->
                // Units follow the locale's measurement system; left null before API 34
                var units: String? = null
                // Below this API level, units stay null on the request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val mSystem = LocaleData.getMeasurementSystem(
                        ULocale.forLocale(context.resources.configuration.locales[0])
                    )
                    // Only the SI system maps to "metric". Any other system, such as the US one
                    // for an en-US locale, is sent as "imperial".
                    if (mSystem == LocaleData.MeasurementSystem.SI) {
                        units = "metric"
                    } else {
                        units = "imperial"
                    }
                }

                val getWeatherInfoRequest: UbiaApiType_GetWeatherInfoRequest = UbiaApiType_GetWeatherInfoRequest()
                getWeatherInfoRequest.forecast_activity = true
                // The request asks for a 7-day daily forecast and a 24-entry hourly forecast.
                getWeatherInfoRequest.forecast_daily_cnt = 7
                getWeatherInfoRequest.forecast_hourly_cnt = 24
                getWeatherInfoRequest.units = units

                val geoPointInfo = UbiaApiType_GeoPointInfo()
                // The coordinates are sent as decimal strings, so 31.23 becomes "31.23".
                geoPointInfo.lat = latitude.toString()
                geoPointInfo.lon = longitude.toString()

                getWeatherInfoRequest.geo_point = geoPointInfo
                // The timezone is sent as the raw UTC offset in seconds, without any
                // daylight-saving shift. For example, UTC+8 is 28800000 ms divided by 1000, which
                // gives 28800.
                getWeatherInfoRequest.timezone = TimeZone.getDefault().rawOffset / 1000

                // The call runs on the IO scheduler, and the result is delivered on the main
                // thread before the flows are updated.
                ServerApiClient.getApiService().callGetWeatherInfo(getWeatherInfoRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The waiting flag is cleared for every reply, including ones with a
                        // non-zero code.
                        viewModelScope.launch { _waitDialogFlow.emit(false) }
                        // A non-zero code leaves the previously published data in place.
                        if (it.code == 0) {
                            val dataInfo: UbiaApiType_GetWeatherInfoReplyData =
                                it as UbiaApiType_GetWeatherInfoReplyData
                            // The reply's data field may itself be null, which collectors would
                            // see as no data.
                            viewModelScope.launch { _noDeviceWeatherInfoFlow.emit(dataInfo.data) }
                        }
                    }, {
                        // On a network or parse error, only the waiting flag is cleared and the
                        // published data is left untouched.
                        viewModelScope.launch { _waitDialogFlow.emit(false) }
                    })
            },
            {
                viewModelScope.launch { _waitDialogFlow.emit(false) }
            }
        )
    }

    @SuppressLint
    fun loadWeatherInformation(context: Context)
    {
        // Unlike the location path, this path raises the waiting flag and sends the request
        // straight away.
        viewModelScope.launch { _waitDialogFlow.emit(true) }
        val getDeviceWeatherInfoRequest: UbiaApiType_GetDeviceWeatherInfoRequest = UbiaApiType_GetDeviceWeatherInfoRequest()
        getDeviceWeatherInfoRequest.forecast_activity = true
        getDeviceWeatherInfoRequest.forecast_daily_cnt = 7
        // The forecast sizes match the location-based request, so both screens get the same 7
        // daily and 24 hourly entries.
        getDeviceWeatherInfoRequest.forecast_hourly_cnt = 24
        // The device's uid takes the place of coordinates, units and timezone, none of which are
        // set on this request.
        getDeviceWeatherInfoRequest.uid = uid
        ServerApiClient.getApiService().callGetDeviceWeatherInfo(getDeviceWeatherInfoRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The waiting flag is cleared before the code is checked, so the dialog closes
                // even when the server rejects the request.
                viewModelScope.launch { _waitDialogFlow.emit(false) }
                if (it.code == 0) {
                    val dataInfo: UbiaApiType_GetDeviceWeatherInfoReplyData =
                        it as UbiaApiType_GetDeviceWeatherInfoReplyData
                    // The data is published only on success. A later failure keeps the last good
                    // forecast in the flow.
                    viewModelScope.launch { _weatherInfoFlow.emit(dataInfo.data) }
                }
            }, {
                // The error path mirrors the location-based one and only ends the wait.
                viewModelScope.launch { _waitDialogFlow.emit(false) }
            })
    }
}
