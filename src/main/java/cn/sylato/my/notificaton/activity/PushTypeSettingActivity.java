/*
 * Settings screen where the user picks one of two push delivery modes and can ask for the app to
 * be exempted from battery optimization. onCreate sets the layout before super.onCreate, then runs
 * initData, initView and initClickEvent in that order. The chosen mode is stored under
 * "MESSAGETYPE_CHECK" and reported to the server through noticeSetting. Two paths do this: a row
 * click through selectPushType, or a reply from the selection screen in onActivityResult, which
 * also sets the keep-live flag.
 */
package cn.sylato.my.notificaton.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseSingleActivity;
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
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_ChangeNoticeTypeRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PushTypeSettingActivity extends BaseSingleActivity implements View.OnClickListener{
    private final String TAG = "PushSettingAct";
    public RelativeLayout noticeRl;
    public RelativeLayout callRl;
    public RelativeLayout powerRl;
    public ImageView noticeIv;
    public ImageView callIv;
    private int pushType;
    public CheckBox keepliveCb;

    private boolean isAppHasClosed = false;



    private void gotoSelectList(String[] arrays, String title, int code) {
        Intent intent = new Intent();
        intent.setClass(this, ViewOfSettingSelect.class);
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putStringArray("item", arrays);
        bundle.putString("text", title);
        bundle.putString("title", getString(R.string.my_page10_call_alert));
        intent.putExtras(bundle);
        startActivityForResult(intent, code);
    }

    /**
     * Sets "app_close_flag" only when devices are loaded in memory, so a later initData can reload
     * them from the database if the in-memory list has been emptied by then.
     */
    private void gotoSettingPermissionPage(){
        List tempList = DeviceManagerment.getDeviceList();
        if(!tempList.isEmpty()) {
            getHelper().saveConfig("app_close_flag", true);
        }
        new IntentUtils(PushTypeSettingActivity.this).jumpPermissionPage();
    }

    /**
     * Shows a confirmation when the app is already exempt; otherwise opens the system exemption
     * request. On "smartisan" devices it shows the message instead of opening the request, and any
     * exception thrown while checking or launching falls back to a short message.
     */
    private void ignoreBatteryOptimization(){
        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            if (!hasIgnored) {
                String strManufacturer=Build.MANUFACTURER;
                switch (strManufacturer){
                    case "smartisan":
                        getHelper().showMessageLong(R.string.my_setting_battery_ok);break;
                    default:
                        Intent intent=new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        // The "package:" URI points the system request at this app rather than at
                        // a list of all apps.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent); break;
                }

            } else {
                getHelper().showMessageLong(R.string.my_setting_battery_ok);
            }
        } catch (Exception e) {
            getHelper().showMessage(R.string.my_setting_battery_ok);
        }
    }

    private void initData(){
        // Reads the flag that gotoSettingPermissionPage sets when devices were loaded.
        isAppHasClosed = getHelper().getBooleanConfig("app_close_flag",false);
        LogUtils.iTag(TAG, "initData getDeviceList().size() =" + DeviceManagerment.getDeviceList().size()+",isAppHasClosed="+isAppHasClosed);
        // Reloads only when the in-memory list is empty, because getDeviceFormDatabase appends and
        // would otherwise add the same devices twice.
        if(DeviceManagerment.getDeviceList().isEmpty()&&isAppHasClosed){
            getDeviceFormDatabase();
            RxBus.getDefault().post(ConstantsEvent.LIVEVIEW_REFRESH_EVENT);
        }
        // Removed on every create, so one set flag triggers at most one reload.
        getHelper().removeConfig("app_close_flag");
    }
    private void initView(){
        setTitle(getString(R.string.my_page10_call_alert));
        noticeRl = (RelativeLayout) findViewById(R.id.setting_notice_rl);
        callIv = (ImageView) findViewById(R.id.setting_call_iv);
        noticeIv = (ImageView) findViewById(R.id.setting_notice_iv);
        callRl = (RelativeLayout) findViewById(R.id.setting_call_rl);
        powerRl = (RelativeLayout) findViewById(R.id.setting_battery_rl);
        keepliveCb = (CheckBox)findViewById(R.id.keeplive_cb);
        // Stored values 0 and 1 both map to mode 1 (call tick) and any other value maps to mode 2
        // (notice tick). For example, a stored 0 gives pushType 1, so callIv is shown.
        int type = PreferenceUtil.getInstance().getInt("MESSAGETYPE_CHECK", UbiaApplication.DefaultReceiverType);
        pushType = type;
        if(type == 0||type==1)
            pushType=1;
        else
            pushType=2;

        boolean keeplive = SharedPreferencesMaganger.isKeepLive(this);
        if(keeplive){
            keepliveCb.setChecked(true);
        }else{
            keepliveCb.setChecked(false);
        }

        updatePushTypeView();
    }
    private void initClickEvent(){
        // Repeats the view lookups done in initView. Only the three rows get this listener; the
        // checkbox has none.
        callRl = (RelativeLayout) findViewById(R.id.setting_call_rl);
        callIv = (ImageView) findViewById(R.id.setting_call_iv);
        noticeRl = (RelativeLayout) findViewById(R.id.setting_notice_rl);
        noticeIv = (ImageView) findViewById(R.id.setting_notice_iv);
        powerRl = (RelativeLayout) findViewById(R.id.setting_battery_rl);
        keepliveCb = (CheckBox)findViewById(R.id.keeplive_cb);
        noticeRl.setOnClickListener(this);
        callRl.setOnClickListener(this);
        powerRl.setOnClickListener(this);
    }
    @SuppressLint("CheckResult")
    private void noticeSetting(int noticeType){
        UbiaApiType_ChangeNoticeTypeRequest request = new UbiaApiType_ChangeNoticeTypeRequest();
        request.notice_type = noticeType;
        // The request runs on the io scheduler and the reply is handled on the main thread. Code 0
        // is treated as success and shows nothing, any other code shows the server's message, and
        // a null reply or an error is ignored.
        ServerApiClient.getApiService().callChangeNoticeType(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((responseT) -> {
                    if (responseT != null) {
                        if (responseT.getCode() == 0)
                            return;
                        else
                            getHelper().showMessage(responseT.getMsg());
                    }
                }, (throwable) -> {
                });
    }
    private void selectPushType(int type){
        // Tapping the mode already selected does nothing, which avoids a redundant server call.
        if(pushType==type)
            return;
        pushType = type;
        PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK", type);
        updatePushTypeView();
        noticeSetting(type);
    }
    private void updatePushTypeView(){
        // pushType is always 1 or 2 here, so exactly one of the two ticks is visible.
        callIv.setVisibility(pushType==1?View.VISIBLE:View.GONE);
        noticeIv.setVisibility(pushType==2?View.VISIBLE:View.GONE);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_my_push_type_setting);
        super.onCreate(savedInstanceState);

        initData();
        initView();
        initClickEvent();
    }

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
     * 根据数据库对相应的数据进行赋值
     */
    public void getDeviceFormDatabase () {
        // Appends the stored devices to DeviceManagerment.DeviceList. A database exception is
        // printed and leaves the list as it was.
        DeviceDB db = new DeviceDB(getApplication());
        List deviceList = null;
        try {
            deviceList = db.getDeviceFormDatabase();
            LogUtils.dTag(TAG, "deviceList DB size="+ deviceList.size());
            if(!deviceList.isEmpty()){
                DeviceManagerment.DeviceList.addAll(deviceList);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, as when the selection screen is closed without a choice, changes nothing.
        // Result 0 selects mode 1 with keep-live on; any other result selects mode 2 with
        // keep-live off. The pushType field and the ticks are left as they are.
        if(data != null) {
            int result = data.getIntExtra("result", 0);
            int type;
            if(result == 0) {
                type = 1;
                SharedPreferencesMaganger.setKeepLive(this, true);
            }else {
                type = 2;
                SharedPreferencesMaganger.setKeepLive(this, false);
            }
            PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK", type);
            LogUtils.dTag(TAG, "onActivityResult result="+ type);
            noticeSetting(type);
        }
    }

    /**
     * click listener
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Drops taps that UbiaUtil reports as a double click, so one tap cannot send two requests.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.setting_notice_rl) { //推送方式设置
            selectPushType(2);
        } else if (id == R.id.setting_call_rl) {
            selectPushType(1);
        } else if (id == R.id.setting_battery_rl) { //电池优化设置设置
            ignoreBatteryOptimization();
        }
    }
}
