package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CloudListV2Item implements Serializable {
    public String ai_result;
    public List<Object> extra_flag;
    public List<Object> relate_events;
    public UserTag user_tag;

    public static class UserTag implements Serializable {
        public List<Object> bird_tags;
    }
}
