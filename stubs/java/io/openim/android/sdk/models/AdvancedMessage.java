// Stand-in for the OpenIM Android SDK (io.openim, not served here):
// a page of history messages.
package io.openim.android.sdk.models;

import java.util.List;

public class AdvancedMessage {
    private final List<Message> messageList;

    public AdvancedMessage(List<Message> messageList) {
        this.messageList = messageList;
    }

    public List<Message> getMessageList() {
        return messageList;
    }
}
