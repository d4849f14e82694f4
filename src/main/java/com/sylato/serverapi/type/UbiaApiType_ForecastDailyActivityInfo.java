package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_ForecastDailyActivityInfo implements Serializable {
    public DailyActivity daily_activity;
    public List<Object> hourly_activity_items;
    public Weather weather;

    public static class DailyActivity implements Serializable {
        public String activity_index_desc;
    }

    public static class Weather implements Serializable {
        public String description;
    }
}
