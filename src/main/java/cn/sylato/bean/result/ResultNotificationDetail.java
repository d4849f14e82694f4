package cn.sylato.bean.result;

import java.util.List;

/**
 * Details of the user's pending notifications, such as offers to share a device.
 */
public class ResultNotificationDetail {
    private List<NotificationItem> items;

    public List<NotificationItem> getItems() {
        return items;
    }

    public static class NotificationItem {
        private boolean is_valid;
        private ShareDetail share_detail;

        public boolean getIs_valid() {
            return is_valid;
        }

        public ShareDetail getShare_detail() {
            return share_detail;
        }
    }

    /** A device share waiting for the user's answer: who offers which device. */
    public static class ShareDetail {
        private String share_id;
        private String device_name;
        private String from_account;
        private String from_name;

        public String getShare_id() {
            return share_id;
        }

        public String getDevice_name() {
            return device_name;
        }

        public String getFrom_account() {
            return from_account;
        }

        public String getFrom_name() {
            return from_name;
        }
    }
}
