package cn.sylato.activity.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import io.openim.android.sdk.models.Message;

/**
 * Opens the after-sales chat of a device: the issue form first while the group has no issue
 * submitted, else the chat itself. A temporary chat is a visitor's chat (kufu 4); a kept one is
 * titled with the device name (kufu 2).
 */
public class IMUtil {
    private static final String TICKET_ACTIVITY = "cn.sylato.activity.feedback.TicketActivity";
    private static final String FEEDBACK_ACTIVITY = "cn.sylato.activity.feedback.FeedbackActivity";

    public static void goToChat(Context context, String deviceUid, String groupId, String deviceName,
                                boolean needSubmitIssue, boolean isInvitation) {
        goToChat(context, deviceUid, groupId, deviceName, needSubmitIssue, isInvitation, false);
    }

    public static void goToChat(Context context, String deviceUid, String groupId, String deviceName,
                                boolean needSubmitIssue, boolean isInvitation, boolean isReturnMainOnBack) {
        Intent intent = chatIntent(context, deviceUid, groupId, deviceName, needSubmitIssue, 2, isReturnMainOnBack);
        intent.putExtra("is_invitation", isInvitation);
        context.startActivity(intent);
    }

    /**
     * The chat a push notification (or an invitation to rate the service) opens: straight into
     * the kept chat; back returns to the main screen.
     */
    public static void goToChatFromPush(Context context, String deviceUid, String groupId, String deviceName,
                                        boolean isInvitation) {
        goToChat(context, deviceUid, groupId, deviceName, false, isInvitation, true);
    }

    public static void goToTemporaryChat(Context context, String deviceUid, String groupId, String deviceName,
                                         boolean needSubmitIssue) {
        goToTemporaryChat(context, deviceUid, groupId, deviceName, needSubmitIssue, false);
    }

    public static void goToTemporaryChat(Context context, String deviceUid, String groupId, String deviceName,
                                         boolean needSubmitIssue, boolean isReturnMainOnBack) {
        context.startActivity(chatIntent(context, deviceUid, groupId, deviceName, needSubmitIssue, 4, isReturnMainOnBack));
    }

    private static Intent chatIntent(Context context, String deviceUid, String groupId, String deviceName,
                                     boolean needSubmitIssue, int kufu, boolean isReturnMainOnBack) {
        Intent intent = new Intent();
        intent.setClassName(context, needSubmitIssue ? TICKET_ACTIVITY : FEEDBACK_ACTIVITY);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("kufu", kufu);
        intent.putExtra("kufu_title", deviceName);
        intent.putExtra("device_id", deviceUid);
        intent.putExtra("group_id", groupId);
        intent.putExtra("return_main_on_back", isReturnMainOnBack);
        return intent;
    }

    /**
     * Marks which messages of the chat (newest first) show their time: the oldest, and each one
     * sent more than five minutes after the last time shown. The loading row (201) is skipped.
     */
    public static void calChatTimeInterval(List<Message> messages) {
        long lastShown = -1;
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (message.getContentType() == 201) continue;
            MsgExpand expand = message.getExt() instanceof MsgExpand ? (MsgExpand) message.getExt() : new MsgExpand();
            expand.isShowTime = lastShown < 0 || message.getSendTime() - lastShown > 5 * 60 * 1000L;
            if (expand.isShowTime) lastShown = message.getSendTime();
            message.setExt(expand);
        }
    }
}
