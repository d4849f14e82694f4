package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetPtzSnapReplyData implements Serializable {

    public static class Data implements Serializable {
        public List<UbiaApiType_PtzSnap> ptz_snaps;
    }
}
