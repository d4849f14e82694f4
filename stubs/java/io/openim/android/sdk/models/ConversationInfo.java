// Stand-in for the OpenIM Android SDK (io.openim, not served here):
// a conversation.
package io.openim.android.sdk.models;

public class ConversationInfo {
    private String conversationID;

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }
}
