package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_NoticeSettingV2Request implements Serializable {
    public String device_uid;
    public String notice;
    public long pause_seconds;
    public String set_all;
}
