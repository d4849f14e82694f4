package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DelLocationRequest implements Serializable {
    public String location_id;
}
