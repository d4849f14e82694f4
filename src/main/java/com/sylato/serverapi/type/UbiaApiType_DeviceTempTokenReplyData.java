/*
 * Reply wrapper whose Data reports a device uid, its capabilities, alexa binding and service ints,
 * card and 4G trial details, and an int status. The three ints read 0 and is_need_buy_4g_package
 * reads false when absent, while the boxed fields may be null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceTempTokenReplyData extends BaseResponse<UbiaApiType_DeviceTempTokenReplyData.Data> {

    public static class Data implements Serializable {
        public int alexa_is_bound;
        public int alexa_service;
        public String buy_4g_prompt_text;
        public List<String> capabilities;
        public Integer dev_func;
        public String device_uid;
        public Long free_4g_trial_days;
        public Boolean has_physical_card;
        public String icc_id;
        public boolean is_need_buy_4g_package;
        public Long original_4g_trial_days;
        public Boolean show_4g_trial_prompt;
        public int status;
        public Boolean using_card_is_esim;
    }
}
