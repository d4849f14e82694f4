package cn.sylato.bean.json;

import java.util.List;

/**
 * Body of the cloud video list query (v2): the devices, the time range (UTC seconds), the event
 * types ("all"), and the AI search text and animal species to narrow it.
 */
public class CloudSaveListJsonBeanV2Request {
    private List<String> device_uids;
    private int begin;
    private int end;
    private List<String> event_types;
    private String query;
    private List<String> query_animals;

    public void setDevice_uids(List<String> device_uids) {
        this.device_uids = device_uids;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public List<String> getEvent_types() {
        return event_types;
    }

    public void setEvent_types(List<String> event_types) {
        this.event_types = event_types;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setQuery_animals(List<String> query_animals) {
        this.query_animals = query_animals;
    }
}
