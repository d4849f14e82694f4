/*
 * Reply data that mixes boxed and primitive fields: the boxed Long and Double fields stay null
 * when their keys are absent, while the booleans default to false, so an absent key and false read
 * the same.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_Card4gInfoReplyData extends BaseResponse<UbiaApiType_Card4gInfoReplyData.Data> {

    public static class Data implements Serializable {
        public String batch;
        public Long card_pkg_expire_status;
        public Long card_pkg_flow_status;
        public Double data_left;
        public EsimInfo esim_info;
        public String expired_at;
        public String f_operator;
        public boolean flow_unlimit;
        public boolean is_lifetime_plan;
        public boolean is_live_control;
        public Long live_keep_seconds;

        /**
         * Object nested under esim_info; it has its own flow_unlimit, and its expired_at_utc is an
         * Integer, unlike the outer expired_at string.
         */
        public static class EsimInfo implements Serializable {
            public Integer expired_at_utc;
            public boolean flow_unlimit;
            public String inactive_status;
        }
    }
}
