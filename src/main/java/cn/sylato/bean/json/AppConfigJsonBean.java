package cn.sylato.bean.json;

import java.util.List;

/**
 * The app configuration the server hands out after login: firmware-check rules, which
 * payment channels show in China, battery warning levels of frequent motion detection, the
 * bird encyclopedia link and whether to ask for a rating.
 */
public class AppConfigJsonBean {

    public static class Resp {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private FirmwareVerCheckBean firmware_ver_check;
            private List<String> cnpay;
            private boolean not_appraisal_alert;
            private FreqPirBatteryBean freq_pir_battery;
            private String bird_wiki_url;

            public FirmwareVerCheckBean getFirmware_ver_check() {
                return firmware_ver_check;
            }

            public List<String> getCnpay() {
                return cnpay;
            }

            public boolean isNot_appraisal_alert() {
                return not_appraisal_alert;
            }

            public FreqPirBatteryBean getFreq_pir_battery() {
                return freq_pir_battery;
            }

            public String getBird_wiki_url() {
                return bird_wiki_url;
            }
        }

        /** How often (seconds) to look for new firmware, and the version ranges concerned. */
        public static class FirmwareVerCheckBean {
            private int query_period_sec;
            private List<List<String>> version_range;

            public int getQuery_period_sec() {
                return query_period_sec;
            }

            public List<List<String>> getVersion_range() {
                return version_range;
            }
        }

        /** Battery levels (percent) at which to inform and to warn while frequent PIR is on. */
        public static class FreqPirBatteryBean {
            private int info;
            private int warn;

            public int getInfo() {
                return info;
            }

            public int getWarn() {
                return warn;
            }
        }
    }
}
