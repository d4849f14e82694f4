package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDeviceWeatherInfoReplyData implements Serializable {
    public String data;

    public static class Data implements Serializable {
        public Activity activity;
        public String activity_summary;
        public Long at;
        public String cur_weather;
        public List<Object> daily_activity_items;
        public boolean has_activity_analytics;

        public static class Activity implements Serializable {
            public String activity_index_desc;
        }
    }
}
