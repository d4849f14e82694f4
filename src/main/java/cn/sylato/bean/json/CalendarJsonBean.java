package cn.sylato.bean.json;

import java.util.List;

/**
 * Body of the query for the days of a month ("yyyy-MM") on which a device has cloud videos,
 * and its reply: the month and the day numbers.
 */
public class CalendarJsonBean {
    private String token;
    private String device_uid;
    private String date;
    private int time_diff;

    public void setToken(String token) {
        this.token = token;
    }

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime_diff(int time_diff) {
        this.time_diff = time_diff;
    }

    public static class Result {
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            private String date;
            private List<String> days;

            public String getDate() {
                return date;
            }

            public List<String> getDays() {
                return days;
            }
        }
    }
}
