package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceAnalyticsAnimalActivityItem implements Serializable {
    public String categories;
    public List<Object> series;
}
