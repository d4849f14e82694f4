package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDeviceWeatherInfoReplyData extends BaseResponse<UbiaApiType_GetDeviceWeatherInfoReplyData.Data> {
    public String data;

    public static class Data implements Serializable {
        public UbiaApiType_ActivityInfo activity;
        public String activity_summary;
        public Long at;
        public UbiaApiType_WeatherInfo cur_weather;
        public List<Object> daily_activity_items;
        public boolean has_activity_analytics;
    }
}
