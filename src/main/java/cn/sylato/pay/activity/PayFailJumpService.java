/*
 * Reads an order id and a device id from the launch intent, asks the server for that device's
 * after-sales chat group, then opens FeedbackActivity with both ids, the group id and a title, and
 * finishes. Values come from the data URI's query parameters when a URI is present, otherwise from
 * intent extras. If the request fails, returns a non-zero code or has no group info, the dialog is
 * dismissed and this screen stays open.
 */
package cn.sylato.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.sylato.activity.feedback.FeedbackActivity;
import cn.sylato.base.BaseSingleActivity;
import cn.sylato.util.QRcodeUtil;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 支付失败
 */
public class PayFailJumpService extends BaseSingleActivity {

    private String orderId;
    private String uid;


    /**
     * When a data URI is present its query parameters are used and the extras are ignored; any
     * missing value is left null.
     */
    private void getData(){
        Intent data = getIntent();
        Uri location = data.getData();
        if (location != null) {
            orderId = location.getQueryParameter("order_id");
            uid = location.getQueryParameter("device_id");
        }else{
            orderId = data.getStringExtra("order_id");
            uid = data.getStringExtra("device_id");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        getIMGroup(uid,uid,"AfterSales");
    }

    @SuppressLint("CheckResult")
    public void getIMGroup(String device_sn, String deviceId, String group_type) {
        UbiaApiType_GetAppUserGroupRequest request = new UbiaApiType_GetAppUserGroupRequest();
        // The value is sent as a serial number when QRcodeUtil recognises it as one, otherwise as
        // a device uid.
        if (QRcodeUtil.isSN(device_sn)) {
            request.device_sn = device_sn;
        } else {//uid
            request.device_uid = device_sn;
        }
        request.group_type = group_type;
        // The request runs on an IO thread and the result is handled on the main thread, where
        // dismissing the dialog and starting the activity happen.
        ServerApiClient.getApiService().callGetIMGroup(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response-> {
            dismissDialog();
            if (response.getCode() == 0) {
                if (response.getData() != null) {
                    if (((UbiaApiType_GetAppUserGroupReplyData.Data) response.getData()).ubia_group_info != null) {
                        goToFeedback(((UbiaApiType_GetAppUserGroupReplyData.Data) response.getData()).ubia_group_info.openim_group_id);
                    }
                }
            }
        }, error-> dismissDialog());
    }

    private void goToFeedback(String id) {
        // Defaults to 2 when the launch intent carries no "kufu" extra.
        Integer kufuType = getIntent().getIntExtra("kufu",2);
        Device device = DeviceManagerment.getDevice(uid);
        // The title falls back to the uid when the device is not known locally or has no device
        // info.
        String nickName = uid;
        if (device != null && device.deviceInfo != null) {
            nickName = device.deviceInfo.nickName;
        }
        Intent intent = new Intent();
        intent.setClass(this, FeedbackActivity.class);
        intent.putExtra("kufu",kufuType);
        intent.putExtra("group_id", id);
        intent.putExtra("device_id", uid);
        intent.putExtra("order_id", orderId);
        intent.putExtra("kufu_title", nickName);
        startActivity(intent);
        PayFailJumpService.this.finish();
    }


}
