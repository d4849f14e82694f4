/*
 * Avatar-upload reply; Data gives put_url, bucket, obj_key and a long cloud_provider, unlike the
 * String provider in UbiaApiType_PtzSnap.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_PutPetAvatarReplyData extends BaseResponse<UbiaApiType_PutPetAvatarReplyData.Data> {

    public static class Data implements Serializable {
        public String bucket;
        public long cloud_provider;
        public String obj_key;
        public String put_url;
    }
}
