// Stand-in for the OpenIM Android SDK (io.openim, not served here):
// told about incoming messages and changes to messages.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.C2CReadReceiptInfo;
import io.openim.android.sdk.models.GroupMessageReceipt;
import io.openim.android.sdk.models.KeyValue;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.RevokedInfo;

import java.util.List;

public interface OnAdvanceMsgListener {
    default void onRecvNewMessage(Message msg) {
    }

    default void onRecvOfflineNewMessage(List<Message> list) {
    }

    default void onRecvC2CReadReceipt(List<C2CReadReceiptInfo> list) {
    }

    default void onRecvGroupMessageReadReceipt(GroupMessageReceipt info) {
    }

    default void onRecvMessageRevokedV2(RevokedInfo info) {
    }

    default void onRecvMessageExtensionsChanged(String msgID, List<KeyValue> reactionExtensionList) {
    }

    default void onRecvMessageExtensionsDeleted(String msgID, List<String> reactionExtensionKeyList) {
    }

    default void onRecvMessageExtensionsAdded(String msgID, List<KeyValue> reactionExtensionList) {
    }

    default void onMsgDeleted(Message message) {
    }
}
