package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceAnalyticsAnimalActivityItem implements Serializable {
    public List<Object> categories;
    public List<Object> series;
}
