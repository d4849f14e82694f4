package cn.sylato.bean.result;

/**
 * A custom support-chat message: its data is itself JSON of a {@link Type}.
 */
public class ResultCustomize {
    private String data;

    public String getData() {
        return data;
    }

    /** What the message asks the app to do (e.g. "ClaimCoupon", "ClearAllMessages"), with its content. */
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
