package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceTempTokenReplyData extends BaseResponse<UbiaApiType_DeviceTempTokenReplyData.Data> {

    public static class Data implements Serializable {
        public String alexa_is_bound;
        public String alexa_service;
        public String buy_4g_prompt_text;
        public List<String> capabilities;
        public Integer dev_func;
        public String device_uid;
        public String free_4g_trial_days;
        public String has_physical_card;
        public String icc_id;
        public String is_need_buy_4g_package;
        public String original_4g_trial_days;
        public String show_4g_trial_prompt;
        public int status;
        public String using_card_is_esim;
    }
}
