/*
 * Notice-setting request in which notice and set_all are boxed Longs that may be null, while
 * pause_seconds reads 0 unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_NoticeSettingV2Request implements Serializable {
    public String device_uid;
    public Long notice;
    public long pause_seconds;
    public Long set_all;
}
