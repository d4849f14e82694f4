/*
 * Holds this screen's state and makes its three server calls: fetching the permission list,
 * updating a share's permissions, and cancelling a share. Every call reads the session token or
 * request fields from here. Results go back to the activity only through the three MutableLiveData
 * fields, set with postValue, which works from any thread. The fetch and the unshare show a
 * progress dialog and dismiss it in their result callbacks. The update never shows the dialog but
 * still dismisses it on failure.
 */
package cn.sylato.my.friend;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.RoleType;
import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.my.R;
import cn.sylato.my.repository.MyRepository;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_DeviceUnshareRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONObject;

public class MyFriendPermissionViewModel extends BaseAbViewModel<MyRepository> {

    private final String TAG = "MyfriendPermVM@" + Integer.toHexString(hashCode());
    public RoleType roleType;
    public RoleType checkRoleType;
    public Handler myHandler;

    public MyFriendPermissionViewModel(@NonNull Application application, MyRepository repository) {
        super(application);
        mRepository = repository;
    }

    public MyRepository mRepository;


    /**
     * Holds the server's permission entries plus one extra entry that getPermissionsName appends.
     */
    public MutableLiveData<List<ShareJsonBean.SharePermission.Result.Data>> showSharePermissionData = new MutableLiveData<>();
    public MutableLiveData<Boolean> cancelShareFriendData = new MutableLiveData<>();
    public MutableLiveData<Boolean> saveFriendPermissionData = new MutableLiveData<>();

    /**
     * These defaults are overwritten by the activity from intent extras, possibly with null.
     */
    public String account="", uid="", shareUuid="";
    public boolean isFriend = false;
    public String currSelState = "";
    public int currSelId = 0;

    /**
     * Sends only the token. On code 0 the whole response is parsed as a Result and its data list
     * is published. Any other code shows the server's msg when it is non-empty.
     */
    public void getPermissionsName(String pmsState, int shareId){
        ShareJsonBean.SharePermission share = new ShareJsonBean().new SharePermission();
        share.setToken(getHelper().getConfig("TOKEN"));
        NewApiHttpClient.getInstance().getPermissions(getApplication(), share, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(Throwable throwable,JSONObject error) {
                dismissDialog();
            }
            @Override
            public void onStart() {
                super.onStart();
                // The dialog shown here is dismissed in both onSuccess and onFailure.
                showDialog();
            }
            @Override
            public void onSuccess(int statusCode, JSONObject response){
                dismissDialog();
                if(response.optInt("code") == 0){
                    List<ShareJsonBean.SharePermission.Result.Data> datas = new Gson().fromJson(response.toString(), ShareJsonBean.SharePermission.Result.class).getData();

                    // A blank entry with id 7 and no other fields set is appended after the
                    // server's entries, so the published list is one longer than the server
                    // returned.
                    ShareJsonBean.SharePermission.Result.Data data = new ShareJsonBean().new SharePermission().new Result().new Data();
                    data.setId(7);
                    datas.add(data);

                    showSharePermissionData.postValue(datas);

                }else{
                    String msg = response.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        getHelper().showMessage(msg);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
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
    }

    @SuppressLint("CheckResult")
    public void pauseShare(String account, String friend_uid, String uid) {
        showDialog();

        UbiaApiType_DeviceUnshareRequest body = new UbiaApiType_DeviceUnshareRequest();
        body.account = account;
        if(!TextUtils.isEmpty(friend_uid)){
            body.friend_uid = friend_uid;
        }
        body.device_uid = uid;
        // The request runs on the io scheduler and the result is handled on the main thread, where
        // the dialog and messages are updated.
        ServerApiClient.getApiService().callDeviceUnshare(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismissDialog();
                    // A null response only dismisses the dialog; no message is shown and the
                    // screen stays open.
                    if (response != null) {
                        try {
                            if (response.getCode() == 0) {
                                getHelper().showMessage(R.string.setting_share_cancel_success, 2);
                                cancelShareFriendData.postValue(true);
                            } else {
                                if (!TextUtils.isEmpty(response.getMsg()))
                                    getHelper().showMessage(response.getMsg(), 3);
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "pauseShare onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "pauseShare throwable:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();
                });
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();


    }

    /**
     * Joins the permissions with commas, e.g. ["1","3","5"] becomes "1,3,5", and posts them with
     * the token and share id. An empty list sends "", and a null list sends nothing.
     */
    public void updatePermission(List<String> mPermissions, int share_id) {
        if (mPermissions != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mPermissions.size(); i++) {
                if (i == 0) {
                    builder.append(mPermissions.get(i));
                } else {
                    builder.append(",").append(mPermissions.get(i));
                }
            }

            LogUtils.dTag(TAG, "updatePermission:"+builder.toString());

            ShareJsonBean.ShareDeviceUser share = new ShareJsonBean().new ShareDeviceUser();
            share.setToken(getHelper().getConfig("TOKEN"));
            share.setId(share_id);
            share.setPermissions(builder.toString());

            NewApiHttpClient.getInstance().updateSharePermission(getApplication(), share, new JsonHttpResponseHandler(){
                @Override
                public void onFailure(Throwable throwable,JSONObject error) {
                    dismissDialog();
                }
                @Override
                public void onStart() {
                    super.onStart();
                }
                @Override
                public void onSuccess(int statusCode, JSONObject response){
                    LogUtils.dTag(TAG, "updatePermission response:"+response.toString());
                    if(response.optInt("code") == 0){

                        // The activity shows a success toast for this value.
                        saveFriendPermissionData.postValue(true);
                    }else{
                        String msg = response.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            getHelper().showMessage(msg);
                        }
                    }
                }
            });
        }
    }
}
