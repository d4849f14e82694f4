package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceCardInfo implements Serializable {
    public Boolean using_card_is_esim;
}
