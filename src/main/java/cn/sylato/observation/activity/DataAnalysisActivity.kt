/*
 * Shows an analytics screen for one device with three charts (monthly, hourly and climate), built
 * with AAChartKit from data the view model emits. onCreate hands the intent extras to the view
 * model and starts loading. It then fills the header texts, subscribes to the view model's flows
 * and wires the filter buttons. Each non-null analytics emission becomes a full chart options
 * object: the first one for a chart draws it, and later ones refresh it, tracked by three
 * per-chart flags. Filter choices go back to the view model, and the data it emits in response
 * returns through the same observers.
 */
package cn.sylato.observation.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import cn.sylato.activity.BaseMvvmActivity
import cn.sylato.observation.R
import cn.sylato.observation.databinding.ActivityDataAnalysisBinding
import cn.sylato.observation.viewmodel.DataAnalysisViewModel
import cn.sylato.util.throttleClicks
import com.alibaba.android.arouter.facade.annotation.Route
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import com.github.aachartmodel.aainfographics.aachartcreator.AAOptions
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAChart
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AADataLabels
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAItemStyle
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AALabels
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AALegend
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAMarker
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAStyle
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AATitle
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAXAxis
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAYAxis
import com.sylato.serverapi.type.UbiaApiType_DeviceAnalyticsAnimalActivityItem
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Route(path = "/observation/data_analysis")
class DataAnalysisActivity : BaseMvvmActivity<ActivityDataAnalysisBinding, DataAnalysisViewModel>() {

    /**
     * One flag per chart: true until that chart has been drawn once, after which every new
     * emission refreshes the existing chart instead of drawing it again.
     */
    private var isFirstDrawMonthlyAnalytics = true
    private var isFirstDrawHourlyAnalytics = true
    private var isFirstDrawClimateAnalytics = true

    /**
     * Reads the climate flag before clearing it, so the first call passes true (draw) and every
     * later call passes false (refresh); both branches call drawColumnChart and differ only in
     * that value.
     */
    private fun drawClimateAnalytics(item: UbiaApiType_DeviceAnalyticsAnimalActivityItem) {
        if (isFirstDrawClimateAnalytics) {
            drawColumnChart(item, isFirstDrawClimateAnalytics, binding.chartClimate)
            isFirstDrawClimateAnalytics = false
        } else {
            drawColumnChart(item, isFirstDrawClimateAnalytics, binding.chartClimate)
        }
    }

    /**
     * Builds a column-only chart from every series in item and renders it into the given view; the
     * boolean parameter, not any field, decides whether to draw or refresh, so each caller must
     * pass its own chart's flag.
     */
    private fun drawColumnChart(
        item: UbiaApiType_DeviceAnalyticsAnimalActivityItem,
        isFirstDrawClimateAnalytics: Boolean,
        chartView: AAChartView
    ) {
        // Typed as Any because the options builder takes a plain array of series objects; filled
        // in the same order as item.series.
        val seriesList = mutableListOf<Any>()

        val yAxisLabelsStyle = AAStyle()
            .color(toHexColorString(getColor(R.color.fff6e4)))
            .fontSize(8f)

        val yAxis = AAYAxis()
            .visible(true)
            .title(AATitle().text(""))
            .labels(AALabels().style(yAxisLabelsStyle))

        // Series 0 is purple and every later series is green, so with three or more series the
        // second and third share a colour; all use y axis 0 and so share one scale.
        item.series.forEachIndexed { index, analyticsDataSeries ->
            seriesList.add(
                AASeriesElement()
                    .name(analyticsDataSeries.name)
                    .type(AAChartType.Column)
                    .borderWidth(0f)
                    .borderRadius(100f)
                    .yAxis(0)
                    .color(
                        if (index == 0) {
                            toHexColorString(getColor(R.color.color_purple_727edc))  // 紫色
                        } else {
                            toHexColorString(getColor(R.color.color_green_6db264))  // 绿色
                        }
                    )
                    .data(analyticsDataSeries.data.toTypedArray())
            )
        }

        val aaOptions = AAOptions()
            .title(AATitle().text(""))
            .chart(
                AAChart()
                    .backgroundColor(toHexColorString(getColor(R.color.black_333333)))
                    .marginBottom(40f)
            )
            .xAxis(
                AAXAxis()
                    .categories(item.categories.toTypedArray())
                    .labels(
                        AALabels()
                            .style(
                                AAStyle()
                                    .color(toHexColorString(getColor(R.color.fff6e4)))
                                    .fontSize(7f)
                            )
                            .rotation(0f)
                    )
                    .offset(-10f)
            )
            .yAxis(yAxis)
            .series(seriesList.toTypedArray())
            .legend(
                AALegend()
                    .enabled(true)
                    .y(15f)
                    .itemStyle(
                        AAItemStyle()
                            .color(toHexColorString(getColor(R.color.fff6e4)))
                            .fontSize(7f)
                    )
            )

        // The first call loads the chart into the view; later calls pass complete new options to
        // the already drawn chart.
        if (isFirstDrawClimateAnalytics) {
            chartView.aa_drawChartWithChartOptions(aaOptions)
        } else {
            chartView.aa_refreshChartWithChartOptions(aaOptions)
        }
    }

    /**
     * Same draw-then-refresh pattern as the climate chart, but with the hourly flag and view; the
     * column chart itself is identical.
     */
    private fun drawHourlyAnalytics(item: UbiaApiType_DeviceAnalyticsAnimalActivityItem) {
        if (isFirstDrawHourlyAnalytics) {
            drawColumnChart(item, isFirstDrawHourlyAnalytics, binding.chartHourly)
            isFirstDrawHourlyAnalytics = false
        } else {
            drawColumnChart(item, isFirstDrawHourlyAnalytics, binding.chartHourly)
        }
    }

    /**
     * Unlike the other two charts, this one mixes columns and lines and renders inline with its
     * own flag handling and slightly larger bottom margin and legend offset.
     */
    private fun drawMonthlyAnalytics(item: UbiaApiType_DeviceAnalyticsAnimalActivityItem) {
        val seriesList = mutableListOf<Any>()

        val yAxisLabelsStyle = AAStyle()
            .color(toHexColorString(getColor(R.color.fff6e4)))
            .fontSize(8f)

        val yAxis = AAYAxis()
            .visible(true)
            .title(AATitle().text(""))
            .labels(AALabels().style(yAxisLabelsStyle))

        // Splits by graph_category, so a series whose category is neither "bar" nor "line" is left
        // out of the chart entirely.
        val barSeries = item.series.filter { it.graph_category == "bar" }
        val lineSeries = item.series.filter { it.graph_category == "line" }
        // Bars are added before lines, so the column colour index counts bars only: the first bar
        // is purple and the rest green, whatever their position in item.series.
        barSeries.forEachIndexed { index, analyticsDataSeries ->
            seriesList.add(
                AASeriesElement()
                    .name(analyticsDataSeries.name)
                    .type(AAChartType.Column)
                    .borderWidth(0f)
                    .borderRadius(100f)
                    .yAxis(0)
                    .color(
                        if (index == 0) {
                            toHexColorString(getColor(R.color.color_purple_727edc))  // 紫色
                        } else {
                            toHexColorString(getColor(R.color.color_green_6db264))  // 绿色
                        }
                    )
                    .data(analyticsDataSeries.data.toTypedArray())
            )
        }

        // Every line series gets the same orange colour, with no point markers, a 1px stroke and a
        // value label on each point.
        lineSeries.forEach { analyticsDataSeries ->
            seriesList.add(
                AASeriesElement()
                    .name(analyticsDataSeries.name)
                    .type(AAChartType.Line)
                    .yAxis(0)
                    .color(toHexColorString(getColor(R.color.orange_ffaa00)))
                    .marker(AAMarker().enabled(false))
                    .lineWidth(1f)
                    .dataLabels(
                        AADataLabels().enabled(true)
                            .style(
                                AAStyle()
                                    .color(toHexColorString(getColor(R.color.fff6e4)))
                                    .fontSize(9f)
                            )
                    )
                    .data(analyticsDataSeries.data.toTypedArray())
            )
        }

        val aaOptions = AAOptions()
            .title(AATitle().text(""))
            .chart(
                AAChart()
                    .backgroundColor(toHexColorString(getColor(R.color.black_333333)))
                    .marginBottom(65f)
            )
            .xAxis(
                AAXAxis()
                    .categories(item.categories.toTypedArray())
                    .labels(
                        AALabels()
                            .style(
                                AAStyle()
                                    .color(toHexColorString(getColor(R.color.fff6e4)))
                                    .fontSize(7f)
                            )
                    )
                    .offset(-9f)
            )
            .yAxis(yAxis)
            .series(seriesList.toTypedArray())
            .legend(
                AALegend()
                    .enabled(true)
                    .y(18f)
                    .itemStyle(
                        AAItemStyle()
                            .color(toHexColorString(getColor(R.color.fff6e4)))
                            .fontSize(7f)
                    )
            )

        // The flag is cleared only in the draw branch, so a later emission always refreshes.
        if (isFirstDrawMonthlyAnalytics) {
            binding.chartMonthly.aa_drawChartWithChartOptions(aaOptions)
            isFirstDrawMonthlyAnalytics = false
        } else {
            binding.chartMonthly.aa_refreshChartWithChartOptions(aaOptions)
        }
    }

    /**
     * Wires six buttons. The three year/month buttons open a drop-down, and the three climate
     * buttons each pick one climate filter. Each collector runs in lifecycleScope on the clicks
     * throttleClicks emits.
     */
    private fun initClicks() {
        binding.filterBtnMonthly.throttleClicks()
            .onEach {
                // The arrow flips up and the top-rounded background is set while the popup is
                // open; resetMonthlyButton, called when the popup is dismissed, restores both.
                binding.filterBtnMonthlyIcon.setImageResource(R.drawable.ic_arrow_up_white)
                binding.filterBtnMonthly.setBackgroundResource(R.drawable.bg_gray_top_corner12_666666)
                showFilterListPopup(
                    binding.filterBtnMonthly,
                    viewModel.filterMonthlyYearList.map { it.toInt().toString() },
                    binding.filterBtnMonthlyText.text.toString(),
                    resources.getDimensionPixelSize(R.dimen.dp_12),
                    { resetMonthlyButton() }) { year ->
                    viewModel.updateMonthlyFilter(year.toInt())
                }
            }
            .launchIn(lifecycleScope)

        binding.filterBtnHourlyYear.throttleClicks()
            .onEach {
                binding.filterBtnHourlyYearIcon.setImageResource(R.drawable.ic_arrow_up_white)
                binding.filterBtnHourlyYear.setBackgroundResource(R.drawable.bg_gray_top_corner12_666666)
                showFilterListPopup(
                    binding.filterBtnHourlyYear,
                    viewModel.filterHourlyYearList.map { it.toInt().toString() },
                    binding.filterBtnHourlyYearText.text.toString(),
                    resources.getDimensionPixelSize(R.dimen.dp_12),
                    { resetHourlyYearButton() }) { year ->
                    viewModel.updateHourlyFilterYear(year.toInt())
                }
            }
            .launchIn(lifecycleScope)

        binding.filterBtnHourlyMonth.throttleClicks()
            .onEach {
                binding.filterBtnHourlyMonthIcon.setImageResource(R.drawable.ic_arrow_up_white)
                binding.filterBtnHourlyMonth.setBackgroundResource(R.drawable.bg_gray_top_corner12_666666)
                // Months are shown through monthNumberToString and turned back with
                // monthStringToNumber, so those two view model methods must round-trip every
                // entry. This popup uses a wider left padding (dp_20) than the year popups.
                showFilterListPopup(
                    binding.filterBtnHourlyMonth,
                    viewModel.filterHourlyMonthList.map { it ->
                        viewModel.monthNumberToString(it.toInt())
                    },
                    binding.filterBtnHourlyMonthText.text.toString(),
                    resources.getDimensionPixelSize(R.dimen.dp_20),
                    { resetHourlyMonthButton() }) { month ->
                    viewModel.updateHourlyFilterMonth(viewModel.monthStringToNumber(month))
                }
            }
            .launchIn(lifecycleScope)

        binding.filterBtnClimateWind.throttleClicks()
            .onEach {
                // Tapping the climate button that is already selected does nothing, so no reload
                // is requested for an unchanged filter.
                if (viewModel.filterClimate != FILTER_CLIMATE_WIND) {
                    viewModel.updateClimateFilter(FILTER_CLIMATE_WIND)
                    // The view model is updated first, then all three buttons are restyled to show
                    // the new selection.
                    updateFilterClimateBtnSelect(FILTER_CLIMATE_WIND)
                }
            }
            .launchIn(lifecycleScope)

        binding.filterBtnClimatePrecipitation.throttleClicks()
            .onEach {
                if (viewModel.filterClimate != FILTER_CLIMATE_PRECIPITATION) {
                    viewModel.updateClimateFilter(FILTER_CLIMATE_PRECIPITATION)
                    updateFilterClimateBtnSelect(FILTER_CLIMATE_PRECIPITATION)
                }
            }
            .launchIn(lifecycleScope)

        binding.filterBtnClimateTemperature.throttleClicks()
            .onEach {
                if (viewModel.filterClimate != FILTER_CLIMATE_TEMPERATURE) {
                    viewModel.updateClimateFilter(FILTER_CLIMATE_TEMPERATURE)
                    updateFilterClimateBtnSelect(FILTER_CLIMATE_TEMPERATURE)
                }
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Subscribes to the three chart flows and the three filter-label flows for the activity's
     * lifecycle scope.
     */
    private fun initViewObserve() {

        // Null emissions are skipped, so the chart keeps showing its last drawn data.
        viewModel.hourlyAnalyticsFlow.onEach { hourlyAnalytics ->
            if (hourlyAnalytics != null) {
                drawHourlyAnalytics(hourlyAnalytics)
            }
        }.launchIn(lifecycleScope)

        viewModel.monthlyAnalyticsFlow.onEach { monthlyAnalytics ->
            if (monthlyAnalytics != null) {
                drawMonthlyAnalytics(monthlyAnalytics)
            }
        }.launchIn(lifecycleScope)

        viewModel.climateAnalyticsFlow.onEach { climateAnalytics ->
            if (climateAnalytics != null) {
                drawClimateAnalytics(climateAnalytics)
            }
        }.launchIn(lifecycleScope)

        // The label written here is what the matching click handler later reads as the popup's
        // current selection.
        viewModel.filterMonthlyYearTextFlow.onEach { filterMonthlyYearText ->
            binding.filterBtnMonthlyText.text = filterMonthlyYearText
        }.launchIn(lifecycleScope)

        viewModel.filterHourlyYearTextFlow.onEach { filterHourlyYearText ->
            binding.filterBtnHourlyYearText.text = filterHourlyYearText
        }.launchIn(lifecycleScope)

        viewModel.filterHourlyMonthTextFlow.onEach { filterHourlyMonthText ->
            binding.filterBtnHourlyMonthText.text = filterHourlyMonthText
        }.launchIn(lifecycleScope)

    }

    /**
     * Reads viewModel.location, so onCreate must assign it before this runs; a missing device or
     * nickname shows an empty name.
     */
    private fun initViews() {
        binding.topBar.title.text = getString(R.string.observation_data_analysis)

        binding.deviceNameMonthly.text = viewModel.device?.deviceInfo?.nickName ?: ""
        binding.deviceLocationMonthly.text = viewModel.location

        binding.deviceNameHourly.text = viewModel.device?.deviceInfo?.nickName ?: ""
        binding.deviceLocationHourly.text = viewModel.location

        binding.deviceNameClimate.text = viewModel.device?.deviceInfo?.nickName ?: ""
        binding.deviceLocationClimate.text = viewModel.location
    }

    /**
     * Shows a drop-down list under anchorView as wide as the anchor, highlighting each entry equal
     * to curSelected; a pick calls onSelectCallback, and any dismissal, including after a pick,
     * calls onDismissCallback.
     */
    private fun showFilterListPopup(
        anchorView: View, items: List<String>, curSelected: String, leftPadding: Int,
        onDismissCallback: () -> Unit,
        onSelectCallback: (String) -> Unit
    ) {
        val context = anchorView.context
        val adapter = object : ArrayAdapter<String>(
            context, R.layout.item_dropdown, items
        ) {
            // Views are recycled, so both branches set the background explicitly; otherwise a
            // reused row could keep the highlight. Duplicate entries equal to curSelected are all
            // highlighted.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                // 单独设置某一项的背景
                if (items[position] == curSelected) {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.green_663c7634)) // 设置背景颜色
                } else {
                    view.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                }
                view.setPaddingRelative(leftPadding, 0, 0, 0) // 设置左边内边距
                return view
            }
        }

        // The list view carries the bottom-rounded background that completes the anchor's
        // top-rounded one.
        val listView = ListView(context).apply {
            this.adapter = adapter
            background = ContextCompat.getDrawable(
                this@DataAnalysisActivity, R.drawable.bg_gray_bottom_corner12_999999
            )
        }
        val itemHeight = resources.getDimension(R.dimen.dp_60)
        val showCount = 3
        // Caps the popup at three rows: with 5 items the height is 3 × dp_60 in pixels and the
        // rest scroll, while 2 items wrap to their own height. The cap uses the dp_60 dimension,
        // not the measured row height, so both must stay in step.
        val height = if (items.size > showCount) (itemHeight * showCount).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT

        val popupWindow = PopupWindow(
            listView,
            anchorView.width,
            height
        )

        // The selection is reported before dismissing, so the dismiss callback's button reset runs
        // after the view model has been told.
        listView.setOnItemClickListener { _, _, position, _ ->
            onSelectCallback(items[position])
            popupWindow.dismiss()
        }

        popupWindow.isClippingEnabled = false
        // Outside touches dismiss the popup, and focusable keeps the taps from reaching the views
        // beneath; either way the dismiss listener fires.
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                onDismissCallback()
            }
        })
        popupWindow.showAsDropDown(anchorView, 0, 0)
    }

    /**
     * Masks off the alpha byte and formats the remaining 24 bits as six upper-case hex digits,
     * since the chart options take "#RRGGBB" strings; for example 0x80123456 becomes "#123456", so
     * any transparency in the colour resource is lost.
     */
    private fun toHexColorString(color: Int): String {
        return String.format("#%06X", 0xFFFFFF and color)
    }

    /**
     * Undoes the open-state styling applied when the monthly popup opened; passed as that popup's
     * dismiss callback.
     */
    private fun resetMonthlyButton() {
        binding.filterBtnMonthlyIcon.setImageResource(R.drawable.ic_arrow_down_white)
        binding.filterBtnMonthly.setBackgroundResource(R.drawable.bg_gray_corner12_666666)
    }

    private fun resetHourlyYearButton() {
        binding.filterBtnHourlyYearIcon.setImageResource(R.drawable.ic_arrow_down_white)
        binding.filterBtnHourlyYear.setBackgroundResource(R.drawable.bg_gray_corner12_666666)
    }

    private fun resetHourlyMonthButton() {
        binding.filterBtnHourlyMonthIcon.setImageResource(R.drawable.ic_arrow_down_white)
        binding.filterBtnHourlyMonth.setBackgroundResource(R.drawable.bg_gray_corner12_666666)
    }

    /**
     * Resets all three climate buttons to the gray style first, then switches only the one
     * matching curFilter to green; a value matching none of the three constants leaves all of them
     * gray. The text colour is the same in both states.
     */
    private fun updateFilterClimateBtnSelect(curFilter: String) {
        binding.filterBtnClimateWind.apply {
            setBackgroundResource(R.drawable.bg_gray_corner44_666666)
            setTextColor(this.resources.getColor(R.color.white_cc, null))
        }
        binding.filterBtnClimatePrecipitation.apply {
            setBackgroundResource(R.drawable.bg_gray_corner44_666666)
            setTextColor(this.resources.getColor(R.color.white_cc, null))
        }
        binding.filterBtnClimateTemperature.apply {
            setBackgroundResource(R.drawable.bg_gray_corner44_666666)
            setTextColor(this.resources.getColor(R.color.white_cc, null))
        }

        when (curFilter) {
            FILTER_CLIMATE_WIND -> {
                binding.filterBtnClimateWind.apply {
                    setBackgroundResource(R.drawable.bg_green_corner44_3c7634)
                    setTextColor(this.resources.getColor(R.color.white_cc, null))
                }
            }

            FILTER_CLIMATE_PRECIPITATION -> {
                binding.filterBtnClimatePrecipitation.apply {
                    setBackgroundResource(R.drawable.bg_green_corner44_3c7634)
                    setTextColor(this.resources.getColor(R.color.white_cc, null))
                }
            }

            FILTER_CLIMATE_TEMPERATURE -> {
                binding.filterBtnClimateTemperature.apply {
                    setBackgroundResource(R.drawable.bg_green_corner44_3c7634)
                    setTextColor(this.resources.getColor(R.color.white_cc, null))
                }
            }
        }
    }

    /**
     * Layout resource that BaseMvvmActivity inflates for this screen's binding.
     */
    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_data_analysis
    }

    override fun initVariableId(): Int {
        return 1
    }

    /**
     * Order matters: the view model is configured with the uid and given the location before
     * initViews reads them. Missing extras become empty strings rather than failing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initConfig(intent.getStringExtra("uid") ?: "")
        viewModel.location = intent.getStringExtra("dev_address") ?: ""
        // Loading starts before the observers subscribe; the charts are drawn only from what those
        // flows emit once collected.
        viewModel.loadDataAnalyticsInfo()
        initViews()
        initViewObserve()
        initClicks()
    }

    /**
     * Climate filter keys, passed to updateClimateFilter and compared against
     * viewModel.filterClimate and in updateFilterClimateBtnSelect, so all three places must use
     * these same values.
     */
    companion object {
        const val FILTER_CLIMATE_WIND = "wind_force"
        const val FILTER_CLIMATE_PRECIPITATION = "precipitation"
        const val FILTER_CLIMATE_TEMPERATURE = "temperature"
    }
}
