/*
 * Describes the request and reply of the foreground refresh as plain fields whose names are their
 * JSON keys. A caller builds a ReqGetDynamicInfoBean, fills its uid list and want_ flags, and
 * stores it in the outer object with setReq_get_dynamic_info before sending. The reply is read
 * through Resp, whose DataBean carries the per-device states and the notification data, typed with
 * the server API's own notification class. The outer object can only be written and Resp can only
 * be read, so request and reply never share an instance.
 */
package cn.sylato.bean.json;

import java.util.List;

import com.sylato.serverapi.type.UbiaApiType_GetEventNotificationReplyData;

/**
 * The foreground refresh: the request for the live state of the listed devices (and what else
 * to include), and its reply with each device's state and the pending notifications.
 */
public class DynamicJsonBeanV2 {
    /**
     * The whole request sits under this one key, so the sent body has the form
     * {"req_get_dynamic_info":{...}}; it stays null until the setter is called.
     */
    private ReqGetDynamicInfoBean req_get_dynamic_info;

    public void setReq_get_dynamic_info(ReqGetDynamicInfoBean req_get_dynamic_info) {
        this.req_get_dynamic_info = req_get_dynamic_info;
    }

    /**
     * Not static, so it can only be created through an enclosing instance, as outer.new
     * ReqGetDynamicInfoBean(); that same outer object is the one to pass it to.
     */
    public class ReqGetDynamicInfoBean {
        private List<String> uids;
        /**
         * Each want_ flag starts false and stays false unless its setter is called, so every extra
         * part of the reply must be switched on explicitly.
         */
        private boolean want_app_config;
        private boolean want_battery_and_signal;
        private boolean want_flow_info;
        private boolean want_ticket_new_reply;

        public void setUids(List<String> uids) {
            this.uids = uids;
        }

        public void setWant_app_config(boolean want_app_config) {
            this.want_app_config = want_app_config;
        }

        public void setWant_battery_and_signal(boolean want_battery_and_signal) {
            this.want_battery_and_signal = want_battery_and_signal;
        }

        public void setWant_flow_info(boolean want_flow_info) {
            this.want_flow_info = want_flow_info;
        }

        public void setWant_ticket_new_reply(boolean want_ticket_new_reply) {
            this.want_ticket_new_reply = want_ticket_new_reply;
        }
    }

    public static class Resp {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private ReplyGetDynamicInfoBean reply_get_dynamic_info;
            /**
             * The notification part reuses the data type of the server API's event-notification
             * reply instead of a bean of this file, so its shape follows that type and changes
             * with it.
             */
            private UbiaApiType_GetEventNotificationReplyData.Data reply_get_notification;

            public ReplyGetDynamicInfoBean getReply_get_dynamic_info() {
                return reply_get_dynamic_info;
            }

            public UbiaApiType_GetEventNotificationReplyData.Data getReply_get_notification() {
                return reply_get_notification;
            }

            public static class ReplyGetDynamicInfoBean {
                /**
                 * Null when the reply has no dynamic_states key, so callers must check before
                 * iterating.
                 */
                private List<DynamicStatesBean> dynamic_states;

                public List<DynamicStatesBean> getDynamic_states() {
                    return dynamic_states;
                }

                /** One device's live state; traffic values are 0 when the reply has none. */
                public static class DynamicStatesBean {
                    private String device_uid;
                    private String online_state;
                    private int battery;
                    private boolean battery_flag;
                    private int signal;
                    /**
                     * expire_utc and latest_active_utc are read as int, so the reply's values must
                     * fit in 32 bits.
                     */
                    private int expire_utc;
                    private int latest_active_utc;
                    private int traffic_remain;
                    private int traffic_end;
                    /**
                     * These two are read through getIs_ getters, while battery_flag uses
                     * isBattery_flag; both forms simply return the stored field.
                     */
                    private boolean is_freq_pir;
                    private boolean is_low_power;

                    public String getDevice_uid() {
                        return device_uid;
                    }

                    public String getOnline_state() {
                        return online_state;
                    }

                    public int getBattery() {
                        return battery;
                    }

                    public boolean isBattery_flag() {
                        return battery_flag;
                    }

                    public int getSignal() {
                        return signal;
                    }

                    public int getExpire_utc() {
                        return expire_utc;
                    }

                    public int getLatest_active_utc() {
                        return latest_active_utc;
                    }

                    public int getTraffic_remain() {
                        return traffic_remain;
                    }

                    public int getTraffic_end() {
                        return traffic_end;
                    }

                    public boolean getIs_freq_pir() {
                        return is_freq_pir;
                    }

                    public boolean getIs_low_power() {
                        return is_low_power;
                    }
                }
            }
        }
    }
}
