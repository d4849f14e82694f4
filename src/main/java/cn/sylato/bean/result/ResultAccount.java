package cn.sylato.bean.result;

import java.util.List;

/**
 * The current user's account as the server reports it, with the notices to show them.
 */
public class ResultAccount {
    private String account;
    private List<NoticesDTO> notices;

    public String getAccount() {
        return account;
    }

    public List<NoticesDTO> getNotices() {
        return notices;
    }

    /** A notice: shown as a top hint or a popup (show_type), with an optional detail link. */
    public static class NoticesDTO {
        private String id;
        private String show_type;
        private String title;
        private String content;
        private String detail_url;

        public String getId() {
            return id;
        }

        public String getShow_type() {
            return show_type;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getDetail_url() {
            return detail_url;
        }
    }
}
