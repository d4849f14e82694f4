/*
 * Keeps the friend and device-sharing state behind a friends screen and posts changes to the UI
 * through LiveData. startGetFriendList bumps mCurrentRequestVersion and starts getFriendList,
 * which chains page requests through listPageNum into friendLists until the last page, then posts
 * updateFriendListData. Delete, verify and share calls either edit friendLists in place or restart
 * that load. getShareDeviceInfo feeds getPermissionsName, which fills sharePermissionList, records
 * selUid and pmsId, and posts showSharePmsData. Every network call shows or dismisses the base
 * class dialog and reports failures through getHelper().showMessage.
 */
package cn.sylato.my.friend;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.my.R;
import cn.sylato.my.repository.MyRepository;
import cn.sylato.util.StringUtils;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_DeviceShareDoV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceUnshareRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MyFriendViewModel extends BaseAbViewModel<MyRepository> {

    /**
     * The identity hash in the tag tells apart log lines from several live instances of this
     * ViewModel.
     */
    private final String TAG = "MyFriendVM@" + Integer.toHexString(hashCode());
    /**
     * Carries the permissions string from the share-info response; it is posted only after
     * sharePermissionList, selUid and pmsId are already set.
     */
    public MutableLiveData<String> showSharePmsData = new MutableLiveData<>();
    public Handler myHandler;
    /**
     * Set by getPermissionsName on success to the share id that getShareDeviceInfo was called
     * with, not to a permission value.
     */
    public int pmsId = 0;
    public String selUid;
    public FriendJsonBean.ShareDevices selShareDevice = null;
    public FriendJsonBean.Friend selFriend = null;
    public MutableLiveData<Boolean> updateFriendListData = new MutableLiveData<>();
    /**
     * Posted with true when a friend-list page returns code 10004.
     */
    public MutableLiveData<Boolean> showLoginTimeoutData = new MutableLiveData<>();

    /**
     * Generation counter for friend-list loads; each load captures its value, and callbacks whose
     * captured value no longer matches are dropped, so an older chain cannot append pages to a
     * newer list.
     */
    private int mCurrentRequestVersion = 0;
    public MyRepository mRepository;

    public List<FriendJsonBean.Friend> friendLists = new ArrayList<>();
    public List<ShareJsonBean.SharePermission.Result.Data> sharePermissionList = new ArrayList<>();
    /**
     * Shared page cursor for the running load; getFriendList advances it before requesting the
     * next page and resets it to 1 when a load ends or fails to parse.
     */
    public int listPageNum = 1;
    public MyFriendViewModel(@NonNull Application application, MyRepository repository) {
        super(application);
        this.mRepository = repository;
    }

    /**
     * 获取好友列表
     */
    private void getFriendList(final int page, final int requestVersion) {
        // Only the first page clears the list; later pages append to what earlier pages added.
        if (friendLists != null && page == 1) {
            friendLists.clear();
        }
        FriendJsonBean friendJsonBean = new FriendJsonBean();
        friendJsonBean.setToken(getHelper().getConfig("TOKEN"));
        friendJsonBean.setPage(String.valueOf(page));

        NewApiHttpClient.getInstance().getFriendList(getApplication(), friendJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                // A failure from a superseded load shows no error, because a newer load owns the
                // screen.
                if (requestVersion != mCurrentRequestVersion) {
                    return;
                }
                getHelper().showMessage(getString(R.string.login_neterror));
                dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A stale page is dropped here before parsing, so friendLists and the LiveData are
                // left to the current load.
                if (requestVersion != mCurrentRequestVersion) {
                    LogUtils.dTag(TAG, "ignore expired getFriendList response, page=" + page
                            + ", requestVersion=" + requestVersion
                            + ", currentRefreshGeneration=" + mCurrentRequestVersion);
                    return;
                }
                int errorcode = response.optInt("code");
                LogUtils.dTag(TAG, "getFriendList response:" + response.toString());
                if (errorcode == 0) {
                    try {
                        FriendJsonBean result = new Gson().fromJson(response.toString(), FriendJsonBean.class);
                        // Without the count block the page cannot be chained, so the load stops
                        // here with no update posted and closes its dialog.
                        if (result != null && result.getData() != null && result.getData().getCount() != null) {
                            if (result.getData().getList() != null && !result.getData().getList().isEmpty()) {
                                friendLists.addAll(result.getData().getList());
                            }
                            // The server's page and page-count fields drive the chaining; paging
                            // itself follows listPageNum.
                            int perCurrPage = result.getData().getCount().getPage();
                            int pageExist = result.getData().getCount().getPages();
                            // A mismatch is only logged; the next request still uses listPageNum +
                            // 1, not the server's page.
                            if(listPageNum != perCurrPage){
                                LogUtils.eTag(TAG, "get FriendList page_curr:"+perCurrPage + ",listPageNum="+listPageNum);
                            }
                            // Example with pages = 3: page 1 requests 2, page 2 requests 3, and at
                            // page 3 the check 3 < 3 fails, so listPageNum resets to 1 and the
                            // update is posted once.
                            if(listPageNum < pageExist){
                                // The same requestVersion is passed on, so the whole chain counts
                                // as one load and a newer startGetFriendList cuts it off.
                                getFriendList(++listPageNum, requestVersion);
                            } else {
                                //getFriendList end
                                MyFriendViewModel.this.listPageNum = 1;
                                updateFriendListData.postValue(true);
                                dismissDialog();
                            }
                        } else {
                            MyFriendViewModel.this.listPageNum = 1;
                            dismissDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyFriendViewModel.this.listPageNum = 1;
                        dismissDialog();
                    }

                } else if (errorcode == 10004) {
                    dismissDialog();
                    showLoginTimeoutData.postValue(true);
                } else {
                    dismissDialog();
                    getHelper().showMessage(response.optString("msg"));
                }
            }
        });
    }

    /**
     * 删除好友
     */
    public void deleteFriend(FriendJsonBean.Friend tempFriend) {
        FriendJsonBean friendJsonBean = new FriendJsonBean();
        friendJsonBean.setToken(getHelper().getConfig("TOKEN"));
        // Action "4" is sent through the same addFriend endpoint that verify uses, with the
        // friend's id.
        String action = "4";
        friendJsonBean.setAction(action);
        // With a null friend no id is set; the request is still sent, and on success
        // removeDeletedFriend does nothing.
        if (tempFriend != null) {
            friendJsonBean.setId(tempFriend.getId());
        }
        NewApiHttpClient.getInstance().addFriend(getApplication(), friendJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                getHelper().showMessage(getString(R.string.login_neterror));
                dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag(TAG, "addFriend response:" + response.toString());
                dismissDialog();
                int errorcode = response.optInt("code");
                if (errorcode == 0) {
                    LogUtils.dTag(TAG, "deleteFriend msg:" + response.optString("msg"));
                    // Deletion is applied locally rather than by reloading every page.
                    removeDeletedFriend(tempFriend);
                } else {
                    getHelper().showMessage(response.optString("msg"));
                }
            }
        });
    }

    /**
     * 好友验证
     */
    public void verify(final String action, final int id) {
        FriendJsonBean friendJsonBean = new FriendJsonBean();
        friendJsonBean.setToken(getHelper().getConfig("TOKEN"));
        friendJsonBean.setAction(action);
        friendJsonBean.setId(id);
        NewApiHttpClient.getInstance().addFriend(getApplication(), friendJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                getHelper().showMessage(getString(R.string.login_neterror));
                dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                dismissDialog();
                int errorcode = response.optInt("code");
                if (errorcode == 0) {
                    try {
                        FriendJsonBean.Result result = new Gson().fromJson(response.toString(), FriendJsonBean.Result.class);
                        String msg = result.getMsg();
                        LogUtils.dTag(TAG, "addFriend msg:" + msg);
                        // The match is exact and case-sensitive, so a successful code with a
                        // different message only shows that message.
                        if (msg.equals("success")) {
                            startGetFriendList();
                        } else {
                            getHelper().showMessage(msg);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                } else {
                    getHelper().showMessage(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Fetches the permission list, appends one extra entry, stores it in sharePermissionList, and
     * records uid and pmsId before posting pmsName to the UI.
     */
    public void getPermissionsName(final String pmsName, final int pmsId, final String uid) {
        ShareJsonBean sharePermission = new ShareJsonBean();
        ShareJsonBean.SharePermission s = sharePermission.new SharePermission();
        s.setToken(getHelper().getConfig("TOKEN"));
        NewApiHttpClient.getInstance().getPermissions(getApplication(), s, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                getHelper().showMessage(getString(R.string.login_neterror));
                dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag(TAG, "getPermissionsName response:" + response.toString());
                dismissDialog();
                int errorcode = response.optInt("code");
                if (errorcode == 0) {
                    ShareJsonBean.SharePermission.Result permission_list = new Gson().fromJson(response.toString(), ShareJsonBean.SharePermission.Result.class);
                    List<ShareJsonBean.SharePermission.Result.Data> list = permission_list.getData();
                    ShareJsonBean.SharePermission sharePermission = new ShareJsonBean().new SharePermission();
                    ShareJsonBean.SharePermission.Result ret = sharePermission.new Result();
                    ShareJsonBean.SharePermission.Result.Data data = ret.new Data();
                    // An entry with id 7 and no other fields set is added after the server's
                    // entries.
                    int count = 7;
                    data.setId(count);
                    list.add(data);
                    // The list is replaced, not merged, so repeated calls never build up
                    // duplicates.
                    sharePermissionList.clear();
                    sharePermissionList.addAll(list);
                    // These selections are written only on a successful response, so after a
                    // failure they still hold the previous call's values.
                    selUid = uid;
                    MyFriendViewModel.this.pmsId = pmsId;
                    showSharePmsData.postValue(pmsName);
                } else {
                    getHelper().showMessage(response.optString("msg"));
                }
            }
        });
    }


    /**
     * First step of opening the permission view: fetches the share's info by id, then passes its
     * permissions string, that same id and the uid to getPermissionsName.
     */
    public void getShareDeviceInfo(final int id, final String uid) {
        ShareJsonBean shareDeviceUser = new ShareJsonBean();
        ShareJsonBean.ShareDeviceUser s = shareDeviceUser.new ShareDeviceUser();
        s.setToken(getHelper().getConfig("TOKEN"));
        s.setId(id);
        NewApiHttpClient.getInstance().deviceShareInfo(getApplication(), s, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                getHelper().showMessage(getString(R.string.login_neterror));
                dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                dismissDialog();
                int errorcode = response.optInt("code");
                if (errorcode == 0) {
                    ShareJsonBean.ShareDeviceInfo s = new Gson().fromJson(response.toString(), ShareJsonBean.ShareDeviceInfo.class);
                    // The share id is passed on as pmsId, and the permissions string becomes the
                    // value posted to showSharePmsData.
                    getPermissionsName(s.getData().getPermissions(), id, uid);
                } else {
                    getHelper().showMessage(response.optString("msg"));
                }
            }
        });

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is bound to the main looper; onDestroy clears it, so anything posted through
        // it runs on the UI thread until then.
        myHandler = new Handler(Looper.getMainLooper());
        // Any permission list left from an earlier session is cleared before the screen uses this
        // instance.
        sharePermissionList.clear();
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message on this handler.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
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
    public void registerRxBus() {
        super.registerRxBus();
    }

    /**
     * Public entry for a full reload: bumping the version first invalidates any chain still in
     * flight, and both the cursor and the page argument start at 1, so the first response clears
     * friendLists.
     */
    public void startGetFriendList() {
        int requestVersion = ++mCurrentRequestVersion;
        listPageNum = 1;
        getFriendList(1, requestVersion);
    }

    /**
     * Removes at most one entry, the last one in list order with a matching id; an update is
     * posted even when no entry matched, so observers redraw either way.
     */
    private void removeDeletedFriend(FriendJsonBean.Friend friend) {
        if (friend == null) {
            return;
        }
        int id = friend.getId();
        int size = friendLists.size();
        // Walking down from the end keeps the indices of unvisited entries valid after the single
        // removal.
        for (int j = size - 1; j >= 0; j--) {
            FriendJsonBean.Friend existed = friendLists.get(j);
            if (existed != null && existed.getId() == id) {
                friendLists.remove(j);
                break;
            }
        }
        updateFriendListData.postValue(true);
    }
    /**
     * 验证分享  或者 取消分享
     *
     * @param uuid 设备uid
     * @param type 类型
     */
    @SuppressLint("CheckResult")
    public void verifyShareDevice(String uuid, long type) {
        UbiaApiType_DeviceShareDoV2Request req = new UbiaApiType_DeviceShareDoV2Request();
        req.type = type;
        req.uuid = uuid;
        showDialog();
        // Work runs on the io scheduler and results arrive on the main thread, where the dialog
        // and message calls are made.
        ServerApiClient.getApiService().callDeviceShareDoV2(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    dismissDialog();
                    if (baseResponse != null) {
                        try {
                            if (baseResponse.getCode() == 0) {
                                // On success the live-view refresh event is sent on RxBus before
                                // the friend list is reloaded.
                                RxBus.getDefault().post(ConstantsEvent.LIVEVIEW_REFRESH_EVENT);
                                // Type 2 succeeds without a toast; every other type shows the
                                // permission-success message. The long is cast to int before the
                                // check.
                                if ((int)type != 2) {
                                    getHelper().showMessage(getString(R.string.main_share_permission_success), 2);
                                }
                                startGetFriendList();
                                return;
                            }
                            String bodyMsg = baseResponse.getMsg();
                            if (!TextUtils.isEmpty(bodyMsg)) {
                                // The server message is shown only if its detected language equals
                                // the device locale language; otherwise the generic failure text
                                // below is shown instead.
                                String aLanguage = StringUtils.detectLanguageByCharRange(bodyMsg);
                                if (Locale.getDefault().getLanguage().equals(aLanguage)) {
                                    getHelper().showMessage(bodyMsg, 3);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "verifyShareDevice onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                    getHelper().showMessage(getString(R.string.comm_fail), 3);
                }, throwable -> {
                    LogUtils.eTag(TAG, "verifyShareDevice throwable:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();
                    // Any error from the stream is reported as no network, whatever its cause.
                    getHelper().showMessage(R.string.comm_no_network, 3);
                });
    }

    /**
     * 取消设备分享
     */
    @SuppressLint("CheckResult")
    public void unShareFriendDevice(String username, String uid) {
        UbiaApiType_DeviceUnshareRequest req = new UbiaApiType_DeviceUnshareRequest();
        req.account = username;
        req.device_uid = uid;

        showDialog();
        ServerApiClient.getApiService().callDeviceUnshare(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    dismissDialog();
                    if (baseResponse != null) {
                        try {
                            if (baseResponse.getCode() == 0) {
                                // The reload starts before the toast, and as a new load it
                                // supersedes any friend-list load still in flight.
                                startGetFriendList();
                                getHelper().showMessage(R.string.setting_share_cancel_success, 2);
                                return;
                            }
                            // Unlike verifyShareDevice, any non-empty server message is shown here
                            // without a language check.
                            if (!TextUtils.isEmpty(baseResponse.getMsg())) {
                                getHelper().showMessage(baseResponse.getMsg(), 3);
                                return;
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, " onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                    // Reached for a null response, an empty message or an exception while reading
                    // the response.
                    getHelper().showMessage(getString(R.string.comm_fail), 3);
                }, throwable -> {
                    LogUtils.eTag(TAG, " throwable:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();
                    getHelper().showMessage(R.string.comm_no_network, 3);
                });
    }
}
