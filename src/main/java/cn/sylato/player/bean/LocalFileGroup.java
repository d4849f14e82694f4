package cn.sylato.player.bean;

import java.util.List;

/**
 * One day of the local files list: the day's name and the snapshots and recordings saved on it.
 */
public class LocalFileGroup {
    private String groupName;
    private List<LocalFileSingle> singleList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<LocalFileSingle> getSingleList() {
        return singleList;
    }

    public void setSingleList(List<LocalFileSingle> singleList) {
        this.singleList = singleList;
    }
}
