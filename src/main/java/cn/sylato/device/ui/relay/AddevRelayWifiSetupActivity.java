/*
 * Walks the user through Wi-Fi setup for adding a relay device, in four steps: check the phone's
 * Wi-Fi, pick a network, enter its password, then wait for the phone to come back to its normal
 * Wi-Fi before handing off to a Bluetooth or scan-based binding screen. All four step fragments
 * share one container. showFragment hides the others, shows one and sets viewModel.curFragmentMode
 * (1 check, 2 list, 3 input, 4 return), and onClickGoNext, needBackToFinish and the LiveData
 * observers read that mode to pick the next step. The ViewModel holds the shared state (intent
 * extras, tokens, flags) and reports network results through LiveData. A broadcast receiver
 * watches Wi-Fi connections and, in steps 2 and 3 only, warns when the connected network name
 * lacks URelay.
 */
package cn.sylato.device.ui.relay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.WifiInfo;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.config.AddevInfoNameActivity;
import cn.sylato.device.ui.fragment.RelayWifiCheckFragment;
import cn.sylato.device.ui.fragment.RelayWifiInputFragment;
import cn.sylato.device.ui.fragment.RelayWifiListFragment;
import cn.sylato.device.ui.fragment.RelayWifiReturnFragment;
import cn.sylato.mv.data.busevent.BleDialogTipEventBus;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.ubox.databinding.ActivityAddRelayWifiMainBinding;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.util.MobileInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with ARouter under this path, so other modules can open the screen by route string as
 * well as by class.
 */
@Route(path = "/device/relay/wifi_setup")
public class AddevRelayWifiSetupActivity extends BaseDevActivity<ActivityAddRelayWifiMainBinding, AddevRelayWifiSetupViewModel> {

    private final String TAG = "RelayWifiSetupAct";
    /**
     * Main-looper handler for the short delayed fragment switches and password clears. onDestroy
     * drops all its pending callbacks so none of them touch fragments after the activity is gone.
     */
    public Handler myUiHandler;

    /**
     * Kept so showTipWifiNoRelay can dismiss a tip that is still showing before it opens a new
     * one. Without this, repeated Wi-Fi broadcasts would stack dialogs.
     */
    private Dialog tipsDialog;
    private Disposable mSubscripBleList;
    private Disposable mSubscripBleTip;

    /**
     * Created once in initView and then only shown or hidden. They are never replaced, so a
     * fragment keeps its state while the user moves back and forth between steps.
     */
    private RelayWifiCheckFragment mWifiCheckFragment;
    private RelayWifiListFragment mWifiListFragment;
    private RelayWifiInputFragment mWifiInputFragment;
    private RelayWifiReturnFragment mWifiReturnFragment;



    /**
     * Ends the flow after first stopping the device client held by the ViewModel, if one exists,
     * so its connection does not outlive the screen.
     */
    public void backToFinish() {
        if(viewModel.currDevice!=null){
            LogUtils.iTag(TAG,"backToFinish,stopClient isConnectSuccess="+viewModel.currDevice.isConnectSuccess());
            viewModel.currDevice.stopClient();
        }
        finish();
    }

    /**
     * Hands off to the binding screen. BLE setups go to the Bluetooth activity and every other
     * mode goes to the scan activity. All setup state is copied into extras, and the temp token is
     * sent under both "token" and "tempToken". The uid is added only when it is non-empty.
     */
    public void gotoRelayAddPage() {
        LogUtils.iTag(TAG, " goto  ConnectRelay Ble or Scan Activity  ");
        Intent intentNext = new Intent();
        if (viewModel.isBle) { //蓝牙添加方式，跳到蓝牙绑定界面
            intentNext.setClass(this, AddevConnectRelayBleActivity.class);
        } else {//其他方式为扫码添加方式
            intentNext.setClass(this, AddevConnectRelayScanActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("local", viewModel.localInfo);
        intentNext.putExtra("devName", viewModel.devName);
        intentNext.putExtras(bundle);
        if (!TextUtils.isEmpty(viewModel.selectUidStr)) {
            intentNext.putExtra("uid", viewModel.selectUidStr);
        }
        intentNext.putExtra("is4G", viewModel.is4G);
        intentNext.putExtra("isBle", viewModel.isBle);
        intentNext.putExtra("isRelay", viewModel.isRelay);
        intentNext.putExtra("isLineConnect", viewModel.isLineConnectNoWifi);
        intentNext.putExtra("token", viewModel.addDeviceTempToken);
        intentNext.putExtra("tempToken", viewModel.addDeviceTempToken);
        intentNext.putExtra("requestId", viewModel.addDeviceRequestId);
        intentNext.putExtra("set_wifi_finish", viewModel.isSettingWifiFinish);
        intentNext.putExtra("ssidStr", viewModel.ssidName);
        intentNext.putExtra("key", viewModel.ssidKey);
        startActivity(intentNext);
        // Recorded so that onResume in step 4 and needBackToFinish in step 3 know the user has
        // already been to the result page.
        viewModel.isHasGotoResultPage = true;
        // Only a finished Wi-Fi setup (not BLE, not wired) closes both this screen and the
        // type-selection screen. In the other modes this screen stays on the back stack so the
        // user can return to it.
        if (!viewModel.isBle && !viewModel.isLineConnectNoWifi && viewModel.isSettingWifiFinish) { //wifi 配网已完成，关闭选择类型界面并结束
            ActivityManager.getAppManager().finishActivity(AddevRelaySellectTypeActivity.class);
            finish();
        }
    }

    public void gotoSettLocationPermission(){
        MobileInfoUtils.gotoAppPermissionSetting(this);
    }

    public void gotoSettingLocation(){
        // Both settings shortcuts set needReflashSSID before leaving the app. onResume logs the
        // flag and then clears it.
        viewModel.needReflashSSID = true;
        Intent localIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        try {
            // Some devices have no activity for the location-settings action, and startActivity
            // then throws. In that case the general settings screen is opened instead.
            startActivity(localIntent);
        } catch (Exception e) {
            localIntent = new Intent("android.settings.SETTINGS");
            startActivity(localIntent);
        }
    }

    public void gotoSettingWifi() {
        viewModel.needReflashSSID = true;
        viewModel.isHasGotoSystemWifiPage = true;
        MobileInfoUtils.openWifiSettings(this);
    }

    /**
     * Stores the network picked in the list step and moves to the password step. Fragment commits
     * run asynchronously, so the password clear is posted 60 ms later rather than run at once.
     */
    public void gotoWifiPasswordConfig(WifiInfo wifiInfo) {
        viewModel.wifiInfo = wifiInfo;
        showFragment(mWifiInputFragment);
        myUiHandler.postDelayed(() -> {
            if(mWifiInputFragment!=null){
                mWifiInputFragment.clearInputPassword();
            }
        },60);
    }

    /**
     * Opens the naming screen, always as a non-4G device, and passes along only the BLE flag.
     */
    private void gotoWifiHomeInfo() {
        Intent intentNext = new Intent();
        intentNext.setClass(this, AddevInfoNameActivity.class);

        intentNext.putExtra("is4G", false);
        intentNext.putExtra("isBle", viewModel.isBle);
        startActivity(intentNext);
    }

    private void gotoHelpPage() {
        // Appends a dark-theme query parameter when night mode is on, so the help page matches the
        // app's theme. The uid and connection-type flags are forwarded to the web helper route.
        String theme = isNightMode() ? "&theme=dark":"";
        String urlStr = getString(R.string.comm_help_center_url) + "/add-device/common-issues-with-connecting-to-wifi?app=DemoApp"+theme;
        ARouter.getInstance()
            .build("/my/WebHelper")
            .withString("url", urlStr)
            .withString("title", getString(R.string.help_center))
            .withString("uid", viewModel.selectUidStr)
            .withBoolean("is4G", viewModel.is4G)
            .withBoolean("isBle", viewModel.isBle)
            .withBoolean("is_show_help",true)
            .navigation();
    }


    private void gotoNewVerPage() {
        String googelPlay = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // UbiaUtil.isCN picks between a region-specific download page and the store listing for
        // this package. The result is opened in whatever browser or store app handles ACTION_VIEW.
        Uri uri = Uri.parse(UbiaUtil.isCN(this) ? "http://app.vendor.example/app/demoapp" : googelPlay);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }




    /**
     * Calls the hidden WifiManager.isWifiApEnabled by reflection, because it is not part of the
     * public SDK. Any failure (missing method, access denied, a null result) ends in the catch
     * blocks and returns false.
     */
    public boolean isWifiApEnabled() {
        try {
            WifiManager manager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Method method = manager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(manager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Shared by the toolbar back button and the system back key. It returns true when the screen
     * should close. Otherwise it steps back one fragment and returns false: select goes to check
     * (or closes for BLE, which has no check step), input goes to list, and return goes to input.
     */
    public boolean needBackToFinish() {
        LogUtils.iTag(TAG, "needBackToFinish, isSettingWifiFinish=" + viewModel.isSettingWifiFinish+"，curFragmentMode="+viewModel.curFragmentMode+"，isLineConnectNoWifi="+viewModel.isLineConnectNoWifi
            +".isBle="+viewModel.isBle);
        if (viewModel.curFragmentMode == 1) { //1 Check 检查wifi
            return true;
        } else if (viewModel.curFragmentMode == 2) { //2 Select 选择切换Wifi
            if(viewModel.isBle) return true; //蓝牙配网直接结束
            showFragment(mWifiCheckFragment);
            return false;
        } else if (viewModel.curFragmentMode == 3) { //3 Input 输入Wifi密码
            showFragment(mWifiListFragment);
            // After the user has returned from the result page, the list fragment's waiting
            // indicator is dismissed 3 seconds later instead of being left on screen.
            if (viewModel.isHasGotoResultPage) {
                myUiHandler.postDelayed(() -> {
                    if(mWifiListFragment!=null){
                        mWifiListFragment.dissmissWaiting();
                    }
                },3000);
            }
            return false;
        }else if (viewModel.curFragmentMode == 4) //4 Return 回到输入Wifi页面
        {
            showFragment(mWifiInputFragment);
            // Leaving step 4 backwards stops the return fragment's Wi-Fi polling, so it does not
            // keep firing once the input step is shown.
            mWifiReturnFragment.stopCheckWifi();
            return false;
        }
        return true;
    }

    public void onClickGotoSetup(View view) {
        // Each click handler returns early on a rapid second tap, so the system settings page is
        // not opened twice.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        gotoSettingWifi();
    }

    public void onClickHelp(View view) {
        LogUtils.dTag(TAG, "onClickHelp() activity");
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        gotoHelpPage();
    }

    public void onClickSwitchNetwork(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        gotoSettingWifi();
    }


    /**
     * Inner class, so it reads isActivityRunning and calls checkWifiIsURelay on this activity.
     * Broadcasts that arrive while the activity is not running are ignored.
     */
    public class WifiChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isActivityRunning){
                return;
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.isConnected()) {
                    // Wi-Fi 网络已连接
                    WifiAdmin wifiAdmin = new WifiAdmin(AddevRelayWifiSetupActivity.this);
                    String ssid = wifiAdmin.getSSID();
                    // Android reports "<unknown ssid>" when the name cannot be read, for example
                    // without location permission. That value is skipped along with null, so it
                    // cannot trigger the wrong-network tip.
                    if(ssid!=null && !ssid.equals("<unknown ssid>")){
                        Log.d(TAG, "NETWORK_STATE 已连接到 Wi-Fi：" + ssid);
                        checkWifiIsURelay(ssid);
                    }

                } else {
                    // Wi-Fi 网络断开连接
                    Log.d(TAG, "NETWORK_STATE Wi-Fi 已断开连接");
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // The Wi-Fi on and off states are only logged here. Nothing else reacts to them.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    // Wi-Fi 已开启
                    Log.d(TAG, "WIFI_STATE Wi-Fi 已开启");
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    // Wi-Fi 已关闭
                    Log.d(TAG, "WIFI_STATE Wi-Fi 已关闭");
                }
            }
        }
    }

    private WifiChangeReceiver wifiChangeReceiver;

    /**
     * Nulls the field after unregistering, so a second call (onDestroy after a manual call) does
     * not unregister twice. The null check also covers registerWifiChange never having run.
     */
    public void unRegisterWifiChange(){
        if(wifiChangeReceiver!=null){
            unregisterReceiver(wifiChangeReceiver);
            wifiChangeReceiver = null;
        }
    }
    /**
     * Listens for both network-state and Wi-Fi-state changes. Called once from onCreate and undone
     * in onDestroy.
     */
    public void registerWifiChange() {
        wifiChangeReceiver = new WifiChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiChangeReceiver, intentFilter);
    }

    @Override
    public AddevRelayWifiSetupViewModel initViewModel() {
        // The ViewModel comes from the shared device factory, so it survives configuration changes
        // along with all the flow state stored in it.
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(AddevRelayWifiSetupViewModel.class);
    }

    /**
     * Copies the launch extras into the ViewModel and resets the per-session flags. The starting
     * mode is 2 for BLE and 1 for every other setup, which matches the first fragment initView
     * shows. Must run before initView, which reads isBle.
     */
    private void initExtraData() {
        Intent localIntent = getIntent();
        viewModel.localInfo = (LocalInfo) localIntent.getSerializableExtra("local");
        viewModel.devName = localIntent.getStringExtra("devName");
        viewModel.is4G = localIntent.getBooleanExtra("is4G", false);
        viewModel.isBle = localIntent.getBooleanExtra("isBle", false);
        viewModel.selectUidStr = localIntent.getStringExtra("uid");
        viewModel.needReflashSSID = false;
        viewModel.isSettingWifiFinish = false;
        viewModel.isHasGotoResultPage = false;

        viewModel.isHasGotoSystemWifiPage = false;

        if(viewModel.isBle){ //蓝牙添加方式，直接跳到选择wifi页面
            viewModel.curFragmentMode = 2;
        }else {
            viewModel.curFragmentMode = 1;
        }
        viewModel.isRelay = localIntent.getBooleanExtra("isRelay", false);
        viewModel.hasFinishLoginP4P = false;
        viewModel.isLineConnectNoWifi = localIntent.getBooleanExtra("isLineConnect", false);
        viewModel.addDeviceTempToken = localIntent.getStringExtra("token");
        viewModel.addDeviceRequestId = localIntent.getStringExtra("requestId");
        // The token is logged only as "empty" or masked, so the value never reaches the log.
        LogUtils.dTag(TAG, "....initExralData uid:" + viewModel.selectUidStr+",.isBle="+viewModel.isBle+",isLine="+viewModel.isLineConnectNoWifi+",Token="+(TextUtils.isEmpty(viewModel.addDeviceTempToken) ? "empty" : "***")+",RequestId="+viewModel.addDeviceRequestId);
    }

    public void initSnInfoObserve() {
        viewModel.mInfoForAddBean.observe(this, bean -> {
            if (bean != null) {
                String connUid = bean.getUid();
                String net_type = bean.getNet_type();
                String pnum = bean.getPnum();
                // The net_type comparison throws if the bean has no net_type. The derived values
                // are not used after this point.
                boolean is4G = net_type.equals("4g");

            }
        });
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.add_activity_relay_wifi_main;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initViewObservable() {
        // Shows an update prompt when the ViewModel signals the app is too old for this device.
        // Confirming opens the download page through gotoNewVerPage.
        viewModel.formatQrcodeDialogData.observe(this, (needShow) -> {//注册监听
            if (needShow) {
                DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.comm_app_new_version_tip), getString(R.string.comm_cancel), getString(R.string.comm_ok), null, view -> gotoNewVerPage());
            }
        });
        viewModel.gotoWifiDeviceData.observe(this, (isGotoWifi) -> {//注册监听
            if (isGotoWifi) {
                gotoWifiHomeInfo();
            }
        });
        viewModel.loginTimeoutDialogData.observe(this, (isNeed) -> {
            if (isNeed) {
                DialogUtil.getInstance().showLoginTimeoutDialog(this);
            }
        });
        // When a relay uid is found, the only action is to log whether the list fragment is
        // hidden. Nothing else acts on it.
        viewModel.haveSearchRelayUidData.observe(this, uid -> {
            if (uid != null) {
                if (viewModel.curFragmentMode == 2) {
                    LogUtils.iTag(TAG, "haveSearchRelayUidData,mWifiListFragment.isHidden()=" + mWifiListFragment.isHidden()+",uid="+uid);
                    if(mWifiListFragment.isHidden()){

                    }
                }
            }

        });

        viewModel.hasFinishLoginP4PData.observe(this, isFinish -> {
            LogUtils.dTag(TAG, "hasFinishLoginP4PData  isFinish=" + isFinish);
            // The flag is cached before branching so fragments shown later can read it. Only the
            // visible step's fragment is told. A false value just dismisses any progress dialog.
            viewModel.hasFinishLoginP4P = isFinish;
            if (isFinish) {
                if (viewModel.curFragmentMode == 1) {
                    if (mWifiCheckFragment != null) {
                        mWifiCheckFragment.hasFinishLoginP4P();
                    }
                }else  if (viewModel.curFragmentMode == 2) {
                    if (mWifiListFragment != null) {
                        mWifiListFragment.hasFinishLoginP4P();
                    }
                }
            }else{
                dismissDialog();
            }
        });

        viewModel.hasFinishSearchDeviceData.observe(this, isFinish -> {
            LogUtils.iTag(TAG, "hasFinishSearchDeviceData  isFinish=" + isFinish+",.relayDeviceList.size="+viewModel.relayDeviceList.size()+"，curFragmentMode="+viewModel.curFragmentMode);
            if (isFinish) {
                if(viewModel.curFragmentMode == 1) {

                }else if(viewModel.curFragmentMode == 2) {

                }
            }
        });

        viewModel.wifiListReflashData.observe(this, isFinish -> {
            LogUtils.dTag(TAG, "wifiListReflashData  isFinish=" + isFinish+",wifiList.size()="+viewModel.wifiList.size());
            // The list fragment is refreshed only while step 2 is on screen. A BLE progress value
            // of 3, set during a re-scan, is moved back to 2 once the new list arrives.
            if(viewModel.curFragmentMode == 2) {
                mWifiListFragment.setWifiInfoFinish(isFinish);
                mWifiListFragment.reflashWifiList(viewModel.wifiList);
                if(viewModel.bleStepFlag == 3){ //如果蓝牙配网到是在重新搜索，修改进度3为2
                    viewModel.bleStepFlag = 2;
                }
            }
            // Runs for every refresh, whatever the mode, so a progress dialog never stays up after
            // a scan.
            dismissDialog();
        });

        //RelayWifiInputFragment
        viewModel.hasFinishSetWifiToRelayData.observe(this, isFinish -> {
            LogUtils.dTag(TAG, "hasFinishSetWifiToRelayData  viewModel.curFragmentMode=" +
                viewModel.curFragmentMode+",isFinish=" + isFinish);

            // A successful write in step 3 advances as if Next were tapped. In step 4, BLE and
            // wired setups advance directly, and Wi-Fi setups first let the return fragment
            // confirm the phone is back on its own network. A failed write only shows a message
            // and stays on the current step.
            if (isFinish) {
                if (viewModel.curFragmentMode == 3) {
                    onClickGoNext(null);
                } else if (viewModel.curFragmentMode == 4) {
                    if(viewModel.isBle || viewModel.isLineConnectNoWifi){ //如果是蓝牙配网或者网线路由器
                        onClickGoNext(null);
                    }else{
                        if(mWifiReturnFragment!=null &&isFinish){
                            mWifiReturnFragment.checkWifiConnectReturn();
                        }else{
                            onClickGoNext(null);
                        }
                    }
                }
            }else{
                getHelper().showMessage(getString(R.string.setting_fail));
            }
            dismissDialog();
        });

        // The ViewModel controls the wait dialog directly: true shows it and false hides it.
        viewModel.showSetWifiWaitingData.observe(this, isNeedShow -> {
            if(isNeedShow){//需要显示 showWaitDialog，不需要显示 dismissWaitDialog
                showWaitDialog();
            }else{
                dismissWaitDialog();
            }
        });

        observeAddTokenRequst();

        addRxBusBleObservable();
        initSnInfoObserve();
    }

    private void observeAddTokenRequst() {
        // Handles the add-device token reply. An empty temp token triggers a retry with the same
        // SSID, key and type. A valid one opens the BLE or scan binding screen with the token and
        // request id. Any exception while building the hand-off is caught and printed, so the
        // screen stays where it is.
        viewModel.mWifiToken.observe(this, wifiToken->{
                if (wifiToken != null) {
                    try {
                        viewModel.addDeviceTempToken = wifiToken.getTempToken();
                        viewModel.addDeviceRequestId = wifiToken.getRequestId();
                        if (StringUtils.isEmpty(viewModel.addDeviceTempToken)) {
                            viewModel.retryGetToken(wifiToken.getSsidStr(), wifiToken.getKey(), wifiToken.getType());
                        }else{
                            Intent intentNext = new Intent();
                            if (viewModel.isBle) {
                                intentNext.setClass(AddevRelayWifiSetupActivity.this, AddevConnectRelayBleActivity.class);
                            }else{
                                intentNext.setClass(AddevRelayWifiSetupActivity.this, AddevConnectRelayScanActivity.class);
                            }
                            LogUtils.iTag(TAG, "observeAddTokenRequst ssidStr:" +wifiToken.getSsidStr() +
                                ",getType()=" +wifiToken.getType() + ",TempToken=" + (TextUtils.isEmpty(viewModel.addDeviceTempToken) ? "empty" : "***")+",RequestId="+viewModel.addDeviceRequestId);
                            if (viewModel.localInfo != null) {
                                // The zone id from the token reply is written into localInfo
                                // before it is serialized, so the next screen receives the updated
                                // location.
                                viewModel.localInfo.setZoneId(wifiToken.getZoneId());
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("local", viewModel.localInfo);
                                intentNext.putExtras(bundle);
                            }
                            if (viewModel.devName != null) {
                                intentNext.putExtra("devName", viewModel.devName);
                            }
                            intentNext.putExtra("isBle", viewModel.isBle);
                            intentNext.putExtra("isRelay", viewModel.isRelay);
                            intentNext.putExtra("isLineConnect", viewModel.isLineConnectNoWifi);
                            intentNext.putExtra("ssidStr", wifiToken.getSsidStr());
                            intentNext.putExtra("key", wifiToken.getKey());
                            intentNext.putExtra("token", viewModel.addDeviceTempToken);
                            intentNext.putExtra("tempToken", viewModel.addDeviceTempToken);
                            intentNext.putExtra("requestId", viewModel.addDeviceRequestId);
                            // Saves the Wi-Fi password in preferences keyed by its SSID, so the
                            // same network's key can be read back on a later setup.
                            PreferenceUtil.getInstance().putString(wifiToken.getSsidStr(), wifiToken.getKey());
                            startActivity(intentNext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        });
    }

    //====================Ble  Compent============================
    private void showBleTip(String msg) {
        DialogUtil.getInstance().showCommTipDialog(this, msg, getString(R.string.comm_ok),null);
    }

    /**
     * Subscribes on the main thread to BLE tip events and shows each message in a dialog. Both
     * disposables are registered with RxSubscriptions so removeRxBusBleDialog can take them out
     * together. onPause removes them and onResume resubscribes.
     */
    public void addRxBusBleObservable() {
        mSubscripBleTip = RxBus.getDefault().toObservable(BleDialogTipEventBus.class).observeOn(AndroidSchedulers.mainThread()).
            subscribe(bleTipEvent -> {
                LogUtils.dTag(TAG, "BleDialogTipEventBus");
                String msg = bleTipEvent.getMsg();
                showBleTip(msg);
            });
        RxSubscriptions.add(mSubscripBleList);
        RxSubscriptions.add(mSubscripBleTip);
    }

    public void removeRxBusBleDialog() {
        RxSubscriptions.remove(mSubscripBleList);
        RxSubscriptions.remove(mSubscripBleTip);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every delayed fragment switch and password clear still queued, so none of them
        // runs against a destroyed activity.
        myUiHandler.removeCallbacksAndMessages(null);
        unRegisterWifiChange();
        // Only unbinds when the ViewModel recorded that the process was bound to a Wi-Fi network,
        // so an unbound session skips the call.
        if (viewModel.isHasBindWifiNetwork) {
            LogUtils.iTag(TAG, "onDestroy,unbindAndDisconnectWifi isHasBindWifiNetwork=" + viewModel.isHasBindWifiNetwork);
            viewModel.unbindAndDisconnectWifi(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.dTag(TAG, "onActivityResult requestCode:" + requestCode + ",resultCode=" + resultCode);
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause removes the tip subscription, so a new one is created here whenever there is
        // none or it has been disposed.
        if (mSubscripBleTip == null || mSubscripBleTip.isDisposed()) {
            addRxBusBleObservable();
        }
        LogUtils.iTag(TAG, "onResume,needReflashSSID=" + viewModel.needReflashSSID+",curFragmentMode="+viewModel.curFragmentMode+",isHasGotoResultPage="+viewModel.isHasGotoResultPage);
        viewModel.needReflashSSID = false;
        // Coming back to step 4 after the result page means the binding attempt ended. The flag is
        // reset and the password step is shown again, so the user can retry with other
        // credentials.
        if(viewModel.curFragmentMode==4){
            if(viewModel.isHasGotoResultPage){ //如果已经进入结果页
                viewModel.isHasGotoResultPage = false;
                showFragment(mWifiInputFragment);

            }
        }
    }

    @Override
    public void onPause() {
        // Releases the sound player and the BLE tip subscription while the screen is not in the
        // foreground.
        SoundPoolUtil.getInstance().releasePlayer();
        removeRxBusBleDialog();

        super.onPause();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered in the app-wide activity list before super.onCreate, so other screens can
        // close it by class, in the same way gotoRelayAddPage closes the type-selection screen.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        PreferenceUtil.getInstance().init(this);
        // Built before initView because initView posts the first fragment switch on it.
        myUiHandler = new Handler(Looper.getMainLooper());
        UbiaApplication.isSetupDevice = true;

        // Order matters: the extras set isBle and the starting mode, and initView reads both to
        // choose the first fragment.
        initExtraData();
        initView();

        if (!isHasBluetoothPermission()) {
            requestBluetoothPermission();
        }

        // The receiver is registered last, after the fragments and the ViewModel state it reads
        // already exist.
        registerWifiChange();

    }



    @Override
    public void back(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        // Closes only when needBackToFinish reports there is no earlier step. Otherwise that call
        // has already moved back one fragment.
        if (needBackToFinish()) {
            backToFinish();
        }
    }

    /**
     * Moves the flow forward by one step, based on the current mode. Also called from the Wi-Fi
     * write observer, not only by the Next button.
     */
    public void onClickGoNext(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }

        if (viewModel.curFragmentMode == 1) {
            showFragment(mWifiListFragment);
        }else if (viewModel.curFragmentMode == 2) {//从wifi Sellect page 点击下一步
            showFragment(mWifiInputFragment); //显示输入Wifi页面
            // The input fragment is cleared 60 ms later because the show transaction commits
            // asynchronously.
            myUiHandler.postDelayed(()->{
                mWifiInputFragment.clearInputPassword();
            },60);

        } else if (viewModel.curFragmentMode == 3) { //从Input wifi page 点击下一步
            // BLE setups skip the return step, since the phone never left its own Wi-Fi. They go
            // straight to binding.
            if(viewModel.isBle){ //如果是蓝牙设置Wifi，直接跳转到绑定页面
                gotoRelayAddPage();
            }else{
                showFragment(mWifiReturnFragment);//自动检测wifi 页面
                if(!viewModel.isLineConnectNoWifi){ //通过wifi 方式配网，不是有线连接
                    // Wi-Fi setups drop the bound device network here, so the return fragment can
                    // watch the phone reconnect to its usual Wi-Fi. Wired setups keep the
                    // connection.
                    viewModel.unbindAndDisconnectWifi(this);
                }
            }
        } else if (viewModel.curFragmentMode == 4) { //从Retrun Wifi page 点击下一步
            // Step 4 opens the binding page first and then stops the return fragment's Wi-Fi
            // polling.
            gotoRelayAddPage();
            if(mWifiReturnFragment!=null){
                mWifiReturnFragment.stopCheckWifi();
            }
        }

    }



    @SuppressLint("all")
    private void initView() {
        // All four fragments are added to the same container in one transaction and later toggled
        // with hide and show. commitAllowingStateLoss avoids an exception if state has already
        // been saved.
        mWifiCheckFragment = RelayWifiCheckFragment.newInstance();
        mWifiListFragment = RelayWifiListFragment.newInstance();
        mWifiInputFragment = RelayWifiInputFragment.newInstance();
        mWifiReturnFragment = RelayWifiReturnFragment.newInstance();

        FragmentTransaction fansTransaction = getSupportFragmentManager().beginTransaction();
        fansTransaction.add(R.id.fl_fragment_container,mWifiCheckFragment)
                         .add(R.id.fl_fragment_container,mWifiListFragment)
                         .add(R.id.fl_fragment_container,mWifiInputFragment)
                         .add(R.id.fl_fragment_container,mWifiReturnFragment)
                         .commitAllowingStateLoss();


        //设置指示图
        try {
            // Fills the three-step progress header: the first two steps get the blue accent and
            // the third stays gray, marking add device as still ahead.
            binding.guideTitle.imageView1.setImageResource(R.drawable.addev_relay_check_1);
            binding.guideTitle.textView1.setText(R.string.add_sonic_searchdevice);
            binding.guideTitle.textView1.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));

            binding.guideTitle.imageView2.setImageResource(R.drawable.addev_ic_net_check);
            binding.guideTitle.textView2.setText(R.string.add_network_connect);
            binding.guideTitle.textView2.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            binding.guideTitle.ivLineLeft.setBackgroundResource(R.drawable.dashed_line_blue);

            binding.guideTitle.imageView3.setImageResource(R.drawable.addev_ic_add_finish);
            binding.guideTitle.textView3.setText(R.string.add_add_device);
            binding.guideTitle.textView3.setTextColor(getResources().getColor(R.color.comm_text_gray_99));
            binding.guideTitle.ivLineLeft.setBackgroundResource(R.drawable.dashed_line_blue);

        }catch (Exception e){
            e.printStackTrace();
        }
        setupTouchOutsideHideKeyboard();
        // The first fragment is shown 200 ms later, after the add transaction has had time to run:
        // the list for BLE, the check for every other setup.
        myUiHandler.postDelayed(()->{
            if(viewModel.isBle){
                showFragment(mWifiListFragment);
            }else{
                showFragment(mWifiCheckFragment);
            }
        },200);

        viewModel.wifiAdmin = new WifiAdmin(this);
        String ssidname = viewModel.wifiAdmin.getSSID();
        // Remembers the current SSID unless it contains URelay, the same marker checkWifiIsURelay
        // uses for the expected network.
        if(ssidname!=null && !ssidname.contains("URelay")){
            viewModel.saveOldWifiName = ssidname;
        }
    }

    /**
     * Returns true when both permissions are already held. Otherwise it starts a request and
     * returns false, and the result arrives in onRequestPermissionsResult under
     * CODE_FOR_LOCATION_PERMISSION.
     */
    public boolean requestLocationAndWifiPermission(){
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE};
        boolean hasLocationPermission = hasPermissions(permissions);
        LogUtils.iTag(TAG, "requestLocationAndWifiPermission ,hasLocationPermission:" + hasLocationPermission);
        if(!hasLocationPermission){
            ActivityCompat.requestPermissions(this, permissions, PermissionConstant.CODE_FOR_LOCATION_PERMISSION);
            return false;
        }else{
            return true;
        }
    }


    /**
     * Each init method sets the toolbar title and curFragmentMode for its step, then lets the
     * fragment rebuild its view. showFragment is the only caller, so the mode always follows the
     * shown fragment.
     */
    private void initCheckWifi(){
        binding.detailTitle.title.setText(getText(R.string.add_configure_network));
        viewModel.curFragmentMode = 1;
        mWifiCheckFragment.initViewPage();
    }

    private void initInputWifi(){
        binding.detailTitle.title.setText(getText(R.string.add_configure_wifi));
        viewModel.curFragmentMode = 3;
        mWifiInputFragment.initViewPage();
    }

    private void initWifiListFragment(){
        binding.detailTitle.title.setText(getText(R.string.add_configure_network));
        viewModel.curFragmentMode = 2;
        mWifiListFragment.initViewPage();
    }

    private void initWifiReturnFragment(){
        binding.detailTitle.title.setText(getText(R.string.add_add_device));
        viewModel.curFragmentMode = 4;
        mWifiReturnFragment.initViewPage();
    }

    /**
     * Hides every fragment the manager holds and shows only the target, then runs the init method
     * that matches the target's type. That init method is what updates curFragmentMode.
     */
    private void showFragment(BaseCommFragment fragment) {
        FragmentTransaction fansTransaction = getSupportFragmentManager().beginTransaction();
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment f : fragmentList) {
            if (f != null){
                fansTransaction.hide(f);
            }
        }

        if (fragment != null) {
            fansTransaction.show(fragment);
        }

        fansTransaction.commitAllowingStateLoss();
        if(fragment instanceof  RelayWifiCheckFragment){
            initCheckWifi();
        }else  if(fragment instanceof  RelayWifiInputFragment){
            initInputWifi();
        }
        else  if(fragment instanceof  RelayWifiListFragment ){
            initWifiListFragment();
        }
        else  if(fragment instanceof  RelayWifiReturnFragment){
            initWifiReturnFragment();
        }
        LogUtils.iTag(TAG, " show Fragment," + fragment.toString()+",curFragmentMode="+viewModel.curFragmentMode);

    }



    /**
     * Acts only in the select and input steps, and not for wired or BLE setups. In those steps, a
     * connection to a network whose name lacks URelay brings up the tip to switch networks.
     */
    private void checkWifiIsURelay(String wifiName) {

        if(viewModel.curFragmentMode == 2 || viewModel.curFragmentMode == 3) { //如果是选择wifi或者Input页面，提示跳回检测wifi
            if(viewModel.isLineConnectNoWifi || viewModel.isBle){
                return;
            }

            if(wifiName!=null && wifiName.contains("URelay")){
                return;
            }
            showTipWifiNoRelay();
        }
    }

    /**
     * Dismisses any open tip first, so only one is ever on screen. Confirming opens system Wi-Fi
     * settings and, 1 second later, returns to the check step so the connection is verified again.
     */
    private void showTipWifiNoRelay() {
        if(tipsDialog!=null && tipsDialog.isShowing()){
            tipsDialog.dismiss();
        }
        String showTips = getString(R.string.add_please_go_to_the_setup_interface);
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this,showTips,getString(R.string.add_to_go_to_setup), v -> {
            tipsDialog.dismiss();
            gotoSettingWifi();
            myUiHandler.postDelayed(()->{
                showFragment(mWifiCheckFragment);
            },1000);
        });
    }




    @Override
    public void onBackPressed() {
        // When the flow can close, backToFinish calls finish and the default back handling still
        // runs. Otherwise needBackToFinish has already moved back one step, and the key press is
        // consumed.
        if (needBackToFinish()) {
            backToFinish();
            super.onBackPressed();
        }
    }



    /**
     * Despite its name, this handler opens the system Wi-Fi settings just as onClickGotoSetup
     * does.
     */
    public void onClickCopy(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        gotoSettingWifi();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.dTag(TAG, "onRequestPermissionsResult:" + requestCode);
        // An empty result array (a cancelled request) is ignored. Otherwise each permission is
        // paired with its result by index.
        if (grantResults.length > 0) {
            Map<String, Integer> perms = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION) {
                try {
                    // Fine location refused without "don't ask again" shows a denied message.
                    // Refusals that the system will no longer prompt for show nothing. A missing
                    // map entry throws on unboxing and is caught below.
                    if(perms.get(Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            getHelper().showMessage(getString(R.string.comm_permission_denied));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
