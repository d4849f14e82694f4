/*
 * Wraps the server's list of chat groups, each a ResultImGroupsItem, under one reply field.
 */
package cn.sylato.bean.result;

import java.util.List;

/**
 * The user's customer-service chat groups.
 */
public class ResultImGuestInfos {
    private List<ResultImGroupsItem> ubia_groups_info;

    public List<ResultImGroupsItem> getUbia_groups_info() {
        return ubia_groups_info;
    }
}
