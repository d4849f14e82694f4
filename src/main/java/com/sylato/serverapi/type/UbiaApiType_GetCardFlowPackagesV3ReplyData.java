/*
 * Reply type whose Data, passed to BaseResponse as its type argument, holds a list of
 * UbiaApiType_CardFlowPackageItem packages.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetCardFlowPackagesV3ReplyData extends BaseResponse<UbiaApiType_GetCardFlowPackagesV3ReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_CardFlowPackageItem> packages;
    }
}
