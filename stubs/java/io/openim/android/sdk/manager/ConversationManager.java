// Stand-in for the OpenIM Android SDK (io.openim, not served here):
// the conversations kept on this device; a group's (one the cloud made, e.g. a service chat group)
// begins with the notice that the group was made, as the IM service gives each member.
package io.openim.android.sdk.manager;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;

public class ConversationManager {
    static final int SESSION_GROUP = 3;

    private final MessageManager messages;

    public ConversationManager(MessageManager messages) {
        this.messages = messages;
    }

    public void getOneConversation(OnBase<ConversationInfo> callback, String sourceID, int sessionType) {
        ConversationInfo info = new ConversationInfo();
        info.setConversationID(sessionType == SESSION_GROUP
                ? MessageManager.conversationIdOf(null, sourceID) : MessageManager.conversationIdOf(sourceID, null));
        if (sessionType == SESSION_GROUP) {
            messages.groupMade(info.getConversationID(), sourceID);
        }
        callback.onSuccess(info);
    }

    public void deleteConversationAndDeleteAllMsg(OnBase<String> callback, String conversationID) {
        messages.deleteConversation(conversationID);
        if (callback != null) {
            callback.onSuccess("");
        }
    }
}
