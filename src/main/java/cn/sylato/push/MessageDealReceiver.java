/*
 * Turns one pushed device message into a system notification and decides where a tap on it leads.
 * onReceivePassThroughMessage logs the fields, makes sure the channel exists and builds the
 * notification. It then asks routeIntent to resolve an ARouter path to an activity class, and the
 * message's event, uid, id and category ride on that intent as extras. The single INSTANCE keeps
 * no changing state, so messages from every push channel go through the same steps.
 */
package cn.sylato.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sylato.UBell.R;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.serverapi.type.UbiaApiType_MessageCategoryEnum;

import java.util.Arrays;
import java.util.List;

/**
 * Handles a device message that a push channel (Huawei, Xiaomi, ...) delivered: shows it as a
 * notification titled with the device's name. Tapping it hands on the message's event, device uid,
 * message id and category: a share or chat message (the events the home page acts on) opens the
 * home page, any other is a device activity and opens the device's live page, which marks it read.
 */
public class MessageDealReceiver {

    private static final String TAG = "MessageDealReceiver";
    private static final String CHANNEL_ID = "device_message";
    /**
     * The one instance getInstance hands out; the class has no fields that change, so sharing it
     * needs no locking.
     */
    private static final MessageDealReceiver INSTANCE = new MessageDealReceiver();
    /** The events the home page acts on (MainActivity.getShareDevice): shares and chats. */
    private static final List<String> HOME_EVENTS = Arrays.asList("201", "6007", "6002", "6003");

    public static MessageDealReceiver getInstance() {
        return INSTANCE;
    }

    public void onReceivePassThroughMessage(Context context, String devUid, String msgType, String devNickName,
                                            String utcTime, String msgUid, String msgImgUrl,
                                            String zoneId, String elecQuantity, String areaName,
                                            String imgUuid, String imgPrePath, String pushChannel,
                                            String msgTxt) {
        LogUtils.dTag(TAG, "message from " + pushChannel + ": uid=" + devUid + ", event=" + msgType
                + ", time=" + utcTime + ", zone=" + zoneId + ", battery=" + elecQuantity + ", result=" + areaName);
        // Without the notification service nothing can be shown, so the message is dropped after
        // the log line.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Creating a channel whose id already exists does not add a second one, so running this
        // for each message still leaves one device_message channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.push_channel_device_messages), NotificationManager.IMPORTANCE_HIGH));
        // A zero app icon id falls back to the platform's default icon so the notification always
        // has a small icon; an empty or null nickname makes the uid the title.
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.sym_def_app_icon)
                .setContentTitle(TextUtils.isEmpty(devNickName) ? devUid : devNickName)
                .setContentText(msgTxt)
                .setAutoCancel(true);
        // Example: msgType "6002" is in HOME_EVENTS, so the tap opens the home page with the
        // system-notification category; a type not in the list opens the live page with the
        // device-activity category.
        boolean forHome = HOME_EVENTS.contains(msgType);
        Intent intent = routeIntent(context, forHome ? "/main/home/main" : "/player/live/activity/preview");
        // A null intent means the path had no route; the notification is still posted, only
        // without a tap action.
        if (intent != null) {
            intent.putExtra("event", msgType);
            intent.putExtra("device_uid", devUid);
            intent.putExtra("ubia_msg_id", msgUid);
            intent.putExtra("ubia_msg_category", String.valueOf(forHome
                    ? UbiaApiType_MessageCategoryEnum.MessageCategorySystemNotification.getValue()
                    : UbiaApiType_MessageCategoryEnum.MessageCategoryDeviceActivity.getValue()));
            // NEW_TASK lets the activity start from a context that need not be an activity;
            // CLEAR_TOP removes activities above an existing instance of the target so it comes to
            // the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code is the same hash as the notification id, so a repeat of the same
            // uid, type and time reuses its PendingIntent, and FLAG_UPDATE_CURRENT puts the new
            // extras into it.
            builder.setContentIntent(PendingIntent.getActivity(context, (devUid + msgType + utcTime).hashCode(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The same uid, type and time give the same id, so a repeated message replaces the shown
        // notification instead of adding one; null parts join as the text "null" rather than
        // failing.
        manager.notify((devUid + msgType + utcTime).hashCode(), builder.build());
    }

    /**
     * Resolves an ARouter path to the activity class registered for it: completion fills in the
     * postcard's destination, and a path with no route throws, which turns into a null return.
     */
    private static Intent routeIntent(Context context, String path) {
        try {
            Postcard postcard = ARouter.getInstance().build(path);
            LogisticsCenter.completion(postcard);
            return new Intent(context, postcard.getDestination());
        } catch (RuntimeException e) {
            LogUtils.eTag(TAG, path + " not found: " + e.getMessage());
            return null;
        }
    }
}
