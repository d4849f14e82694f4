/*
 * Builds the body that reports a device's settings after a change. The caller fills an
 * AdvancedSettingBean, and optionally its SdCardInfoBean, through setters, then attaches it to the
 * outer object along with the device uid. Every value is a String already formatted for display,
 * so nothing here converts units or checks ranges. There are no getters; the fields are read only
 * by whatever serializes the object.
 */
package cn.sylato.bean.json;

/**
 * The report of a device's settings after they changed: the device and its advanced settings,
 * each as the text shown to the user (e.g. "50Hz", "2h", "2.00GB").
 */
public class InfoChangedBean {
    private String device_uid;
    /**
     * Null until setAdvanced_setting is called; the report then carries no settings at all.
     */
    private AdvancedSettingBean advanced_setting;

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public void setAdvanced_setting(AdvancedSettingBean advanced_setting) {
        this.advanced_setting = advanced_setting;
    }

    public static class AdvancedSettingBean {
        /**
         * Each setting is independent, and any one left unset stays null, so a report can carry
         * some settings or all of them.
         */
        private String alarm;
        private String image_flip;
        private String power_frequency;
        private String led_indicator;
        private String retry_time;
        private String scene_mode;
        private String speed_unit;
        private String record_duration;
        private String record_time;
        private String delay_time;
        private String pir_detection;
        private String motion_detection;
        private String notice_mode;
        private String cloud_storage;
        /**
         * The SD card figures form their own nested object rather than flat keys, and stay null
         * when no card data is set.
         */
        private SdCardInfoBean sd_card_info;

        public void setAlarm(String alarm) {
            this.alarm = alarm;
        }

        public void setImage_flip(String image_flip) {
            this.image_flip = image_flip;
        }

        public void setPower_frequency(String power_frequency) {
            this.power_frequency = power_frequency;
        }

        public void setLed_indicator(String led_indicator) {
            this.led_indicator = led_indicator;
        }

        public void setRetry_time(String retry_time) {
            this.retry_time = retry_time;
        }

        public void setScene_mode(String scene_mode) {
            this.scene_mode = scene_mode;
        }

        public void setSpeed_unit(String speed_unit) {
            this.speed_unit = speed_unit;
        }

        public void setRecord_duration(String record_duration) {
            this.record_duration = record_duration;
        }

        public void setRecord_time(String record_time) {
            this.record_time = record_time;
        }

        public void setDelay_time(String delay_time) {
            this.delay_time = delay_time;
        }

        public void setPir_detection(String pir_detection) {
            this.pir_detection = pir_detection;
        }

        public void setMotion_detection(String motion_detection) {
            this.motion_detection = motion_detection;
        }

        public void setNotice_mode(String notice_mode) {
            this.notice_mode = notice_mode;
        }

        public void setCloud_storage(String cloud_storage) {
            this.cloud_storage = cloud_storage;
        }

        public void setSd_card_info(SdCardInfoBean sd_card_info) {
            this.sd_card_info = sd_card_info;
        }

        /**
         * Static, so it can be created on its own with new and passed to setSd_card_info.
         */
        public static class SdCardInfoBean {
            /**
             * storage holds its own text beside the capacity and free-space figures; all three are
             * sent as given.
             */
            private String storage;
            private String storage_capacity;
            private String storage_free;

            public void setStorage(String storage) {
                this.storage = storage;
            }

            public void setStorage_capacity(String storage_capacity) {
                this.storage_capacity = storage_capacity;
            }

            public void setStorage_free(String storage_free) {
                this.storage_free = storage_free;
            }
        }
    }
}
