package cn.sylato.home.bean;

import java.io.Serializable;

/**
 * A chat with a device's dedicated customer service: the device, its IM group and the chat title.
 */
public class ImChatBean implements Serializable {
    public String deviceId;
    public String groupId;
    public String title;

    public ImChatBean setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ImChatBean setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public ImChatBean setTitle(String title) {
        this.title = title;
        return this;
    }
}
