package cn.sylato.bean.result;

/**
 * The after-sales service group the cloud opened for a ticket.
 */
public class ResultImUserInfos {
    private GroupInfo ubia_group_info;

    public GroupInfo getUbia_group_info() {
        return ubia_group_info;
    }

    public static class GroupInfo {
        private String openim_group_id;

        public String getOpenim_group_id() {
            return openim_group_id;
        }
    }
}
