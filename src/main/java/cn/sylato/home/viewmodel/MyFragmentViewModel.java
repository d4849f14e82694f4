/*
 * Backs the account screen with four independent flows. authInfo and userAuth each fetch the
 * email-verification state, store it per user name and show or hide the verification prompt;
 * userAuth also fires showGuideEvent whether or not the call succeeds. getFriendList loads the
 * friend list page by page by calling itself; after the last page it recomputes the pending-share
 * badge on a pool thread and posts updateFriendListData. Wx binding results arrive through the
 * callback this model registers in onCreate and clears in onDestroy, and each result is forwarded
 * to bindWx with isAlreadyBindWx.
 */
package cn.sylato.home.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.bean.json.UserAuthBean;
import cn.sylato.bean.json.WxBindBean;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.interfaceManager.WxAccountResultCallBackInterface;
import com.cysatec.interfaceManager.WxAccountResultCallbackInterface_Manager;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_AuthInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_AuthInfoRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFragmentViewModel extends BaseAbViewModel<HomeRepository> implements WxAccountResultCallBackInterface {

    private final String TAG = "MyFragmentVM@" + Integer.toHexString(hashCode());
    public boolean showBird = false;
    public boolean showFourPlan = false;
    public boolean showAnimal = false;
    /**
     * One-based number of the next page to request; a value of 1 makes getFriendList clear the
     * list first.
     */
    public int friendPage = 1;
    /**
     * Posted true once every page has loaded, or when a request fails, so the UI stops waiting.
     */
    public MutableLiveData<Boolean> updateFriendListData = new MutableLiveData<>();
    /**
     * Each use locks on this list object, because checkFriendStateRadPoint reads it on a pool
     * thread while requests append to it; the locking only holds while the field keeps pointing at
     * the same list.
     */
    public List<FriendJsonBean.Friend> friendLists = new ArrayList<>();
    //wx
    public MutableLiveData<Boolean> showExistBindDialogData = new MutableLiveData<>();
    /**
     * Sent as the checked flag of the bind request whenever a Wx result arrives.
     */
    public boolean isAlreadyBindWx;//是否已经绑定三方
    public UIChangeObservable uc = new UIChangeObservable();
    /**
     * Starts hidden and changes only after authInfo or userAuth receives a usable reply.
     */
    public ObservableField<Integer> authEmailVisibility = new ObservableField<>(View.GONE);

    public MyFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The request carries no fields. A null reply, missing data or non-zero code leaves the
     * visibility and stored value as they were. An email_auth of 1 hides the prompt, and any other
     * value, such as 0 or 2, shows it.
     */
    @SuppressLint("CheckResult")
    public void authInfo() {
        UbiaApiType_AuthInfoRequest request = new UbiaApiType_AuthInfoRequest();

        ServerApiClient.getApiService().callAuthInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (null == response
                            || null == response.getData()
                            || response.getCode() != 0) {
                    } else {
                        int auth = ((UbiaApiType_AuthInfoReplyData.Data) response.getData()).email_auth;
                        SharedPreferencesMaganger.setUserAuth(getApplication(), getHelper().getConfig("USER_NAME"), auth);
                        if (auth == 1) {
                            authEmailVisibility.set(View.GONE);
                        } else {
                            authEmailVisibility.set(View.VISIBLE);
                        }
                    }
                }, throwable -> {
                    // Errors are only logged; the prompt keeps its current state.
                    LogUtils.eTag(TAG, "fillCountry Parse throwable:" + throwable.getMessage() + throwable.getCause());
                });
    }

    /**
     * optInt returns 0 when "code" is missing, so such a reply is parsed like a success. A parse
     * failure is swallowed, and the guide event still fires: for example, code 5 changes nothing
     * but still shows the guide.
     */
    public void userAuth() {
        UserAuthBean bean = new UserAuthBean();
        bean.setToken(getHelper().getConfig("TOKEN"));
        NewApiHttpClient.getInstance().userAuth(getApplication(), bean, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                String result = response.toString();
                LogUtils.dTag(TAG, "userAuth response:" + result);
                if (result != null && response.optInt("code") == 0) {
                    try {
                        Gson gson = new Gson();
                        UserAuthBean.Resp data = gson.fromJson(result, UserAuthBean.Resp.class);
                        int auth = data.getData().getEmail_auth();
                        SharedPreferencesMaganger.setUserAuth(getApplication(), getHelper().getConfig("USER_NAME"), auth);
                        if (auth == 1) {
                            authEmailVisibility.set(View.GONE);
                        } else {
                            authEmailVisibility.set(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                uc.showGuideEvent.postCall();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                uc.showGuideEvent.postCall();
            }
        });
    }

    /**
     * Sends the token and current language; the reply is neither checked nor shown.
     */
    private void sendAuthEmail() {
        UserAuthBean bean = new UserAuthBean();
        bean.setToken(getHelper().getConfig("TOKEN"));
        bean.setLang(UbiaUtil.getLanguage());
        NewApiHttpClient.getInstance().userAuthMail(bean, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
            }
        });
    }

    /**
     * The tip dialog, formatted with the stored user name, appears as soon as the request is sent
     * and does not wait for its result.
     */
    public void userAuthMail() {
        String message = String.format(getString(R.string.my_account_authmail_tip), getHelper().getConfig("USER_NAME"));
        uc.showDialogEvent.setValue(message);
        sendAuthEmail();
    }

    /**
     * code is the value delivered by the Wx callback, and unBind travels as the checked flag.
     */
    public void bindWx(String code, boolean unBind) {
        String token = getHelper().getConfig("TOKEN");
        WxBindBean bean = new WxBindBean();
        bean.setApp("xegapro");
        bean.setCode(code);
        bean.setToken(token);
        bean.setChecked(unBind);
        NewApiHttpClient.getInstance().bindWxAccount(getApplication(), bean, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag(TAG, "bindWx response=" + response.toString());
                dismissDialog();
                try {
                    JSONObject res = new JSONObject(response.toString());
                    // getInt throws when "code" is absent, and the empty catch then drops the
                    // reply with no message.
                    int code = res.getInt("code");
                    switch (code) {
                        case 0://成功
                            getHelper().showMessage(getString(R.string.my_account_wx_success), 2);
                            break;
                        // The server's own msg text is shown unchanged for this code.
                        case 10009:
                            String msg = new JSONObject(response.toString()).getString("msg");
                            getHelper().showMessage(msg);
                            break;
                        case 20009://绑定冲突
                        case 20010://冲突
                            showExistBindDialogData.postValue(true);
                            break;
                        default:
                            getHelper().showMessage(getString(R.string.my_account_wx_fail));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                // A failed request closes the dialog and shows the generic bind failure.
                dismissDialog();
                getHelper().showMessage(getString(R.string.my_account_wx_fail));
            }
        });
    }

    /**
     * 检测好友分享的设备中是否存在等待接受的分享，并更新红点标记。
     */
    public void checkFriendStateRadPoint() {
        // A null list returns before touching the badge, so the stored badge keeps its
        // previous value. An empty list writes the badge as false.
        if (friendLists == null) return;
        // The badge is written as true inside the loop on the first match, and written as false
        // only after a full scan finds none.
        boolean isShowFriendRed = false;
        synchronized (friendLists) {
            try {
                // The labelled break leaves both loops at once, so later friends are not scanned.
                done:
                for (FriendJsonBean.Friend friend : friendLists) {
                    if (friend == null || friend.getShare_devices() == null || friend.getShare_devices().isEmpty())
                        continue;
                    List<FriendJsonBean.ShareDevices> shareDeviceList = friend.getShare_devices();
                    for (int i = 0; i < shareDeviceList.size(); i++) {
                        FriendJsonBean.ShareDevices shareDevices = shareDeviceList.get(i);
                        if (null == shareDevices) continue;
                        int shareDevicesIsOrig = shareDevices.getIs_orig();//radPoint.有红点，当我是被分享者时。
                        int status = shareDevices.getStatus();//0等待
                        // For example, a share with is_orig 0 and status 0 lights the badge, while
                        // is_orig 1 with status 0 is skipped.
                        if (shareDevicesIsOrig != 1 && status == 0) {//表示红点要出现了。
                            LogUtils.iTag(TAG, "好友接受状态更新 存在被分享 等待接受 isShowFriendRed=true");
                            SharedPreferencesMaganger.setBadge(getApplication(), getHelper().getConfig("USER_NAME"), true);
                            isShowFriendRed = true;
                            break done;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isShowFriendRed) {
            SharedPreferencesMaganger.setBadge(getApplication(), getHelper().getConfig("USER_NAME"), isShowFriendRed);
            LogUtils.iTag(TAG, "好友接受状态更新 不存在被分享 等待接受 isShowFriendRed=" + isShowFriendRed);
        }
    }

    public void getFriendList() {
        // Only a first-page request clears the list; later pages in the chain append to it.
        if (friendLists != null && friendPage == 1) {
            synchronized (friendLists) {
                friendLists.clear();
            }
        }
        FriendJsonBean bean = new FriendJsonBean();
        bean.setToken(getHelper().getConfig("TOKEN"));
        bean.setPage(String.valueOf(friendPage));
        NewApiHttpClient.getInstance().getFriendList(getApplication(), bean, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // Resets paging so the next call starts fresh; pages already appended stay in the
                // list.
                friendPage = 1;
                updateFriendListData.postValue(true);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                int code = response.optInt("code");
                LogUtils.dTag(TAG, "getFriendList response:" + response.toString());
                if (code == 0) {
                    try {
                        Gson gson = new Gson();
                        FriendJsonBean result = gson.fromJson(response.toString(), FriendJsonBean.class);
                        // A reply without count data stops the chain silently, leaving friendPage
                        // where it was and posting no update.
                        if (null != result
                                && null != result.getData()
                                && null != result.getData().getCount()) {
                            if (null != result.getData().getList() && !result.getData().getList().isEmpty()) {
                                synchronized (friendLists) {
                                    friendLists.addAll(result.getData().getList());
                                }
                            }
                            // For example, page 1 of 3 moves friendPage to 2 and requests again;
                            // when page equals pages the chain ends.
                            if (result.getData().getCount().getPage() < result.getData().getCount().getPages()) {
                                friendPage++;
                                // If a later page returns a non-zero code, the chain stops and
                                // friendPage stays at that page. The next call then appends
                                // without clearing. A failed request resets friendPage to 1.
                                getFriendList();
                            } else {
                                friendPage = 1;
                                // The badge scan and final post run on a pool thread, which is why
                                // the list is locked and postValue is used.
                                ThreadUtil.startInPool(() -> {
                                    checkFriendStateRadPoint();
                                    updateFriendListData.postValue(true);
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /***
     * 地图入口开关，需要包含至少1台gps设备。
     */
    public boolean isShowMap() {
        //是否含有gps设备
        for (Device device : DeviceManagerment.DeviceList) {
            // Null devices and devices with no info are skipped; the first device with gnss equal
            // to 1 turns the map entry on, and none at all returns false.
            if (null == device) continue;
            DeviceInfo deviceInfo = device.deviceInfo;
            if (null == deviceInfo) continue;
            if (deviceInfo.gnss == 1) {
                LogUtils.dTag(TAG, "isShowMap true getUid:" + device.getUid() + ",gps gnss=" + device.deviceInfo.gnss);
                return true;
            }
        }
        return false;
    }

    /**
     * 安全退出。
     */
    public void quitLogout() {
        String token = getHelper().getConfig("TOKEN");
        // The reply is only logged; no local login state is changed here.
        NewApiHttpClient.getInstance().logout(getApplication(), token, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                String result = response.toString();
                LogUtils.dTag(TAG, "loginOut response:" + result);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
            }
        });
    }

    /**
     * super is not called, so whatever the base class registers is skipped for this model.
     */
    @Override
    public void registerRxBus() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.dTag(TAG, "onCreate");
        // Makes this model the receiver of Wx bind results; onDestroy sets it to null again.
        WxAccountResultCallbackInterface_Manager.getInstance().setCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Prevents the manager from calling into a destroyed model.
        WxAccountResultCallbackInterface_Manager.getInstance().setCallback(null);
    }

    @Override
    public void wxBindResultCallback(String code) {
        bindWx(code, isAlreadyBindWx);
    }

    /**
     * One-shot UI events: showDialogEvent carries the message to show, while showGuideEvent has no
     * payload and is fired with postCall from response callbacks.
     */
    public class UIChangeObservable {
        public SingleLiveEvent<String> showDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> showGuideEvent = new SingleLiveEvent<>();
    }
}
