/*
 * Builds a scrolling column of white text rows from the weather data held in the activity's view
 * model, showing hourly or daily rows by the page number in its arguments. onCreateView starts
 * collecting two flows for the life of the view. Each non-null value rebuilds all the rows through
 * showRows, addRow and temperature.
 */
package cn.sylato.observation.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import cn.sylato.observation.R
import cn.sylato.observation.viewmodel.WeatherInformationViewModel
import cn.sylato.util.FormatUtils
import com.sylato.serverapi.type.UbiaApiType_ForecastDailyActivityInfo
import com.sylato.serverapi.type.UbiaApiType_WeatherInfo
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * One forecast page of the weather screen: the hour-by-hour forecast (page 0) or the day-by-day
 * one (page 1) of the weather the screen's view model loaded, one row per hour or day.
 */
class WeatherForecastFragment : Fragment() {

    /**
     * Held only while the view exists so that scrollToTop can reach it; before onCreateView or
     * after onDestroyView the call does nothing.
     */
    private var scrollView: ScrollView? = null

    fun scrollToTop() {
        scrollView?.scrollTo(0, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val scroll = ScrollView(requireContext()).apply { addView(list) }
        scrollView = scroll
        // Missing arguments give null, which is not 1, so the page falls back to hourly rows.
        val daily = arguments?.getInt(ARG_PAGE) == PAGE_DAILY
        // Scoped to the activity, so both pages read the same loaded weather.
        val viewModel = ViewModelProvider(requireActivity()).get(WeatherInformationViewModel::class.java)
        viewModel.weatherInfoFlow.onEach {
            it?.let { data -> showRows(list, daily, data.hourly_weather_items, data.daily_activity_items) }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Both flows feed the same column, so whichever emits last decides the rows, and a null
        // value keeps the current ones.
        viewModel.noDeviceWeatherInfoFlow.onEach {
            it?.let { data -> showRows(list, daily, data.hourly_weather_items, data.daily_activity_items) }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        return scroll
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scrollView = null
    }

    private fun showRows(
        list: LinearLayout, daily: Boolean,
        hours: List<UbiaApiType_WeatherInfo>?, days: List<UbiaApiType_ForecastDailyActivityInfo>?
    ) {
        // Clearing first makes each value replace the rows rather than add to them; a null list
        // leaves the column empty.
        list.removeAllViews()
        if (daily) {
            days?.forEach { day ->
                val w = day.weather
                // A daily row reads month-day, description and range, such as "5-3  Clear
                // 12.00~20.50℃".
                addRow(list, "${w.time.month}-${w.time.day}  ${w.description}  ${temperature(w)}")
            }
        } else {
            hours?.forEach { w ->
                addRow(list, "${FormatUtils.formatTime(w.time.hour.toInt(), w.time.minute ?: 0)}  ${w.description}  ${temperature(w)}")
            }
        }
    }

    /**
     * Two decimals in the default locale; the unit is ℃ only when units is exactly "metric", and ℉
     * for anything else, null included.
     */
    private fun temperature(w: UbiaApiType_WeatherInfo): String =
        "${"%.2f".format(w.temperature.min)}~${"%.2f".format(w.temperature.max)}${if (w.units == "metric") "℃" else "℉"}"

    private fun addRow(list: LinearLayout, text: String) {
        list.addView(TextView(requireContext()).apply {
            this.text = text
            setTextColor(context.getColor(R.color.white))
            // setPadding takes pixels, so the 8 above and below each row is not scaled by screen
            // density.
            setPadding(0, 8, 0, 8)
        })
    }

    companion object {
        private const val ARG_PAGE = "page"
        const val PAGE_HOURLY = 0
        const val PAGE_DAILY = 1

        /**
         * The page number goes into the arguments bundle, which survives the fragment being
         * recreated.
         */
        fun newInstance(page: Int): WeatherForecastFragment = WeatherForecastFragment().apply {
            arguments = Bundle().apply { putInt(ARG_PAGE, page) }
        }
    }
}
