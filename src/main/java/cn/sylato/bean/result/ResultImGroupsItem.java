package cn.sylato.bean.result;

/**
 * A customer-service chat group: its chat (OpenIM) group id, the device it is about, its type
 * and state, whether an issue was already submitted, and the title the app shows for it.
 */
public class ResultImGroupsItem {
    private String device_uid;
    private String openim_group_id;
    private String group_type;
    private String state;
    private boolean is_submitted_issue;
    private String imTitle;

    public String getDevice_uid() {
        return device_uid;
    }

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public String getOpenim_group_id() {
        return openim_group_id;
    }

    public void setOpenim_group_id(String openim_group_id) {
        this.openim_group_id = openim_group_id;
    }

    public String getGroup_type() {
        return group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public String getState() {
        return state;
    }

    public boolean isIs_submitted_issue() {
        return is_submitted_issue;
    }

    public void setIs_submitted_issue(boolean is_submitted_issue) {
        this.is_submitted_issue = is_submitted_issue;
    }

    public String getImTitle() {
        return imTitle;
    }

    public void setImTitle(String imTitle) {
        this.imTitle = imTitle;
    }
}
