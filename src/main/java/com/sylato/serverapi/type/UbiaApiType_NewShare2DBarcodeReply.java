package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_NewShare2DBarcodeReply implements Serializable {

    public static class Data implements Serializable {
        public String barcode_2d;
    }
}
