/*
 * Main-screen view model that sets up server access, background checks, device-share handling and
 * BLE control for the home screen. onCreate points ServerApiClient at the saved API URL and login
 * info, repairs push tokens, checks for a new app version at most once a day, caches location
 * codes and reports exit counts. onResume refreshes the remote app config when it is due.
 * Accepting a share, by uuid or by QR code, leads to a notification query that can raise share
 * badges, refresh push tokens, show PIR-off dialogs and fetch share details. Results reach the UI
 * through the public MutableLiveData fields and uc, and messages and dialogs through getHelper()
 * and showDialog(); BLE methods delegate to BleManager.
 */
package cn.sylato.home.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.UbiaApplication;
import cn.sylato.base.Constants;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.User;
import cn.sylato.bean.json.AppConfigJsonBean;
import cn.sylato.bean.json.LocalCodeInfo;
import cn.sylato.bean.json.OamPushAckBean;
import cn.sylato.bean.json.VersionCheck;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.bean.result.ResultImGuestInfos;
import cn.sylato.device.ble.BleAdvertisingModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.home.R;
import cn.sylato.home.bean.ImChatBean;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.log.LogManager;
import cn.sylato.manager.MessageUnreadManager;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.ShareNotificationReceiveEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.player.util.ReportUtils;
import cn.sylato.push.PushManagement;
import cn.sylato.util.DateUtil;
import cn.sylato.util.LoginAuthUtil;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.database.LocalDB;
import com.cysatec.database.PushDB;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.http.GsonHttpResponseHandler;
import com.http.NewApiHttpClient;
import com.http.OamHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_AddSharedDeviceReply;
import com.sylato.serverapi.type.UbiaApiType_AddSharedDeviceRequest;
import com.sylato.serverapi.type.UbiaApiType_DevicePirOffEvent;
import com.sylato.serverapi.type.UbiaApiType_DeviceShareDoV2Request;
import com.sylato.serverapi.type.UbiaApiType_GetEventNotificationReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetEventNotificationRequest;
import com.sylato.serverapi.type.UbiaApiType_GetNotificationDetailReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetNotificationDetailRequest;
import com.sylato.serverapi.type.UbiaApiType_MarkMessagesReadRequest;
import com.sylato.serverapi.type.UbiaApiType_MessageReference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainViewModel extends BaseAbViewModel<HomeRepository> {
    /**
     * The hex hash code is added to the tag so log lines from separate instances can be told
     * apart.
     */
    private final String TAG = "MainViewModel@" + Integer.toHexString(hashCode());
    private HomeRepository mRepository;
    /**
     * Set only by getIMGroupInfo, and only when the first returned group has the state
     * "InvitationComment".
     */
    public MutableLiveData<ImChatBean> goToChatData = new MutableLiveData<ImChatBean>();
    /**
     * Posted by checkNweVer when the server offers a version newer than the installed one.
     */
    public MutableLiveData<VersionCheck.Resp.DataBean> showComfirmData = new MutableLiveData<VersionCheck.Resp.DataBean>();
    /**
     * Reset to null at the start of verifyShareDevice, then filled by notificationDetail when the
     * detail query succeeds.
     */
    public MutableLiveData<UbiaApiType_GetNotificationDetailReplyData.Data> notificationDetailListData = new MutableLiveData<UbiaApiType_GetNotificationDetailReplyData.Data>();
    /**
     * uid, category and messageId must be set before markMessageRead runs; category must hold a
     * decimal number because it is parsed with Long.valueOf.
     */
    public String uid;
    public String category;
    public String messageId;
    public String event;

    /**
     * Holds one-shot UI events. showPirOffDialogEvent carries a {title, body} pair, and in the
     * multi-device case the body contains <br> and <b> tags.
     */
    public class UIChangeObservable {
        public SingleLiveEvent<String[]> showPirOffDialogEvent = new SingleLiveEvent<>();
    }

    public UIChangeObservable uc = new UIChangeObservable();

    public boolean isShowBadge;
    public String selectUidStr = "";

    public MainViewModel(@NonNull Application application, HomeRepository repository) {
        super(application);
        this.mRepository = repository;
    }

    /**
     * Set back to true on every onCreate.
     */
    public boolean isCanShowBleDialog = true;
      @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //获取数据
        LogUtils.iTag(TAG, "onCreate===============");
        // Runs first in onCreate so ServerApiClient has its base URL and login context before any
        // share or notification call goes out.
        resetServerApiInfo();
        checkPushToken();
        checkNweVer();
        getLocalCode();
        updateExitLog();
        // BleManager.onDestroy is called at creation as well as in releaseBle.
        BleManager.onDestroy();
        isCanShowBleDialog = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but checkFwVerRange only sends a request when its time or
        // missing-data conditions hold.
        checkFwVerRange();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.iTag(TAG, "onDestroy==================");
    }

    public LocalInfo localInfo;
    public PushDB pushDB;

    //==============ble=======================

    public void initBle(Context context) {
        LogUtils.iTag(TAG, "initBle    ！！！！");
         BleManager.initBle(context);
    }

    //===========push Tokens check==============

    public void checkPushToken() {
        PushManagement.repairMissingTokens(getApplication(), TAG);
    }
    //=========================================

    //绑定权限
    @SuppressLint("CheckResult")
    public void verifyShareDevice(String uuid, long type) {
        // setValue is used here, so this method must be called on the main thread.
        notificationDetailListData.setValue(null);
        UbiaApiType_DeviceShareDoV2Request request = new UbiaApiType_DeviceShareDoV2Request();
        request.type = type;
        request.uuid = uuid;
        // Each branch of both subscriber callbacks calls dismissDialog, so the progress dialog
        // opened here is always closed.
        showDialog();
        ServerApiClient.getApiService()
                .callDeviceShareDoV2(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    dismissDialog();
                    if (data != null) {
                        try {
                            // On code 0 the share is applied: pending notifications are
                            // re-queried, live views are told to refresh and a success message is
                            // shown.
                            if (data.getCode() == 0) {
                                //qry-notification-get
                                notificationGet();
                                RxBus.getDefault().post(ConstantsEvent.LIVEVIEW_REFRESH_EVENT);//触发liveview刷新
                                getHelper().showMessage(getString(R.string.main_share_permission_success), 2);
                                return;
                            } else {
                                // The server's own message is shown only when the language
                                // detected from its characters equals the device language. A
                                // message detected as "zh" on an "en" device falls through to the
                                // generic failure text.
                                String returnMsg=data.getMsg();
                                if(!TextUtils.isEmpty(returnMsg)){
                                    String language = StringUtils.detectLanguageByCharRange(returnMsg);
                                    if(Locale.getDefault().getLanguage().equals(language)){
                                        getHelper().showMessage(returnMsg, 3);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "verifyShareDevice onSuccess but Exception:"+e.getMessage()+e.getCause());
                            e.printStackTrace();
                        }
                    }
                    // Reached for a null reply, a non-zero code without a matching-language
                    // message, or an exception while handling the reply.
                    getHelper().showMessage(getString(R.string.comm_fail), 3);

                }, throwable -> {
                    LogUtils.eTag(TAG, "verifyShareDevice throwable:"+throwable.getMessage()+throwable.getCause());
                    dismissDialog();
                    // Any transport or parsing error is reported to the user as no network.
                    getHelper().showMessage(R.string.comm_no_network, 3);
                });
    }

    //qry-notification-get
    @SuppressLint("CheckResult")
    public void notificationGet() {
        // The request carries no fields. A successful reply is handed to
        // GetEventNotificationActReply, and errors are dropped silently.
        UbiaApiType_GetEventNotificationRequest request = new UbiaApiType_GetEventNotificationRequest();
        ServerApiClient.getApiService()
                .callGetEventNotification(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    try {
                        if (data != null && data.getCode() == 0) {
                            GetEventNotificationActReply(data.getData());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, throwable -> {
                });
    }


    /**
     * Each entry in items is acted on separately, so a repeated "pending_share" or
     * "need_push_token" triggers its action again. PIR-off events and share event ids in the same
     * reply are handled after the items loop.
     */
    public void GetEventNotificationActReply(UbiaApiType_GetEventNotificationReplyData.Data data) {
        if (data != null) {
            List<String> items = data.items;
            List<String> eventIds = null;
            if (items != null) {
                for (String item : items) {

                    if ("pending_share".equals(item)) {//分享通知
                        LogUtils.iTag(TAG, "通知栏qry-notification-get有分享通知 pending_share");
                        // The badge event goes over RxBus, so any screen subscribed to
                        // ShareNotificationReceiveEvent can react, not just this view model's
                        // owner.
                        RxBus.getDefault().post(new ShareNotificationReceiveEvent(ConstantsEvent.MAIN_BADGE_SHOW_EVENT_4));
                    }

                    if ("need_push_token".equals(item)) {
                        PushManagement.refreshTokens(UbiaApplication.context, TAG);
                        ReportUtils.reportNeedPushToken();
                    }
                }
            }
            List<UbiaApiType_DevicePirOffEvent> device_pir_off_events = data.device_pir_off_events;

            if (device_pir_off_events != null && !device_pir_off_events.isEmpty()) {
                // The full event list is logged to the server once as JSON, before any dialog is
                // built.
                updatePirCloseLog(new Gson().toJson(data.device_pir_off_events));
                Device device = DeviceManagerment.getDevice(data.device_pir_off_events.get(0).uid);
                // With exactly one event, a dialog with that device's nickname is shown only when
                // the uid is found in DeviceManagerment. An unknown uid produces no dialog.
                if(data.device_pir_off_events.size()==1){
                    if (device != null) {
                         uc.showPirOffDialogEvent.postValue(new String[]{device.deviceInfo.nickName,getString(R.string.comm_freq_pir_warn_tip)});
                        LogUtils.iTag(TAG, "通知pir关闭 单个设备");
                    }
                }else{
                    List<UbiaApiType_DevicePirOffEvent> ubiaApiType_devicePirOffEvents = device_pir_off_events;
                    List<List<UbiaApiType_DevicePirOffEvent>> smallLists = new ArrayList<>();
                    int totalItems = ubiaApiType_devicePirOffEvents.size();
                    // Events are split into groups of five, each giving its own dialog. For
                    // example, 12 events become subList ranges [0,5), [5,10) and [10,12), which
                    // makes three dialogs.
                    int itemsPerList = 5;
                    for (int i = 0; i < totalItems; i += itemsPerList) {
                        int end = Math.min(i + itemsPerList, totalItems);
                        List<UbiaApiType_DevicePirOffEvent> subList = ubiaApiType_devicePirOffEvents.subList(i, end);
                        smallLists.add(subList);
                    }

                    for (List<UbiaApiType_DevicePirOffEvent> list : smallLists) {
                        // The body is the warning text, two <br> breaks, then each known device's
                        // nickname in bold, separated by <br>. Uids not found in DeviceManagerment
                        // are left out.
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append( getString(R.string.comm_freq_pir_warn_tip2));
                        stringBuilder.append("<br>");
                        stringBuilder.append("<br>");
                        for (int i = 0; i < list.size(); i++) {
                            String uid = list.get(i).uid;
                            device = DeviceManagerment.getDevice(uid);
                            if (device != null) {
                                stringBuilder.append("<b>" + device.deviceInfo.nickName + "</b>");
                                if (i < list.size() - 1) {
                                    stringBuilder.append("<br>");
                                }
                            }
                        }
                        String result = stringBuilder.toString();

                        LogUtils.iTag(TAG, "通知pir关闭 多个设备：" + list.size());
                        // A group of one arises when the total leaves a remainder of one, as with
                        // 6 events. It reuses device from the inner loop, so an unknown uid means
                        // no dialog for that group.
                        if (list.size() == 1) {
                            if (device != null) {
                                uc.showPirOffDialogEvent.setValue(new String[]{device.deviceInfo.nickName,getString(R.string.comm_freq_pir_warn_tip)});
                            }
                        } else {
                            // setValue is used here because the subscriber in notificationGet
                            // observes on the main thread; the single-event branch above uses
                            // postValue.
                            uc.showPirOffDialogEvent.setValue(new String[]{getString(R.string.player_ptz_ai_track_dialog_title),result});
                        }
                    }
                }

            }
            // Share event ids are copied into a new list, and details are requested only when at
            // least one id is present.
            if (data.share_event_ids != null) {
                eventIds = new ArrayList<>();
                for (String id : data.share_event_ids) {
                    eventIds.add(id);
                }
                if (!eventIds.isEmpty()) {
                    notificationDetail(eventIds);
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    public void notificationDetail(List<String> eventIds) {
        if (eventIds == null || eventIds.isEmpty()) {
            return;
        }
        // The ids are copied into a fresh list on the request, so later changes to the caller's
        // list do not affect it.
        UbiaApiType_GetNotificationDetailRequest request = new UbiaApiType_GetNotificationDetailRequest();
        request.event_ids = new ArrayList<>();
        request.event_ids.addAll(eventIds);
        ServerApiClient.getApiService()
                .callGetNotificationDetail(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    try {
                        // A null reply, a non-zero code or null data leaves
                        // notificationDetailListData unchanged. Errors are dropped silently.
                        if (data != null && data.getCode() == 0) {
                            UbiaApiType_GetNotificationDetailReplyData.Data detailData = data.getData();
                            if (detailData != null) {
                                notificationDetailListData.postValue(detailData);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }, throwable -> {
                });
    }

    /**
     * Marks the single message described by uid, category and messageId as read. A null or
     * non-numeric category makes Long.valueOf throw before any request is sent. The reply and any
     * error are ignored.
     */
    public void markMessageRead() {
        UbiaApiType_MarkMessagesReadRequest request = new UbiaApiType_MarkMessagesReadRequest();
        UbiaApiType_MessageReference reference = new UbiaApiType_MessageReference();
        request.items = new ArrayList<>();
        reference.device_uid = uid;
        reference.category = Long.valueOf(category);
        reference.message_id = messageId;
        request.items.add(reference);
        ServerApiClient.getApiService()
                .callMarkMessagesRead(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                }, throwable -> {
                });
    }

    @SuppressLint("CheckResult")
    public void acceptShareQRcode(String barCodeContent) {
        UbiaApiType_AddSharedDeviceRequest request = new UbiaApiType_AddSharedDeviceRequest();
        request.barcode_2d = barCodeContent;
        showDialog();
        ServerApiClient.getApiService()
                .callAddSharedDevice(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    dismissDialog();
                    if (data != null) {
                        try {
                            if (data.getCode() == 0) {
                                UbiaApiType_AddSharedDeviceReply.Data shareData = data.getData();
                                if (shareData != null) {
                                    RxBus.getDefault().post(ConstantsEvent.LIVEVIEW_REFRESH_EVENT);//触发liveview刷新
                                    getHelper().showMessage(getString(R.string.main_share_permission_success), 2);
                                    return;
                                }
                            } else {
                                getHelper().showMessage(data.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "acceptShareQRcode onSuccess but Exception:"+e.getMessage()+e.getCause());
                            e.printStackTrace();
                        }
                    }

                }, throwable -> {
                    LogUtils.eTag(TAG, "acceptShareQRcode throwable:"+throwable.getMessage()+throwable.getCause());
                    dismissDialog();
                });
    }

    /**
     * Reads the stored push records and, if there are any, acknowledges them to the OAM server
     * together with "manufacturer - model". An empty list sends nothing. The table is cleared only
     * when the reply JSON has code 0, so records from a failed acknowledgement are sent again on
     * the next call.
     */
    public void pushAck() {
        // pushDB is replaced on each call, and the success callback clears whatever instance the
        // field holds when it runs.
        pushDB = new PushDB(getApplication());
        final List pushList = pushDB.getPushList();
        if (pushList.size() > 0) {
            OamPushAckBean bean = new OamPushAckBean();
            String name = Build.MANUFACTURER + " - " + Build.MODEL;
            bean.setMobile_info(name);
            bean.setList(pushList);
            OamHttpClient.getInstance().pushAck(getApplication(), bean, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] body, Throwable arg3) {
                    if (arg3 != null) {
                        LogUtils.dTag(TAG, "pushAct onFailure:" + arg3.getMessage() + "." + pushList.size());
                    }
                    super.onFailure(arg0, arg1, body, arg3);
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] body) {
                    // The body bytes are decoded with the platform default charset before being
                    // parsed as JSON.
                    LogUtils.dTag(TAG, "pushAct response:" + new String(body));
                    String response = new String(body);
                    try {
                        JSONObject resp = new JSONObject(response);
                        int code = resp.optInt("code");
                        if (code == 0) {
                            pushDB.cleanData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(arg0, arg1, body);
                }

            });
        }
    }

    /**
     * Clears the in-memory user name and token, the login state, the local database, the notify
     * flag, the double cache, the stored USER_UUID, the log user id, the group and ticket
     * constants and unread counts. Clearing the cache also drops LOCAL_CODE and WIKI_URL, so
     * getLocalCode fetches again next time.
     */
    public void logoutBack() {
        User user = UserManager.getInstance().getUser();
        user.setUserName("");
        user.setUserToken(null);
        LoginAuthUtil loginAuthUtil = new LoginAuthUtil();
        loginAuthUtil.logout(UbiaApplication.context);
        LocalDB db = new LocalDB(UbiaApplication.context);
        db.cleanLocal();
        PreferenceUtil pu = PreferenceUtil.getInstance();
        pu.putBoolean("NOTIFYMANAGER", false);
        CacheDoubleUtils.getInstance().clear();
        getHelper().removeConfig("USER_UUID");
        LogManager.INSTANCE.clearUserId();
        Constants.GROUPID = null;
        Constants.TICKETID = null;
        MessageUnreadManager.INSTANCE.clear();
    }

    /**
     * Checks only when more than 86400 seconds have passed since the stored CHECKVERTIME. For
     * example, last=1000 and current=87401 give d=86401, so a check is sent. A failed request does
     * not update the time, so the next onCreate tries again.
     */
    public void checkNweVer() {
        int last = getHelper().getIntConfig(Constants.CHECKVERTIME);
        long current = System.currentTimeMillis() / 1000;
        long d = current - last;
        if (d > 24 * 60 * 60) {
            VersionCheck check = new VersionCheck();
            check.setApp_version(UbiaUtil.getLocalVersionName(getApplication()));
            check.setOs("android");
            check.setOs_version(Build.VERSION.RELEASE);
            check.setApp_lang(Locale.getDefault().getLanguage());
            check.setApp(getString(R.string.app_name));
            NewApiHttpClient.getInstance().checkNewVersion(getApplication(), check, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                    super.onFailure(arg0, arg1, arg2, arg3);
                }


                @Override
                public void onSuccess(JSONObject response) {
                    // The time is saved before the code is inspected, so a reply with a non-zero
                    // code still postpones the next check by a day.
                    getHelper().saveConfig(Constants.CHECKVERTIME, (int) (System.currentTimeMillis() / 1000));
                    int code = response.optInt("code");
                    LogUtils.dTag(TAG, "response=" + response.toString());
                    if (code == 0) {
                        String resp = response.toString();
                        VersionCheck.Resp respBean = new Gson().fromJson(resp, VersionCheck.Resp.class);
                        String ver = respBean.getData().getNew_version();
                        String content = respBean.getData().getRelease_info();
                        // The update prompt is posted only when the offered version is newer than
                        // the installed one and differs from any version name stored under
                        // CHECKVERNAME. That key is not written in this class.
                        if (!StringUtils.isEmpty(ver)) {
                            if (compareAppVer(UbiaUtil.getLocalVersionName(getApplication()), ver)) {
                                if (getHelper().getConfig(Constants.CHECKVERNAME) != null) {
                                    if (!(getHelper().getConfig(Constants.CHECKVERNAME).equals(ver))) {
                                        showComfirmData.postValue(respBean.getData());
                                    }
                                } else {
                                    showComfirmData.postValue(respBean.getData());
                                }

                            }

                        }

                    }

                    super.onSuccess(response);
                }

            });
        }

    }

    /**
     * Packs the first three dot-separated numbers into one int at bit offsets 24, 16 and 8 and
     * returns true when srcVer is lower. For example, "1.2.3" gives 0x01020300 and "1.2.10" gives
     * 0x01020A00, so the result is true. Fewer than three parts or a non-numeric part throws, and
     * the method returns false. The packing keeps order only while the minor and patch parts stay
     * under 256 and the major part under 128.
     */
    public boolean compareAppVer(String srcVer, String tagVer) {
        try {
            String[] srcTmp = srcVer.split("\\.");
            String[] tagTmp = tagVer.split("\\.");
            int srcVal = Integer.parseInt(srcTmp[0]) << 24
                    | Integer.parseInt(srcTmp[1]) << 16
                    | Integer.parseInt(srcTmp[2]) << 8;
            int tagVal = Integer.parseInt(tagTmp[0]) << 24
                    | Integer.parseInt(tagTmp[1]) << 16
                    | Integer.parseInt(tagTmp[2]) << 8;

            LogUtils.dTag(TAG, "srcVer=" + srcVal + ",tagVer=" + tagVal);
            return srcVal < tagVal;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Fetches the app config when more than FW_VERSION_PERIOD seconds have passed since
     * LAST_CHECK_FW_VERSION_TIME, when CN_PAY was never saved, or when freq_pir_battery_info is 0.
     * For example, period 3600, last 1000 and now 4601 give 3601 > 3600, so a fetch is sent. A
     * reply without freq_pir_battery leaves the info at 0, so the fetch repeats on every resume.
     */
    public void checkFwVerRange() {
        int period = getHelper().getIntConfig("FW_VERSION_PERIOD");
        int lastChecktime = getHelper().getIntConfig("LAST_CHECK_FW_VERSION_TIME");

        int freq_pir_battery_info = getHelper().getIntConfig("freq_pir_battery_info");
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        String payStr = getHelper().getConfig("CN_PAY");
        if (currentTime - lastChecktime > period || payStr == null||freq_pir_battery_info==0) {
            NewApiHttpClient.getInstance().getAppConfig(getApplication(), new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    int code = response.optInt("code");
                    LogUtils.dTag(TAG, "getAppConfig response:" + response.toString());
                    if (code == 0) {
                        try {
                            AppConfigJsonBean.Resp resp = new Gson().fromJson(response.toString(), AppConfigJsonBean.Resp.class);

                            // A missing firmware_ver_check throws here, before anything is saved,
                            // so LAST_CHECK_FW_VERSION_TIME stays unchanged and the check stays
                            // due.
                            List<List<String>> versionRangeList = resp.getData().getFirmware_ver_check().getVersion_range();
                            List<String> cnPay = resp.getData().getCnpay();
                            String cnPayList = new Gson().toJson(cnPay);
                            String listJson = new Gson().toJson(versionRangeList);
                            getHelper().saveConfig("CN_PAY", cnPayList);
                            getHelper().saveConfig("not_appraisal_alert", resp.getData().isNot_appraisal_alert());
                            getHelper().saveConfig("FW_VERSION_RANGE", listJson);
                            getHelper().saveConfig("FW_VERSION_PERIOD", resp.getData().getFirmware_ver_check().getQuery_period_sec());
                            // The check time is saved only after the other values, so the throttle
                            // starts only once those values are stored.
                            getHelper().saveConfig("LAST_CHECK_FW_VERSION_TIME", (int) (System.currentTimeMillis() / 1000));

                            if(resp.getData().getFreq_pir_battery()!=null){
                                getHelper().saveConfig("freq_pir_battery_info", resp.getData().getFreq_pir_battery().getInfo());
                                getHelper().saveConfig("freq_pir_battery_warn", resp.getData().getFreq_pir_battery().getWarn());
                            }
                            CacheDoubleUtils.getInstance().put("WIKI_URL", resp.getData().getBird_wiki_url());

                            // The saved range JSON is parsed again only to log each [min, max]
                            // pair. Every inner list needs at least two entries, or the exception
                            // is caught after all the saves above have completed.
                            Type listType = new TypeToken<List<List<String>>>() {
                            }.getType();
                            List<List<String>> dataList = new Gson().fromJson(listJson, listType);
                            int len = dataList.size();
                            for (int i = 0; i < len; i++) {
                                String minVer = dataList.get(i).get(0);
                                String maxVer = dataList.get(i).get(1);
                                LogUtils.dTag(TAG, "getVersion_range size:" + minVer + "--" + maxVer);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    super.onSuccess(statusCode, response);
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                    // Failures are only logged, and the saved config and check time stay as they
                    // were.
                    LogUtils.dTag(TAG, "getAppConfig onFailure:" + arg3.getMessage());
                    super.onFailure(arg0, arg1, arg2, arg3);
                }

            });
        }
    }

    /**
     * Queries the server for the single groupId of the bean. The bean is posted to goToChatData
     * only when the first returned group has the state "InvitationComment". Other states and
     * failures are only logged.
     */
    public void getIMGroupInfo(ImChatBean imChatBean) {
        List<String> groupIds = new ArrayList<>();
        groupIds.add(imChatBean.groupId);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("group_ids", groupIds);
        NewApiHttpClient.getInstance().getIMGroupInfo(getApplication(), params, new GsonHttpResponseHandler<ResultImGuestInfos>(ResultImGuestInfos.class) {
            @Override
            public void onFailure(String content, Throwable error) {
                LogUtils.eTag(TAG, "getIMGroupInfo onFailure");
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, ResultBase<ResultImGuestInfos> result) {
                LogUtils.eTag(TAG, "getIMGroupInfo onSuccess");
                if (result.getData() != null && result.getData().getUbia_groups_info() != null && result.getData().getUbia_groups_info().size() > 0) {
                    if ("InvitationComment".equals(((ResultImGroupsItem) result.getData().getUbia_groups_info().get(0)).getState())) {
                        goToChatData.postValue(imChatBean);
                    }
                }
            }
        });
    }

    public void getLocalCode() {
        // Fetches only when no LocalCodeInfo is cached. A reply with null data or null items is
        // not cached, so the next call fetches again.
        if ((LocalCodeInfo) CacheDoubleUtils.getInstance().getSerializable(Constants.LOCAL_CODE, null) == null) {
            NewApiHttpClient.getInstance().getLocalCode(new GsonHttpResponseHandler<LocalCodeInfo>(LocalCodeInfo.class) {
                @Override
                public void onFailure(String content, Throwable error) {
                }

                @Override
                public void onSuccess(int statusCode, ResultBase<LocalCodeInfo> result) {
                    LocalCodeInfo data = result.getData();
                    if (data != null && data.getItems() != null) {
                        // cached for 7 days
                        CacheDoubleUtils.getInstance().put(Constants.LOCAL_CODE, data, 604800);
                    }
                }
            });
        }
    }


    /**
     * Restarts scanning: an active scan is stopped before a new one starts.
     */
    public void startScanBle() {
        if (BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan()) {
            BleManager.stopScanBle();
        }
        BleManager.startScanBle();
    }

    public void stopBleGattConnect() {
        // The GATT connection is released when BleManager.btGattStep equals 2 or a connection
        // attempt is in progress.
        if (BleManager.btGattStep == 2 || BleManager.bleConnecting) {
            BleManager.releaseGattDev();
        }
    }

    /**
     * Starts a scan only if none is running. Any exception from the state lookup or the start is
     * caught and printed, so the caller never sees it.
     */
    public void startScanBleCheck() {
        try {
            boolean isScan = BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan();
            LogUtils.iTag(TAG, "startScanBleCheck，isScan =" + isScan);
            if (!isScan) {
                BleManager.startScanBle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops an active scan if there is one, and always stops advertising.
     */
    public void stopBleScanAdvert() {
        if (BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan()) {
            BleManager.stopScanBle();
        }
        BleManager.stopAdvertising();
    }

    public void stopBleScan() {
        if (BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan()) {
            BleManager.stopScanBle();
        }
    }

    /**
     * Unlike stopBleScan, the scan is stopped without checking the scan state first.
     */
    public void releaseBle() {
        LogUtils.iTag(TAG, "releaseBle==================");
        BleManager.stopScanBle();
        BleManager.onDestroy();
    }

    /**
     * Reinitialises the server API companion, then applies the saved API_URL if present and a
     * non-empty PAY_URL to the static NewApiHttpClient.WP_URL. It finally passes the current user
     * token and the stored USER_UUID to the default ApiService login context.
     */
    public void resetServerApiInfo() {
        ServerApiClient.initServerApiCompanion();
        String apiUrl = getHelper().getConfig("API_URL");
        if (apiUrl != null) {
            ServerApiClient.setServiceApiUrl(apiUrl);
        }
        String payUrl = getHelper().getConfig("PAY_URL");
        if (!TextUtils.isEmpty(payUrl)) {
            NewApiHttpClient.WP_URL = payUrl;
        }
        String token = UserManager.getInstance().getUser().getUserToken();
        String[] uuid = new String[1];
        uuid[0] = PreferenceUtil.getInstance().getString("USER_UUID");
        ApiService.Companion.getDefaultOne().updateApiContextLoginInfo(token, uuid[0]);
    }

    /**
     * Reports PIR-off events with a reason type, a formatted timestamp, the JSON content
     * URL-encoded as UTF-8 in extra_info, and "_e" set to popup_window. An encoding or sending
     * exception is caught and printed.
     */
    private void updatePirCloseLog(String content) {
        try {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("reason_type", "device_pir_off_events");
            paramsMap.put("time", DateUtil.formatToNormalStyle(System.currentTimeMillis()));
            String logContent = URLEncoder.encode(content, "UTF-8");
            paramsMap.put("extra_info", logContent);
            paramsMap.put("_e", "popup_window");

            NewApiHttpClient.getInstance().updateLog(paramsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateMsgCount() {

    }

    /**
     * begin_i holds, in epoch seconds, the start of the current reporting window. The first call
     * stores the current time and does not report, because the value read was still 0.
     */
    public void updateExitLog() {
        HashMap<String, String> paramsMap = new HashMap<>();
        int beginI = (int) SPUtils.getInstance().getInt("begin_i", 0);
        int current = (int) (System.currentTimeMillis() / 1000);
        if (beginI == 0) {
            SPUtils.getInstance().put("begin_i", (int) (System.currentTimeMillis() / 1000));
        }
        // After more than 86400 seconds and with cnt_i > 0, the count and window start are sent.
        // For example, begin_i 1000 and current 90000 give 89000 > 86400. With cnt_i 0 the window
        // is not reset, so every later call checks again.
        if (beginI > 0 && current - beginI > 24 * 60 * 60) {
            LogUtils.dTag(TAG, "begin_i onResponse=");
            int cnt_i = (int) SPUtils.getInstance().getInt("cnt_i", 0);
            if (cnt_i > 0) {
                paramsMap.put("cnt_i", "" + cnt_i);
                paramsMap.put("begin_i", "" + beginI);
                NewApiHttpClient.getInstance().updateLog_svApi("p4p_mgmt_exit_err", paramsMap, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.dTag(TAG, "updateExitLog onFailure=");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        LogUtils.dTag(TAG, "updateExitLog onResponse=");
                        // Only a successful HTTP response resets the count and starts a new
                        // window; on failure both values stay and are sent again later.
                        if (response.isSuccessful()) {
                            SPUtils.getInstance().put("cnt_i", 0);
                            SPUtils.getInstance().put("begin_i", (int) (System.currentTimeMillis() / 1000));
                        }
                        // The OkHttp response is closed on every onResponse so its connection is
                        // released.
                        response.close();
                    }
                });
            }

        }
    }


}
