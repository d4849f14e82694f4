package cn.sylato.bean.json;

import java.util.List;

/**
 * Body of the report of push messages the phone received: the pushes and the phone's name.
 */
public class OamPushAckBean {
    private List list;
    private String mobile_info;

    public void setList(List list) {
        this.list = list;
    }

    public void setMobile_info(String mobile_info) {
        this.mobile_info = mobile_info;
    }
}
