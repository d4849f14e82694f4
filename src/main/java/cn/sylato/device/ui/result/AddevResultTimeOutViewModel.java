/*
 * Backs the screen shown when adding a device fails or times out. initExtraData picks the current
 * Device from the Bluetooth manager, from the add-flow config, or by building a new one.
 * getVideoUrl then fetches the help video and images and always chains into getDeviceAddInfo for
 * the region check, and both report through LiveData. bindInfo reports the failure details to the
 * OAM endpoint. getIMGuestInfo starts the customer-service path: it fetches the IM guest data,
 * logs in or re-initialises the IM client, may open a guest session, and then opens
 * FeedbackActivity, or waits for the connection listener registered in onCreate if IM is not yet
 * connected.
 */
package cn.sylato.device.ui.result;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.activity.feedback.Constant;
import cn.sylato.activity.feedback.FeedbackActivity;
import cn.sylato.activity.feedback.IMEvent;
import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.OamBindInfoBean;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.bean.result.ResultImGuestInfo;
import cn.sylato.device.bean.StepItem;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.AppLocationStore;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.utils.UbiaAppUtils;

import com.cysatec.Device;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.http.GsonHttpResponseHandler;
import com.http.NewApiHttpClient;
import com.http.OamHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocRequest;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;
import com.sylato.serverapi.type.UbiaApiType_ImgUrlItem;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnConnListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 添加失败页，上报OAM
 */
public class AddevResultTimeOutViewModel extends BaseAbViewModel<DeviceRepository> {

    private static final String TAG = "AddevFailInfoVM";

    /**
     * 展示视频教程的
     */
    public MutableLiveData<String> showHasVideoUrlData = new MutableLiveData();

    /**
     * Keeps its own reference to the repository passed to the constructor, alongside the one
     * handed to the base class.
     */
    private DeviceRepository mRepository;

    /**
     * 视频地址
     */
    public String mVideoUrlOld,mVideoUrlNew;

    /**
     * 当前连接的设备的uid
     */
    public String selectUidStr;
    /**
     * 是否有视频教程地址
     */
    public boolean hasVideoUrl = false;
    /**
     * 是否是中继设备被选中状态（中继，wifi wifi+4g,Lora）
     */
    public boolean isRelay = false;
    /**
     * 是否是中继设备被选中状态(中继4G)
     */
    public boolean isRelay4G = false;
    /**
     * 中继摄像机 或 摄像机+LORA手动输入uid
     */
    public boolean isRelayCamera = false;
    /**
     * 是否是蓝牙设备
     */
    public boolean isBle;
    /**
     * 是否连不上手机wifi
     */
    public boolean isLineConnectNoWifi = false;

    /**
     * es卡的状态
     */
    public int esimCardState = 1;
    /**
     * 添加失败原因列表
     */
    public List<StepItem> stepItems = new ArrayList<>();
    /**
     * 当前链接的设备信息
     */
    public Device currDevice;
    public String wifiKey;
    public String devName;
    public LocalInfo localInfo;
    public String ssidName;
    public boolean is4G;
    private String mInstance;
    public String addDeviceTempToken;
    public String addDeviceRequestId;
    private boolean isToFeedback = false;
    public DeviceInfo deviceInfo;
    boolean isCheckBoxOk;
    public String appverString;
    public String deviceShapeId;
    public int failErrorCode = 0;
    public boolean isLowPower = false;
    public long deviceShapeId_Long = 0;
    public String titleName;
    public int btnNextState = 0;
    /**
     * Codes 0 through 6 name the follow-up actions; btnNextState starts at 0, the value of
     * NEXT_GOTO_ADD.
     */
    public final int NEXT_GOTO_ADD = 0;//更新状态，之后前往添加设备流程
    public final int NEXT_RECHARGE = 1;//更新状态，之后前往充电
    public final int NEXT_BACK_DISCOVERY = 2;//更新状态，之后返回上一页
    public final int NEXT_GOTO_APN = 3;//更新状态，之后返回手机配置页
    public final int NEXT_BACK_HOME = 4;//更新状态，之后返回首页
    public final int NEXT_GOTO_WIFI_INPUT = 5;//更新状态，之后返回wifi输入框
    public final int NEXT_GOTO_SCAN = 6;//更新状态，之后返回二维码扫描页面
    /**
     * 是否是5GWifi设备
     */
    public boolean is5gWifiDevice = false;
    /**
     * Rebuilt from scratch on each help-doc reply that has items, then also attached to
     * currDevice's deviceInfo when a device is present.
     */
    public DeviceImageBean imageAppearance;
    /**
     * 上报的reason code（需要和服务器协商过）
     */
    public int reasonCode;
    /**
     * 配网serverRspCode,服务器那边错误回调
     */
    public int serverRspcode;
    public String titleIM;
    boolean isRegionDiff = false;
    /**
     * Receives true when the help-doc reply had at least one item and false on an empty reply, an
     * error or an exception.
     */
    public MutableLiveData<Boolean> reflashImageData = new MutableLiveData<>();
    /**
     * Receives true whenever the region reply has code 0 and non-null data, even with no region
     * error code; false in every other case.
     */
    public MutableLiveData<Boolean> getRegionDiffData = new MutableLiveData<>();

    /**
     * Only stores the repository; the current device is not set until initExtraData runs.
     */
    public AddevResultTimeOutViewModel(@NonNull Application application, DeviceRepository mRepository) {
        super(application, mRepository);
        this.mRepository = mRepository;
    }


    /**
     * Asks the server to open an IM guest session for the current group and instance, with the
     * country code and phone model. On success it marks the group state "service_in_progress" and
     * continues to toFeedback; on failure it only logs and closes the progress dialog.
     */
    private void GuestSession() {

        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("country_code", getHelper().getConfig("COUNTRYCODE"));
        params.put("group_id", Constant.groupID);
        params.put("im_instance", Constant.imInstance);
        params.put("mobile_model", DeviceUtils.getModel());
        NewApiHttpClient.getInstance().getIMGuestSession(getApplication(), params, new GsonHttpResponseHandler() {
            @Override
            public void onFailure(String rawJsonData, Throwable error) {
                Log.d(TAG, "getIMGuestSession onFailure:" + error.toString());
                dismissDialog();
            }

            @Override
            public void onSuccess(int code, ResultBase obj) {
                Log.d(TAG, "getIMGuestSession response:" + obj);
                // Changing the shared state keeps a later login in this process from opening a
                // second guest session, since loginIM only does so when the state is "created".
                Constant.Guest_Groups_State = "service_in_progress";
                toFeedback();
            }
        });
    }


    /**
     * Entry point of the feedback path; it uses the app's device id as guest_id. onStart shows the
     * progress dialog, and each failure branch dismisses it. On success the dialog stays up until
     * toFeedback finds IM connected.
     */
    public void getIMGuestInfo() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("guest_id", UbiaAppUtils.getDeviceIdByApp());
        Log.d(TAG, "guest_id :" + UbiaAppUtils.getDeviceIdByApp());
        NewApiHttpClient.getInstance().getIMGuestInfo(getApplication(), params, new GsonHttpResponseHandler<ResultImGuestInfo>(ResultImGuestInfo.class) {

            @Override
            public void onFailure(String rawJsonData, Throwable error) {
                Log.d(TAG, "getIMGuestInfo onFailure:" + error);
                dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(int code, ResultBase<ResultImGuestInfo> obj) {
                Log.d(TAG, "getIMGuestInfo response:" + obj);
                // A reply without data dismisses the progress dialog shown by onStart.
                if (obj.getData() != null) {

                    // The token and user id stored here are what loginIM passes to the IM client,
                    // so loginIM depends on this step.
                    Constant.tokenIM = obj.getData().getToken();
                    Constant.userID = obj.getData().getOpenim_user_id();
                    mInstance = obj.getData().getIm_instance();


                    Constant.openim_api_url = obj.getData().getOpenim_api_url();
                    Constant.openim_ws_url = obj.getData().getOpenim_ws_url();
                    // When the reply has no group info, the previous Constant.Guest_Groups_State
                    // and Constant.groupID are kept.
                    if (null != obj.getData().getUbia_group_info()) {
                        Constant.Guest_Groups_State = obj.getData().getUbia_group_info().getState();
                        Constant.groupID = obj.getData().getUbia_group_info().getOpenim_group_id();
                    }

                    // Any login status other than 3 tears the client down and re-initialises it
                    // with the returned instance before logging in. Status 3 with an instance that
                    // differs from Constant.imInstance goes through logout first. Status 3 with
                    // the same instance goes straight to feedback.
                    if (OpenIMClient.getInstance().getLoginStatus() != 3) {
                        OpenIMClient.getInstance().unInit();
                        IMEvent.getInstance().initOpenIM(null, mInstance);
                        loginIM();
                    } else if (!mInstance.equals(Constant.imInstance)) {
                        retryLogoutIM();
                    } else {
                        toFeedback();
                    }


                } else {
                    dismissDialog();
                }

            }

        });


    }

    /**
     * Region code for the request comes from AppLocationStore for this application.
     */
    private String getCountryRegionCode() {
        return AppLocationStore.regionCountryForRequest(getApplication());
    }

    /**
     * Logs in with the user id and token saved by getIMGuestInfo. After login, a group still in
     * state "created" first gets a guest session through GuestSession. Any other state opens
     * feedback directly. A login error only logs and closes the dialog.
     */
    private void loginIM() {
        OpenIMClient.getInstance().login(new OnBase<String>() {

            // Not a callback override; onSuccess forwards here.
            public void onLoginSuccess(String s) {
                // Marks the session as a guest rather than a regular user before any navigation
                // happens.
                Constant.isUser = false;
                if ("created".equals(Constant.Guest_Groups_State)) {
                    GuestSession();
                } else {
                    toFeedback();
                }
            }

            @Override
            public void onError(int code, String error) {
                Log.i(TAG, "Login code = " + code + " error " + error);
                dismissDialog();

            }

            @Override
            public void onSuccess(String data) {
                onLoginSuccess(data);

            }
        }, Constant.userID, Constant.tokenIM);

    }

    /**
     * Re-init and login happen only after logout succeeds. A logout error is logged and closes the dialog.
     */
    private void retryLogoutIM() {
        OpenIMClient.getInstance().logout(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                Log.i(TAG, "logoutIM logout");
                dismissDialog();
            }

            public void onLogoutSuccess(String s) {
                Log.i(TAG, "logoutIM onSuccess");
                // The order matters: the old client is uninitialised, then set up again with the
                // instance from the guest-info reply, and only then logged in with the saved
                // credentials.
                OpenIMClient.getInstance().unInit();
                IMEvent.getInstance().initOpenIM(null, mInstance);
                loginIM();
            }

            @Override
            public void onSuccess(String data) {
                onLogoutSuccess(data);
            }
        });
    }

    /**
     * If the connection is not yet up, the dialog stays open and isToFeedback lets
     * ImConnListener.onConnectSuccess repeat this call later.
     */
    private void toFeedback() {
        LogUtils.dTag(TAG, "toFeedback IM connectState=" + IMEvent.getInstance().connectState + ",selectUidStr=" + selectUidStr);
        //IM已连接则进入反馈页面,否则等连接成功后再进入
        if (IMEvent.getInstance().connectState == 1) {
            dismissDialog();
            // The feedback screen receives the group id, the account name from config under
            // "send_email_phone", and kufu=1.
            Bundle bundle = new Bundle();
            bundle.putString("group_id", Constant.groupID);
            bundle.putString("send_email_phone", getHelper().getConfig("USER_NAME"));
            bundle.putInt("kufu", 1);
            startActivity(FeedbackActivity.class, bundle);
        } else {
            isToFeedback = true;
        }
    }

    /**
     * Captures the window by reading the decor view's drawing cache and cropping off the status
     * bar. Example: 1080x2340 display metrics with a visible frame top of 80 give a 1080x2260
     * bitmap taken from y=80. The height comes from getMetrics, not from the cache itself.
     */
    public Bitmap activityShot(Activity activity) {

        /*获取windows中最顶层的view*/
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        //获取状态栏高度
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int statusBarHeights = rect.top;
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        //获取屏幕宽
        int widths = dm.widthPixels;
        //获取屏幕高
        int heights = dm.heightPixels;

        //去掉状态栏
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeights, widths, heights - statusBarHeights);

        // The cache is released and disabled only after the crop has been made from it.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * OAM上报
     */
    public void bindInfo() {
        // Without deviceInfo nothing is reported, so every field below can be read without a null
        // check on deviceInfo.
        if (deviceInfo == null) {
            return;
        }
        // Builds a "bind_err" event from the account, the app version, the failed device's UID,
        // firmware and module versions, and its network settings.
        OamBindInfoBean oamBindInfoBean = new OamBindInfoBean();
        oamBindInfoBean.setEvent_type("bind_err");
        oamBindInfoBean.setUid(deviceInfo.UID);
        oamBindInfoBean.setApp_version(appverString);
        oamBindInfoBean.setAccount(getHelper().getConfig("USER_NAME"));
        oamBindInfoBean.setApp_platform("Android");
        // EventContent is an inner class, so it needs an enclosing OamBindInfoBean instance; a
        // separate one is created for that purpose only, and the content is then attached to
        // oamBindInfoBean.
        OamBindInfoBean.EventContent  eventContent =new OamBindInfoBean(). new EventContent();
        eventContent.setDNSServer(deviceInfo.dns);
        eventContent.setIPAddr(deviceInfo.ip);
        eventContent.setGateway(deviceInfo.gateway);
        eventContent.setMAC(deviceInfo.mac);
        eventContent.setNetMask(deviceInfo.netmask);
        eventContent.setPortal_default(deviceInfo.portaldefault);
        eventContent.setPortal_ipaddr(deviceInfo.portalipaddr);

        oamBindInfoBean.setFirmware_ver(deviceInfo.firmwareVersion);
        // Concatenating with "" turns the version into a string, including "null" when it is
        // absent.
        oamBindInfoBean.setModel_ver(deviceInfo.wifiVersion + "");
        oamBindInfoBean.setEvent_content(eventContent);
        oamBindInfoBean.setChannel("app");
        oamBindInfoBean.setReason_code(reasonCode);
        oamBindInfoBean.setHardware_pkg(deviceInfo.hardware_pkg + "");
        oamBindInfoBean.setService_code(serverRspcode);
        // The reply is only logged; the report does not change any state of this view model and
        // shows no UI.
        OamHttpClient.getInstance().bindInfo(getApplication(), oamBindInfoBean, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                LogUtils.dTag(TAG, "bindInfo response:" + str);
                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * 从服务器获取区域跨国的检测数据
     */
    @SuppressLint("CheckResult")
    public void getDeviceAddInfo() {
        // Asks the server whether the device can be used in this country or region. It sends the
        // UID, the bind method, the region code and, when currDevice is set, the eSIM EID, ICCID
        // and sub-ICCID. Empty values are left out.
        UbiaApiType_GetInfoForDeviceAddRequest request = new UbiaApiType_GetInfoForDeviceAddRequest();
        request.uid = selectUidStr;
        if (isBle) {
            request.bind_method = "ble";
        } else {
            request.bind_method = "qrcode";
        }
        request.country_region_code = getCountryRegionCode();
        if(currDevice != null){
            if(!TextUtils.isEmpty(currDevice.deviceInfo.esim_eid)){
                request.esim_eid = currDevice.deviceInfo.esim_eid;
            }
            if(isBle){
                // has_insert_card is filled only for Bluetooth binds: sim_error_code 13 sends
                // false and any other value sends true. QR-code binds leave the field at its
                // default.
                if(currDevice.deviceInfo.sim_error_code == 13){
                    request.has_insert_card = false;
                }else{
                    request.has_insert_card = true;
                }
            }
            if(!TextUtils.isEmpty(currDevice.deviceInfo.iccid)){
                request.icc_id = currDevice.deviceInfo.iccid;
            }
            if(!TextUtils.isEmpty(currDevice.deviceInfo.subiccid)){
                request.sub_iccid = currDevice.deviceInfo.subiccid;
            }
        }


        // The request runs on the IO scheduler and the reply is handled on the main thread, so the
        // device fields below are updated on the UI thread.
        ServerApiClient.getApiService().callGetInfoForDeviceAdd(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        if (response != null && response.getCode() == 0) {
                            UbiaApiType_GetInfoForDeviceAddReplyData.Data data = response.getData();
                            if (data != null) {
                                String region = data.usage_region_error_code;
                                if (region != null) {
                                    // currDevice is dereferenced here, so initExtraData must have
                                    // run; any exception lands in the catch below and ends with
                                    // false.
                                    currDevice.deviceInfo.usage_region_error_code = region;
                                    //跨国错误码时，使用服务器返回的提示语
                                    if ("qrcode_region_unsupported".equals(region) || "qrcode_need_compatible_sim_card".equals(data.usage_region_error_code)) {
                                        String tip = data.usage_region_error_tip;
                                        if (tip != null) {
                                            currDevice.deviceInfo.usage_region_error_tip = tip;
                                        }
                                    }
                                }
                                getRegionDiffData.postValue(true);
                                return;
                            }
                        }
                    }catch (Exception e) {
                        LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    // Reached when the code is non-zero, data is null, or an exception was caught.
                    getRegionDiffData.postValue(false);
                }, throwable -> {
                    LogUtils.eTag(TAG, "getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
                    getRegionDiffData.postValue(false);
                });
    }

    /**
     * 获取视频网址
     */
    @SuppressLint("CheckResult")
    public void getVideoUrl() {
        //从服务器获取视频资源,同时也获取了图片的链接
        UbiaApiType_GetDeviceAddHelpDocRequest request = new UbiaApiType_GetDeviceAddHelpDocRequest();
        // Requests the add-device help document for this UID and the device's shape id; when no
        // shape id is known, "0" is sent.
        request.device_id = selectUidStr;
        if (currDevice != null && !TextUtils.isEmpty(currDevice.deviceInfo.shape_id)) {
            request.device_shape_id = currDevice.deviceInfo.shape_id;
            LogUtils.dTag(TAG, "getVideoUrl shape_id=" + currDevice.deviceInfo.shape_id);
        } else {
            request.device_shape_id = "0";
        }
        ServerApiClient.getApiService().callGetDeviceAddHelpDoc(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        if (response != null && response.getCode() == 0) {
                            UbiaApiType_GetDeviceAddHelpDocReplyData.Data data = response.getData();
                            // Only the first item of the reply is used; an empty or missing list
                            // counts as no data.
                            if (data != null && data.items != null && !data.items.isEmpty()) {
                                String videoUrl = data.items.get(0).demo_video_url;
                                if (TextUtils.isEmpty(videoUrl)) {
                                    LogUtils.dTag(TAG, "getVideoUrl videoUrl isEmpty");
                                    hasVideoUrl = false;
                                    showHasVideoUrlData.postValue(null);
                                } else {
                                    //回来的是新的视频地址，需要存下来
                                    mVideoUrlOld = videoUrl;
                                    hasVideoUrl = true;
                                    LogUtils.dTag(TAG, "getVideoUrl videoUrl =" + mVideoUrlOld);
                                    showHasVideoUrlData.postValue(videoUrl);
                                }

                                // Image names that match none of the six below are ignored, and a
                                // repeated name overwrites the earlier URL. Null entries and
                                // entries without a name are skipped.
                                imageAppearance = new DeviceImageBean();
                                List<UbiaApiType_ImgUrlItem> imgUrls = data.items.get(0).img_urls;
                                if (imgUrls != null && !imgUrls.isEmpty()) {
                                    for (UbiaApiType_ImgUrlItem item : imgUrls) {
                                        if (item == null) {
                                            continue;
                                        }
                                        if (item.name == null) {
                                            continue;
                                        }
                                        if (item.name.equals("device_appearance_light")) {
                                            imageAppearance.appearance_light = item.url;
                                        } else if (item.name.equals("device_appearance_dark")) {
                                            imageAppearance.appearance_dard = item.url;
                                        } else if (item.name.equals("device_status_demo_light")) {
                                            imageAppearance.gif_light = item.url;
                                        } else if (item.name.equals("device_status_demo_dark")) {
                                            imageAppearance.gif_dark = item.url;
                                        } else if (item.name.equals("device_reset_dark")) {
                                            imageAppearance.device_reset_dark = item.url;
                                        } else if (item.name.equals("device_reset_light")) {
                                            imageAppearance.device_reset_light = item.url;
                                        }
                                    }
                                }
                                // The server's video URL, image URL, shape id and images replace
                                // the ones on currDevice, even when the URL is empty.
                                if (currDevice != null) {
                                    currDevice.deviceInfo.videoUrl = data.items.get(0).demo_video_url;
                                    currDevice.deviceInfo.imgUrl = data.items.get(0).img_url;
                                    currDevice.deviceInfo.shape_id = data.items.get(0).device_shape_id;
                                    currDevice.deviceInfo.imageAppearance = imageAppearance;
                                }
                                deviceShapeId = data.items.get(0).device_shape_id;
                                reflashImageData.postValue(true);
                                //同时拉取区域跨国检测信息
                                getDeviceAddInfo();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "getVideoUrl get Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();

                    }
                    //同时拉取区域跨国检测信息
                    getDeviceAddInfo();
                    // The region request is already under way when the image refresh reports
                    // false.
                    reflashImageData.postValue(false);
                }, throwable -> {
                    LogUtils.eTag(TAG, "getVideoUrl onFailure throwable:" + throwable.getMessage() + throwable.getCause());
                    //同时拉取区域跨国检测信息
                    getDeviceAddInfo();
                    reflashImageData.postValue(false);
                });
    }

    /**
     * Chooses the current device. For a Bluetooth add, BleManager.currDevice is used when present.
     * Otherwise the config's current device is used if its UID contains selectUidStr. Failing
     * both, a new Device is built. isRelay4G is set only in the first two cases, true when
     * deviceType is 101.
     */
    public void initExtraData() {
        if (isBle && BleManager.currDevice != null) {
            currDevice = BleManager.currDevice;
            //是否是中继4G设备
            isRelay4G = 101 == currDevice.deviceInfo.deviceType;
        } else {
            //获取当前设备对象
            if (AddevConfig.get().currDevice != null &&
                    !TextUtils.isEmpty(selectUidStr) &&
                    AddevConfig.get().currDevice.getUid() != null &&
                    AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
                currDevice = AddevConfig.get().currDevice;
                //是否是中继4G设备
                isRelay4G = 101 == currDevice.deviceInfo.deviceType;
            } else {
                //设备信息，用于询问视频地址
                if (selectUidStr != null && selectUidStr.length() > 6) {
                    currDevice = new Device(getApplication(), selectUidStr, "admin");
                } else {
                    currDevice = new Device(getApplication());
                }
            }
        }
        if (isBle && currDevice != null) {
            // Only Bluetooth devices are checked: battery 1 to 20 inclusive is low power; 0 and 21
            // or more are not.
            isLowPower = currDevice.deviceInfo.battery >= 1 && currDevice.deviceInfo.battery <= 20;
        } else {
            isLowPower = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and removed in onDestroy, so the listener only acts while the view model
        // is alive.
        IMEvent.getInstance().addConnListener(myOnConnListener);
    }

    /**
     * Initialised when the object is built, so it already exists when onCreate registers it.
     */
    private ImConnListener myOnConnListener = new ImConnListener();//IM链接监听

    @Override
    public void onDestroy() {
        super.onDestroy();
        IMEvent.getInstance().removeConnListener(myOnConnListener);
    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Of its callbacks, only onConnectSuccess acts; it completes a feedback navigation that
     * toFeedback had to defer.
     */
    public class ImConnListener implements OnConnListener {

        @Override
        public void onUserTokenExpired() {

        }

        @Override
        public void onConnectFailed(int errCode, String errMsg) {
            LogUtils.iTag(TAG, "onConnectFailed " + OpenIMClient.getInstance().getLoginStatus());
        }

        @Override
        public void onConnectSuccess() {
            LogUtils.iTag(TAG, "onConnectSuccess " + OpenIMClient.getInstance().getLoginStatus());
            // isToFeedback is set only by toFeedback when IM was not connected at the time.
            if (isToFeedback) {
                toFeedback();
                // The flag is reset after the call, so this connection event consumes the pending
                // request.
                isToFeedback = false;
            }
        }

        @Override
        public void onConnecting() {

        }

        @Override
        public void onKickedOffline() {

        }

    }

    /**
     * Registers no extra bus events beyond those of the base class.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

}
