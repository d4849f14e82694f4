/*
 * Request naming a device, a bucket, an object key and a cloud_provider, which is a long here but
 * a String in the PTZ snap confirm item.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_ConfirmPetAvatarRequest implements Serializable {
    public String bucket;
    public long cloud_provider;
    public String device_uid;
    public String obj_key;
}
