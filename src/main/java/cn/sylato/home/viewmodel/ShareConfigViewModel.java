/*
 * Handles sharing a device with another account. It builds share requests from the device's stored
 * view login and the permission string saved for each role. It also pages through friends,
 * resolves a typed account to candidate users, checks registration, renames friends and revokes
 * shares. Each operation makes one network call, through either the callback-based HTTP client or
 * the RxJava API service, and reports back through messages and the public LiveData fields the
 * view observes. The view must fill fields such as account, uid, roleType, checkRoleType and page
 * before calling, because the request builders read them later. getFriendList and userCandidates
 * share friendLists.
 */
package cn.sylato.home.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.RoleType;
import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mvvm.utils.RegexUtils;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_DeviceUnshareRequest;
import com.sylato.serverapi.type.UbiaApiType_IsRegisteredAccountRequest;
import com.sylato.serverapi.type.UbiaApiType_RegisterStatus;
import com.sylato.serverapi.type.UbiaApiType_UpdateFriendRemarkRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareConfigViewModel extends BaseAbViewModel<HomeRepository> {
    /**
     * The instance's hash code in hex is part of the tag, so log lines from two view models alive
     * at once can be told apart.
     */
    private final String TAG = "ShareConfigVM@" + Integer.toHexString(hashCode());
    public HomeRepository mRepository;
    /**
     * Bound to the main looper, and stays null until onCreate runs.
     */
    public Handler myHandler;
    /**
     * Receives the server's permission entries with one extra entry of id 7 appended, from both
     * getPermissions and getPermissionsName.
     */
    public MutableLiveData<List<ShareJsonBean.SharePermission.Result.Data>> showSharePermissionData = new MutableLiveData<>();
    /**
     * Posted true once friendLists has been rebuilt: after the last friend page, or after
     * userCandidates fills it with several matches.
     */
    public MutableLiveData<Boolean> resetListData = new MutableLiveData<>();
    /**
     * Carries the account resolved by userCandidates, which shareToUser will later send to.
     */
    public MutableLiveData<String> showPermissionMsgData = new MutableLiveData<>();
    /**
     * Posted true only when the share request returns code 0.
     */
    public MutableLiveData<Boolean> gotoOkShareData = new MutableLiveData<>();
    public MutableLiveData<Boolean> cancelShareFriendData = new MutableLiveData<>();
    /**
     * Posted true only when updatePermission returns code 0; failures post nothing.
     */
    public MutableLiveData<Boolean> saveFriendPermissionData = new MutableLiveData<>();
    /**
     * Gets exactly one value per checkIsRegister call, true only for a registered match.
     */
    public MutableLiveData<Boolean> isAccoutRegisterData = new MutableLiveData<>();
    /**
     * True after a successful rename, false for a server error, a null response or a thrown error.
     */
    public MutableLiveData<Boolean> dissmissNickDialogData = new MutableLiveData<>();

    /**
     * Target of shareToUser; userCandidates overwrites it with the resolved account.
     */
    public String account = "";
    /**
     * Updated to the new remark after updateFriendNickname succeeds.
     */
    public String nikeName = "";
    /**
     * Device uid that shareToUser looks up and sends.
     */
    public String uid = "";
    public String shareUuid = "";
    public boolean isFriend = false;
    public String currSelState = "";
    public int currSelId = 0;
    /**
     * 1-based page for getFriendList. It is reset to 1 after the last page or any failure, so the
     * next call clears the list and starts over.
     */
    public int page = 1;
    /**
     * Accumulates all pages in getFriendList. userCandidates replaces its contents with candidate
     * users.
     */
    public List<FriendJsonBean.Friend> friendLists = new ArrayList<>();
    public List<FriendJsonBean.Friend> amzMemberLists = new ArrayList<>();
    /**
     * App id sent in the registration check and matched against each returned registration entry.
     */
    public final int uboproAppId = 22;

    /**
     * 角色类型
     */
    public RoleType roleType;
    /**
     * 是否修该权限
     */
    public boolean isModyfy;
    /**
     * 当前Dialog中选择权限的Type
     */
    public RoleType checkRoleType;

    public ShareConfigViewModel(@NonNull Application application, HomeRepository repository) {
        super(application);
        // Only keeps the repository; the handler is created later in onCreate.
        mRepository = repository;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    /**
     * 分享权限保存
     *
     * @param listPermission
     */
    public void savePermission(List<String> listPermission) {
        // Joins the permissions with commas, e.g. ["a","b","c"] becomes "a,b,c". It stores that
        // under the role chosen in the dialog. checkRoleType must be set, since switching on a
        // null enum throws NullPointerException. Role values outside the four cases store nothing.
        if (listPermission != null) {
            StringBuilder per = new StringBuilder();
            for (int i = 0; i < listPermission.size(); i++) {
                if (i == 0) {
                    per.append(listPermission.get(i));
                } else {
                    per.append(",").append(listPermission.get(i));
                }
            }
            switch (checkRoleType) {
                case USER:
                    SharedPreferencesMaganger.setUserPermission(getApplication(), per.toString());
                    break;
                case ADMIN:
                    SharedPreferencesMaganger.setAdminPermission(getApplication(), per.toString());
                    break;
                case GUEST:
                    SharedPreferencesMaganger.setGuestPermission(getApplication(), per.toString());
                    break;
                case CUSTER:
                    SharedPreferencesMaganger.setCustomPermission(getApplication(), per.toString());
                    break;
            }
        }
        // Set even when the list is null, and never cleared here. Once it is true, shareToUser
        // sends an empty role name for preset roles.
        isModyfy = true;
    }

    /**
     * Looks the uid up first as a regular device, then as a box device. If neither exists or it
     * has no deviceInfo, the method returns without any message or LiveData post.
     */
    public void shareToUser() {
        Device mBaseDevice = DeviceManagerment.getDevice(uid);
        if (mBaseDevice == null) {
            mBaseDevice = DeviceManagerment.getBoxDevice(uid);
        }
        if (mBaseDevice != null) {
            LogUtils.dTag(TAG, "sharePermission account=" + account + ",uid=" + uid + ",device=" + mBaseDevice.getUid());
            DeviceInfo deviceInfo = mBaseDevice.deviceInfo;
            if (deviceInfo != null) {
                ShareJsonBean.Share share = new ShareJsonBean().new Share();
                share.setToken(getHelper().getConfig("TOKEN"));
                // Emails, exact mobile numbers, and strings carrying an "aws$" or "apple$" marker
                // go in the account field; anything else is sent as a user id.
                if (RegexUtils.isEmail(account) || RegexUtils.isMobileExact(account)) {
                    share.setAccount(account);
                } else {
                    if (account.contains("aws$")) {
                        share.setAccount(account);
                    } else if (account.contains("apple$")) {
                        share.setAccount(account);
                    } else if (account.contains("apple$")) {
                        share.setAccount(account);
                    } else {
                        share.setUser_id(account);
                    }
                }
                share.setDevice_uid(uid);
                // When the device has no stored view account, "admin" is sent as the login id; the
                // view password is sent as stored.
                if (TextUtils.isEmpty(deviceInfo.viewAccount)) {
                    share.setLogin_id("admin");
                } else {
                    share.setLogin_id(deviceInfo.viewAccount);
                }
                share.setLogin_pwd(deviceInfo.viewPassword);
                // Custom roles send the custom permission string with an empty role name. USER,
                // ADMIN and GUEST send their saved string and a role name, which is blanked once
                // permissions were edited. roleType must be non-null by the switch below, or it
                // throws NullPointerException.
                if (roleType == RoleType.CUSTER) {
                    share.setPermissions(SharedPreferencesMaganger.getCustomPermission(getApplication()));
                } else {
                    switch (roleType) {
                        case USER:
                            share.setPermissions(SharedPreferencesMaganger.getUserPermission(getApplication()));
                            share.setRole_name("user");
                            break;
                        case ADMIN:
                            share.setPermissions(SharedPreferencesMaganger.getAdminPermission(getApplication()));
                            share.setRole_name("admin");
                            break;
                        case GUEST:
                            share.setPermissions(SharedPreferencesMaganger.getGuestPermission(getApplication()));
                            share.setRole_name("guest");
                            break;
                    }
                    if (isModyfy) { //是否修改了权限
                        share.setRole_name("");
                    }
                }
                if (roleType == RoleType.CUSTER) share.setRole_name("");

                // The handler shows a dialog while the request runs and dismisses it on every
                // reply before branching on the server code.
                NewApiHttpClient.getInstance().shareDevice(getApplication(), share, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        LogUtils.dTag(TAG, "shareDevice response:" + response.toString());
                        dismissDialog();
                        int code = response.optInt("code");
                        // Code 0 confirms and posts gotoOkShareData. 10009 reports a repeated
                        // share, 30002 a missing device, and 20001/20002 use the client's mapped
                        // text. 10004 is ignored silently. Other codes show the server msg, or
                        // else the generic failure text with the code appended, e.g. fail text +
                        // ":" + 40001.
                        switch (code) {
                            case 0: {
                                getHelper().showMessage(getString(R.string.setting_share_permission_success), 2);
                                gotoOkShareData.postValue(true);
                                break;
                            }
                            case 10009: {
                                getHelper().showMessage(getString(R.string.comm_share_repeat));
                                break;
                            }
                            case 30002: {
                                getHelper().showMessage(getString(R.string.main_device_does_not_exist));
                                break;
                            }
                            case 20001:
                            case 20002: {
                                String errMsg = NewApiHttpClient.getErrMsg(getApplication(), code);
                                getHelper().showMessage(errMsg);
                                break;
                            }
                            case 10004:
                                break;
                            default:
                                String errMsg = response.optString("msg");
                                if (!TextUtils.isEmpty(errMsg)) {
                                    getHelper().showMessage(errMsg);
                                } else {
                                    getHelper().showMessage(getString(R.string.comm_fail) + ":" + code);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, JSONObject arg1) {
                        dismissDialog();
                        getHelper().showMessage(getString(R.string.login_neterror));
                    }
                });
            }
        }

    }

    /**
     * 请求修改分享权限
     *
     * @param listPermission
     * @param id
     */
    public void updatePermission(List<String> listPermission, int id) {
        // Uses the same comma join as savePermission and sends it against the share record id. A
        // null list sends nothing. No dialog is shown at start, yet failure still dismisses one.
        if (listPermission != null) {
            StringBuilder per = new StringBuilder();
            for (int i = 0; i < listPermission.size(); i++) {
                if (i == 0) {
                    per.append(listPermission.get(i));
                } else {
                    per.append(",").append(listPermission.get(i));
                }
            }
            ShareJsonBean.ShareDeviceUser shareDeviceUser = new ShareJsonBean().new ShareDeviceUser();
            shareDeviceUser.setToken(getHelper().getConfig("TOKEN"));
            shareDeviceUser.setId(id);
            shareDeviceUser.setPermissions(per.toString());

            NewApiHttpClient.getInstance().updateSharePermission(getApplication(), shareDeviceUser, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    dismissDialog();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    LogUtils.dTag(TAG, "updatePermission response:" + response.toString());
                    int code = response.optInt("code");
                    // Only code 0 posts to saveFriendPermissionData; any other code shows the
                    // server msg and posts nothing.
                    if (code == 0) {
                        saveFriendPermissionData.postValue(true);
                    } else {
                        getHelper().showMessage(response.optString("msg"));
                    }
                }
            });
        }
    }

    /**
     * Fetches the permission catalogue with the stored token. On success, the whole response is
     * parsed by Gson into Result.
     */
    public void getPermissions() {
        ShareJsonBean.SharePermission bean = new ShareJsonBean().new SharePermission();
        bean.setToken(getHelper().getConfig("TOKEN"));
        NewApiHttpClient.getInstance().getPermissions(getApplication(), bean, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag(TAG, "getPermissions response:" + response.toString());
                dismissDialog();
                int code = response.optInt("code");
                // Both the raw code and the parsed code must be 0 before anything is posted. A
                // non-zero raw code shows the server msg, while a non-zero parsed code posts
                // nothing.
                if (code == 0) {
                    ShareJsonBean.SharePermission.Result result = new Gson().fromJson(response.toString(), ShareJsonBean.SharePermission.Result.class);
                    if (result.getCode() == 0) {
                        List<ShareJsonBean.SharePermission.Result.Data> list = result.getData();
                        // Appends a bare entry with only id 7 set, so the list posted always has
                        // one more item than the server sent.
                        ShareJsonBean.SharePermission.Result.Data data = new ShareJsonBean().new SharePermission().new Result().new Data();
                        data.setId(7);
                        list.add(data);
                        showSharePermissionData.postValue(list);
                    }
                } else {
                    getHelper().showMessage(response.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissDialog();
            }
        });
    }

    @SuppressLint("CheckResult")
    public void checkIsRegister(String account) {
        UbiaApiType_IsRegisteredAccountRequest uirequest = new UbiaApiType_IsRegisteredAccountRequest();
        List<Integer> app_ids = new ArrayList<>();
        app_ids.add(uboproAppId);
        uirequest.account = account;
        uirequest.app_ids = app_ids;
        ServerApiClient.getApiService().callIsRegisteredAccount(uirequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(iresp -> {
            dismissDialog();
            // Only the registration entry whose app_id equals uboproAppId decides the result. A
            // zero code with no such entry, a non-zero code or a null response posts false without
            // a message.
            if (iresp != null && iresp.getCode() == 0) {
                List<UbiaApiType_RegisterStatus> registers = iresp.getData().registrations;
                for (UbiaApiType_RegisterStatus item : registers) {
                    if (uboproAppId == item.app_id) {
                        if (item.is_registered) {
                            isAccoutRegisterData.postValue(true);
                        } else {
                            getHelper().showMessage(R.string.login_register_not_exist);
                            isAccoutRegisterData.postValue(false);
                        }
                        // Returning here keeps the trailing false post from overriding the match
                        // result.
                        return;
                    }
                }
            }
            isAccoutRegisterData.postValue(false);
        }, throwable -> {
            getHelper().showMessage(R.string.comm_no_network);
            dismissDialog();
            isAccoutRegisterData.postValue(false);
        });
    }

    /**
     * 分页获取好友列表
     */
    public void getFriendList() {
        // Page 1 starts a fresh list. Later pages append, because this method calls itself with
        // page incremented.
        if (friendLists != null && page == 1) {
            friendLists.clear();
        }
        FriendJsonBean bean = new FriendJsonBean();
        bean.setToken(getHelper().getConfig("TOKEN"));
        bean.setPage(String.valueOf(page));
        NewApiHttpClient.getInstance().getFriendList(getApplication(), bean, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                int code = response.optInt("code");
                LogUtils.dTag(TAG, "getFriendList response:" + response.toString());
                // A non-zero code resets page to 1. Friends added from earlier pages stay until
                // the next call clears them.
                if (code != 0) {
                    page = 1;
                    dismissDialog();
                    getHelper().showMessage(response.optString("msg"));
                } else {
                    FriendJsonBean bean = new Gson().fromJson(response.toString(), FriendJsonBean.class);
                    if (bean != null && bean.getData() != null && bean.getData().getCount() != null) {
                        if (bean.getData().getList() != null && !bean.getData().getList().isEmpty()) {
                            friendLists.addAll(bean.getData().getList());
                        }
                        // Recurses until the server's current page reaches its page total.
                        // Example: page 1 of 3 loads page 2, then page 3, then resets page to 1,
                        // posts resetListData and dismisses the dialog.
                        if (bean.getData().getCount().getPage() < bean.getData().getCount().getPages()) {
                            page++;
                            getFriendList();
                        } else {
                            page = 1;
                            resetListData.postValue(true);
                            dismissDialog();
                        }
                    } else {
                        page = 1;
                        dismissDialog();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                page = 1;
                dismissDialog();
            }
        });
    }

    /**
     * Same request and LiveData as getPermissions, also appending the id 7 entry. Here only the
     * raw response code is checked before posting.
     */
    public void getPermissionsName() {
        ShareJsonBean.SharePermission bean = new ShareJsonBean().new SharePermission();
        bean.setToken(getHelper().getConfig("TOKEN"));
        NewApiHttpClient.getInstance().getPermissions(getApplication(), bean, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag(TAG, "getPermissionsName response:" + response.toString());
                dismissDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    ShareJsonBean.SharePermission.Result result = new Gson().fromJson(response.toString(), ShareJsonBean.SharePermission.Result.class);
                    List<ShareJsonBean.SharePermission.Result.Data> list = result.getData();
                    ShareJsonBean.SharePermission.Result.Data data = new ShareJsonBean().new SharePermission().new Result().new Data();
                    data.setId(7);
                    list.add(data);
                    showSharePermissionData.postValue(list);
                } else {
                    getHelper().showMessage(response.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissDialog();
            }
        });

    }

    /**
     * Resolves a typed email to a target account using the server's candidate list, then either
     * fills friendLists for a choice or posts the account to share with.
     */
    public void userCandidates(String account) {
        FriendJsonBean bean = new FriendJsonBean();
        bean.setToken(getHelper().getConfig("TOKEN"));
        bean.setEmail(account);
        NewApiHttpClient.getInstance().emailUserCandidates(getApplication(), bean, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                showDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                LogUtils.dTag(TAG, "userCandidates response=" + new String(responseBody));
                try {
                    // Dismissed before parsing, so a malformed body still closes the dialog; the
                    // JSONException is only printed.
                    dismissDialog();
                    JSONObject response = new JSONObject(new String(responseBody));
                    int code = response.getInt("code");
                    if (code == 0) {
                        FriendJsonBean.Result result = new Gson().fromJson(new String(responseBody), FriendJsonBean.Result.class);
                        List<FriendJsonBean.Result.DataBean.UsersBean> listUsers = result.getData().getUsers();
                        // More than one candidate replaces friendLists with them, using uid "0"
                        // and the app name when a user has no name, so the user can pick one.
                        if (listUsers.size() > 1) {
                            getHelper().showMessageLong(R.string.comm_choose_share_user);
                            friendLists.clear();
                            for (FriendJsonBean.Result.DataBean.UsersBean user : listUsers) {
                                FriendJsonBean.Friend friend = new FriendJsonBean().new Friend();
                                if (!StringUtils.isEmpty(user.getName())) {
                                    friend.setFriend_user_name(user.getName());
                                } else {
                                    friend.setFriend_user_name(getString(R.string.app_name));
                                }
                                friend.setFriend_account(user.getAccount());
                                friend.setFriend_uid("0");
                                friendLists.add(friend);
                            }
                            resetListData.postValue(true);
                        } else if (!listUsers.isEmpty() && !StringUtils.isEmpty(listUsers.get(0).getName())) {
                            // The qualified name is needed because the method parameter shadows
                            // the field.
                            ShareConfigViewModel.this.account = listUsers.get(0).getAccount();
                            showPermissionMsgData.postValue(ShareConfigViewModel.this.account);
                        } else {
                            //直接分享
                            ShareConfigViewModel.this.account = account;
                            showPermissionMsgData.postValue(ShareConfigViewModel.this.account);
                        }
                    } else {
                        // A non-zero code still proceeds with the typed account rather than
                        // stopping.
                        ShareConfigViewModel.this.account = account;
                        showPermissionMsgData.postValue(ShareConfigViewModel.this.account);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, responseBody);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissDialog();
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * 修改好友备注名
     *
     * @param friends_uuid    好友UUID
     * @param friend_nikename 好友备注名
     */
    @SuppressLint("CheckResult")
    public void updateFriendNickname(String friends_uuid, String friend_nikename) {
        UbiaApiType_UpdateFriendRemarkRequest request = new UbiaApiType_UpdateFriendRemarkRequest();
        request.friend_remark_name = friend_nikename;
        request.friends_uuid = friends_uuid;
        showDialog();
        ServerApiClient.getApiService().callUpdateFriendRemark(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(iresp -> {
            dismissDialog();
            if (iresp != null) {
                // Only code 0 updates nikeName; the return skips the false post below.
                if (iresp.getCode() == 0) {
                    LogUtils.iTag(TAG, "updateRemark onSuccess");
                    getHelper().showMessage(R.string.comm_success, 2);
                    nikeName = friend_nikename;
                    dissmissNickDialogData.postValue(true);
                    return;
                } else {
                    // A non-zero code shows the server's message text and then falls through to
                    // post false.
                    String errMsg = iresp.getMessage();
                    getHelper().showMessage(errMsg);
                }
            }
            dissmissNickDialogData.postValue(false);
        }, throwable -> {
            LogUtils.eTag(TAG, "updateRemark onFailure throwable:" + throwable.getMessage() + throwable.getCause());
            dismissDialog();
            dissmissNickDialogData.postValue(false);
        });
    }

    @SuppressLint("CheckResult")
    public void pauseShare(String subscriber_uuid, String friend_uid, String device_uid) {
        showDialog();
        UbiaApiType_DeviceUnshareRequest request = new UbiaApiType_DeviceUnshareRequest();
        request.account = subscriber_uuid;
        if (!TextUtils.isEmpty(friend_uid)) {
            request.friend_uid = friend_uid;
        }
        request.device_uid = device_uid;
        ServerApiClient.getApiService().callDeviceUnshare(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(iresp -> {
            dismissDialog();
            try {
                if (iresp != null) {
                    // Only code 0 posts to cancelShareFriendData. An error code shows the server
                    // msg only when non-empty, and no failure path posts false.
                    if (iresp.getCode() == 0) {
                        getHelper().showMessage(R.string.setting_share_cancel_success, 2);
                        cancelShareFriendData.postValue(true);
                        return;
                    } else {
                        String errMsg = iresp.getMsg();
                        if (!TextUtils.isEmpty(errMsg)) {
                            getHelper().showMessage(errMsg, 3);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.eTag(TAG, "pauseShare onSuccess but Exception:" + e.getMessage() + e.getCause());
                e.printStackTrace();
            }
        }, throwable -> {
            // Thrown errors only log and dismiss the dialog; no message is shown and nothing is
            // posted.
            LogUtils.eTag(TAG, "pauseShare throwable:" + throwable.getMessage() + throwable.getCause());
            dismissDialog();
        });
    }
}
