package cn.sylato.activity.feedback;

import java.util.Map;

/**
 * A service-chat event posted on the RxBus: which event (ConstantsEvent) and its data, such as
 * the group id.
 */
public class IMEventBus {
    private int event;
    private Map data;

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public Map getData() {
        return data;
    }

    public void setData(Map data) {
        this.data = data;
    }
}
