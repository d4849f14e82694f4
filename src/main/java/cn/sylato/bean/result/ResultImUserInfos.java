package cn.sylato.bean.result;

/**
 * The signed-in user's customer-service chat group.
 */
public class ResultImUserInfos {
    private ResultImGroupsItem ubia_group_info;

    public ResultImGroupsItem getUbia_group_info() {
        return ubia_group_info;
    }
}
