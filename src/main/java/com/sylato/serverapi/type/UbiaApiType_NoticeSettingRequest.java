/*
 * Notice-setting request: a device_uid plus int action and type codes, both of which read 0 when
 * unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_NoticeSettingRequest implements Serializable {
    public int action;
    public String device_uid;
    public int type;
}
