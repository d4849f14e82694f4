/*
 * Device list reply whose Data bundles three device lists, infos, items and zj_items, together
 * with their uid order, lifetime plan claim items, an ads page URL and flag, and the notification
 * reply.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceListV2ReplyData extends BaseResponse<UbiaApiType_DeviceListV2ReplyData.Data> {

    public static class Data implements Serializable {
        public String ads_page_url;
        public List<UbiaApiType_LifetimePlanItem> claim_lifetime_plan_items;
        public List<UbiaApiType_DeviceInfoV2> infos;
        public String is_ads_target;
        public List<UbiaApiType_DeviceListReplyV2Item> items;
        public UbiaApiType_GetEventNotificationReplyPlainData reply_get_notification;
        public List<String> uids_sorting;
        public List<UbiaApiType_DeviceListReplyZJItem> zj_items;
    }
}
