/*
 * Holds typed references to the views of the weather information layout and offers the two ways to
 * get such a binding. inflate builds the tree from activity_weather_information and returns its
 * binding; bind wraps a view already inflated from that layout. A subclass supplies the concrete
 * views through the protected constructor, which stores each in a final field for the binding's
 * lifetime.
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
 * Views of activity_weather_information: the weather now at the device or phone, its hourly and daily forecast pages and the animal activity forecast.
 */
public abstract class ActivityWeatherInformationBinding extends ViewDataBinding {
    /**
     * The title bar is exposed as its own binding object, so its views are reached through it
     * rather than through fields here. Every field below is final and assigned only in the
     * constructor.
     */
    @NonNull
    public final com.eldania.uboxpro.databinding.DetailTitleViewBinding topBar;
    @NonNull
    public final android.widget.ImageView weatherIcon;
    @NonNull
    public final android.widget.TextView weatherCodeTemperature;
    @NonNull
    public final android.widget.TextView time;
    @NonNull
    public final android.widget.TextView location;
    @NonNull
    public final android.widget.TextView windDesc;
    @NonNull
    public final android.widget.TextView rain;
    @NonNull
    public final android.widget.TextView humidity;
    @NonNull
    public final android.widget.TextView pressure;
    @NonNull
    public final android.widget.TextView sunriseSunsetTime;
    @NonNull
    public final android.widget.TextView animalActivityDesc;
    @NonNull
    public final android.widget.TextView hourForecastTab;
    @NonNull
    public final android.widget.TextView dayForecastTab;
    @NonNull
    public final androidx.viewpager2.widget.ViewPager2 weatherForecastPage;
    @NonNull
    public final android.widget.TextView animalActivityForecastTitle;
    /**
     * A plain LinearLayout, so rows shown in it are added as child views; there is no adapter.
     */
    @NonNull
    public final android.widget.LinearLayout animalActivityForecastList;
    @NonNull
    public final android.widget.TextView activitySummary;
    @NonNull
    public final android.widget.TextView moreAnalysis;

    /**
     * Arguments come in a fixed order that a subclass must match exactly. Since most of them are
     * TextView, swapping two still compiles but binds the wrong view. _localFieldCount tells the
     * base class how many observed slots to track.
     */
    protected ActivityWeatherInformationBinding(Object _bindingComponent, View _root, int _localFieldCount, com.eldania.uboxpro.databinding.DetailTitleViewBinding topBar, android.widget.ImageView weatherIcon, android.widget.TextView weatherCodeTemperature, android.widget.TextView time, android.widget.TextView location, android.widget.TextView windDesc, android.widget.TextView rain, android.widget.TextView humidity, android.widget.TextView pressure, android.widget.TextView sunriseSunsetTime, android.widget.TextView animalActivityDesc, android.widget.TextView hourForecastTab, android.widget.TextView dayForecastTab, androidx.viewpager2.widget.ViewPager2 weatherForecastPage, android.widget.TextView animalActivityForecastTitle, android.widget.LinearLayout animalActivityForecastList, android.widget.TextView activitySummary, android.widget.TextView moreAnalysis) {
        super(_bindingComponent, _root, _localFieldCount);
        this.topBar = topBar;
        this.weatherIcon = weatherIcon;
        this.weatherCodeTemperature = weatherCodeTemperature;
        this.time = time;
        this.location = location;
        this.windDesc = windDesc;
        this.rain = rain;
        this.humidity = humidity;
        this.pressure = pressure;
        this.sunriseSunsetTime = sunriseSunsetTime;
        this.animalActivityDesc = animalActivityDesc;
        this.hourForecastTab = hourForecastTab;
        this.dayForecastTab = dayForecastTab;
        this.weatherForecastPage = weatherForecastPage;
        this.animalActivityForecastTitle = animalActivityForecastTitle;
        this.animalActivityForecastList = animalActivityForecastList;
        this.activitySummary = activitySummary;
        this.moreAnalysis = moreAnalysis;
    }

    @NonNull
    public static ActivityWeatherInformationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // As with LayoutInflater, root may be null only when attachToRoot is false; with false,
        // root supplies layout params but does not receive the tree. The default component from
        // DataBindingUtil is used.
        return ViewDataBinding.<ActivityWeatherInformationBinding>inflateInternal(inflater, cn.sylato.observation.R.layout.activity_weather_information, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityWeatherInformationBinding bind(@NonNull View view) {
        // Expects the root of a tree inflated from activity_weather_information. The cast assumes
        // that layout id yields this type.
        return (ActivityWeatherInformationBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.observation.R.layout.activity_weather_information);
    }
}
