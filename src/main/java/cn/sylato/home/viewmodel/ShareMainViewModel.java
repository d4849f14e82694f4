/*
 * Backs the screen that lists who a device is shared with and manages those shares. getShareUser
 * fetches the share records for the device in uid, replaces userList and signals reInitListData;
 * onResume calls it, and so do successful permission updates and unshares, so the list is reloaded
 * after each change. getFriendList walks the friend pages one request at a time and gathers them
 * into friendLists, which getUuidFromFriendList then searches. Results reach the view through the
 * MutableLiveData fields, while busy dialogs and messages go through the base class helpers.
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

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_DeviceUnshareRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMainViewModel extends BaseAbViewModel<HomeRepository> {
    /**
     * The hex of this instance's hash code is part of the tag, so log lines from two instances can
     * be told apart.
     */
    private final String TAG = "ShareListVM@" + Integer.toHexString(hashCode());
    /**
     * Created on the main looper in onCreate, so it stays null until that runs.
     */
    public Handler myHandler;
    public DeviceInfo deviceInfo;
    /**
     * Posted true after getShareUser has replaced userList, telling the view to rebuild its list
     * from that field.
     */
    public MutableLiveData<Boolean> reInitListData = new MutableLiveData<>();
    public MutableLiveData<String> setAdapterMsgData = new MutableLiveData<>();
    public MutableLiveData<List<ShareJsonBean.SharePermission.Result.Data>> showSharePermissionData = new MutableLiveData<>();
    /**
     * Posted true when the share-user request returns a nonzero code, which that method treats as
     * an expired login.
     */
    public MutableLiveData<Boolean> showLoginTimeoutData = new MutableLiveData<>();
    public RoleType roleType;
    /**
     * Accumulates friends across pages; it is cleared only when getFriendList starts at page 1, so
     * later pages append to earlier ones.
     */
    public List<FriendJsonBean.Friend> friendLists = new ArrayList<>();
    public HomeRepository mRepository;
    /**
     * Device id sent by getShareUser; it must be set before onResume, which triggers that request.
     */
    public String uid;
    public String currSelState = "";
    public int currSelId = 0;
    /**
     * Replaced as a whole by getShareUser's parsed data rather than appended to;
     * unShareFriendDevice clears it before reloading.
     */
    public List<ShareJsonBean.ShareDeviceUser.Result.Data> userList = new ArrayList<>();
    public MutableLiveData<Boolean> updateFriendListData = new MutableLiveData<>();

    /**
     * Next friend page to request, starting at 1; getFriendList advances it while more pages
     * remain and sets it back to 1 when the walk ends or the server returns an error.
     */
    public int page = 1;

    public ShareMainViewModel(@NonNull Application application, HomeRepository mRepository) {
        super(application);
        this.mRepository = mRepository;
    }

    /**
     * Fetches every friend page in sequence: each successful response appends its list and, while
     * the server's current page is below its page count, increments page and calls itself again.
     * For example, with 3 pages the calls run with page 1, 2 and 3; the third response reports
     * page 3, which is not below 3, so page returns to 1 and updateFriendListData is posted once.
     * A busy dialog is shown at each request start and dismissed when the walk stops.
     */
    public void getFriendList() {
        // Clearing only on page 1 keeps the recursive calls for pages 2 and up from wiping what
        // earlier pages added.
        if (friendLists != null && page == 1)
            friendLists.clear();

        FriendJsonBean getFriendBean = new FriendJsonBean();

        getFriendBean.setToken(getHelper().getConfig("TOKEN"));
        getFriendBean.setPage(String.valueOf(page));

        NewApiHttpClient.getInstance().getFriendList(getApplication(), getFriendBean, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                getHelper().showMessage(getString(R.string.login_neterror));
                dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                int retcode = jsonObject.optInt("code");
                LogUtils.dTag(TAG, "getFriendList response:" + jsonObject.toString());
                // A nonzero code ends paging: page goes back to 1 so the next call starts fresh
                // and clears the list.
                if (retcode != 0) {
                    page = 1;
                    dismissDialog();
                    getHelper().showMessage(jsonObject.optString("msg"));
                } else {//成功返回数据
                    try {
                        FriendJsonBean alarmMessage = new Gson().fromJson(jsonObject.toString(), FriendJsonBean.class);

                        // Without count data the paging cannot go on. The loop stops and page
                        // goes back to 1, so the next call clears the list.
                        if (alarmMessage == null || alarmMessage.getData() == null || alarmMessage.getData().getCount() == null) {
                            page = 1;
                            dismissDialog();
                            return;
                        }

                        List<FriendJsonBean.Friend> list = alarmMessage.getData().getList();
                        if (list != null && !list.isEmpty()) {
                            friendLists.addAll(list);
                        }

                        // Compares the page number reported by the server, not the local counter,
                        // against the total page count.
                        if (alarmMessage.getData().getCount().getPage() < alarmMessage.getData().getCount().getPages()) {
                            page++;
                            getFriendList();
                        } else {
                            page = 1;
                            updateFriendListData.postValue(true);
                            dismissDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        page = 1;
                        dismissDialog();
                    }
                }
            }
        });

    }

    /**
     * Loads the permission catalog and posts it through showSharePermissionData. Before posting,
     * one extra entry is appended; it is built empty with only its id set to 7. role and currPos
     * do not enter the request or the result.
     */
    public void getPermissionsName(String role, int currPos) {
        ShareJsonBean.SharePermission shareJsonBean = new ShareJsonBean().new SharePermission();
        shareJsonBean.setToken(getHelper().getConfig("TOKEN"));

        NewApiHttpClient.getInstance().getPermissions(getApplication(), shareJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                LogUtils.dTag(TAG, "getPermissionsName response:" + jsonObject.toString());
                dismissDialog();

                int retcode = jsonObject.optInt("code");
                // On a nonzero code only the server message is shown and nothing is posted.
                if (retcode != 0) {
                    getHelper().showMessage(jsonObject.optString("msg"));
                } else {//成功返回数据
                    ShareJsonBean.SharePermission.Result sourceMessage = new Gson().fromJson(jsonObject.toString(), ShareJsonBean.SharePermission.Result.class);
                    List<ShareJsonBean.SharePermission.Result.Data> dataList = sourceMessage.getData();
                    ShareJsonBean.SharePermission.Result.Data data = new ShareJsonBean().new SharePermission().new Result()
                            .new Data(
                    );
                    data.setId(7);
                    dataList.add(data);
                    showSharePermissionData.postValue(dataList);
                }
            }
        });
    }

    /**
     * Requests the users that the device in uid is shared with. Code 0 with the message success
     * replaces userList and posts reInitListData; code 0 with any other message shows that
     * message; any other code posts showLoginTimeoutData.
     */
    public void getShareUser() {
        ShareJsonBean.ShareDeviceUser shareJsonBean = new ShareJsonBean().new ShareDeviceUser();

        shareJsonBean.setDevice_uid(uid);
        shareJsonBean.setToken(getHelper().getConfig("TOKEN"));

        NewApiHttpClient.getInstance().getShareDeviceUser(getApplication(), shareJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                LogUtils.dTag(TAG, "getShareUser response:" + jsonObject.toString());
                try {
                    int retcode = jsonObject.optInt("code");
                    if (retcode == 0) {
                        ShareJsonBean.ShareDeviceUser.Result bindMessage = new Gson()
                                .fromJson(jsonObject.toString(), ShareJsonBean.ShareDeviceUser.Result.class);
                        // If getMsg() returns null, this equals call throws and control lands in
                        // the catch below.
                        if ((bindMessage.getMsg()).equals("success")) {
                            userList = bindMessage.getData();
                            reInitListData.postValue(true);
                        } else {
                            getHelper().showMessage(bindMessage.getMsg());
                        }
                    } else {
                        //过期了
                        showLoginTimeoutData.postValue(true);
                    }
                } catch (Exception e) {
                    try {
                        String msg = jsonObject.getString("msg");
                        getHelper().showMessage(msg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } finally {
                        finish();
                    }
                } finally {
                    dismissDialog();
                }
            }
        });
    }

    //遍历好友列表，把用户名对应的uuid取出
    public String getUuidFromFriendList(String userName) {
        // Returns the uuid of the first friend whose account equals userName, or null when
        // userName is null or no friend matches; it only sees friends already loaded by
        // getFriendList.
        if (userName != null && friendLists != null) {
            for (FriendJsonBean.Friend f : friendLists) {
                if (f.getFriend_account() != null && f.getFriend_account().equals(userName)) {
                    return f.getUuid();
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Work posted to this handler runs on the UI thread.
        myHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the share list each time the screen resumes, so changes made elsewhere show up
        // on return.
        getShareUser();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    @SuppressLint("CheckResult")
    public void unShareFriendDevice(String userName, String uid) {

        // Builds the unshare request from the userName and uid arguments; the uid argument shadows
        // the uid field, so the field is not used here.
        UbiaApiType_DeviceUnshareRequest r = new UbiaApiType_DeviceUnshareRequest();
        r.account = userName;
        r.device_uid = uid;

        // The dialog is shown before subscribing, and both the result and the error callbacks
        // dismiss it, so it closes on either path.
        showDialog();
        // The call runs on the io scheduler and its callbacks on the main thread, so the UI
        // helpers below are called from the UI thread.
        ServerApiClient.getApiService().callDeviceUnshare(r)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                            dismissDialog();
                            if (baseResponse != null) {
                                try {
                                    // On success the cleared list is refilled by a fresh
                                    // getShareUser; otherwise the server message is shown, or a
                                    // generic failure text when that message is empty.
                                    if (baseResponse.getCode() == 0) {//如果没有错误数据，直接返回好友分享
                                        userList.clear();
                                        getShareUser();
                                        getHelper().showMessage(R.string.setting_share_cancel_success, 2);
                                    } else if (!TextUtils.isEmpty(baseResponse.getMsg())) {
                                        getHelper().showMessage(baseResponse.getMsg(), 3);
                                    } else {
                                        getHelper().showMessage(getString(R.string.comm_fail), 3);
                                    }
                                } catch (Exception e) {
                                    LogUtils.eTag(TAG, " onSuccess but Exception:" + e.getMessage() + e.getCause());
                                    e.printStackTrace();
                                    getHelper().showMessage(getString(R.string.comm_fail), 3);
                                }
                            } else {
                                // A null response is reported the same way as a failed result.
                                getHelper().showMessage(getString(R.string.comm_fail), 3);
                            }
                        }, throwable -> {
                            LogUtils.eTag(TAG, " throwable:" + throwable.getMessage() + throwable.getCause());
                            dismissDialog();
                            // Any error raised by the call itself is reported as no network.
                            getHelper().showMessage(R.string.comm_no_network, 3);
                        }
                );
    }

    /**
     * Joins the selected permission ids with commas and sends them for the share record id; for
     * example, ["1","3","5"] becomes "1,3,5". An empty list sends an empty string, while a null
     * list sends no request at all. A successful update reloads the share list through
     * getShareUser.
     */
    public void updatePermission(List<String> mutableList, int id) {
        if (mutableList != null) {
            StringBuilder stringBuilder = new StringBuilder();
            int listSize = mutableList.size();

            for (int i = 0; i < listSize; i++) {
                if (i == 0) {
                    stringBuilder.append(mutableList.get(i));
                } else {
                    stringBuilder.append(",").append(mutableList.get(i));
                }
            }

            ShareJsonBean.ShareDeviceUser shareJsonBean = new ShareJsonBean().new ShareDeviceUser();

            shareJsonBean.setToken(getHelper().getConfig("TOKEN"));
            shareJsonBean.setId(id);
            shareJsonBean.setPermissions(stringBuilder.toString());

            NewApiHttpClient.getInstance().updateSharePermission(getApplication(), shareJsonBean, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, JSONObject jsonObject) {
                    dismissDialog();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showDialog();
                }

                @Override
                public void onSuccess(int i, JSONObject jsonObject) {
                    LogUtils.dTag(TAG, "updatePermission response:" + jsonObject.toString());
                    dismissDialog();

                    int retcode = jsonObject.optInt("code");
                    if (retcode != 0) {
                        getHelper().showMessage(jsonObject.optString("msg"));
                    } else {//成功返回数据
                        getShareUser();
                    }
                }
            });
        }
    }
}
