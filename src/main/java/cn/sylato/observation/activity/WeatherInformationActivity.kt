/*
 * Shows current weather and a forecast of daily activity, either for one device or for no device
 * when the launch extras carry no uid. onCreate copies the extras into the view model, starts one
 * of two loads, then builds the views, attaches the flow collectors and sets up the click
 * handlers. Each non-null result fills the top summary and appends one forecast row for each daily
 * activity item. Two overloaded pairs of update methods handle the device and no-device reply
 * types. A ViewPager2 switches between the hour and day forecast pages.
 */
package cn.sylato.observation.activity

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import cn.sylato.activity.BaseMvvmActivity
import cn.sylato.observation.R
import cn.sylato.observation.adapter.WeatherForecastPageAdapter
import cn.sylato.observation.databinding.ActivityWeatherInformationBinding
import cn.sylato.observation.fragment.WeatherForecastFragment
import cn.sylato.observation.viewmodel.WeatherInformationViewModel
import cn.sylato.util.FormatUtils
import cn.sylato.util.ResourceUtil
import cn.sylato.util.throttleClicks
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cysatec.manager.DeviceManagerment
import com.sylato.serverapi.type.UbiaApiType_GetDeviceWeatherInfoReplyData
import com.sylato.serverapi.type.UbiaApiType_GetWeatherInfoReplyData
import com.sylato.serverapi.type.UbiaApiType_ForecastDailyActivityInfo
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Registered with ARouter under this path. Callers pass the "uid" and "dev_address" string extras,
 * and the more-analysis button forwards both values to another route.
 */
@Route(path = "/observation/weather_information")
class WeatherInformationActivity :
    BaseMvvmActivity<ActivityWeatherInformationBinding, WeatherInformationViewModel>() {

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_weather_information
    }

    override fun initVariableId(): Int {
        return 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras become empty strings, so later checks use isBlank instead of null tests.
        // A uid made only of whitespace also takes the no-device branch.
        viewModel.uid = intent.getStringExtra("uid") ?: ""
        viewModel.locationString = intent.getStringExtra("dev_address") ?: ""

        // The load starts before initViewObserve attaches its collectors. Whether an early result
        // is still seen depends on the flow types in the view model.
        if (viewModel.uid.isBlank()) {
            viewModel.loadNoDeviceWeatherInformation(this)
        } else {
            viewModel.loadWeatherInformation(this)
        }

        initViews()
        initViewObserve()
        initClicks()
    }

    private fun initViewObserve() {
        // The collectors run in lifecycleScope, so they stop when the activity is destroyed.
        viewModel.waitDialogFlow.onEach {
            if (it) {
                showWaitDialog()
            } else {
                dismissWaitDialog()
            }
        }.launchIn(lifecycleScope)

        viewModel.weatherInfoFlow.onEach {
            // Null values are skipped, so the screen keeps what it already shows. Each non-null
            // value fills the top area first and then appends forecast rows.
            it?.let {
                updateTopWeatherInfo(it)
                updateBottomForecastActivityInfo(it)
            }
        }.launchIn(lifecycleScope)

        viewModel.noDeviceWeatherInfoFlow.onEach {
            it?.let {
                updateTopWeatherInfo(it)
                updateBottomForecastActivityInfo(it)
            }
        }.launchIn(lifecycleScope)
    }

    private fun initClicks() {
        // hour forecast tab click
        binding.hourForecastTab.throttleClicks().onEach {
            // Passing false jumps to the page without smooth scrolling. onPageSelected in
            // initViewPager then restyles the tabs.
            binding.weatherForecastPage.setCurrentItem(0, false)
        }.launchIn(lifecycleScope)

        // day forecast tab click
        binding.dayForecastTab.throttleClicks().onEach {
            binding.weatherForecastPage.setCurrentItem(1, false)
        }.launchIn(lifecycleScope)

        binding.moreAnalysis.throttleClicks().onEach {
            ARouter.getInstance().build("/observation/data_analysis").withString("uid", viewModel.uid).withString(
                "dev_address", viewModel.locationString).navigation()
        }.launchIn(lifecycleScope)
    }

    /**
     * A blank uid returns true. Otherwise the device's addTime is taken as seconds and scaled to
     * milliseconds. A device that DeviceManagerment does not return, or one without deviceInfo,
     * gives null, which counts as old and returns false. Example: a device added 30 days ago
     * returns true, and one added 200 days ago returns false.
     */
    private fun isShowLargeModelTitle(): Boolean {
        if (viewModel.uid.isBlank()) {
            return true
        }

        val dev = DeviceManagerment.getDevice(viewModel.uid)
        val devInfo = dev?.deviceInfo
        val millions = if (dev != null && devInfo != null) {
            devInfo.addTime.toLong() * 1000
        } else null
        val isMoreThanHalfYearAgo = isMoreThanHalfYearAgo(millions)
        return !isMoreThanHalfYearAgo
    }

    /**
     * The cutoff is a fixed 180 days before now, not calendar months. A time exactly on the cutoff
     * is not before it, so it counts as recent.
     */
    private fun isMoreThanHalfYearAgo(timeMillis: Long?): Boolean {
        if (timeMillis == null) {
            return true
        }
        // 计算半年前的日期
        val halfYearAgo = Instant.now().minus(180, ChronoUnit.DAYS)
        val instant = Instant.ofEpochMilli(timeMillis)
        // 将时间戳转换为 Instant
        return instant.isBefore(halfYearAgo)
    }

    private fun updateBottomForecastActivityInfo(data: UbiaApiType_GetDeviceWeatherInfoReplyData.Data) {
        // forecast daily activity
        data.daily_activity_items.forEach {
            addAnimalActivityItem(it)
        }

        binding.activitySummary.text = data.activity_summary

        // Comparing with true makes a null flag hide the button, the same as false.
        binding.moreAnalysis.visibility = if (data.has_activity_analytics == true) View.VISIBLE else View.GONE
    }

    private fun updateTopWeatherInfo(data: UbiaApiType_GetDeviceWeatherInfoReplyData.Data) {
        val curWeather = data.cur_weather
        // Only "metric" gives ℃, and any other unit value gives ℉. Example: min 12.5 and max 20
        // give "12.50~20.00℃" after the description. String.format uses the default locale, so the
        // decimal separator can be a comma.
        binding.weatherCodeTemperature.text = "${curWeather.description} ${"%.2f".format(curWeather.temperature.min)}~${"%.2f".format(curWeather.temperature.max)}${if (curWeather.units == "metric") "℃" else "℉"}"
        binding.weatherIcon.setImageResource(viewModel.getWeatherCodeResource(curWeather.code))
        binding.time.text = "${getString(R.string.comm_Today)} ${curWeather.time.month}/${curWeather.time.day}"
        binding.location.text = viewModel.locationString
        binding.windDesc.text = "${curWeather.wind.direction_desc} / ${curWeather.wind.force_desc}"
        binding.rain.text = "${curWeather.rain_today_as_of_now_desc}"
        binding.animalActivityDesc.text = data.activity.activity_index_desc
        binding.humidity.text = "${curWeather.humidity}%"
        binding.pressure.text = curWeather.pressure_desc
        // SimpleDateFormat uses the device's default time zone.
        val formatter = SimpleDateFormat("HH:mm")
        // The values are multiplied by 1000, so they are treated as epoch seconds and turned into
        // milliseconds for Date.
        val sunrise = formatter.format(Date(curWeather.sunrise_at*1000))
        val sunset = formatter.format(Date(curWeather.sunset_at*1000))
        binding.sunriseSunsetTime.text = "$sunrise/$sunset"
    }

    /**
     * Unlike the device overload, this leaves the visibility of the moreAnalysis button as the
     * layout set it.
     */
    private fun updateBottomForecastActivityInfo(data: UbiaApiType_GetWeatherInfoReplyData.Data) {
        // forecast daily activity
        data.daily_activity_items.forEach {
            addAnimalActivityItem(it)
        }

        binding.activitySummary.text = data.activity_summary
    }

    private fun updateTopWeatherInfo(data: UbiaApiType_GetWeatherInfoReplyData.Data) {
        val curWeather = data.cur_weather
        binding.weatherCodeTemperature.text = "${curWeather.description} ${"%.2f".format(curWeather.temperature.min)}~${"%.2f".format(curWeather.temperature.max)}${if (curWeather.units == "metric") "℃" else "℉"}"
        binding.weatherIcon.setImageResource(viewModel.getWeatherCodeResource(curWeather.code))
        binding.time.text = "${getString(R.string.comm_Today)} ${curWeather.time.month}/${curWeather.time.day}"
        binding.location.text = viewModel.locationString
        binding.windDesc.text = "${curWeather.wind.direction_desc} / ${curWeather.wind.force_desc}"
        // This reply gives a numeric rain amount, so 1.5 shows as "1.50 mm". The device reply uses
        // a ready-made description instead.
        binding.rain.text = "${"%.2f".format(curWeather.rain_today_as_of_now)} mm"
        // The activity block can be null in this reply, and a missing block blanks the text.
        binding.animalActivityDesc.text = data.activity?.activity_index_desc ?: ""
        binding.humidity.text = "${curWeather.humidity}%"
        binding.pressure.text = curWeather.pressure_desc
        val formatter = SimpleDateFormat("HH:mm")
        val sunrise = formatter.format(Date(curWeather.sunrise_at*1000))
        val sunset = formatter.format(Date(curWeather.sunset_at*1000))
        binding.sunriseSunsetTime.text = "$sunrise/$sunset"
    }

    private fun addAnimalActivityItem(activityItem: UbiaApiType_ForecastDailyActivityInfo) {
        // The row is inflated with no parent, so the params passed to addView below set its width
        // to match the list.
        val itemLayout = LayoutInflater.from(this).inflate(R.layout.activity_forecast_item, null)

        val weatherInfo = activityItem.weather
        val time = weatherInfo.time

        val format = "%.2f"
        itemLayout.findViewById<TextView>(R.id.day).text = "${time.month}-${time.day}(${viewModel.getWeekdayString(time.weekday)})"
        itemLayout.findViewById<TextView>(R.id.weather_str).text = activityItem.weather.description
        itemLayout.findViewById<TextView>(R.id.weather_temperature).text = "${format.format(weatherInfo.temperature.min)}~${format.format(weatherInfo.temperature.max)}${if (weatherInfo.units == "metric") "℃" else "℉"}"
        itemLayout.findViewById<TextView>(R.id.animal_activity_desc).text = activityItem.daily_activity.activity_index_desc
        val itemHours = itemLayout.findViewById<LinearLayout>(R.id.hour)
        activityItem.hourly_activity_items.forEach {
            val timeView = TextView(this).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.sp_18))
                setTextColor(context.getColor(R.color.white))

                // A null minute is taken as 0. For example, a window from hour 5 to hour 7 with no
                // minutes is formatted from (5, 0) and (7, 0).
                text = "${FormatUtils.formatTime(it.from_time.hour.toInt(), it.from_time.minute?: 0)}-${FormatUtils.formatTime(it.to_time.hour.toInt(), it.to_time.minute?: 0)}"
            }
            itemHours.addView(timeView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            })
        }

        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        binding.animalActivityForecastList.addView(itemLayout, layoutParams)
    }

    private fun initViews() {
        initViewPager()

        binding.topBar.title.text = getString(R.string.observation_weather_info)
        // This is chosen once, when the views are built, from the uid set in onCreate.
        binding.animalActivityForecastTitle.text = if (isShowLargeModelTitle()){
            getString(R.string.observation_model_peak_activity)
        }else{
            getString(R.string.observation_predicted_peak_activity)
        }
    }

    private fun initViewPager() {
        binding.weatherForecastPage.adapter = WeatherForecastPageAdapter(this)
        binding.weatherForecastPage.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Position 0 is the hour page and any other position is the day page, matching the
                // tab handlers in initClicks.
                if (position == 0) {
                    binding.hourForecastTab.setBackgroundResource(R.drawable.ic_tab_left)
                    binding.hourForecastTab.setTextColor(binding.weatherForecastPage.resources.getColor(R.color.white, null))
                    binding.dayForecastTab.background = null
                    binding.dayForecastTab.setTextColor(binding.weatherForecastPage.resources.getColor(R.color.white_cc, null))
                } else {
                    binding.hourForecastTab.background = null
                    binding.hourForecastTab.setTextColor(binding.weatherForecastPage.resources.getColor(R.color.white_cc, null))
                    binding.dayForecastTab.setBackgroundResource(R.drawable.ic_tab_right)
                    binding.dayForecastTab.setTextColor(binding.weatherForecastPage.resources.getColor(R.color.white, null))
                }

                // scroll to top
                val fragment = supportFragmentManager.findFragmentByTag("f$position")
                (fragment as? WeatherForecastFragment)?.scrollToTop()
            }
        })
    }
}
