/*
 * Carries the data object from the server's unread-status reply on the bus. It is set at
 * construction and returned as is.
 */
package cn.sylato.mv.data.busevent;

import com.sylato.serverapi.type.UbiaApiType_GetMessageUnreadStatusReplyData;

/**
 * The server's answer whether the user has unread messages.
 */
public class MessageUnreadStatusEvent {
    private UbiaApiType_GetMessageUnreadStatusReplyData.Data unreadStatus;

    public MessageUnreadStatusEvent(UbiaApiType_GetMessageUnreadStatusReplyData.Data unreadStatus) {
        this.unreadStatus = unreadStatus;
    }

    public UbiaApiType_GetMessageUnreadStatusReplyData.Data getUnreadStatus() {
        return unreadStatus;
    }

    @Override
    public String toString() {
        // Uses the data object's own toString. A null unreadStatus prints as "null".
        return "MessageUnreadStatusEvent{unreadStatus=" + unreadStatus + "}";
    }
}
