package cn.sylato.mv.data.busevent;

import com.sylato.serverapi.type.UbiaApiType_ESIMProfileItem;

import java.util.List;

/**
 * An eSIM event the server holds for a device (by its EID): the event id, what happened
 * (event) and the eSIM profiles to download.
 */
public class RedTeaCardPullEvent {
    public String uid;
    public String eid;
    public String event_id;
    public String event;
    public List<UbiaApiType_ESIMProfileItem> profiles;

    public String getUid() {
        return uid;
    }

    public void setProfiles(List<UbiaApiType_ESIMProfileItem> profiles) {
        this.profiles = profiles;
    }

    @Override
    public String toString() {
        return "RedTeaCardPullEvent{uid=" + uid + ", eid=" + eid + ", event_id=" + event_id + ", event=" + event
                + ", profiles=" + profiles + "}";
    }
}
