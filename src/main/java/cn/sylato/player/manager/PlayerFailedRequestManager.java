/*
 * Stores server requests that failed during playback in app-private SharedPreferences as a JSON
 * array, and replays them later. saveFailedRequest appends by reading the whole stored list,
 * adding one entry and writing the list back. checkAndRetryRequest reads the list, starts a retry
 * for each entry, then removes the stored key. A retry dispatches on the entry's method name and
 * deserializes its stored parameter string into the matching request type.
 */
package cn.sylato.player.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_DelPtzSnapRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.List;

public class PlayerFailedRequestManager {
    private static final String PREF_NAME = "module_player_failed_requests";
    private static final String KEY_REQUESTS = "requests";
    private static final String TAG = "PlayerFailedRequestManager";
    private final SharedPreferences sharedPreferences;
    private final Gson gson;
    private static PlayerFailedRequestManager instance;

    private PlayerFailedRequestManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * Creates one shared instance on first use. The context matters only on that first call, and
     * later calls ignore the context they pass.
     */
    public static synchronized PlayerFailedRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerFailedRequestManager(context);
        }
        return instance;
    }

    private static void retryRequest(FailedRequest failedRequest) {

        // Entries are matched by exact method-name string, and an unknown name is logged and
        // dropped.
        switch (failedRequest.methodName) {
            case "callPutPtzSnap":
                break;
            case "callDeletePtzSnap":
                Gson gson = new Gson();
                UbiaApiType_DelPtzSnapRequest req = gson.fromJson(failedRequest.requestParam, UbiaApiType_DelPtzSnapRequest.class);
                // The call runs on the IO scheduler and reports on the main thread. A response
                // counts as success only when it is non-null and its code is 0.
                ServerApiClient.getApiService().callDeletePtzSnap(req).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe((BaseResponse response) -> {
                                    if (response != null && response.getCode() == 0) {
                                        LogUtils.dTag(TAG, "Retry callDeletePtzSnap() success");
                                    } else {
                                        LogUtils.e(TAG, "Retry callDeletePtzSnap() failed");
                                    }
                                }, (Throwable error) -> LogUtils.eTag(TAG, "Retry callDeletePtzSnap onFailure:" + error.getMessage() + error.getCause())
                        );
                break;
            default:
                LogUtils.e(TAG, "Unknown method name: " + failedRequest.methodName);
                break;
        }
    }

    public void checkAndRetryRequest() {
        // 获取失败的请求并尝试重新提交
        List<FailedRequest> restoredRequests = getFailedRequests();
        // Retries are fired asynchronously, so the clear below happens before their results
        // arrive, and an entry that fails again is logged but not saved again by this code.
        for (FailedRequest failedRequest : restoredRequests) {
            retryRequest(failedRequest);
        }
        // 清空失败的请求列表
        clearFailedRequests();
    }

    public void clearFailedRequests() {
        sharedPreferences.edit().remove(KEY_REQUESTS).apply();
    }

    public List<FailedRequest> getFailedRequests() {
        // A missing key reads as an empty JSON array, which gives an empty list. The TypeToken
        // carries the generic element type that erasure would otherwise lose.
        String json = sharedPreferences.getString(KEY_REQUESTS, "[]");
        Type type = new TypeToken<List<FailedRequest>>() {}.getType();
        return gson.fromJson(json, type);
    }

    public void saveFailedRequest(FailedRequest request) {
        List<FailedRequest> requests = getFailedRequests();
        requests.add(request);
        String json = gson.toJson(requests);
        sharedPreferences.edit().putString(KEY_REQUESTS, json).apply();
    }
}
