package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_OrderProductInfo implements Serializable {
    public String category;
    public String days;
    public List<String> device_uids;
    public String is_subscription;
}
