// Stand-in for the OpenIM Android SDK (io.openim, not served here):
// makes messages and keeps the ones sent, per conversation, on this device.
package io.openim.android.sdk.manager;

import io.openim.android.sdk.enums.ViewType;
import io.openim.android.sdk.listener.OnAdvanceMsgListener;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnMsgSendCallback;
import io.openim.android.sdk.models.AdvancedMessage;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.OfflinePushInfo;
import io.openim.android.sdk.models.PictureElem;
import io.openim.android.sdk.models.PictureInfo;
import io.openim.android.sdk.models.TextElem;
import io.openim.android.sdk.models.VideoElem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * No server is involved: each sent message is kept in memory under its conversation id, history
 * pages are cut from those lists, and all of it is gone after clear or when the process ends,
 * unlike the SDK's synced local store.
 */
public class MessageManager {
    static final int CONTENT_TEXT = 101;
    static final int CONTENT_PICTURE = 102;
    static final int CONTENT_VIDEO = 104;
    static final int STATUS_SENT = 2;
    static final int GROUP_CREATED_NOTIFICATION = 1501;
    /** The IM service's administrator, who makes the groups the cloud asks for. */
    static final String IM_ADMIN = "imAdmin";

    private final Supplier<String> loginUser;
    private final Map<String, List<Message>> conversations = new LinkedHashMap<>();
    private OnAdvanceMsgListener advancedMsgListener;

    public MessageManager(Supplier<String> loginUser) {
        this.loginUser = loginUser;
    }

    /** Nobody else is on this device's IM service, so no message comes in for the listener. */
    public void setAdvancedMsgListener(OnAdvanceMsgListener listener) {
        advancedMsgListener = listener;
    }

    private Message newMessage(int contentType) {
        Message message = new Message();
        message.setClientMsgID(UUID.randomUUID().toString().replace("-", ""));
        message.setSendID(loginUser.get());
        message.setContentType(contentType);
        return message;
    }

    public Message createTextMessage(String text) {
        Message message = newMessage(CONTENT_TEXT);
        TextElem elem = new TextElem();
        elem.setContent(text);
        message.setTextElem(elem);
        return message;
    }

    /**
     * Only the source path and source picture reach the element; bigPicture and snapshotPicture
     * are dropped, though the SDK keeps all three.
     */
    public Message createImageMessageByURL(String sourcePath, PictureInfo sourcePicture, PictureInfo bigPicture,
                                           PictureInfo snapshotPicture) {
        Message message = newMessage(CONTENT_PICTURE);
        PictureElem elem = new PictureElem();
        elem.setSourcePath(sourcePath);
        elem.setSourcePicture(sourcePicture);
        message.setPictureElem(elem);
        return message;
    }

    public Message createVideoMessageByURL(VideoElem videoElem) {
        Message message = newMessage(CONTENT_VIDEO);
        message.setVideoElem(videoElem);
        return message;
    }

    static String conversationIdOf(String recvID, String groupID) {
        return groupID != null && !groupID.isEmpty() ? "sg_" + groupID : "si_" + recvID;
    }

    /**
     * Finishes at once on the caller's thread with progress 100. The message never gets recvID,
     * which here only picks the conversation, and offlinePushInfo is ignored.
     */
    public void sendMessage(OnMsgSendCallback callback, Message message, String recvID, String groupID,
                            OfflinePushInfo offlinePushInfo) {
        message.setGroupID(groupID);
        message.setSendTime(System.currentTimeMillis());
        message.setStatus(STATUS_SENT);
        synchronized (this) {
            conversations.computeIfAbsent(conversationIdOf(recvID, groupID), k -> new ArrayList<>()).add(message);
        }
        if (callback != null) {
            callback.onProgress(100);
            callback.onSuccess(message);
        }
    }

    public void sendMessageNotOss(OnMsgSendCallback callback, Message message, String recvID, String groupID,
                                  OfflinePushInfo offlinePushInfo) {
        sendMessage(callback, message, recvID, groupID, offlinePushInfo);
    }

    /** Up to count messages older than startMsg (the newest when null), oldest first. */
    public void getAdvancedHistoryMessageList(OnBase<AdvancedMessage> callback, String conversationID,
                                              Message startMsg, int count, ViewType viewType) {
        List<Message> page;
        synchronized (this) {
            List<Message> all = conversations.getOrDefault(conversationID, new ArrayList<>());
            int end = all.size();
            if (startMsg != null) {
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).getClientMsgID().equals(startMsg.getClientMsgID())) {
                        end = i;
                        break;
                    }
                }
            }
            page = new ArrayList<>(all.subList(Math.max(0, end - count), end));
        }
        callback.onSuccess(new AdvancedMessage(page));
    }

    /**
     * Marks nothing read here, where the SDK clears the conversation's unread count.
     */
    public void markMessageAsReadByConID(OnBase<String> callback, String conversationID) {
        callback.onSuccess("");
    }

    /**
     * Removes only the copy kept here; the SDK also deletes it on the server.
     */
    public void deleteMessageFromLocalAndSvr(String conversationID, String clientMsgID, OnBase<String> callback) {
        synchronized (this) {
            List<Message> all = conversations.get(conversationID);
            if (all != null) {
                all.removeIf(m -> m.getClientMsgID().equals(clientMsgID));
            }
        }
        callback.onSuccess("");
    }


    /**
     * A group's conversation begins with the notice (content type 1501) that the IM service's
     * administrator made the group, the first message each member's history holds.
     */
    synchronized void groupMade(String conversationID, String groupID) {
        conversations.computeIfAbsent(conversationID, k -> {
            Message made = new Message();
            made.setClientMsgID(UUID.randomUUID().toString().replace("-", ""));
            made.setSendID(IM_ADMIN);
            made.setGroupID(groupID);
            made.setContentType(GROUP_CREATED_NOTIFICATION);
            made.setSendTime(System.currentTimeMillis());
            made.setStatus(STATUS_SENT);
            List<Message> all = new ArrayList<>();
            all.add(made);
            return all;
        });
    }

    synchronized void deleteConversation(String conversationID) {
        conversations.remove(conversationID);
    }

    public synchronized void clear() {
        conversations.clear();
    }
}
