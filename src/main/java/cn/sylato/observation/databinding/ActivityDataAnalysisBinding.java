/*
 * Abstract binding for activity_data_analysis. It holds one final, non-null reference per view
 * with an id, in three groups (monthly, hourly and climate), each with device name and location
 * text, filter controls and an AAChartView. The implementation class finds the views and passes
 * them to the protected constructor, which only stores them. inflate and bind both use the default
 * DataBindingComponent: inflate creates the view tree, and bind wraps a tree already inflated from
 * this layout.
 */
package cn.sylato.observation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Views of activity_data_analysis: activity charts of one device by month, by hour and by weather, each with its filters.
 */
public abstract class ActivityDataAnalysisBinding extends ViewDataBinding {
    /**
     * topBar is itself a binding of the included title layout, not a View, so its views are
     * reached through it.
     */
    @NonNull
    public final com.eldania.uboxpro.databinding.DetailTitleViewBinding topBar;
    @NonNull
    public final android.widget.TextView deviceNameMonthly;
    @NonNull
    public final android.widget.TextView deviceLocationMonthly;
    /**
     * filterBtnMonthly is only the container; its label and icon are the separate views
     * filterBtnMonthlyText and filterBtnMonthlyIcon.
     */
    @NonNull
    public final android.widget.LinearLayout filterBtnMonthly;
    @NonNull
    public final android.widget.TextView filterBtnMonthlyText;
    @NonNull
    public final android.widget.ImageView filterBtnMonthlyIcon;
    @NonNull
    public final com.github.aachartmodel.aainfographics.aachartcreator.AAChartView chartMonthly;
    @NonNull
    public final android.widget.TextView deviceNameHourly;
    @NonNull
    public final android.widget.TextView deviceLocationHourly;
    /**
     * The hourly chart has two filters, year and month, and each is built like the monthly one, as
     * a container with text and an icon.
     */
    @NonNull
    public final android.widget.LinearLayout filterBtnHourlyYear;
    @NonNull
    public final android.widget.TextView filterBtnHourlyYearText;
    @NonNull
    public final android.widget.ImageView filterBtnHourlyYearIcon;
    @NonNull
    public final android.widget.LinearLayout filterBtnHourlyMonth;
    @NonNull
    public final android.widget.TextView filterBtnHourlyMonthText;
    @NonNull
    public final android.widget.ImageView filterBtnHourlyMonthIcon;
    @NonNull
    public final com.github.aachartmodel.aainfographics.aachartcreator.AAChartView chartHourly;
    @NonNull
    public final android.widget.TextView deviceNameClimate;
    @NonNull
    public final android.widget.TextView deviceLocationClimate;
    /**
     * The climate filters are three plain TextViews, one each for wind, precipitation and
     * temperature, with no icon.
     */
    @NonNull
    public final android.widget.TextView filterBtnClimateWind;
    @NonNull
    public final android.widget.TextView filterBtnClimatePrecipitation;
    @NonNull
    public final android.widget.TextView filterBtnClimateTemperature;
    @NonNull
    public final com.github.aachartmodel.aainfographics.aachartcreator.AAChartView chartClimate;

    /**
     * The arguments must come in the order the implementation passes them. The component, root and
     * local observable field count go straight to ViewDataBinding, and the remaining arguments are
     * stored one to one.
     */
    protected ActivityDataAnalysisBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding topBar, android.widget.TextView deviceNameMonthly, android.widget.TextView deviceLocationMonthly, android.widget.LinearLayout filterBtnMonthly, android.widget.TextView filterBtnMonthlyText, android.widget.ImageView filterBtnMonthlyIcon, com.github.aachartmodel.aainfographics.aachartcreator.AAChartView chartMonthly, android.widget.TextView deviceNameHourly, android.widget.TextView deviceLocationHourly, android.widget.LinearLayout filterBtnHourlyYear, android.widget.TextView filterBtnHourlyYearText, android.widget.ImageView filterBtnHourlyYearIcon, android.widget.LinearLayout filterBtnHourlyMonth, android.widget.TextView filterBtnHourlyMonthText, android.widget.ImageView filterBtnHourlyMonthIcon, com.github.aachartmodel.aainfographics.aachartcreator.AAChartView chartHourly, android.widget.TextView deviceNameClimate, android.widget.TextView deviceLocationClimate, android.widget.TextView filterBtnClimateWind, android.widget.TextView filterBtnClimatePrecipitation, android.widget.TextView filterBtnClimateTemperature, com.github.aachartmodel.aainfographics.aachartcreator.AAChartView chartClimate) {
        super(_bindingComponent, _root, _localFieldCount);
        this.topBar = topBar;
        this.deviceNameMonthly = deviceNameMonthly;
        this.deviceLocationMonthly = deviceLocationMonthly;
        this.filterBtnMonthly = filterBtnMonthly;
        this.filterBtnMonthlyText = filterBtnMonthlyText;
        this.filterBtnMonthlyIcon = filterBtnMonthlyIcon;
        this.chartMonthly = chartMonthly;
        this.deviceNameHourly = deviceNameHourly;
        this.deviceLocationHourly = deviceLocationHourly;
        this.filterBtnHourlyYear = filterBtnHourlyYear;
        this.filterBtnHourlyYearText = filterBtnHourlyYearText;
        this.filterBtnHourlyYearIcon = filterBtnHourlyYearIcon;
        this.filterBtnHourlyMonth = filterBtnHourlyMonth;
        this.filterBtnHourlyMonthText = filterBtnHourlyMonthText;
        this.filterBtnHourlyMonthIcon = filterBtnHourlyMonthIcon;
        this.chartHourly = chartHourly;
        this.deviceNameClimate = deviceNameClimate;
        this.deviceLocationClimate = deviceLocationClimate;
        this.filterBtnClimateWind = filterBtnClimateWind;
        this.filterBtnClimatePrecipitation = filterBtnClimatePrecipitation;
        this.filterBtnClimateTemperature = filterBtnClimateTemperature;
        this.chartClimate = chartClimate;
    }

    @NonNull
    public static ActivityDataAnalysisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // This inflates this module's layout id; when attachToRoot is true, the new tree is added
        // to root.
        return ViewDataBinding.<ActivityDataAnalysisBinding>inflateInternal(inflater, cn.sylato.observation.R.layout.activity_data_analysis, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityDataAnalysisBinding bind(@NonNull View view) {
        // The mapper builds ActivityDataAnalysisBindingImpl only if the view's tag is
        // "layout/activity_data_analysis_0"; a view with no tag or any other tag throws there.
        return (ActivityDataAnalysisBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.observation.R.layout.activity_data_analysis);
    }
}
