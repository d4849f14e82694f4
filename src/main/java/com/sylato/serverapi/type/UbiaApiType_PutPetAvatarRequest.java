/*
 * Avatar-upload request: a device_uid and a content_type string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_PutPetAvatarRequest implements Serializable {
    public String content_type;
    public String device_uid;
}
