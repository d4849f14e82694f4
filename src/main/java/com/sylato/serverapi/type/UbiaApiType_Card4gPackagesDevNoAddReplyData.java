/*
 * Reply whose data holds a list of flow package items plus one short and one long tip string; the
 * list is null when its key is absent.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_Card4gPackagesDevNoAddReplyData extends BaseResponse<UbiaApiType_Card4gPackagesDevNoAddReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_CardFlowPackageItem> packages;
        public String short_tip;
        public String long_tip;
    }
}
