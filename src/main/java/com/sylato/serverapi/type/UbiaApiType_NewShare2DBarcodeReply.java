/*
 * Share-barcode reply whose Data carries a single barcode_2d string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_NewShare2DBarcodeReply extends BaseResponse<UbiaApiType_NewShare2DBarcodeReply.Data> {

    public static class Data implements Serializable {
        public String barcode_2d;
    }
}
