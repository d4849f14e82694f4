package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

/**
 * One activity chart of a device, with the year and month it covers and the years (and that
 * year's months) that have data, for the screen's filters.
 */
public class UbiaApiType_GetDeviceAnalyticsReplyData extends BaseResponse<UbiaApiType_GetDeviceAnalyticsReplyData.Data> {

    public static class Data implements Serializable {
        public UbiaApiType_DeviceAnalyticsAnimalActivityItem item;
        public int year;
        public int month;
        public List<Integer> years;
        public List<Integer> months;
    }
}
