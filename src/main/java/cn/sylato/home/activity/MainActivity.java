/*
 * Hosts the app's home screen: a bottom tab bar over a non-swiping pager of four fragments
 * (devices, events, customer service, mine), or five when UbiaAppUtils.isUCon() adds an
 * observation tab at index 2. onCreate builds or restores the fragments and calls initTabBar,
 * which must run first because almost every other method reads mTabBar, mPager or the fragment
 * fields. Each onResume re-reads the current intent (push share events, deep links, read marks, a
 * requested tab), refreshes the coupon badge, re-checks Bluetooth, and consumes sticky bus events.
 * Bluetooth scanning and the camera guide run as delayed messages on myHandler. Popups go through
 * PopupQueueManager, and EventBus and RxBus events drive logout, tab switching and badges.
 */
package cn.sylato.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.base.BaseCommActivity;
import cn.sylato.base.Constants;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.ui.redcard.AddevRedTeaActivity;
import cn.sylato.device.util.SilentAppLocation;
import cn.sylato.home.R;
import cn.sylato.home.bean.ImChatBean;
import cn.sylato.home.fragment.CustomerFragment;
import cn.sylato.home.fragment.MainCameraFragment;
import cn.sylato.home.fragment.MyFragment;
import cn.sylato.home.repository.HomeViewModelFactory;
import cn.sylato.home.viewmodel.MainViewModel;
import cn.sylato.interfaceManager.PopupQueueManager;
import cn.sylato.interfaceManager.PopupTask;
import cn.sylato.link.HandleLinkUtil;
import cn.sylato.manager.NotificationTagManager;
import cn.sylato.manager.UsableCouponCache;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.LogoutEvent;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.mv.data.busevent.RelayDataPlanPurchaseEvent;
import cn.sylato.mv.data.busevent.ShareNotificationReceiveEvent;
import cn.sylato.mv.data.busevent.SwitchMainPageEvent;
import cn.sylato.mv.data.busevent.TokenTimeOutEvent;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.my.friend.MyFriendActivity;
import cn.sylato.observation.fragment.ObservationFragment;
import cn.sylato.pay.activity.WebActivity;
import cn.sylato.pay.utils.RelayDataPlanNavigationUtils;
import cn.sylato.player.fragment.LiveCloudListMvFragment;
import cn.sylato.push.PushManagement;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;
import cn.sylato.widget.MainTabAdapter;
import cn.sylato.widget.MyJPTabBar;
import cn.sylato.widget.NoScrollViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.services.core.ServiceSettings;
import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.interfaceManager.DeviceShareCallBackInterface;
import com.cysatec.interfaceManager.DeviceShareCallbackInterface_Manager;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.jpeng.jptabbar.OnTabSelectListener;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_ChangeNoticeTypeRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceShareEventDetail;
import com.sylato.serverapi.type.UbiaApiType_GetNotificationDetailItem;
import com.sylato.serverapi.type.UbiaApiType_GetUsableCouponsReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetUsableCouponsRequest;
import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo;
import com.eldania.uboxpro.databinding.ContentFrameBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered under a router path so ARouter navigation can open it; it also receives app
 * foreground and background changes and friend-share callbacks through the two interfaces it
 * implements.
 */
@Route(path = "/main/home/main")
public class MainActivity extends BaseCommActivity<ContentFrameBinding, MainViewModel> implements Utils.OnAppStatusChangedListener, DeviceShareCallBackInterface {

    /**
     * Adds the instance's identity hash to the class name, for example "MainActivity@1b2c3d", so
     * log lines from a recreated activity can be told apart from those of the old instance.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    @Override
    public MainViewModel initViewModel() {
        // Builds the view model through the app's factory with the Application, so it is scoped to
        // this activity but does not hold the activity itself.
        return ViewModelProviders.of(this, HomeViewModelFactory.getInstance(getApplication())).get(MainViewModel.class);
    }

    /**
     * Pager pages in tab order; initTabBar clears and refills it, and that order must match
     * getIndexFromTabKey.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    public MyJPTabBar mTabBar;
    private Dialog showBleComfirmDialog;
    Dialog showConfirmDialog;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; onKeyDown compares
     * against it for the double-press exit.
     */
    private long firstTime = 0;
    private String[] mTitles;
    public boolean isDenieLocationRequest = false;//判断是否拒绝了定位权限的申请
    /**
     * Set when the user leaves for system settings from the Bluetooth permission dialog;
     * recheckBluetoothPermission reads it on return and clears it after requesting the permission
     * once.
     */
    private boolean needRequestPermission = false;
    /**
     * Cached result of the last Bluetooth scan/connect permission check; overwritten by each
     * recheck method rather than kept live.
     */
    public boolean isHasBluePermission = true;//蓝牙-扫描和链接权限判断结果
    public boolean isBlueOpen = true;//蓝牙是否开启
    /**
     * Default four-tab icon sets; initTabBar replaces both with five-entry arrays in UCon mode so
     * icons stay aligned with the titles.
     */
    private int[] mSeleIcons = {R.drawable.home_tabbar_device_selected, R.drawable.home_tabbar_event_selected, R.drawable.home_tabbar_support_selected, R.drawable.home_tabbar_mine_selected};
    private int[] mNormalIcons = {R.drawable.home_tabbar_device, R.drawable.home_tabbar_event, R.drawable.home_tabbar_support, R.drawable.home_tabbar_mine};
    private MainCameraFragment mainCameraFragment;
    private LiveCloudListMvFragment cloudSaveVideoListFragment;
    private ObservationFragment observationFragment;
    private CustomerFragment mCustomerFragment;
    private MyFragment   myFragment;
    /**
     * Plain share or friend red dot for the "mine" tab; updateMyTabBadge shows it only when no
     * coupon badge takes precedence.
     */
    public boolean isShowMyTabBadge;
    private boolean isCouponBadgeVisible;
    public NoScrollViewPager mPager;
    /**
     * Set in onBackground and cleared in onResume; here it only feeds a log line.
     */
    private boolean isGotoBackground = false;
    public RelativeLayout  mainRl;

    /**
     * Guards onLogoutEvent so duplicate logout events start only one logout thread; nothing in
     * this class resets it, since the activity finishes after logout.
     */
    private boolean logoutInProgress;

    /**
     * what codes handled by myHandler: delayed BLE scan, stop scan, and the delayed camera-tab
     * guide.
     */
    private static final int HANDLER_SCAN_BLE_DEV = 0x01;//扫描蓝牙设备
    private static final int HANDLER_STOP_SCAN = 0x02;
    private static final int HANDLER_SHOW_CAMERA_GUIDE = 0x03;

    /**
     * Fallback delay of 8 seconds that doDelayForScan uses when it is given zero or a negative
     * delay.
     */
    private static final long TIME_FOR_SCAN = 8000L;

    /**
     * Used as the default for int extras and, through DEFAULT_VALUE == 1, as a false default for
     * boolean configs.
     */
    public static final int DEFAULT_VALUE = 0;

    private Dialog dialog;

    /**
     * Static so the 2-second throttle in checkShareNotification still holds across activity
     * recreation and multiple instances.
     */
    private static long lastCheckShareTime = 0L;//上次分享检测

    /**
     * Shared by both share popups, so showing one dismisses any share dialog still visible before
     * replacing the reference.
     */
    private Dialog tipsShareDialog;


    /**
     * Created on the main thread, so it runs on the main looper; onDestroy removes all of its
     * messages so no delayed scan or guide runs after the activity is gone.
     */
    private final Handler  myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SCAN_BLE_DEV:
                    //定时扫描
                    ((MainViewModel)viewModel).isCanShowBleDialog = true;
                    ((MainViewModel)viewModel). startScanBleCheck();
                    break;
                case HANDLER_STOP_SCAN:
                    ((MainViewModel)viewModel). stopBleScan();
                    break;

                case HANDLER_SHOW_CAMERA_GUIDE:
                    // Guide messages are posted 3 seconds ahead, so the fragment may already have
                    // been released by removeAllFragments; the null check covers that.
                    if (mainCameraFragment != null){
                        mainCameraFragment.showGuide();
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    private void gotoNewVerPage() {
        String strUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // Chooses a region-specific download page when UbiaUtil.isCN is true, otherwise the store
        // listing built from this app's package name, and opens it with ACTION_VIEW.
        Uri uri = Uri.parse((UbiaUtil.isCN(this)) ? "http://app.vendor.example/app/download" : strUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * The badge state is always stored in both the view model and the field, but the tab bar is
     * redrawn only while the base activity reports isOnActive; the redraw is posted to the UI
     * thread because callers may be off it.
     */
    public void setIsShowBadge(boolean show) {
        ((MainViewModel) viewModel).isShowBadge = show;
        isShowMyTabBadge = show;
        if(!isOnActive)return;
        runOnUiThread(() -> {
            LogUtils.dTag(TAG, "setIsShowBadge showRed:" + show);
            updateMyTabBadge();
        });
    }

    public boolean hasCouponBadgeVisible() {
        return isCouponBadgeVisible;
    }

    /**
     * Updates the tab bar badge and the dot inside MyFragment together so the two stay in step.
     */
    public void setCouponBadgeVisible(boolean visible) {
        isCouponBadgeVisible = visible;
        updateMyTabBadge();
        updateMyCouponBadgeDot();
    }

    /**
     * 获取当前选中的tab的位置
     *
     * @return 位置
     */
    public int getCurrTabIndex() {
        // Reads the selection from the tab bar, so it only works after initTabBar has set mTabBar.
        return mTabBar.getSelectPosition();
    }
    public static MainCameraFragment  getMainCameraFragment(MainActivity activity){
        return activity.mainCameraFragment;
    }


    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Opens the purchase flow for a relay device's data plan; the event is marked handled only
        // after the device and its info are found, so other subscribers ignore it, while an
        // unknown uid leaves it unmarked.
        addSubscribe(RxBus.getDefault().toObservable(RelayDataPlanPurchaseEvent.class)
                .subscribe(event -> {
                    if (event == null || event.isHandled()) return;
                    // Skips events that arrive while the activity is closing, so no navigation
                    // starts from a dying screen.
                    if (isFinishing() || isDestroyed()) return;
                    Device device = DeviceManagerment.getDevice(event.getRelayUid());
                    if (device == null || device.deviceInfo == null) return;
                    event.markHandled();
                    RelayDataPlanNavigationUtils.navigateToPurchase(device);
                }));

    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.iTag(TAG,"MainActivity onStop   ！！！！");
        // Records that the last page before the add-device flow was the home screen.
        AddevConfig.get().lastIntoAddDevicePage ="home";
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.iTag(TAG,"MainActivity onPause   ！！！！");

    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.iTag(TAG,"MainActivity onStart   ！！！！");

    }

    public static String   getTag(MainActivity activity){
        return activity.TAG;
    }

    private void  checkJumpUrl() {
        // Reads a sticky link event left by link handling; it opens the web page once and then
        // removes the sticky event so later resumes do not open it again.
        HandleLinkUtil.JumpUrlEvent jumpUrlEvent = RxBus.getDefault().getStickyEvent(HandleLinkUtil.JumpUrlEvent.class);
        if (jumpUrlEvent != null){
            ARouter.getInstance().build("/web/main")
                    .withString("url", jumpUrlEvent.getUrl())
                    .withString("title", jumpUrlEvent.getTitle())
                    .navigation();
            RxBus.getDefault().removeStickyEvent(HandleLinkUtil.JumpUrlEvent.class);
        }
    }

    private void  checkShowDialog() {
        // The sticky event is a bare Integer code; it is removed only when it matches one of the
        // two codes handled here, so other codes stay for other consumers.
        Integer event = RxBus.getDefault().getStickyEvent(Integer.class);
        if (event == null) return;
        if (event == ConstantsEvent.SHOW_UPDATE_DIALOG_ON_MAIN){
            HandleLinkUtil.INSTANCE.showUpdateDialog(this);
            RxBus.getDefault().removeStickyEvent(Integer.class);
        }else if (event == ConstantsEvent.SHOW_INVALID_COUPON_DIALOG_ON_MAIN){
            DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.coupon_link_expired), getString(R.string.comm_ok), null).show();
            RxBus.getDefault().removeStickyEvent(Integer.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts silent location each resume; startSilentAppLocation does nothing when no login
        // token is stored.
        startSilentAppLocation();
        LogUtils.iTag(TAG,"MainActivity onResume   ！！！！");

        showAppraisalDialog();
        UbiaApplication.isBackgroundRun = false;//清除app在后台的设置

        // These three calls read getIntent(), which onNewIntent replaces, so a notification tapped
        // while this activity already exists is handled on the following resume.
        getShareDevice(getIntent());
        markMessageRead(getIntent());//标记消息已读
        initPageData();
        // Makes sure push is set up each time the home screen becomes visible; the TAG is passed
        // for its logging.
        PushManagement.ensureInitialized(this, TAG);

        queryAvailableCoupons();
        // Registers this activity for friend-share callbacks on every resume; onDestroy clears the
        // callback again.
        DeviceShareCallbackInterface_Manager.getInstance().setCallback(this);//监听好友分享
        recheckBluetoothPermission();//重新检查检查蓝牙权限
        checkShowDialog();//检查要显示的Dialog
        checkJumpUrl();//检查是否要打开链接
        // Pending share notifications are checked on resume only when the devices tab or the
        // "mine" tab is selected.
        if (getCurrTabIndex() == getIndexFromTabKey("camera") || getCurrTabIndex() == getIndexFromTabKey("mine")) {
            checkShareNotification();
        }

        isGotoBackground =false;
    }
    public void checkShareNotification() {

        // Throttled through the static lastCheckShareTime: with the last check at 10,000 ms
        // elapsed time, a call at 11,500 ms is skipped (1,500 ≤ 2,000) and one at 12,100 ms
        // fetches again; elapsedRealtime keeps the gap correct if the wall clock changes.
        if (viewModel !=null){      //记录最后一次检测时间

            long now = SystemClock.elapsedRealtime();
            if (lastCheckShareTime  == 0L || now - lastCheckShareTime > 2000L){
                viewModel.notificationGet();
                lastCheckShareTime = now;
           }
        }

    }
    /**
     * Refreshes the cached permission and adapter state, then either starts a scan or prompts;
     * every prompt and scan here is limited to the devices tab (index 0), and the prompt is shown
     * once per persisted "HAS_SHOW_BT_PMS" flag.
     */
    public void  recheckBluetoothPermission() {
        isHasBluePermission = isHasBluetoothPermission();
        isBlueOpen = BleManager.isEnableBle();
        // DEFAULT_VALUE == 1 is false, so a user who has never seen the prompt reads as not shown
        // yet.
        boolean isHasShowBleDialogOne = getHelper().getBooleanConfig("HAS_SHOW_BT_PMS", DEFAULT_VALUE == 1);
        LogUtils.iTag(TAG, "recheck BluetoothPermission isHasBluePermission=" + isHasBluePermission + ",isBlueOpen=" + isBlueOpen + ",isDenieLocationRequest=" + isDenieLocationRequest + ",isHasShowBleDialogOne=" + isHasShowBleDialogOne + ",needRequestPermission=" + needRequestPermission);
        if (isHasBluePermission && isBlueOpen) {
            if (getCurrTabIndex() == 0) {
                // Passes false, so BLE is re-initialized only if BleManager reports it has not
                // been initialized yet.
                initBleAndScan(false);
            }
            // Granted permission and an enabled adapter clear any earlier refusal of the location
            // request.
            isDenieLocationRequest = false;//已同意权限申请权限  设置成false
        } else {
            // 蓝牙未开启
            if (!isBlueOpen) {//弹出提示打开蓝牙的弹框
                if (!isHasShowBleDialogOne && getCurrTabIndex() == 0) {
                    //弹出一次提示打开蓝牙的提示
                    showBleOpenDialog(false);
                }
            } else {
                //蓝牙权限未开启
                if (!isHasBluePermission && getCurrTabIndex() == 0) {
                    //弹出一次提示打开蓝牙权限的提示
                    if (!isHasShowBleDialogOne) {
                        // First time only: the dialog sets the persisted flag, so later resumes
                        // take the else branch below.
                        showBlePermissionOpenDialog(false);
                    } else {
                        // 位置应用信息权限页面回来再进行扫描蓝牙权限检测
                        if (needRequestPermission) {
                            // needRequestPermission is set by the dialog's settings button; the
                            // request runs once on return and the flag is cleared so it is not
                            // repeated on every resume.
                            requestBluetoothPermission();
                            needRequestPermission = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same checks as recheckBluetoothPermission but with its own persisted flag
     * ("HAS_SHOW_BT_PMS__OFFLINE"), so this prompt is independent of the main one; returns 2 when
     * a dialog was queued and 0 otherwise, including when Bluetooth is fine or the prompt was
     * already shown.
     */
    public int checkBtPermissionStateOffline() {
        boolean isHasShowBleDialogOne = getHelper().getBooleanConfig("HAS_SHOW_BT_PMS__OFFLINE", DEFAULT_VALUE == 1);
        isHasBluePermission = isHasBluetoothPermission();
        isBlueOpen = BleManager.isEnableBle();
        LogUtils.iTag(TAG, "checkBtPermissionOffline  isHasBluePermission=" + isHasBluePermission + ",isBlueOpen=" + isBlueOpen + ",SDK_INT=" + Build.VERSION.SDK_INT + ",isHasShowBleDialogOne=" + isHasShowBleDialogOne);
        if (!isBlueOpen) {
            //蓝牙未开启
            if (!isHasShowBleDialogOne) {
                showBleOpenDialog(true);
                return 2;
            }
        } else {
            //蓝牙权限未开启
            if (!isHasBluePermission) {
                if (!isHasShowBleDialogOne) {
                    showBlePermissionOpenDialog(true);
                    return 2;
                }
            }
        }
        return 0;
    }

    @SuppressLint({})
    private void showMoreNotification() {
        // Priority 2 in the popup queue; the dismiss listener calls callback.onFinish so the queue
        // can move to its next popup, and without it the queue would not be told this dialog
        // ended.
        PopupQueueManager.get().enqueue(new PopupTask("showMoreNotification", 2, (activity, callback) -> {
            if (tipsShareDialog !=null && tipsShareDialog.isShowing()){
                tipsShareDialog.dismiss();
            }
            tipsShareDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.comm_multi_device_share_tip), getString(R.string.comm_cancel), getString(R.string.comm_check_out), null, view -> {
                // Ignores rapid repeat taps so the friends page is not opened twice.
                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(this, MyFriendActivity.class);
                startActivity(intent);
            });
            tipsShareDialog.setOnDismissListener(dialog -> callback.onFinish());
        }));
    }
    /**
     * 显示好友分享设备的验证消息弹框
     */
    public void showVerifyShareDeviceDialog(String from_account, String device_name, String share_id, String from_name) {
        String from;
        //如果from_name为空，则显示from_account，如果from_name跟account一致也显示一个account就行，不一致显示from_name/from_account
        if (TextUtils.isEmpty(from_name) || from_account.equals(from_name)) {
            from = from_account;
        } else {
            if (!TextUtils.isEmpty(from_name)) {
                from = from_name + "/" + from_account;
            } else {
                from = from_account;
            }
        }
        // The format string takes the device name first and the sender label second.
        final String data = String.format(getString(R.string.main_received_device_shared_by), device_name, from);
        LogUtils.dTag(TAG, "showVerifyShareDeviceDialog  ：" + data);

        PopupQueueManager.get().enqueue(new PopupTask("showVerifyShareDeviceDialog", 2, (activity, callback) -> {
            if (tipsShareDialog !=null && tipsShareDialog.isShowing()){
                tipsShareDialog.dismiss();
            }
            tipsShareDialog = DialogUtil.getInstance().showCommTipDialog(this, null, data, getString(R.string.comm_cancel), getString(R.string.setting_share_accept), null, view -> {
                // Accepting clears the persisted badge for the current USER_NAME and the in-memory
                // badge before sending the verify request for this share_id with the value 1L.
                SharedPreferencesMaganger.setBadge(getApplication(), getHelper().getConfig("USER_NAME"), false);
                setIsShowBadge(false);
                viewModel.verifyShareDevice(share_id, 1L);
            });
            tipsShareDialog.setOnDismissListener(dialog -> callback.onFinish());
        }));
    }
    /**
     * Maps a tab key to its pager index; the four-tab layout has no "observation", and any unknown
     * key, or "observation" outside UCon mode, falls back to 0, the devices tab.
     */
    public int getIndexFromTabKey(String key) {
        if ("camera".equals(key)) {
            return 0;
        } else if ("message".equals(key)) {
            return 1;
        } else {
            if (UbiaAppUtils.isUCon()) {
                if ("observation".equals(key)) {
                    return 2;
                } else if ("customer".equals(key)) {
                    return 3;
                } else if ("mine".equals(key)) {
                    return 4;
                }
            } else {
                if ("customer".equals(key)) {
                    return 2;
                } else if ("mine".equals(key)) {
                    return 3;
                }
            }
        }

        return 0;
    }

    /**
     * Inverse of getIndexFromTabKey; an index outside the current layout, such as 4 when only four
     * tabs exist, falls back to "camera".
     */
    public String getTabKeyFromIndex(int index) {
        if (UbiaAppUtils.isUCon()) {
            switch (index) {
                case 0:
                    return "camera";
                case 1:
                    return "message";
                case 2:
                    return "observation";
                case 3:
                    return "customer";
                case 4:
                    return "mine";
            }
        }

        switch (index) {
            case 0:
                return "camera";
            case 1:
                return "message";
            case 2:
                return "customer";
            case 3:
                return "mine";
        }

        return "camera";
    }

    public void switchTabPage(String tabKey) {
        int index = getIndexFromTabKey(tabKey);
        LogUtils.iTag(TAG, "MainActivity switch TabPage  index=" + index + ",index_key=" + tabKey);
        // Publishes the index application-wide before moving the pager, so other code reading
        // mainTabIndex sees the new tab.
        UbiaApplication.mainTabIndex = index;
        mPager.setCurrentItem(index);

        // setCurrentItem only fires onPageSelected when the page actually changes, so this
        // explicit call makes sure tab setup also runs when the requested tab is already selected.
        initTabPageData(tabKey);
    }

    private void initTabPageData(String tabKey) {
        LogUtils.iTag(TAG, "initTabPageData  index=" + tabKey);
        // An empty key does nothing; every other key calls into mainCameraFragment on the next
        // line, so that fragment must already be set.
        if(TextUtils.isEmpty(tabKey))return;
        mainCameraFragment.onTabShown("camera".equals(tabKey));
        if ("camera".equals(tabKey)) {
            checkShowCameraGuide();
            // Only the devices tab sets isFinishMainActivity to true; every other tab sets it to
            // false.
            ActivityManager.isFinishMainActivity = true;
            checkShareNotification();
        } else if ("message".equals(tabKey)) {
            ActivityManager.isFinishMainActivity = false;
            // Posted sticky so the events list picks up the refresh even if it subscribes after
            // this post.
            RxBus.getDefault().postSticky(ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT);
        } else if ("customer".equals(tabKey)) {
            ActivityManager.isFinishMainActivity = false;
        } else if ("mine".equals(tabKey)) {
            ActivityManager.isFinishMainActivity = false;
            // Refreshes the "mine" page state with true before its guide is shown.
            myFragment.checkReflashViewState(true);
            myFragment.showGuide();
        }else if ("observation".equals(tabKey)) {
            ActivityManager.isFinishMainActivity = false;

            if (observationFragment != null){
                observationFragment.checkInitFragmentPage();
                observationFragment.showGuide();
            }
        }
        // Returning to the devices tab closes any open device search.
        if ("camera".equals(tabKey)) {
            if (mainCameraFragment != null && mainCameraFragment.isSearch) {
                mainCameraFragment.onSearchCancel();
            }
        }
        // Leaving the devices tab cancels a pending camera guide so it does not pop up over
        // another tab.
        if (!"camera".equals(tabKey)) {
            myHandler.removeMessages(HANDLER_SHOW_CAMERA_GUIDE);
        }
    }
    private void  initPageData() {
        ((MainViewModel) viewModel).isShowBadge = SharedPreferencesMaganger.getBadge(this, getHelper().getConfig("USER_NAME"));
        // -1 marks a missing extra; the extra is removed after use so later resumes with the same
        // intent do not switch tabs again.
        int index = getIntent().getIntExtra("home_page_index", -1);
        if (index != -1) {
            LogUtils.iTag(TAG, "initPageData getIntExtra save-index=" + index + ",isShowBadge=" + ((MainViewModel) viewModel).isShowBadge);
            switchTabPage(getTabKeyFromIndex(index));
            getIntent().removeExtra("home_page_index");
        }
    }
    /**
     * 分享点击的通知栏，加入分享控制
     */
    private void getShareDevice(Intent intent) {
        ((MainViewModel) viewModel).event = intent.getStringExtra("event");
        if(((MainViewModel) viewModel).event == null){
            int event_int = intent.getIntExtra("event", DEFAULT_VALUE);
            if(event_int == 201){
                ((MainViewModel) viewModel).event = "201";
                LogUtils.iTag(TAG,"getShareDevice   event int="+((MainViewModel) viewModel).event);
            }else{
                ((MainViewModel) viewModel).event = "";
            }
        }
        if ("6003".equals(((MainViewModel) viewModel).event)) {
            String uid = intent.getStringExtra("device_uid");
            String imUid = intent.getStringExtra("openim_group_id");
            LogUtils.iTag(TAG, "getShareDevice .imUid=" + uid + ",imGroundID=" + imUid);

            // The chat title falls back to the uid when the device is not in the local database or
            // has no info.
            String name = uid;

            Device mCurrBindDev = new DeviceDB(this).getLocalDevice(uid);

            if (mCurrBindDev != null && mCurrBindDev.deviceInfo != null) {
                name = mCurrBindDev.deviceInfo.nickName;
            }
            //跳转界面
            IMUtil.goToChatFromPush(this, uid, imUid, name, false);
        }else if ("6002".equals(((MainViewModel) viewModel).event)) {  //专属客服
            String uid = intent.getStringExtra("device_uid");
            String imUid = intent.getStringExtra("openim_group_id");

            String name= getString(R.string.customer_dedicated_customer_service);

            ImChatBean bean = new ImChatBean().setDeviceId(uid).setGroupId(imUid).setTitle(name);
            // The dedicated customer-service chat first asks the view model for group info;
            // navigation happens later through the goToChatData observer.
            viewModel.getIMGroupInfo(bean);
        }else if ("201".equals(((MainViewModel) viewModel).event) ||("6007".equals(((MainViewModel) viewModel).event))) {
            // Both of these push events lead to the throttled share-notification check.
            checkShareNotification();
        }else {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getQueryParameter("event");
                String shareId = uri.getQueryParameter("share_id");
                LogUtils.iTag(TAG, "getShareDevice app Link Event: " + scheme + ", Share ID: " + shareId);
                // An app link is acted on only when its query has event=share and a non-empty
                // share_id.
                if ("share".equals(scheme) && !TextUtils.isEmpty(shareId)) {
                    viewModel.acceptShareQRcode(shareId);
                }
                // The link data is cleared so the same link is not accepted again on the next
                // resume.
                getIntent().setData(null);
            }
            // This branch returns before the "event" extra is removed below; only the handled push
            // events remove it.
            return;
        }
        // Removing the extra stops the next onResume from repeating the chat jump or share check.
        getIntent().removeExtra("event");
    }

    public void goQRcode() {
        // Opens the QR scanner with request code 200; onActivityResult leaves code 200 unhandled.
        ARouter.getInstance().build("/device/capture/capture")
                .withBoolean("isPlayQrCodeVoice", false)
                .withBoolean("isJustReturn", false)
                .withInt("qrcode_from", 2)
                .navigation(this, 200);

    }

    /**
     * 若尚未设置，则将服务器端的通知类型改为 2
     */
    @SuppressLint({})
    public void noticeTypeSetting() {
        // The locally cached type skips the server call once 2 has been stored; it is stored only
        // after the server answers with code 0, and errors are dropped, so a failed change is
        // retried on the next call.
        int typeCheck = PreferenceUtil.getInstance().getInt("MESSAGETYPE_CHECK", UbiaApplication.DefaultReceiverType);

        if (typeCheck != 2) {

            UbiaApiType_ChangeNoticeTypeRequest req = new UbiaApiType_ChangeNoticeTypeRequest();
            req.notice_type = 2;

            ServerApiClient.getApiService().callChangeNoticeType(req).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (result.getCode() == 0) {
                            PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK", 2);
                        }
                    }, error -> {
                    });
        }
    }

    public void doDelayForScan(long delayTime) {
        // Only one scan is pending at a time: a new call replaces the earlier one, and a delay of
        // 0 or less becomes 8,000 ms.
        if(myHandler.hasMessages(HANDLER_SCAN_BLE_DEV)){
            myHandler.removeMessages(HANDLER_SCAN_BLE_DEV);
        }
        if (delayTime <= 0) {
            delayTime = TIME_FOR_SCAN;
        }
        myHandler.sendEmptyMessageDelayed(HANDLER_SCAN_BLE_DEV, delayTime);
        LogUtils.dTag(TAG, "doDelayForScan HANDLER_SCAN_BLE_DEV");
    }

    public void  removeMessagesScan() {
        if(myHandler.hasMessages(HANDLER_SCAN_BLE_DEV)){
            myHandler.removeMessages(HANDLER_SCAN_BLE_DEV);
            LogUtils.dTag(TAG, "removeMessagesScan");
        }

    }
    public void stopFragmentMapView() {
        // Only the observation tab has a map view, so nothing happens outside that mode or before
        // the fragment exists.
        if (UbiaAppUtils.isUcon()) {
            if (observationFragment != null) {
                observationFragment.stopFragmentMapView();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Restarts silent location whatever the result, since a newly granted location permission
        // may let it run.
        startSilentAppLocation();
        LogUtils.dTag(TAG, "onRequestPermissionsResult:" + requestCode);
        // An empty result array, as from an interrupted request, skips all handling.
        if (grantResults.length > 0) {
            // Maps each permission name to its result so lookups below do not depend on the order
            // of the request.
            Map<String, Integer> perms = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            if (requestCode == PermissionConstant.CODE_FOR_BLUETOOTH_PERMISSION) {//扫描-连接: android 12
                try {
                    int isGrantedScan = perms.get("android.permission.BLUETOOTH_SCAN");
                    if (isGrantedScan == 0) {  //有扫描权限
                        perms.get("android.permission.BLUETOOTH_ADVERTISE").intValue();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (requestCode == PermissionConstant.CODE_FOR_LOCATION_PERMISSION) {
                try {
                    // On Android 12 and above Bluetooth scanning has its own permissions, so a
                    // location refusal shows no warning there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        return;
                    }
                    // 0 is PackageManager.PERMISSION_GRANTED; a result missing from the map throws
                    // while unboxing, is caught, and also returns without a warning.
                    int isGrantedFine = perms.get("android.permission.ACCESS_FINE_LOCATION");
                    if (isGrantedFine == 0) { //有定位权限
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Reached only below Android 12 with fine location refused: the refusal is
                // recorded and the user is told location is needed for Bluetooth.
                isDenieLocationRequest = true;
                getHelper().showMessage(getString(R.string.main_please_enable_location_services_to_ensure_bluetooth));
            }
        }
    }

    /**
     * 初始化蓝牙并进行扫描
     */
    public void initBleAndScan(boolean isForceInit) {
        // Without scan and connect permission nothing is stopped or started.
        boolean isHasPermission = isHasBluetoothPermission();
        LogUtils.iTag(TAG, "initBleAndScan    isHasPermission=" + isHasPermission);
        if (!isHasPermission) {
            return;
        }
        //切换界面有保护，如果上一次初始化成功，就不再重新初始化
        ((MainViewModel) viewModel).stopBleScan();
        ((MainViewModel) viewModel).stopBleGattConnect();
        // Re-initializes only when BLE has not been initialized or the caller forces it, so
        // switching tabs does not re-initialize each time.
        if (!BleManager.isInitBle || isForceInit) {
            myHandler.postDelayed(() -> {
                ((MainViewModel) viewModel).initBle(getApplication());
            }, 30L);
        }
        // The scan is posted at 60 ms, after the 30 ms init, and the Handler runs posts in time
        // order, so initialization comes before the scan on this handler.
        myHandler.postDelayed(() -> {
            ((MainViewModel) viewModel).startScanBle();
        }, 60L);
    }


    public void showBlePermissionOpenDialog(boolean isNoPromiseTwo) {

        // Priority 1 in the popup queue, the same as showBleOpenDialog and ahead of the share
        // popups at 2.
        PopupQueueManager.get().enqueue(new PopupTask("showBlePermissionOpenDialog", 1, (activity, callback) -> {

            if (showBleComfirmDialog != null && showBleComfirmDialog.isShowing()) {
                showBleComfirmDialog.dismiss();
            }

            showBleComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.add_bluetooth_permissions_not_enabled), getString(R.string.comm_tip_evaluate_next), getString(R.string.add_to_go_to_setup), view -> {
                showBleComfirmDialog.dismiss();
            }, view -> {
                showBleComfirmDialog.dismiss();
                // Tells recheckBluetoothPermission to request the permission when the user comes
                // back from settings.
                needRequestPermission = true;
                gotoBlueSettings(true);
            });
            showBleComfirmDialog.setOnDismissListener(dialog -> {
                callback.onFinish();
            });
            // isNoPromiseTwo selects which once-only flag is saved: the offline check's key or the
            // main check's key.
            if (isNoPromiseTwo) {
                getHelper().saveConfig("HAS_SHOW_BT_PMS__OFFLINE", true);
            } else {
                getHelper().saveConfig("HAS_SHOW_BT_PMS", true);
            }
            // Below Android 12, Bluetooth scanning also needs location, so a toast about location
            // is added.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                CommToastUtil.showToastLong(getString(R.string.main_please_enable_location_services_to_ensure_bluetooth));
            }


        }));
    }


    public void showBleOpenDialog(boolean isNoPromiseTwo) {
        // Same once-only flag handling as the permission dialog, but the settings button opens the
        // Bluetooth settings with false and does not set needRequestPermission.
        PopupQueueManager.get().enqueue(new PopupTask("showBleOpenDialog", 1, (activity, callback) -> {
            if (showBleComfirmDialog != null && showBleComfirmDialog.isShowing()) {
                showBleComfirmDialog.dismiss();
            }
            showBleComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.comm_ble_open_tip), getString(R.string.comm_tip_evaluate_next), getString(R.string.add_to_go_to_setup), view -> {
                showBleComfirmDialog.dismiss();
            }, view -> {
                showBleComfirmDialog.dismiss();
                gotoBlueSettings(false);
            });
            if (isNoPromiseTwo) {
                getHelper().saveConfig("HAS_SHOW_BT_PMS__OFFLINE", true);
            } else {
                getHelper().saveConfig("HAS_SHOW_BT_PMS", true);
            }

            showBleComfirmDialog.setOnDismissListener(dialog -> callback.onFinish());
        }));
    }

    private void queryAvailableCoupons() {
        UbiaApiType_GetUsableCouponsRequest request = new UbiaApiType_GetUsableCouponsRequest();
        // An empty product_category is sent with the request.
        request.product_category = "";

        ServerApiClient.getApiService().callGetUsableCoupons(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A non-zero code or a network error clears the cached coupons and hides the
                    // badge, so a stale badge does not outlive a failed refresh.
                    if (response == null) return;
                    if (response.getCode() == 0) {
                        UsableCouponCache.setCoupons(response.getData() != null ? response.getData().list : null);
                        setCouponBadgeVisible(hasAvailableCoupon(response));
                    } else {
                        UsableCouponCache.setCoupons(null);
                        setCouponBadgeVisible(false);
                    }
                }, throwable -> {
                    UsableCouponCache.setCoupons(null);
                    setCouponBadgeVisible(false);
                });
    }

    private boolean hasAvailableCoupon(BaseResponse<UbiaApiType_GetUsableCouponsReplyData.Data> response) {
        // Also repeats the checks for code, data and list so it can be called with any response.
        if (response == null || response.getCode() != 0 || response.getData() == null || response.getData().list == null) {
            return false;
        }
        // Coupon expiry is compared in seconds: with now at 1,700,000,000 a coupon whose
        // use_expire_at_utc is 1,699,999,000 has expired, while 0 or a missing value counts as no
        // expiry.
        long nowSeconds = System.currentTimeMillis() / 1000;
        try {
            for (UbiaApiType_UserCouponInfo coupon : response.getData().list) {
                if (coupon == null) continue;
                String state = coupon.state;
                long useExpireAtUtc = coupon.use_expire_at_utc == null ? 0L : coupon.use_expire_at_utc;
                // The first coupon in the "use_ready" or "using" state that has not expired is
                // enough to show the badge.
                if (("use_ready".equals(state) || "using".equals(state)) && (useExpireAtUtc <= 0L || useExpireAtUtc > nowSeconds)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "hasAvailableCoupon " + e.getMessage());
        }
        return false;
    }

    private void updateMyCouponBadgeDot() {
        // MyFragment may not exist yet or may have been released; the flag stays in the field and
        // is passed on when the dot is next updated.
        if (myFragment != null) {
            myFragment.updateCouponBadge(isCouponBadgeVisible);
        }
    }

    public void updateMyTabBadge() {
        if (mTabBar == null) return;
        // The coupon badge takes precedence over the red dot, and each branch hides the badge it
        // does not show so the two never appear together.
        if (isCouponBadgeVisible) {
            mTabBar.hideBadge(getIndexFromTabKey("mine"));
            mTabBar.showCouponBadge(getIndexFromTabKey("mine"));
        } else if (isShowMyTabBadge) {
            mTabBar.hideCouponBadge(getIndexFromTabKey("mine"));
            mTabBar.showCircleBadge(getIndexFromTabKey("mine"));
        } else {
            mTabBar.hideCouponBadge(getIndexFromTabKey("mine"));
            mTabBar.hideBadge(getIndexFromTabKey("mine"));
        }
    }


    //检查摄像头指引
    public void checkShowCameraGuide() {
        // Schedules the guide only when none is pending, so repeated switches to the devices tab
        // do not stack guides; it appears 3 seconds later.
        if (!myHandler.hasMessages(HANDLER_SHOW_CAMERA_GUIDE)) {
            myHandler.sendEmptyMessageDelayed(HANDLER_SHOW_CAMERA_GUIDE, 3000L);
        }
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.content_frame;
    }

    /**
     * 初始化 ViewModel 的绑定变量 id
     */
    @Override
    public int initVariableId() {
        return 18;
    }

    @Override
    public void initViewObservable() {
        ((MainViewModel) viewModel).uc.showPirOffDialogEvent.observe(this, new Observer<String[]>() {
            @Override
            public void onChanged(String[] strings) {
               String title = strings[0];
               String content = strings[1];
                runShowClosePirDialog(MainActivity.this,title,content);
            }
        });
        //小红点显示事件
        addSubscribe(RxBus.getDefault()
                .toObservable(ShareNotificationReceiveEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event != null) {
                        LogUtils.iTag(TAG, "RedDot Event  show=" + (event.getStatus() == ConstantsEvent.MAIN_BADGE_SHOW_EVENT_4));
                        if (ConstantsEvent.MAIN_BADGE_HIDE_EVENT_5 == event.getStatus()) {
                            setIsShowBadge(false);
                        } else if (ConstantsEvent.MAIN_BADGE_SHOW_EVENT_4 == event.getStatus()) {
                            setIsShowBadge(true);
                        }
                    }
                })
        );

        addSubscribe(RxBus.getDefault().
                toObservable(RedTeaCardPullEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RedTeaCardPullEvent>() {
                    @Override public void accept(RedTeaCardPullEvent event) throws Exception {
                        LogUtils.dTag(getTag(MainActivity.this),"RedTeaCardPullEvent : " + event.toString());

                        // Handled only while the base class reports the activity as running.
                        if (MainActivity.this.isActivityRunning ){
                            getCurrTabIndex();
                        }
                    }
                })
        );

        ((MainViewModel) viewModel).goToChatData.observe(this, bean -> {
            if (bean !=null){
                //跳转界面
                IMUtil.goToChatFromPush(this, bean.deviceId, bean.groupId, bean.title, true);
            }
        });
        ((MainViewModel) viewModel).showComfirmData.observe(this, bean -> {
            if (bean !=null){
                // Shows the update dialog with the new version and its release notes.
                showComfirmDialog(bean.getNew_version(), bean.getRelease_info());
            }
        });
        ((MainViewModel) viewModel).notificationDetailListData.observe(this,data -> {
            if (data==null) return;
            List<UbiaApiType_GetNotificationDetailItem> items = data.items;
            if (items == null || items.isEmpty()) return;

            // Counts items that are valid and carry share details: zero shows nothing, one shows
            // the accept dialog for that share, and more shows a single summary dialog; for
            // example, three items with two valid details gives the summary.
            int count = 0;
            for (UbiaApiType_GetNotificationDetailItem item : items) {
                if (item.is_valid && item.share_detail != null) {
                    count++;
                }
            }

            LogUtils.dTag(TAG, "notificationDetailListData 收到分享，设备数 ="+count);
            if (count ==1){
                for (UbiaApiType_GetNotificationDetailItem item : items) {
                    // Takes the first valid item with share details, the one that made the count
                    // equal 1.
                    if (item.is_valid) {
                        UbiaApiType_DeviceShareEventDetail share =item.share_detail;
                        if (share !=null){
                            showVerifyShareDeviceDialog(share.from_account,share.device_name,share.share_id,share.from_name);
                            return;
                        }
                    }
                }
            }else if (count >1){
                showMoreNotification();
            }
        });
    }

    private void gotoRedcardPage(RedTeaCardPullEvent event, Device device) {
        Intent intent = new Intent();
        intent.setClass(this, AddevRedTeaActivity.class);
        // Prefers the uid from the device record and falls back to the event's uid.
        if (device != null && !TextUtils.isEmpty(device.getUid())) {
            intent.putExtra("uid", device.getUid());
        } else if (event != null && event.getUid() != null) {
            intent.putExtra("uid", event.getUid());
        }
        intent.putExtra("is4G", true);
        intent.putExtra("isBle", true);
        if (event != null && event.eid != null) intent.putExtra("eid", event.eid);//有可能为null
        // Only the first profile in the event's list is passed on.
        if (event != null && event.profiles != null && !event.profiles.isEmpty()) {
            intent.putExtra("profile_code", event.profiles.get(0).profile_code);
            intent.putExtra("iccid", event.profiles.get(0).iccid);
            intent.putExtra("event_ac_code", event.profiles.get(0).lpa_str);
        }
        startActivity(intent);
    }

    public void showEsimDialog(RedTeaCardPullEvent event) {
        // Shown directly rather than through PopupQueueManager, and it replaces any Bluetooth
        // dialog held in the shared field.
        if(event == null || event.uid ==null)return;

        if (showBleComfirmDialog != null && showBleComfirmDialog.isShowing()) {
            showBleComfirmDialog.dismiss();
        }
        showBleComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.main_the_esim_service_number_has_expired2), getString(R.string.comm_cancel), getString(R.string.main_update),
                view -> {
                    if (showBleComfirmDialog != null) {
                        showBleComfirmDialog.dismiss();
                    }
                },
                view ->
                {
                    gotoRedcardPage(event, DeviceManagerment.getDevice(event.uid));
                });
    }
    private void showClosePirDialog(String title, String info) {
        int icon = 0;
        // The warning icon is used only when the title matches the AI-track dialog title;
        // otherwise 0 is passed as the icon.
        if (title.equals(getString(R.string.player_ptz_ai_track_dialog_title))) {
            icon = R.drawable.comm_ic_warning;
        }
        // The title is wrapped in bold tags and the content is aligned to the start.
        showConfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, true,icon, "<b>" + title + "</b>",
                info, null, getString(R.string.comm_ok),Gravity.START,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmDialog.dismiss();

                    }
                }, null);
    }

    private void showComfirmDialog(String new_version, String release_info) {
        DialogUtil.getInstance().showCommTipDialog(
                this,
                getString(R.string.comm_has_new_app_version),
                new_version + "\n" + release_info,
                getString(R.string.comm_cancel),
                getString(R.string.main_update),
                (view) -> {
                    // Cancel stores the offered version under Constants.CHECKVERNAME; update opens
                    // the download page.
                    getHelper().saveConfig(Constants.CHECKVERNAME, new_version);
                },
                (view) -> {
                    gotoNewVerPage();
                });
    }

    private void showAppraisalDialog() {
        LogUtils.dTag(TAG, "isInstalledGooglePlay 1 = " + UbiaAppUtils.isInstalledGooglePlay(this));
        // The rating prompt needs every condition: not switched off, not an audit account,
        // platform services supported and the store installed, no earlier answer, no "not now"
        // flag in the double cache, and Constants.isShowVideo.
        if (!getHelper().getBooleanConfig("not_appraisal_alert", false)
                && !UbiaAppUtils.isAuditAccount(getHelper().getConfig("USER_NAME"))
                && UbiaAppUtils.isSupportGoogle(this)
                && !getHelper().getBooleanConfig("not_appraisal_alert_ok", false)
                && !"true".equals(CacheDoubleUtils.getInstance().getString("not_appraisal_alert_next"))
                && Constants.isShowVideo
                && UbiaAppUtils.isInstalledGooglePlay(this)) {
            // The dialog is built once and shown again on later resumes while the conditions hold.
            if (dialog != null) {
                dialog.show();
                return;
            }
            dialog = DialogUtil.getInstance().showAppraisalDialog(this, view -> {
                // 打开问题反馈页面
                try {
                    // The token and call context are URL-encoded because they are passed as query
                    // parameters of the feedback page.
                    String token = URLEncoder.encode(getHelper().getConfig("TOKEN"), "UTF-8");
                    String callContext = URLEncoder.encode(NewApiHttpClient.getInstance().getCommonHeadersCallContext(), "UTF-8");
                    // Each of the three buttons saves "not_appraisal_alert_ok", so once the user
                    // answers, the prompt never comes back.
                    getHelper().saveConfig("not_appraisal_alert_ok", true);
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url", "https://portal.vendor.example/app-feedback/index.html?token=" + token + "&context=" + callContext);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }, view -> {
                // 跳转到应用市场评分
                getHelper().saveConfig("not_appraisal_alert_ok", true);
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The double-tap guard returns before starting the store and before dismissing,
                // but the flag above is already saved.
                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                startActivity(intent);
                dialog.dismiss();
            }, view -> {
                getHelper().saveConfig("not_appraisal_alert_ok", true);
                dialog.dismiss();
            });
            return;
        }
        LogUtils.dTag(TAG, "NOT_APPRAISAL_ALERT_NEXT = " + CacheDoubleUtils.getInstance().getString("not_appraisal_alert_next"));
    }

    private void startSilentAppLocation() {
        // Runs only when a login token is stored.
        if (!TextUtils.isEmpty(getHelper().getConfig("TOKEN"))) {
            SilentAppLocation.get().start(this, this);
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent so the next onResume reads the new notification or link extras
        // rather than the ones that first launched the activity.
        setIntent(intent);
        LogUtils.iTag(TAG,"MainActivity onNewIntent   ！！！！");

    }
    
    
    
    private void restoreFragmentInstances() {
        FragmentManager fm = getSupportFragmentManager();

        // After recreation, fragments are looked up by tags of the form "fragment_<index>"; the
        // customer and "mine" indices move by one when the observation tab exists.
        mainCameraFragment = (MainCameraFragment) fm.findFragmentByTag("fragment_" + 0);
        cloudSaveVideoListFragment = (LiveCloudListMvFragment) fm.findFragmentByTag("fragment_" + 1);
        if (UbiaAppUtils.isUCon()) {
            observationFragment = (ObservationFragment) fm.findFragmentByTag("fragment_" + 2);
        }
        mCustomerFragment = (CustomerFragment) fm.findFragmentByTag("fragment_" + (UbiaAppUtils.isUCon() ? 3 : 2));
        myFragment = (MyFragment) fm.findFragmentByTag("fragment_" + (UbiaAppUtils.isUCon() ? 4 : 3));

        LogUtils.iTag(TAG,"restoreFragment 1,observationFragment="+observationFragment);
        // If the camera or "mine" fragment is not found by tag, every fragment in the manager is
        // checked by type and fills only fields that are still null.
        if (mainCameraFragment==null || myFragment==null){
            List<Fragment> list = fm.getFragments();
            LogUtils.iTag(TAG,"observationFragment 通过 Tag 恢复失败，尝试遍历 FragmentManager size="+list.size());
            for (Fragment fragment : list) {
                if (fragment instanceof MainCameraFragment && mainCameraFragment == null) {
                    mainCameraFragment = (MainCameraFragment) fragment;
                } else if (fragment instanceof LiveCloudListMvFragment && cloudSaveVideoListFragment == null) {
                    cloudSaveVideoListFragment = (LiveCloudListMvFragment) fragment;
                } else if (fragment instanceof ObservationFragment && observationFragment == null && UbiaAppUtils.isUCon()) {
                    observationFragment = (ObservationFragment) fragment;
                } else if (fragment instanceof CustomerFragment && mCustomerFragment == null) {
                    mCustomerFragment = (CustomerFragment) fragment;
                } else if (fragment instanceof MyFragment && myFragment == null) {
                    myFragment = (MyFragment) fragment;
                }
            }
        }
        LogUtils.iTag(TAG,"restoreFragment 2 遍历,observationFragment="+observationFragment);

    }
    
    private void initFragmentInstances() {
        mainCameraFragment = new MainCameraFragment();
        // New instances for a first start; the observation fragment is created only in UCon mode.
        cloudSaveVideoListFragment = new LiveCloudListMvFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cloud_from", "MainActivity");
        bundle.putBoolean("showDeviceName", true);
        cloudSaveVideoListFragment.setArguments(bundle);

        mCustomerFragment = new CustomerFragment();
        myFragment = new MyFragment();
        if (UbiaAppUtils.isUCon()) {
            observationFragment = new ObservationFragment();
        }
        LogUtils.iTag(TAG,"initFragment ,observationFragment="+observationFragment);

    }
    private void initTabBar(boolean init) {
        fragmentList.clear();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        FrameLayout flMain = findViewById(R.id.fl_main);
        LogUtils.iTag(TAG,"initTabBar  observationFragment == null?"+(observationFragment == null)+",mTabBar ==null?"+(mTabBar == null)+",container-getChildCount="+flMain.getChildCount()+",observationFragment="+observationFragment+",isFirstCreate="+init);
        // On recreation the tab bar view may already be inside fl_main, so it is reused rather
        // than added a second time.
        if (flMain.getChildCount() == 0) {
            mTabBar = new MyJPTabBar(this);
            flMain.addView(mTabBar, params);
        } else {
            mTabBar = (MyJPTabBar) flMain.getChildAt(0);
        }

        // Any fragment that restoring did not find is created here, so the list below never holds
        // a null.
        if (mainCameraFragment == null) {
            mainCameraFragment = new MainCameraFragment();
        }
        if (cloudSaveVideoListFragment == null) {
            cloudSaveVideoListFragment = new LiveCloudListMvFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("cloud_from", "MainActivity");
        bundle.putBoolean("showDeviceName", true);
        // The arguments are set again even on a restored fragment, so the events list always knows
        // it is shown from the home screen with device names.
        cloudSaveVideoListFragment.setArguments(bundle);
        if (mCustomerFragment == null) {
            mCustomerFragment = new CustomerFragment();
        }
        if (myFragment == null) {
            myFragment = new MyFragment();
        }
        // The list order here (devices, events, observation if present, customer, mine) must match
        // getIndexFromTabKey.
        fragmentList.add(mainCameraFragment);
        fragmentList.add(cloudSaveVideoListFragment);
        if (UbiaAppUtils.isUCon()) {
            mainRl.setBackgroundResource(R.color.skin_color_title_bar_bg);
            if (observationFragment == null) {
                observationFragment = new ObservationFragment();
            }
            LogUtils.iTag(TAG,"initTabBar  add  observationFragment =="+observationFragment);

            fragmentList.add(observationFragment);
            mTitles = new String[]{
                    getString(R.string.comm_device),
                    getString(R.string.main_event),
                    getString(R.string.observation),
                    getString(R.string.main_device_support),
                    getString(R.string.main_mine)};
            mSeleIcons = new int[]{R.drawable.home_tabbar_device_selected,
                    R.drawable.home_tabbar_event_selected,
                    R.drawable.home_tabbar_obseervation_selected,
                    R.drawable.home_tabbar_support_selected,
                    R.drawable.home_tabbar_mine_selected};
            mNormalIcons = new int[]{R.drawable.home_tabbar_device,
                    R.drawable.home_tabbar_event,
                    R.drawable.home_tabbar_obseervation,
                    R.drawable.home_tabbar_support,
                    R.drawable.home_tabbar_mine};

        } else {
            mTitles = new String[]{
                    getString(R.string.comm_device),
                    getString(R.string.main_event),
                    getString( R.string.main_device_support),
                    getString(R.string.main_mine)};
        }

        fragmentList.add(mCustomerFragment);
        fragmentList.add(myFragment);
        mTabBar.setSelectedIcons(mSeleIcons).setNormalIcons(mNormalIcons).setTitles(mTitles).generate();

        Resources resources = getResources();
        float density = resources.getDisplayMetrics().density;
        // Turns pixel dimensions back into dp values for the tab bar: on a density of 3, dp_66 is
        // 198 px and becomes 66.
        int iconSize = Math.round(resources.getDimension(R.dimen.dp_66) / density);
        int tabMargin = Math.round(resources.getDimension(R.dimen.dp_8) / density);
        mTabBar.setIconSize(iconSize);
        mTabBar.setTabMargin(tabMargin);

        ViewGroup.LayoutParams lp = flMain.getLayoutParams();
        // Keeps the container at least dp_120 pixels tall; a layout height of -1 or -2 (match or
        // wrap) is also replaced by that value.
        lp.height = Math.max(lp.height, resources.getDimensionPixelSize(R.dimen.dp_120));
        flMain.setLayoutParams(lp);
        mTabBar.requestLayout();

        mTabBar.setSelectedColor(ContextCompat.getColor(this, R.color.skin_color_tab_text_select));
        mTabBar.setBackgroundColor(ContextCompat.getColor(this, R.color.skin_color_tab_background));
        if (UbiaAppUtils.isUCon()) {
            // In UCon mode German, Italian, Persian and Spanish get size 11 text and other
            // languages 12; the other mode uses the dp_8 dimension.
            if ("de".equals(Locale.getDefault().getLanguage()) || "it".equals(Locale.getDefault().getLanguage())
                    || "fa".equals(Locale.getDefault().getLanguage()) || "es".equals(Locale.getDefault().getLanguage())) {
                mTabBar.setTabTextSize(11);
            } else {
                mTabBar.setTabTextSize(12);
            }
        } else {
            mTabBar.setTabTextSize((int) getResources().getDimension(R.dimen.dp_8));
        }

        MainTabAdapter tabAdapter = new MainTabAdapter(getSupportFragmentManager(), fragmentList);

        mPager.setAdapter(tabAdapter);
        // A limit of 5 keeps every tab's page alive, so switching tabs does not rebuild fragments.
        mPager.setOffscreenPageLimit(5);
        mTabBar.setContainer(mPager);
        mTabBar.setTabListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int index) {

            }

            @Override
            public boolean onInterruptSelect(int index) {
                return false;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int idx) {
                // Each selected page updates the global tab index and runs the same tab setup as
                // switchTabPage.
                UbiaApplication.mainTabIndex = idx;
                initTabPageData(getTabKeyFromIndex(idx));
                if (idx != 0) {
                    // Leaving the devices tab closes its BLE device list dialog.
                    if (mainCameraFragment != null) {
                        mainCameraFragment.removeBleListDialog(false);
                    }
                }
            }
        });
        showTabBar(true);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results with a non-empty "result" extra are handled, and request code
        // 200 from the QR scanner is ignored here.
        if(data != null && resultCode == RESULT_OK){
            String uid = data.getStringExtra("result");
            LogUtils.iTag(TAG, "onActivityResult,requestCode:" + requestCode +",resultCode:"+resultCode  +",scanResult="+uid);

            if(!TextUtils.isEmpty(uid) && requestCode != 200){
                if (requestCode == 225) {//分享回调
                    boolean isShareOk = data.getBooleanExtra("result_share_ok",false);
                    LogUtils.dTag(TAG, "onActivityResult isShareOk=" + isShareOk);
                    // After sharing returns, the live view is told to refresh.
                    RxBus.getDefault().post(ConstantsEvent.LIVEVIEW_REFRESH_EVENT);
                }else if (requestCode == 103) {
                    LogUtils.dTag(TAG, "onActivityResult 蓝牙开启动作： resultCode=" + resultCode);
                }
            }
        }
    }

    @Override
    public void onBackground(Activity activity) {
        //app在后台
        LogUtils.dTag(TAG, "Main 进后台 onBackground "+activity.toString());
        isGotoBackground = true;
    }

    @Override
    public void onForeground(Activity activity) {
        //app在前台
        if (activity instanceof MainActivity) {
            checkShareNotification();
        }
        LogUtils.dTag(TAG, "Main 回前台 onForeground " + activity.toString() + ",isGotoBackground=" + isGotoBackground);

    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long secondTime = System.currentTimeMillis();
            // Exit needs two back presses within 2 seconds: a press at 10,000 ms shows the toast,
            // one at 11,200 ms finishes, and one at 12,500 ms shows the toast again.
            if (secondTime - firstTime > 2000) {
                showToast(R.string.comm_exit_app);
                firstTime = secondTime;

                // The first back press also closes an open device search on the devices tab.
                if(mainCameraFragment != null && mainCameraFragment.isSearch){
                    mainCameraFragment.onSearchCancel();
                }
                return true;
            } else {
                finish();
            }
        }

        // After finish() the key still goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Clears the tracked activity stack and adds this one before super.onCreate, so the home
        // screen is the only tracked activity.
        ActivityManager.getAppManager().clearActivityStack();
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);

        boolean isNightMode = isNightMode();
        // Popups queued from now on are shown on this activity; onDestroy releases the queue.
        PopupQueueManager.get().bindActivity(this);

        String strVersionCode =UbiaUtil.getLocalVersionName(this)+"2611271736";
        LogUtils.iTag(TAG,"MainActivity onCreate "+"isNightMode="+isNightMode+",app version:"+strVersionCode);

        mPager =  findViewById(R.id.view_pager);
        mainRl =  findViewById(R.id.main_rl);

        needRequestPermission = false;
        UbiaApplication.isFirstReboot = true;

        // With no saved state the fragments are new; otherwise the ones the fragment manager
        // restored are reused so no duplicate pages are added.
        if(savedInstanceState == null){
            initFragmentInstances();
            initTabBar(true);
        }else{
            restoreFragmentInstances();
            initTabBar(false);
        }

        // The app status listener and EventBus are registered here and unregistered in onDestroy.
        AppUtils.registerAppStatusChangedListener(this);

        // 隐私声明
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);//开通 true

        EventBus.getDefault().register(this);

        BleManager.clearIgnoreBleList();
    }
    @Override public void onDestroy() {
        super.onDestroy();
        LogUtils.iTag(TAG,"MainActivity onDestroy   ！！！！");
        // Dropping the tab bar reference after destroy; later calls that read mTabBar must not
        // happen after this point.
        mTabBar = null;
        DeviceShareCallbackInterface_Manager.getInstance().setCallback(null);
        AppUtils.unregisterAppStatusChangedListener(this);
        EventBus.getDefault().unregister(this);
        viewModel.releaseBle();

        // Clears pending scans and guide messages so none runs on a destroyed activity.
        myHandler.removeCallbacksAndMessages(null);

        BleManager.clearIgnoreBleList();
        removeAllFragments();
        PopupQueueManager.get().release();

    }

    @Override
    public void OnDeviceFriendCallback() {
        LogUtils.iTag(TAG,"OnDeviceFriendCallback");
        ((MainViewModel)viewModel).isShowBadge = true;
    }

    @Override
    public void OnDeviceShareCallback(Context context) {
        LogUtils.iTag(TAG,"OnDeviceShareCallback");
    }

    public void removeAllFragments(){
        // The fields are cleared first, so null checks elsewhere, such as in the handler's guide
        // case, skip these fragments.
        mainCameraFragment = null;
        mCustomerFragment = null;
        cloudSaveVideoListFragment = null;
        myFragment =null;
        if (UbiaAppUtils.isUCon()) {
            observationFragment = null;
        }
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // No transaction is started on a destroyed manager or after its state has been saved.
            if (fragmentManager.isDestroyed()) {
                return;
            }
            if (fragmentManager.isStateSaved()) {
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            List<Fragment> list = fragmentManager.getFragments();
            boolean needRemoveAll = false;
            for (Fragment fragment : list) {
                if(fragment != null){
                    transaction.remove(fragment);
                    needRemoveAll = true;
                }
            }

            if(needRemoveAll){
                // commitAllowingStateLoss lets removal go ahead during teardown, where a
                // state-loss exception would otherwise be possible.
                transaction.commitAllowingStateLoss();
                LogUtils.dTag(TAG, "removeAllFragments");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 显示或隐藏底部tab bar
     */
    public void showTabBar(boolean show) {
        // Hides or shows both the bar's container and the tab bar view together.
        if (show) {
            binding.flMain.setVisibility(View.VISIBLE);
            binding.tabbarTabView.setVisibility(View.VISIBLE);
        } else {
            binding.flMain.setVisibility(View.GONE);
            binding.tabbarTabView.setVisibility(View.GONE);
        }
    }

    private void markMessageRead(Intent intent){
        ((MainViewModel)viewModel).uid = intent.getStringExtra("device_uid");
        ((MainViewModel)viewModel).messageId = intent.getStringExtra("ubia_msg_id");
        ((MainViewModel)viewModel).category = intent.getStringExtra("ubia_msg_category");

        LogUtils.dTag(TAG, "markMessageRead uid="+((MainViewModel)viewModel).uid);

        // Marks the message read only when an id is present, and removes the id so later resumes
        // do not mark it again.
        if(((MainViewModel)viewModel).messageId != null){
            ((MainViewModel)viewModel).markMessageRead();
            intent.removeExtra("ubia_msg_id");
        }
    }

    public void updateMsgCount(int totalCount){
       // Any positive count shows a dot on the customer tab; zero or a negative count hides it.
       if (totalCount >0){
           //显示红点
           mTabBar.showCircleBadge(getIndexFromTabKey("customer"));
       }else {
           //隐藏红点
           mTabBar.hideBadge(getIndexFromTabKey("customer"));
       }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        if (logoutInProgress){
            return;
        }
        logoutInProgress =true;
        // Guides are released and the push alias removed before the logout thread starts.
        removeAllGuide();
        NotificationTagManager.getInstance().removeAlias(getHelper().getConfig("USER_UUID"));
        // logoutBack runs off the main thread; login navigation and finish are then posted back to
        // the UI thread.
        Thread logout = new Thread() {
            @Override
            public void run() {
                ((MainViewModel)viewModel).logoutBack();
                runOnUiThread(() -> goToLogin());
            }
            private void  goToLogin(){
                ARouter.getInstance().build("/login/login").navigation(getApplication());
                MainActivity.this.finish();
            }
        };
        logout.start();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchPageEvent(SwitchMainPageEvent event){
        // Ignored when the activity is not running, so a hidden home screen does not change tabs.
        if (event ==null||viewModel == null || !isActivityRunning) return;
        runOnUiThread(() -> {
            // An unknown pageMode maps to the devices tab.
            int index = getIndexFromTabKey(event.pageMode);
            LogUtils.dTag(TAG,"onSwitchPageEvent index:" +index   );

            UbiaApplication.mainTabIndex = index;
            mPager.setCurrentItem(index);
            initTabPageData(event.pageMode);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN) // 表示回调在主线程执行
    public void onTokenTimeOutEvent(TokenTimeOutEvent event) {
        // EventBus calls this on the main thread, so the dialog is shown there directly.
        DialogUtil.getInstance().showLoginTimeoutDialog(this);
    }


    public void  removeAllGuide(){

        // Posted to the UI thread because logout may call this from an event handler.
        runOnUiThread(() -> {
            LogUtils.dTag(TAG, "removeAllGuide ");

            if (mainCameraFragment != null) {
                mainCameraFragment.releaseGuide();
            }

            if (cloudSaveVideoListFragment != null) {
                cloudSaveVideoListFragment.releaseGuide();
            }

            if (myFragment != null) {
                myFragment.releaseGuide();
            }
        });
    }

    public static void  runInitTabPageData(MainActivity activity, String tabKey) {
            // Static entry points that let outside code run these private tab and dialog methods
            // on a given activity.
            activity.initTabPageData(tabKey);
    }
    public static void  runShowClosePirDialog(MainActivity activity, String title,String content) {
        activity.showClosePirDialog(title,content);
    }

}
