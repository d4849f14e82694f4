/*
 * Offers shortcuts to system pages for autorun, app permissions and battery optimization, plus a
 * call-alert type chooser whose row is hidden in initView. Before the permission page opens,
 * app_close_flag is saved when devices are loaded. On the next creation, initData reloads devices
 * from the database if the shared list is empty and the flag is set, then clears the flag. A
 * choice made in the chooser sets keep-live, stores MESSAGETYPE_CHECK as 1 or 2 for
 * NotificationSettingActivity to read, and sends the type to the server.
 */
package cn.sylato.my.notificaton.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.json.NoticeBean;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.my.R;
import cn.sylato.util.IntentUtils;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;

import com.cysatec.activity.ViewOfSettingSelect;
import com.cysatec.database.DeviceDB;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.http.NewApiHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class PushSettingActivity extends BaseSingleActivity implements View.OnClickListener {
    private final String TAG = "PushSettingAct";

    public RelativeLayout autorunRl;
    public RelativeLayout permissionRl;
    public RelativeLayout callRl;
    public TextView callTv;
    public RelativeLayout powerRl;
    public CheckBox keepliveCb;
    String[] item;
    private int pushType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState;
        super.setContentView(R.layout.activity_my_push_setting);
        super.onCreate(bundle);
        initData();
        initView();
        initClickEvent();
    }

    /**
     * The choice list, current text and request code go to ViewOfSettingSelect, which returns its
     * answer through onActivityResult.
     */
    private void gotoSelectList(String[] items, String selectText, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, ViewOfSettingSelect.class);
        Bundle bundle = new Bundle();
        bundle.putInt("code", requestCode);
        bundle.putStringArray("item", items);
        bundle.putString("text", selectText);
        bundle.putString("title", getString(R.string.my_page10_call_alert));
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }


    private void gotoSettingPermissionPage() {
        // The flag is saved only when the shared device list holds devices, so the reload in
        // initData happens only if those devices were loaded before.
        if (!DeviceManagerment.getDeviceList().isEmpty()) {
            getHelper().saveConfig("app_close_flag", true);
        }
        IntentUtils i = new IntentUtils(PushSettingActivity.this);
        i.jumpPermissionPage();

    }

    /**
     * If the app is not exempt from battery optimization, the system request screen is opened for
     * this package. When the app is already exempt, or the manufacturer string is "smartisan", a
     * message is shown instead. Any exception shows the same message as a short toast.
     */
    private void ignoreBatteryOptimization() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
            if (!hasIgnored) {
                String manufacturer = Build.MANUFACTURER;
                // Build.MANUFACTURER is compared as an exact, case-sensitive string.
                switch (manufacturer) {
                    case "smartisan":
                        getHelper().showMessageLong(R.string.my_setting_battery_ok);
                        break;
                    default:
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                }
            } else {
                getHelper().showMessageLong(R.string.my_setting_battery_ok);
            }
        } catch (Exception e) {
            getHelper().showMessage(R.string.my_setting_battery_ok);
        }
    }

    /**
     * Looks up the same views again, then makes this activity the click handler for four rows.
     */
    private void initClickEvent() {
        autorunRl = (RelativeLayout) findViewById(R.id.setting_autorun_rl);
        permissionRl = (RelativeLayout) findViewById(R.id.setting_permission_rl);
        callRl = (RelativeLayout) findViewById(R.id.setting_call_rl);
        callTv = (TextView) findViewById(R.id.setting_call_tv);
        powerRl = (RelativeLayout) findViewById(R.id.setting_battery_rl);
        keepliveCb = (CheckBox) findViewById(R.id.keeplive_cb);
        autorunRl.setOnClickListener(this);
        permissionRl.setOnClickListener(this);
        powerRl.setOnClickListener(this);
        callRl.setOnClickListener(this);
    }


    private void initData() {
        // The indexes of item match the result index returned by the chooser.
        item = getResources().getStringArray(R.array.messagetype);
        isAppHasClosed = getHelper().getBooleanConfig("app_close_flag", false);
        LogUtils.iTag(TAG, "initData getDeviceList().size() =" + DeviceManagerment.getDeviceList().size() + ",isAppHasClosed=" + isAppHasClosed);
        // Reloading needs both an empty shared list and the flag; the refresh event is posted only
        // after a reload.
        if (DeviceManagerment.getDeviceList().isEmpty() && isAppHasClosed) {
            getDeviceFormDatabase();
            RxBus.getDefault().post(ConstantsEvent.LIVEVIEW_REFRESH_EVENT);
        }
        // The flag is removed in every case, so it affects only one creation.
        getHelper().removeConfig("app_close_flag");
    }

    private void initView() {
        setTitle(getString(R.string.my_notificaton));
        autorunRl = (RelativeLayout) findViewById(R.id.setting_autorun_rl);
        permissionRl = (RelativeLayout) findViewById(R.id.setting_permission_rl);
        callRl = (RelativeLayout) findViewById(R.id.setting_call_rl);
        callTv = (TextView) findViewById(R.id.setting_call_tv);
        powerRl = (RelativeLayout) findViewById(R.id.setting_battery_rl);
        keepliveCb = (CheckBox) findViewById(R.id.keeplive_cb);
        // The call row is hidden, so its click branch is reached only if the row's visibility is
        // changed elsewhere.
        callRl.setVisibility(View.GONE);


        // The checkbox only shows the stored keep-live state; no listener is attached to it in
        // this class.
        if (SharedPreferencesMaganger.isKeepLive(this)) {
            keepliveCb.setChecked(true);
        } else {
            keepliveCb.setChecked(false);
        }
    }


    private void noticeSetting(int noticeType) {
        NewApiHttpClient client = NewApiHttpClient.getInstance();
        NoticeBean reg = new NoticeBean();
        reg.setToken(getHelper().getConfig("TOKEN"));
        reg.setNotice_type(noticeType);
        // Only onSuccess is overridden, and it just logs the response.
        client.noticeTypeSetting(this, reg, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag(TAG, "response=" + response.toString());
            }

        });
    }

    /**
     * Java field order does not matter, so initData can assign this field even though it is
     * declared after it.
     */
    private boolean isAppHasClosed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.iTag(TAG, "onDestroy getDeviceList().size() =" + DeviceManagerment.getDeviceList().size());
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.iTag(TAG, "onResume getDeviceList().size() =" + DeviceManagerment.getDeviceList().size());
    }

    /**
     * Loaded devices are appended to the shared list. initData calls this only when that list is
     * empty, so this path adds no duplicates. Exceptions are printed and swallowed.
     */
    public void getDeviceFormDatabase() { //从数据库获取设备列表
        DeviceDB dbdeice = new DeviceDB(this.getApplication());
        try {
            List<com.cysatec.Device> deviceList = dbdeice.getDeviceFormDatabase();
            LogUtils.dTag(TAG, "deviceList DB size=" + deviceList.size());
            if (!deviceList.isEmpty()) {
                DeviceManagerment.DeviceList.addAll(deviceList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the presence of data is checked; requestCode and resultCode are not checked.
        if (null != data) {
            // A missing extra defaults to 0, which is handled as the first item.
            int result = data.getIntExtra("result", 0);
            callTv.setText(item[result]);
            int push_terminal_type = 0;
            // Result 0 maps to type 1 with keep-live on; any other result, such as 1, maps to type
            // 2 with keep-live off.
            if (result == 0) {
                SharedPreferencesMaganger.setKeepLive(PushSettingActivity.this, true);
                push_terminal_type = 1;

            } else {
                SharedPreferencesMaganger.setKeepLive(PushSettingActivity.this, false);
                push_terminal_type = 2;
            }
            {
                PreferenceUtil preference = PreferenceUtil.getInstance();
                preference.putInt("MESSAGETYPE_CHECK", push_terminal_type);
            }

            LogUtils.dTag(TAG, "onActivityResult result=" + push_terminal_type);
            noticeSetting(push_terminal_type);
        }
    }


    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.setting_autorun_rl) {
            IntentUtils i = new IntentUtils(PushSettingActivity.this);
            i.jumpAutoRunPage();
        } else if (id == R.id.setting_permission_rl) {
            gotoSettingPermissionPage();
        } else if (id == R.id.setting_battery_rl) {
            ignoreBatteryOptimization();
        } else if (id == R.id.setting_call_rl) {
            // Request code 11 is passed to the chooser and comes back in onActivityResult.
            gotoSelectList(item, callTv.getText().toString(), 11);
        }
    }

}
