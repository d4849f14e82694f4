/*
 * A forecast day: activity, weather, and hourly items each spanning from_time to to_time.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_ForecastDailyActivityInfo implements Serializable {
    public UbiaApiType_ActivityInfo daily_activity;
    public List<HourlyActivityItemsItem> hourly_activity_items;
    public UbiaApiType_WeatherInfo weather;

    public static class HourlyActivityItemsItem implements Serializable {
        public String activity_index_desc;
        public FromTime from_time;
        public ToTime to_time;

        public static class FromTime implements Serializable {
            /**
             * hour, a long, reads 0 when absent, while minute, an Integer, stays null.
             */
            public long hour;
            public Integer minute;
        }

        /**
         * Same two fields as FromTime, but a distinct type, so neither converts to the other.
         */
        public static class ToTime implements Serializable {
            public long hour;
            public Integer minute;
        }
    }
}
