/*
 * Device add reply whose Data carries the device uid, a capability list, an ICCID, two boxed trial
 * day counts, a purchase flag and prompt strings.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceAddV2ReplyData extends BaseResponse<UbiaApiType_DeviceAddV2ReplyData.Data> {

    public static class Data implements Serializable {
        public String buy_4g_prompt_text;
        public List<String> capabilities;
        public String device_uid;
        public Long free_4g_trial_days;
        public String icc_id;
        public boolean is_need_buy_4g_package;
        public Long original_4g_trial_days;
        /**
         * A String here, while the temp token reply declares show_4g_trial_prompt as a Boolean.
         */
        public String show_4g_trial_prompt;
        public String zj_token;
    }
}
