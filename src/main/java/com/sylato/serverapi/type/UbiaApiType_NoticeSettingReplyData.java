/*
 * Notice-setting reply whose Data has no fields.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_NoticeSettingReplyData extends BaseResponse<UbiaApiType_NoticeSettingReplyData.Data> {

    public static class Data implements Serializable {
    }
}
