/*
 * Shows the devices the user may receive messages from and lets the user switch push notices on or
 * off for each device or for all of them at once. Each resume rebuilds the list from the shared
 * device manager, hands it to the adapter and derives the global switch from the devices' notice
 * values. Per-device and global changes are sent to the server, and the shared Device objects are
 * updated only after a success response. A failed global change re-derives the checkbox from the
 * devices, which puts it back.
 */
package cn.sylato.my.notificaton.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseSingleActivity;
import cn.sylato.callback.SellectItemClickListener;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.my.R;
import cn.sylato.my.notificaton.adapter.NotificationListAdapter;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.PreferenceUtil;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_DeviceNoticeSettingEnum;
import com.sylato.serverapi.type.UbiaApiType_NoticeSettingV2Request;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingActivity extends BaseSingleActivity {

    /**
     * The instance hash makes log lines from different instances of this screen distinguishable.
     */
    private final String TAG = "Notification@" + Integer.toHexString(this.hashCode());
    private RecyclerView deviceLv;
    private NotificationListAdapter notiAdapter;
    private List<Device> deviceList = new ArrayList<>();
    private CheckBox allSwitchCheckBox;
    private TextView settingNoticeTv;
    private boolean isAllEnableNotification;

    /**
     * 全局开关view
     */
    private View allCheckView, footView, lineView;

    /**
     * Runs on every layout pass. It enables nested scrolling only when the list content is taller
     * than the view; for example, a range of 1200 against a height of 800 enables it.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener scrollLayoutListener = () -> {
        boolean isNeedScroll =
                deviceLv.computeVerticalScrollRange() > deviceLv.getHeight();
        deviceLv.setNestedScrollingEnabled(isNeedScroll);
    };
    /**
     * isCheck is 1 for on and 0 for off. A negative pos opens the push settings page instead of
     * changing a device.
     */
    private SellectItemClickListener itemClickListener = (view, isCheck, pos) -> {
        //1=开(默认)；0=关
        if (pos < 0) {
            //点击设置
            LogUtils.iTag(TAG, "onClick 单点 系统设置 pos=" + pos);
            Intent intent = new Intent(NotificationSettingActivity.this, PushSettingActivity.class);
            startActivity(intent);
        } else {
            // pos indexes deviceList, the same list instance the adapter was built with.
            Device deviceInfo = deviceList.get(pos);
            boolean isCheckBool = isCheck == 1;
            if (deviceInfo != null && deviceInfo.deviceInfo != null) {
                LogUtils.iTag(TAG, "onClick 单点 pos=" + pos + ",name=" + deviceInfo.deviceInfo.nickName + ",isCheck=" + (isCheckBool) + "，.notice=" + isCheck);
            }
            noticeItemSetting(deviceInfo, isCheck);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class onCreate runs.
        Bundle bundle = savedInstanceState;
        super.setContentView(R.layout.activity_my_noti_setting);
        super.onCreate(bundle);
        initView();
    }

    private void addTopView() {
        RelativeLayout noti_rl = findViewById(R.id.setting_noti_rl);
        noti_rl.setVisibility(View.VISIBLE);
        noti_rl.setOnClickListener(v -> {
            Intent intent = new Intent(NotificationSettingActivity.this, PushTypeSettingActivity.class);
            startActivity(intent);
        });
    }

    /**
     * 设备列表
     */
    private void initListData() {
        LogUtils.iTag(TAG, "initListData getDeviceList().size() =" + DeviceManagerment.getDeviceList().size());

        // Only devices with the recvmsg permission are kept. The entries are the same Device
        // objects the device manager holds, so later notice writes change those shared objects.
        deviceList.clear();
        for (Device device : DeviceManagerment.getDeviceList()) {
            if (PermissionUtil.hasUbiaPermission(device.deviceInfo, PermissionUtil.permission_recvmsg)) {
                deviceList.add(device);
            }
        }

        notiAdapter = new NotificationListAdapter(this, deviceList, itemClickListener);

        deviceLv.setAdapter(notiAdapter);

        deviceLv.setLayoutManager(new LinearLayoutManager(this));

        // Removing the listener before adding it keeps repeated onResume calls from stacking
        // duplicate listeners.
        deviceLv.getViewTreeObserver().removeOnGlobalLayoutListener(scrollLayoutListener);
        deviceLv.getViewTreeObserver().addOnGlobalLayoutListener(scrollLayoutListener);

        // This must run after deviceList is filled, because it reads the list.
        initNotificationState();
    }

    /**
     * 根据一组设备初始化全局开关状态
     * 1=开(默认)；0=关
     * 其中任何一个开则全局开
     */
    private void initNotificationState() {
        // The global switch is on if any device has notice 1. With notices 0,1,0 it is on; with an
        // empty list it stays off.
        boolean isAllEnable = false;
        if (!deviceList.isEmpty()) {
            for (Device deviceInfo : deviceList) {
                if (deviceInfo.deviceInfo.notice == 1) {
                    //1=开(默认)；0=关
                    isAllEnable = true;
                    break;
                }
            }
        }
        // setChecked fires the checked-change listener but not the click listener, so resetting
        // the checkbox in code sends no request.
        allSwitchCheckBox.setChecked(isAllEnable);
        isAllEnableNotification = isAllEnable;
        // The global row and its divider appear only with two or more devices; with zero or one
        // device they are hidden.
        if (deviceList != null && deviceList.size() > 1) {
            allCheckView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else {
            allCheckView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        // MESSAGETYPE_CHECK is written as 1 or 2 by PushSettingActivity. A value of 1 selects the
        // call-type label and any other value selects the message-type label.
        int messagetype_check = PreferenceUtil.getInstance().getInt("MESSAGETYPE_CHECK", UbiaApplication.DefaultReceiverType);
        if (messagetype_check == 1) {
            settingNoticeTv.setText(R.string.my_page10_calltype);
        } else {
            settingNoticeTv.setText(R.string.my_page10_messagetypte);
        }

        LogUtils.iTag(TAG, "initNotificationState 初始化总开关 isAllEnable =" + isAllEnable + ",deviceList size=" + deviceList.size());
    }

    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Mirrors the checkbox state, including changes made in code by initNotificationState.
            isAllEnableNotification = isChecked;
            LogUtils.iTag(TAG, "CheckedChangeListener isChecked =" + isChecked);
        }
    };

    private void initView() {
        setTitle(getString(R.string.my_notificaton));
        deviceLv = findViewById(R.id.deviceRecyclerView);
        settingNoticeTv = findViewById(R.id.setting_noti_tv);
        allSwitchCheckBox = findViewById(R.id.cb_noti);
        allCheckView = findViewById(R.id.rl_all_notice_view);
        allCheckView.setVisibility(View.VISIBLE);
        lineView = findViewById(R.id.iv_line_view);
        lineView.setVisibility(View.VISIBLE);
        allSwitchCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
        // By the time the click listener runs, the checkbox has already toggled, so isChecked() is
        // the value the user wants to send.
        allSwitchCheckBox.setOnClickListener(v -> {
            LogUtils.iTag(TAG, "setOnClickListener 点击全部开关 isChecked() =" + allSwitchCheckBox.isChecked());
            settingAllSwitch(allSwitchCheckBox.isChecked());
        });

        // The push-type row is added only when UbiaAppUtils.isSupportGoogle returns true.
        if (UbiaAppUtils.isSupportGoogle(this)) {
            addTopView();
        }
    }

    /**
     * 更新全部设备的通知状态到UI和列表
     *
     * @param isAllEnable true=所有都打开，false=所有都关闭
     */
    private void setAllDeviceNotification(boolean isAllEnable) {
        // Callers run on the main thread after observeOn, where runOnUiThread executes the block
        // immediately.
        runOnUiThread(() -> {
            for (Device device : deviceList) {
                //1=开(默认)；0=关
                if (device != null && device.deviceInfo != null) {
                    // Null devices or devices with a null deviceInfo are skipped. Every other
                    // device gets 1 or 0.
                    device.deviceInfo.notice = isAllEnable ? 1 : 0;
                }
            }
            LogUtils.iTag(TAG, "更新全部设备的通知到UI和list setAllDeviceNotification isAllEnable=" + isAllEnable);
            if (deviceList != null) {
                notiAdapter.setData(deviceList);
            }
            UbiaApplication.isGetDeviceList = true;
        });
    }

    /**
     * 单个通知状态设置到服务器成功后更新
     */
    private void setNotiNewValueSuccess(Device curDevice, int newCheckedInt) {
        // After the single write, the global state is recomputed; for example, switching off the
        // only device that was on turns the global checkbox off.
        runOnUiThread(() -> {
            //1=开(默认)；0=关
            curDevice.deviceInfo.notice = newCheckedInt;
            UbiaApplication.isGetDeviceList = true;
            initNotificationState();
        });
    }

    /**
     * 全局开关
     * 判断了调用成功才改变UI
     * 请求成功才改变控制集合对象
     */
    @SuppressLint("all")
    private void settingAllSwitch(boolean isCheck) {
        showWaitDialog();
        UbiaApiType_NoticeSettingV2Request request = new UbiaApiType_NoticeSettingV2Request();
        // Only set_all is filled, so the request carries no device uid.
        UbiaApiType_DeviceNoticeSettingEnum toSetValue = isCheck ? UbiaApiType_DeviceNoticeSettingEnum.DeviceNoticeSettingOn : UbiaApiType_DeviceNoticeSettingEnum.DeviceNoticeSettingOff;
        request.set_all = toSetValue.getValue();
        ServerApiClient.getApiService().callNoticeSettingV2(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseResponse -> {
                    dismissWaitDialog();
                    // A response code of 0 is the only success case.
                    if (baseResponse != null && baseResponse.getCode() == 0) {
                        LogUtils.iTag(TAG, "settingAllSwitch 全部开关 设置到服务端成功 new check=" + isCheck);
                        //设置UI和集合
                        setAllDeviceNotification(isCheck);
                    } else {
                        // Re-deriving the state from the unchanged device notices reverts the
                        // checkbox the user just clicked.
                        initNotificationState();
                        getHelper().showMessage(getString(R.string.comm_fail));
                    }
                }
                , throwable -> {
                    dismissWaitDialog();
                    // A network error reverts the checkbox in the same way as a rejected response.
                    initNotificationState();
                    getHelper().showMessage(getString(R.string.login_neterror));
                });
    }

    /**
     * 单个设备的通知开关
     */
    @SuppressLint("all")
    public void noticeItemSetting(Device device, int newCheckedInt) {
        UbiaApiType_NoticeSettingV2Request request = new UbiaApiType_NoticeSettingV2Request();
        UbiaApiType_DeviceNoticeSettingEnum newValue = newCheckedInt == 1 ? UbiaApiType_DeviceNoticeSettingEnum.DeviceNoticeSettingOn : UbiaApiType_DeviceNoticeSettingEnum.DeviceNoticeSettingOff;
        request.notice = newValue.getValue();
        // The request targets one device by uid and sends pause_seconds as 0.
        request.device_uid = device.getUid();
        request.pause_seconds = 0L;
        showWaitDialog();
        ServerApiClient.getApiService().callNoticeSettingV2(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseResponse -> {
                    dismissWaitDialog();
                    // On code 0 the new value is stored in the device. For any other code a
                    // failure message is shown, except for 10004, which shows nothing.
                    if (baseResponse != null && baseResponse.getCode() == 0) {
                        LogUtils.iTag(TAG, "noticeItemSetting onSuccess");
                        setNotiNewValueSuccess(device, newCheckedInt);
                    } else if (baseResponse.getCode() != 10004) {
                        getHelper().showMessage(getString(R.string.comm_fail));
                    }
                }
                , throwable -> {
                    LogUtils.eTag(TAG, "noticeItemSetting onFailure throwable:" + throwable.getMessage() + throwable.getCause());
                    dismissWaitDialog();
                    getHelper().showMessage(getString(R.string.login_neterror));
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up changes made on other screens, such as the
        // MESSAGETYPE_CHECK label set by PushSettingActivity.
        initListData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
