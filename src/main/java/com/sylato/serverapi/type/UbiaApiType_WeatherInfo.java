package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_WeatherInfo implements Serializable {
    public String code;
    public String description;
    public Integer rain_today_as_of_now_desc;
    public Temperature temperature;
    public String units;
    public Wind wind;

    public static class Temperature implements Serializable {
        public String max;
        public String min;
    }

    public static class Wind implements Serializable {
        public String direction_desc;
        public String force_desc;
    }
}
