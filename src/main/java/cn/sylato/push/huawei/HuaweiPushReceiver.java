/*
 * Receives HMS push callbacks. Data messages are parsed from JSON into a fixed set of string
 * fields and handed to the shared MessageDealReceiver tagged "Huawei". New tokens go to
 * PushManagement, as available or, when empty, as failed. A parse failure never stops the
 * hand-off; fields that were not parsed are forwarded as empty strings.
 */
package cn.sylato.push.huawei;

import android.text.TextUtils;

import cn.sylato.UbiaApplication;
import cn.sylato.push.MessageDealReceiver;
import cn.sylato.push.PushManagement;

import com.blankj.utilcode.util.LogUtils;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPushReceiver extends HmsMessageService {

    public String TAG = "huawei";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            String content = message.getData();
            LogUtils.iTag(TAG, "收Receiver huawei content:" + content);

            // Every field starts as an empty string, so the forward call below gets non-null
            // values even when the payload is missing or malformed.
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
                // The payload is nested: the title comes from the top level and all other fields
                // from the inner "content" object. optString yields "" for absent keys, so
                // {"title":"T","content":{"device_uid":"d1"}} gives dev_uuid "d1", msgTxt "T" and
                // every other field "". If "content" is missing, getJSONObject throws and all
                // fields stay empty.
                JSONObject jb = new JSONObject(content);
                JSONObject contentL = jb.getJSONObject("content");
                dev_uuid = contentL.optString("device_uid");
                msgType = contentL.optString("event");
                utcTime = contentL.optString("timestamp");
                elecQuantity = contentL.optString("battery");
                msgUid = contentL.optString("message_id");
                zoneId = contentL.optString("zone_id");
                areaName = contentL.optString("result");
                msgImgUrl = contentL.optString("img");
                dev_nickName = contentL.optString("device_name");
                imgUuid = contentL.optString("uuid");
                imgPrePath = contentL.optString("preImg");
                msgTxt = jb.optString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MessageDealReceiver.getInstance().onReceivePassThroughMessage(this,
                    dev_uuid, msgType, dev_nickName,
                    utcTime, msgUid, msgImgUrl,
                    zoneId, elecQuantity, areaName,
                    imgUuid, imgPrePath, "Huawei", msgTxt);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.eTag(TAG, "Receiver huawei, err = " + e.getMessage());
        }
    }

    @Override
    public void onNewToken(String token) {
        LogUtils.dTag("guo..huawei", "Receiver huawei onNewToken:" + token);
        // TextUtils.isEmpty is true for both null and "", so either one takes the failure path;
        // the superclass hook runs afterwards in both branches.
        if (!TextUtils.isEmpty(token)) {
            PushManagement.onProviderTokenAvailable(this, "huawei", token);
        } else {
            UbiaApplication.pushChannelReg(2, 5, "null_token");
            PushManagement.onProviderTokenAcquireFailed(this, "huawei", "empty token");
        }

        super.onNewToken(token);
    }

}
