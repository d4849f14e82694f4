/*
 * Takes a help screen into an IM feedback or group chat. getIMGuestInfo fetches guest IM
 * credentials into shared static Constant fields, then re-initializes OpenIM and logs in, or first
 * logs out when the instance changed. A successful login either publishes a waiting group item
 * through imGroupLiveData or continues to GuestSession and toFeedback. toFeedback opens
 * FeedbackActivity only while IMEvent reports connectState 1; otherwise it sets a flag that the
 * connection listener registered in onCreate acts on later. getIMGroup, reached from
 * vscOnClickCommand, asks the server for a device's group and logs the IM in first when needed.
 */
package cn.sylato.my.help;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.activity.feedback.Constant;
import cn.sylato.activity.feedback.FeedbackActivity;
import cn.sylato.activity.feedback.IMEvent;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.bean.result.ResultImGuestInfo;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.my.repository.MyRepository;
import cn.sylato.util.QRcodeUtil;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.http.GsonHttpResponseHandler;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupRequest;
import com.sylato.serverapi.type.UbiaApiType_UbiaGroupInfo;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnConnListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

public class WebHelpViewModel extends BaseAbViewModel<MyRepository> {
    /**
     * The identity hash in hex is part of the tag, so log lines from separate view model instances
     * can be told apart.
     */
    private final String TAG="WebHelpVM@"+Integer.toHexString(hashCode());

    public String mUrl = "",mTitle="";
    public boolean isShowHelp =true,isShowTitleBar=true,isVisit;
    private String mInstance;
    public String emailPhone,selectUidStr,titleIM;
    /**
     * Set by toFeedback when the IM is not yet connected; onConnectSuccess reads it to retry the
     * feedback step.
     */
    private boolean isToFeedback=false;
    public Handler myHandler;
    /**
     * Receives the built group item, or null on any failure in getIMGroup; values are sent with
     * postValue, so they may come from any thread.
     */
    public MutableLiveData<ResultImGroupsItem> imGroupLiveData=new MutableLiveData<>();
    /** The signed-in user's group chat that opens once the IM has logged in. */
    private ResultImGroupsItem pendingGroup;
    public MyRepository mRepository;
    public WebHelpViewModel(@NonNull Application application, MyRepository mRepository) {
        super(application);
        this.mRepository = mRepository;
    }

    /**
     * Holds one-shot events for the view; showNotVcsEvent fires from vscOnClickCommand when
     * isVisit is true.
     */
    public UIChangeObservable uc=new UIChangeObservable();
    public class UIChangeObservable {
        public SingleLiveEvent<Void> showNotVcsEvent = new SingleLiveEvent<>();
    }

    /**
     * 登录了服务器后跳转到反馈界面
     */
    private  void GuestSession(){
        // LinkedHashMap keeps the parameters in insertion order; Constant.groupID is the value
        // stored by getIMGuestInfo when its reply carries group info.
        Map<String, String> ubiaParams = new LinkedHashMap<>();
        ubiaParams.put("country_code", getHelper().getConfig("COUNTRYCODE"));
        ubiaParams.put("group_id",Constant.groupID);
        ubiaParams.put("im_instance",Constant.imInstance);
        ubiaParams.put("mobile_model", DeviceUtils.getModel());
        NewApiHttpClient.getInstance().getIMGuestSession(getApplication(), ubiaParams, new GsonHttpResponseHandler(){

            @Override
            public void onFailure(String errMsg, Throwable exception) {
                Log.d(TAG,"getIMGuestSession onFailure:"+exception.toString());
                // On failure only the dialog closes; Guest_Groups_State keeps its value, so the
                // next login reaches GuestSession again.
                dismissDialog();
            }

            @Override
            public void onSuccess(int arg0, ResultBase base) {
                Log.d(TAG,"getIMGuestSession response:"+base);
                // Moving the state away from "created" makes later logins in loginIM skip this
                // session call and go straight to toFeedback.
                Constant.Guest_Groups_State="service_in_progress";
                toFeedback();
            }
        });
    }

    /**
     * 连接网络-登录IM
     */
    private void loginIM(){
        // Constant.userID and Constant.tokenIM, passed as the trailing arguments, are filled by
        // getIMGuestInfo before it calls this.
        OpenIMClient.getInstance().login(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                Log.i(TAG, "Login code = " + code + " error "+error);
                dismissDialog();
            }

            @Override
            public void onSuccess(String data) {
                // Logged in for a signed-in user's group chat: that chat opens now.
                if (pendingGroup != null) {
                    // The waiting item is posted once and cleared, so a later login for the
                    // feedback path does not reopen the chat.
                    imGroupLiveData.postValue(pendingGroup);
                    pendingGroup = null;
                    return;
                }
                Constant.isUser =false;
                // With the state "created", GuestSession runs first and calls toFeedback on
                // success; any other state, including null, goes to toFeedback directly.
                if ("created".equals(Constant.Guest_Groups_State)){
                    GuestSession();
                }else {
                    toFeedback();
                }
            }
        }, Constant.userID, Constant.tokenIM);
    }
    /**
     * 重新登出IM
     */
    private void retryLogoutIM(){
        OpenIMClient.getInstance().logout(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                Log.i("jdoe", "logoutIM logout");
                dismissDialog();
            }
            @Override
            public void onSuccess(String data) {
                Log.i(TAG, "logoutIM onSuccess");
                // unInit and re-init run only after logout succeeds. If logout fails, the loading
                // dialog is closed and no login follows.
                OpenIMClient.getInstance().unInit();
                // Re-initializes with mInstance from the latest guest info reply before logging in
                // again.
                IMEvent.getInstance().initOpenIM(null,mInstance);
                loginIM();
            }
        });
    }

    private void toFeedback(){
        LogUtils.dTag(TAG,"toFeedback IM connectState="+IMEvent.getInstance().connectState+",emailPhone="+emailPhone+",isVisit="+isVisit+",selectUidStr="+selectUidStr);
        // When not connected, the dialog stays open and the flag is set;
        // WebHelpConnListener.onConnectSuccess calls this method again.
        if (IMEvent.getInstance().connectState==1){//连接成功
            dismissDialog();
            Bundle bundle = new Bundle();
            bundle.putString("group_id",Constant.groupID);
            // A visitor sends the entered emailPhone; a signed-in user sends the stored USER_NAME
            // config value.
            if (isVisit) bundle.putString("send_email_phone",emailPhone);
            else bundle.putString("send_email_phone",getHelper().getConfig("USER_NAME"));
            bundle.putInt("kufu",1);
            startActivity(FeedbackActivity.class,bundle);
        }else {
            isToFeedback=true;
        }
    }

    /**
     * 选了Device UID跳转到VSC反馈，网络请求-获取IM group id
     */
    @SuppressLint("LongLogTag")
    public  void getIMGroup(String device_sn,String titleIM,String group_type){
        // The title is kept on the field and also copied into the group item below.
        this.titleIM=titleIM;
        UbiaApiType_GetAppUserGroupRequest request = new UbiaApiType_GetAppUserGroupRequest();
        request.group_type = group_type;
        // A string accepted by QRcodeUtil.isSN goes out as device_sn; anything else goes out as
        // device_uid. Only one of the two is set.
        if (QRcodeUtil.isSN(device_sn)) request.device_sn = device_sn;
        else request.device_uid = device_sn;
        // Both subscribe callbacks close this dialog; when a login is needed, getIMGuestInfo shows
        // it again in its onStart.
        showDialog();
        ServerApiClient.getApiService().callGetIMGroup(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismissDialog();
                    if (response != null) {
                        if(response.getCode() == 0 && response.getData() != null) {
                            LogUtils.iTag(TAG,"getIMGroup onSuccess");
                            try {
                                UbiaApiType_GetAppUserGroupReplyData.Data mUbiaData = response.getData();
                                UbiaApiType_UbiaGroupInfo ubiaApiType_ubiaGroupInfo=mUbiaData.ubia_group_info;
                                if (ubiaApiType_ubiaGroupInfo!=null){
                                    ResultImGroupsItem item=new ResultImGroupsItem();
                                    item.setDevice_uid(ubiaApiType_ubiaGroupInfo.device_uid);
                                    item.setOpenim_group_id(ubiaApiType_ubiaGroupInfo.openim_group_id);
                                    item.setIs_submitted_issue(ubiaApiType_ubiaGroupInfo.is_submitted_issue);
                                    item.setImTitle(titleIM);
                                    // The chat reads its history through the IM, so the IM logs
                                    // in first (this phone's identity, getIMGuestInfo) when it
                                    // has not yet.
                                    if (OpenIMClient.getInstance().getLoginStatus() == 3) {
                                        imGroupLiveData.postValue(item);
                                    } else {
                                        pendingGroup = item;
                                        getIMGuestInfo();
                                    }
                                }
                            }catch (Exception e){
                                // An exception while building the item posts null, like a nonzero
                                // code or missing data does, so observers see one failure signal.
                                LogUtils.eTag(TAG,"callGetIMGroup onSuccess" + " but Exception:" + e.getMessage()+e.getCause());
                                e.printStackTrace();
                                imGroupLiveData.postValue(null);
                            }
                        }else {
                            imGroupLiveData.postValue(null);
                        }
                    }
                }, e -> {
                    // Transport or parsing errors land here and also post null.
                    LogUtils.eTag(TAG,"callGetIMGroup onFailure throwable:"+e.getMessage()+e.getCause());
                    dismissDialog();
                    imGroupLiveData.postValue(null);
                });
    }
    /**未登录，网络请求-获取IM Token*/
    public  void getIMGuestInfo(){
        Map<String, String> ubiaParams = new LinkedHashMap<>();
        // The guest id comes from the app's device id, so the same phone asks for the same guest
        // identity each time.
        ubiaParams.put("guest_id", UbiaAppUtils.getDeviceIdByApp());
        Log.d(TAG, "guest_id :" + UbiaAppUtils.getDeviceIdByApp());
        NewApiHttpClient.getInstance().getIMGuestInfo(getApplication(), ubiaParams, new GsonHttpResponseHandler<ResultImGuestInfo>(ResultImGuestInfo.class){
            @Override
            public void onFailure(String errMsg, Throwable exception) {
                Log.d(TAG, "getIMGuestInfo onFailure:" + exception);
                dismissDialog();
            }
            @Override
            public void onStart() {
                super.onStart();
                // The dialog opens from onStart, so it shows even when this method is called
                // directly and not from getIMGroup.
                showDialog();
            }
            @Override
            public void onSuccess(int arg0, ResultBase<ResultImGuestInfo> response) {
                Log.d(TAG, "getIMGuestInfo response:" + response);
                if (response.getData()!=null){
                    // The credentials go into static Constant fields that loginIM, GuestSession
                    // and toFeedback read later.
                    Constant.tokenIM=response.getData().getToken();
                    Constant.userID=response.getData().getOpenim_user_id();
                    mInstance=response.getData().getIm_instance();
                    Constant.openim_api_url=response.getData().getOpenim_api_url();
                    Constant.openim_ws_url=response.getData().getOpenim_ws_url();
                    // The group state and id change only when the reply carries group info;
                    // otherwise earlier values remain.
                    if (response.getData().getUbia_group_info()!= null) {
                        Constant.Guest_Groups_State=response.getData().getUbia_group_info().getState();
                        Constant.groupID=response.getData().getUbia_group_info().getOpenim_group_id();
                    }
                    // With a status other than 3, it tears down, initializes with mInstance and
                    // logs in. With status 3, a differing instance goes through retryLogoutIM,
                    // which logs out, re-initializes and logs in; a matching one goes to
                    // toFeedback directly.
                    if (OpenIMClient.getInstance().getLoginStatus()!=3){
                        OpenIMClient.getInstance().unInit();
                        IMEvent.getInstance().initOpenIM(null,mInstance);
                        loginIM();
                    }else{
                        if (!mInstance.equals(Constant.imInstance)){
                            retryLogoutIM();
                        }else {
                            toFeedback();
                        }
                    }
                }else {
                    // A reply without data only closes the dialog; nothing further happens.
                    dismissDialog();
                }
            }
        });
    }
    /**
     * There is one listener per view model; it is added in onCreate and removed in onDestroy.
     */
    private WebHelpConnListener myOnConnListener=new WebHelpConnListener();
    public class WebHelpConnListener implements OnConnListener{
        @Override
        public void onConnectFailed(int code, String error) {
            LogUtils.iTag(TAG, "onConnectFailed " + OpenIMClient.getInstance().getLoginStatus());
        }

        @Override
        public void onConnectSuccess() {
            LogUtils.iTag(TAG, "onConnectSuccess " + OpenIMClient.getInstance().getLoginStatus());
            // A feedback request that toFeedback deferred is retried here once the connection
            // succeeds.
            if (isToFeedback){
                toFeedback();
                isToFeedback=false;
            }
        }

        @Override
        public void onConnecting() {
        }

        @Override
        public void onKickedOffline() {}

        @Override
        public void onUserTokenExpired() {}
    }
    /**
     * A visitor only triggers the event, with no network call. Otherwise selectUidStr serves as
     * both the device id and the chat title, with group type "AfterSales".
     */
    public BindingCommand vscOnClickCommand=new BindingCommand<>(()->{
        Log.i(TAG,"vscOnClickCommand isVisit="+isVisit+",selectUidStr="+selectUidStr);
        if (isVisit){
            uc.showNotVcsEvent.postCall();
        }else {
            getIMGroup(selectUidStr,selectUidStr,"AfterSales");
        }
    });

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is created here and used in onDestroy, so onCreate must run before
        // onDestroy.
        myHandler = new Handler(Looper.getMainLooper());
        // The registration is paired with the removal in onDestroy, so callbacks stop after the
        // view model is destroyed.
        IMEvent.getInstance().addConnListener(myOnConnListener);
    }

    @Override
    public void onResume() {
        super.onResume();//在Activity或者Fragment的对应生命周期里添加
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing closes the dialog, but requests in flight keep running, and their callbacks may
        // dismiss it again.
        dismissDialog();
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message on this handler.
        myHandler.removeCallbacksAndMessages(null);
        IMEvent.getInstance().removeConnListener(myOnConnListener);
        super.onDestroy();
    }
}
