package cn.sylato.bean.result;

/**
 * A custom IM message's payload as text: data holds a JSON Type, whose type names the event
 * (PendingRate, RateType, RateReason, ClearAllMessages, GetFeedback, ProxyStaff, ...) and whose
 * content carries its fields.
 */
public class ResultCustomize {
    private String data;

    public String getData() {
        return data;
    }

    public static class Type {
        private String type;
        private Object content;

        public String getType() {
            return type;
        }

        public Object getContent() {
            return content;
        }
    }
}
