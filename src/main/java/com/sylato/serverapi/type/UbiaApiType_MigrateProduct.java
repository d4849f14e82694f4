package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_MigrateProduct implements Serializable {
    public String amount;
    public Integer days;
    public String device_id;
    public String service_ident;
}
