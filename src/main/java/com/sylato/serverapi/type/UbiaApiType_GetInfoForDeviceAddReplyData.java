/*
 * Reply type whose Data describes a device for adding: capability flags, model and shape ids,
 * region error strings, eSIM regions and fix events.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetInfoForDeviceAddReplyData extends BaseResponse<UbiaApiType_GetInfoForDeviceAddReplyData.Data> {

    public static class Data implements Serializable {
        /**
         * The flags and numbers here are wrapper types, so each is null when absent and needs a
         * check before unboxing.
         */
        public Boolean can_insert_sim_card;
        public String dev_func;
        public List<Integer> dev_func_ex;
        public FixInfo fix_info;
        public Boolean is_capable_wifi_5g;
        public Boolean is_no_sound_wave;
        public Boolean is_sim_preinstalled;
        public Boolean is_unlimitmode_card;
        public Integer model_type;
        public String net_type;
        public String scan_qr_tip;
        public Long scan_qrcode_distance_cm;
        public Integer shape_id;
        public String uid;
        public String usage_region_error_code;
        public String usage_region_error_tip;
        public Boolean esim_switch_supported;
        public List<UbiaApiType_EsimRegion> esim_regions;

        /**
         * Nests the list of UbiaApiType_ESIMBindIssueEvent entries under fix_info.
         */
        public static class FixInfo implements Serializable {
            public List<UbiaApiType_ESIMBindIssueEvent> esim_events;
        }
    }
}
