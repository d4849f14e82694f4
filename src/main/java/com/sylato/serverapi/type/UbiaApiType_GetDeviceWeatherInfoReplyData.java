/*
 * Reply type whose Data holds current weather, activity data, and daily and hourly forecast lists.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDeviceWeatherInfoReplyData extends BaseResponse<UbiaApiType_GetDeviceWeatherInfoReplyData.Data> {

    public static class Data implements Serializable {
        public UbiaApiType_ActivityInfo activity;
        public String activity_summary;
        public Long at;
        public UbiaApiType_WeatherInfo cur_weather;
        public List<UbiaApiType_ForecastDailyActivityInfo> daily_activity_items;
        /** The hour-by-hour forecast the forecast page lists. */
        public List<UbiaApiType_WeatherInfo> hourly_weather_items;
        /**
         * Beyond the six fields of GetWeatherInfoReplyData.Data, this adds only
         * has_activity_analytics, a Boolean that may be null.
         */
        public Boolean has_activity_analytics;
    }
}
