/*
 * Handles Xiaomi push callbacks. Pass-through messages are parsed from a flat JSON body and
 * forwarded to the shared MessageDealReceiver tagged "Xiaomi". The result of the "register"
 * command becomes a PushManagement token-available or token-failed call. The remaining callbacks
 * only log or do nothing.
 */
package cn.sylato.push.mi;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.sylato.UbiaApplication;
import cn.sylato.push.MessageDealReceiver;
import cn.sylato.push.PushManagement;
import cn.sylato.util.StringUtils;

import com.blankj.utilcode.util.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoMessageReceiver extends PushMessageReceiver {

    private String TAG = "xiaomi";

    @SuppressLint({})
    private static String getSimpleDate() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtils.dTag(TAG, "收Receiver xiaomi:" + message.toString());
        // These "" defaults are what reach the forward call for any field the parse below did not
        // set.
        String dev_uuid = "";
        String dev_nickName = "";
        String msgType = "";
        String utcTime = "";
        String msgImgUrl = "";
        String zoneId = "";
        String elecQuantity = "";
        String msgUid = "";
        String areaName = "";
        String imgUuid = "";
        String imgPrePath = "";
        String msgTxt = "";
        try {
            // Unlike the Huawei receiver, the keys sit at the top level of the content string
            // rather than under "content". The description becomes msgTxt only after every key is
            // read, so a JSONException from the constructor leaves msgTxt empty as well.
            JSONObject jb = new JSONObject(message.getContent());
            dev_uuid = jb.optString("device_uid");
            msgType = jb.optString("event");
            utcTime = jb.optString("timestamp");
            elecQuantity = jb.optString("battery");
            msgUid = jb.optString("message_id");
            zoneId = jb.optString("zone_id");
            areaName = jb.optString("result");
            msgImgUrl = jb.optString("img");
            dev_nickName = jb.optString("device_name");
            imgUuid = jb.optString("uuid");
            imgPrePath = jb.optString("preImg");
            msgTxt = message.getDescription();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        MessageDealReceiver.getInstance().onReceivePassThroughMessage(context,
                dev_uuid, msgType, dev_nickName,
                utcTime, msgUid, msgImgUrl,
                zoneId, elecQuantity, areaName,
                imgUuid, imgPrePath, "Xiaomi",
                msgTxt);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtils.eTag(TAG, "onNotificationMessageArrived is called. >>>>>" + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtils.eTag(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are read defensively: a null list, or one with too few entries, yields null.
        // With an empty argument list, cmdArg1 is null and a successful register is still reported
        // as an empty token.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // A result code of 0 is success, and for register the first argument is then used as
            // the token. An empty token is treated as a failure just like a non-zero code, whose
            // value is put into the failure reason as "code=" followed by the code.
            if (message.getResultCode() == 0L) {
                LogUtils.dTag(TAG, "注册成功");
                if (!StringUtils.isEmpty(cmdArg1)) {
                    PushManagement.onProviderTokenAvailable(context, "xiaomi", cmdArg1);
                } else {
                    UbiaApplication.pushChannelReg(2, 4, "null_token");
                    PushManagement.onProviderTokenAcquireFailed(context, "xiaomi", "empty token");
                }
            } else {
                LogUtils.dTag(TAG, "注册失败");
                UbiaApplication.pushChannelReg(2, 4, "null_token");
                PushManagement.onProviderTokenAcquireFailed(context, "xiaomi", "code=" + message.getResultCode());
            }
        } else if ("unregister".equals(command)) {
            // Unregistering has no follow-up here; only a non-zero result is logged.
            if (message.getResultCode() != 0L) {
                LogUtils.dTag(TAG, "注销失败" + " code=" + message.getResultCode());
            }

        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtils.eTag(TAG, "onReceiveRegisterResult is called. " + message.toString());
    }
}
