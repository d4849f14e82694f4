package com.http;

import cn.sylato.UbiaApplication;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.http.intercepter.ApiErrorInterceptor;
import com.http.intercepter.AuthInterceptor;
import com.http.intercepter.HttpLoggingInterceptor;
import com.loopj.android.http.ResponseHandlerInterface;
import com.cysatec.manager.ErrorInfoManager;
import com.sylato.serverapi.ApiServiceBase;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import cn.sylato.bean.json.DeviceServiceNewJsonBean;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.bean.result.ResultGuestImFile;
import cn.sylato.bean.result.ResultGuestImFileUrl;
import cn.sylato.my.R;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.Header;

/**
 * The older cloud calls: account, friends and shares, families, regions, logs, the customer
 * service chat (IM) and its files. Each posts its body as JSON to {base}/api/v1/{call} on the
 * cloud server the setting names (see ServerApiClient) and hands the reply to the caller's
 * handler, or returns it for the calls made off the main thread.
 */
public class NewApiHttpClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final NewApiHttpClient INSTANCE = new NewApiHttpClient();

    /** The API root of the server for mainland China and for everywhere else; both the setting. */
    public static String BASE_URL_CN = apiRoot();
    public static String BASE_URL_UNI = apiRoot();
    /** The payment pages; the login reply names them. */
    public static String WP_URL = ServerApiClient.configuredServerUrl();
    public static String P_URL_SUB = ServerApiClient.configuredServerUrl();
    /**
     * The encyclopedia page of a bird species, until the server names another template: the
     * phone's language with a trailing dot goes in {{lang}}, the species in {{bird_name}}.
     */
    public static String BIRD_WIKI_URL = "https://{{lang}}wikipedia.org/wiki/{{bird_name}}";

    private static final Set<ResponseHandlerInterface> IN_FLIGHT = ConcurrentHashMap.newKeySet();

    private final Gson gson = new Gson();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new HttpLoggingInterceptor())
            .addInterceptor(new ApiErrorInterceptor())
            .addInterceptor(new AuthInterceptor(UbiaApplication.context))
            .build();

    /** The API errors kept for the log upload; set at app start. */
    public static ErrorInfoManager errorInfoManager;

    public static NewApiHttpClient getInstance() {
        return INSTANCE;
    }

    private static String apiRoot() {
        String url = ServerApiClient.configuredServerUrl();
        return (url == null ? "" : url) + "/api";
    }

    private String url(String call) {
        String base = ApiServiceBase.Companion.getGlobalBaseApi();
        if (base == null) {
            base = BASE_URL_UNI.replaceAll("/api$", "");
        }
        return base + "/api/v1/" + call;
    }

    private Request request(String call, Object body) {
        Request.Builder builder = new Request.Builder()
                .url(url(call))
                .post(RequestBody.create(JSON, gson.toJson(body == null ? new HashMap<>() : body)));
        String token = HttpClient.getInstance().getToken();
        if (token != null) {
            builder.header("UserToken", token);
        }
        return builder.build();
    }

    /** Posts the call and hands the reply, or the failure, to the handler on its own thread. */
    private void post(String call, Object body, ResponseHandlerInterface handler) {
        send(request(call, body), handler);
    }

    /** The same, for the pay and operations clients. */
    void postCall(String call, Object body, ResponseHandlerInterface handler) {
        post(call, body, handler);
    }

    private void send(Request request, ResponseHandlerInterface handler) {
        handler.sendStartMessage();
        // loopj's handler reaches its callbacks through a weak reference only: it stays held here
        // until the looper it posts to has run its messages, so a collection can't drop the reply.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            IN_FLIGHT.add(handler);
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendFailureMessage(0, new Header[0], null, e);
                handler.sendFinishMessage();
                release();
            }

            private void release() {
                if (looper != null) {
                    new Handler(looper).post(() -> IN_FLIGHT.remove(handler));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    byte[] bytes = body == null ? new byte[0] : body.bytes();
                    if (response.isSuccessful()) {
                        handler.sendSuccessMessage(response.code(), new Header[0], bytes);
                    } else {
                        handler.sendFailureMessage(response.code(), new Header[0], bytes,
                                new IOException("HTTP " + response.code() + " " + response.message()));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                handler.sendFinishMessage();
                release();
            }
        });
    }

    /** Posts the call on the calling thread and reads the reply with data of the given class. */
    private <T> ResultBase<T> postNow(String call, Object body, Class<T> dataClass) throws IOException {
        try (Response response = client.newCall(request(call, body)).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            Type type = TypeToken.getParameterized(ResultBase.class, dataClass).getType();
            return gson.fromJson(responseBody.string(), type);
        }
    }

    // ------------------------------------------------------------------ account

    public void requestTemporaryToken(Context context, String app, ResponseHandlerInterface handler) {
        Map<String, String> body = new HashMap<>();
        body.put("app", app);
        post("requestTemporaryToken", body, handler);
    }

    public void getVerificationImage(Context context, Object registerBean, ResponseHandlerInterface handler) {
        post("getVerificationImage", registerBean, handler);
    }

    public void getVerificationCode(Context context, Object registerBean, ResponseHandlerInterface handler) {
        post("getVerificationCode", registerBean, handler);
    }

    public void register(Context context, Object registerBean, ResponseHandlerInterface handler) {
        post("register", registerBean, handler);
    }

    public void logout(Context context, String token, ResponseHandlerInterface handler) {
        Map<String, String> body = new HashMap<>();
        body.put("token", token);
        post("logout", body, handler);
    }

    public void getCurrentUser(GsonHttpResponseHandler<?> handler) {
        post("getCurrentUser", null, handler);
    }

    public void updateUserInfo(Context context, Object userInfo, ResponseHandlerInterface handler) {
        post("updateUserInfo", userInfo, handler);
    }

    public void userAuth(Context context, Object authBean, ResponseHandlerInterface handler) {
        post("userAuth", authBean, handler);
    }

    public void userAuthMail(Object authBean, ResponseHandlerInterface handler) {
        post("userAuthMail", authBean, handler);
    }

    /** Changes the signed-in user's password: the bean holds the old and the new one. */
    public void modifyPassword(Context context, Object passwordBean, ResponseHandlerInterface handler) {
        post("modifyPassword", passwordBean, handler);
    }

    /** How the user is alerted: the bean holds the notice type. */
    public void noticeTypeSetting(Context context, Object noticeBean, ResponseHandlerInterface handler) {
        post("noticeTypeSetting", noticeBean, handler);
    }

    public void accountLink(Context context, Object linkBean, ResponseHandlerInterface handler) {
        post("accountLink", linkBean, handler);
    }

    public void bindWxAccount(Context context, Object bindBean, ResponseHandlerInterface handler) {
        post("bindWxAccount", bindBean, handler);
    }

    /**
     * Reports a failure of the named step of registration, with the account, so the server's log
     * shows where a user got stuck.
     */
    public void sendMobileInfo(Context context, String step, String account) {
        Map<String, String> log = new HashMap<>();
        log.put("type", "register_" + step);
        log.put("account", account);
        log.put("model", android.os.Build.MODEL);
        log.put("os", "android " + android.os.Build.VERSION.RELEASE);
        updateLog(log);
    }

    // ------------------------------------------------------------------ regions and places

    /**
     * The region of the phone's address; useUrl says the bean carries an address to ask about
     * rather than the phone's own.
     */
    public void ip2region(Context context, boolean useUrl, Object regionBean, ResponseHandlerInterface handler) {
        post(useUrl ? "ip2regionUrl" : "ip2region", regionBean, handler);
    }

    /** The country the phone is in, by its language. */
    public void getCountry(Context context, ResponseHandlerInterface handler) {
        Map<String, String> body = new HashMap<>();
        body.put("lang", java.util.Locale.getDefault().getLanguage());
        post("ip2region", body, handler);
    }

    /** Asks the given region service (the address ip2region named) for the country. */
    public void getParseRegion(Context context, String url, ResponseHandlerInterface handler) {
        send(new Request.Builder().url(url).get().build(), handler);
    }

    public void getLocalCode(GsonHttpResponseHandler<?> handler) {
        post("getLocalCode", null, handler);
    }

    public void getLocationGeocoding(Context context, Map<String, String> params, ResponseHandlerInterface handler) {
        post("getLocationGeocoding", params, handler);
    }

    public void getFamilyList(Context context, Object listBean, ResponseHandlerInterface handler) {
        post("getFamilyList", listBean, handler);
    }

    public void addLocation(Context context, Object family, ResponseHandlerInterface handler) {
        post("addLocation", family, handler);
    }

    // ------------------------------------------------------------------ devices

    public void getMyDeviceList(Context context, Object listBean, ResponseHandlerInterface handler) {
        post("getMyDeviceList", listBean, handler);
    }

    public void appForegroundAggregate(Context context, Object dynamicBean, ResponseHandlerInterface handler) {
        post("appForegroundAggregate", dynamicBean, handler);
    }

    public void infoChanged(Object info, ResponseHandlerInterface handler) {
        post("infoChanged", info, handler);
    }

    public void checkNewVersion(Context context, Object versionCheck, ResponseHandlerInterface handler) {
        post("checkNewVersion", versionCheck, handler);
    }

    public void getAppConfig(Context context, ResponseHandlerInterface handler) {
        post("getAppConfig", null, handler);
    }

    public void getDiagHelpDoc(Object docBean, ResponseHandlerInterface handler) {
        post("getDiagHelpDoc", docBean, handler);
    }

    public void query4GCard(Context context, Object card, ResponseHandlerInterface handler) {
        post("query4GCard", card, handler);
    }

    public void getDevcieServiceList(Map<String, ?> params, GsonHttpResponseHandler<?> handler) {
        post("getDevcieServiceList", params, handler);
    }

    /** The paid services of the devices, asked for off the main thread. */
    public ResultBase<DeviceServiceNewJsonBean> getDevcieServiceList(Map<String, ?> params) throws IOException {
        return postNow("getDevcieServiceList", params, DeviceServiceNewJsonBean.class);
    }

    public void query4GPackges(Context context, boolean devNoAdd, Object card4GPackages, ResponseHandlerInterface handler) {
        post(devNoAdd ? "query4GPackgesDevNoAdd" : "query4GPackges", card4GPackages, handler);
    }

    /** The days of a month on which a device has cloud recordings. */
    public void getCalendarEvent(Context context, Object calendarBean, ResponseHandlerInterface handler) {
        post("getCalendarEvent", calendarBean, handler);
    }

    /** A page of a device's cloud recordings; the call is returned so it can be cancelled. */
    public Call getCloudSaveListV2(Object listRequest, Callback callback) {
        Call call = client.newCall(request("getCloudSaveListV2", listRequest));
        call.enqueue(callback);
        return call;
    }

    public void freeTrial(Context context, Object request, ResponseHandlerInterface handler) {
        post("freeTrial", request, handler);
    }

    // ------------------------------------------------------------------ friends and shares

    public void getFriendList(Context context, Object friendBean, ResponseHandlerInterface handler) {
        post("getFriendList", friendBean, handler);
    }

    public void addFriend(Context context, Object friendBean, ResponseHandlerInterface handler) {
        post("addFriend", friendBean, handler);
    }

    public void emailUserCandidates(Context context, Object friendBean, ResponseHandlerInterface handler) {
        post("emailUserCandidates", friendBean, handler);
    }

    public void shareDevice(Context context, Object share, ResponseHandlerInterface handler) {
        post("shareDevice", share, handler);
    }

    public void getShareDeviceUser(Context context, Object shareDeviceUser, ResponseHandlerInterface handler) {
        post("getShareDeviceUser", shareDeviceUser, handler);
    }

    public void deviceShareInfo(Context context, Object shareDeviceUser, ResponseHandlerInterface handler) {
        post("deviceShareInfo", shareDeviceUser, handler);
    }

    public void getPermissions(Context context, Object permission, ResponseHandlerInterface handler) {
        post("getPermissions", permission, handler);
    }

    public void updateSharePermission(Context context, Object shareDeviceUser, ResponseHandlerInterface handler) {
        post("updateSharePermission", shareDeviceUser, handler);
    }

    // ------------------------------------------------------------------ notifications

    public void notificationDetail(Map<String, Object> params, GsonHttpResponseHandler<?> handler) {
        post("notificationDetail", params, handler);
    }

    // ------------------------------------------------------------------ logs

    /** Stores a log record on the server; nobody waits for the answer. */
    public void updateLog(Map<String, String> params) {
        client.newCall(request("updateLog", params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /** Stores a log record of the given type; the callback hears how it went. */
    public void updateLog_svApi(String type, Map<String, String> params, Callback callback) {
        Map<String, String> body = new HashMap<>(params);
        body.put("type", type);
        client.newCall(request("updateLog", body)).enqueue(callback);
    }

    // ------------------------------------------------------------------ customer service chat

    public void getIMSession(Context context, Map<String, String> params, GsonHttpResponseHandler<?> handler) {
        post("getIMSession", params, handler);
    }

    public void getIMGuestSession(Context context, Map<String, String> params, GsonHttpResponseHandler<?> handler) {
        post("getIMGuestSession", params, handler);
    }

    public void getIMGuestInfo(Context context, Map<String, String> params, GsonHttpResponseHandler<?> handler) {
        post("getIMGuestInfo", params, handler);
    }

    public void getIMGroup(Context context, Map<String, String> params, GsonHttpResponseHandler<?> handler) {
        post("getIMGroup", params, handler);
    }

    public void getIMGroupInfo(Context context, Map<String, ?> params, GsonHttpResponseHandler<?> handler) {
        post("getIMGroupInfo", params, handler);
    }

    public void getIssueLightState(GsonHttpResponseHandler<?> handler, Map<String, Boolean> params) {
        post("getIssueLightState", params, handler);
    }

    public void getSupportInfoV2(Context context, Object supportInfo, ResponseHandlerInterface handler) {
        post("getSupportInfoV2", supportInfo, handler);
    }

    /** An upload address for a chat file of a signed-in user. */
    public ResultBase<ResultGuestImFile> putImFile(Map<String, String> params) throws IOException {
        return postNow("putImFile", params, ResultGuestImFile.class);
    }

    /** An upload address for a chat file of a guest. */
    public ResultBase<ResultGuestImFile> putGuestImFile(Map<String, String> params) throws IOException {
        return postNow("putGuestImFile", params, ResultGuestImFile.class);
    }

    public ResultBase<ResultGuestImFileUrl> getImFileUrl(Map<String, String> params) throws IOException {
        return postNow("getImFileUrl", params, ResultGuestImFileUrl.class);
    }

    public ResultBase<ResultGuestImFileUrl> getGuestImFileUrl(Map<String, String> params) throws IOException {
        return postNow("getGuestImFileUrl", params, ResultGuestImFileUrl.class);
    }

    public ResultBase<ResultGuestImFileUrl> getStaffAvatarUrl(Map<String, String> params) throws IOException {
        return postNow("getStaffAvatarUrl", params, ResultGuestImFileUrl.class);
    }

    public void getAsyncFileUrl(Map<String, String> params, GsonHttpResponseHandler<?> handler) {
        post("getImFileUrl", params, handler);
    }

    /** Uploads a file to the address an upload call gave. */
    public Response okPutFile(String url, String contentType, File file) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(MediaType.parse(contentType), file))
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response;
        }
    }

    /** The signed-in user's token, for the pages that act for the user. */
    public String getToken() {
        return HttpClient.getInstance().getToken();
    }

    /**
     * Who asks, for web pages that call the server on the user's behalf: app, platform and
     * language.
     */
    public String getCommonHeadersCallContext() {
        Map<String, String> context = new HashMap<>();
        context.put("app", "xegapro");
        context.put("platform", "android");
        context.put("lang", java.util.Locale.getDefault().getLanguage());
        return gson.toJson(context);
    }

    // ------------------------------------------------------------------ error messages

    /** The words for a reply code the server refused a call with. */
    public static String getErrMsg(Context context, int code) {
        switch (code) {
            case 10004:
                return context.getString(R.string.cloud_err_token_expired);
            case 10008:
                return context.getString(R.string.cloud_err_bad_code);
            case 20000:
                return context.getString(R.string.cloud_err_account_empty);
            case 20001:
            case 20002:
                return context.getString(R.string.cloud_err_no_account);
            case 20003:
                return context.getString(R.string.cloud_err_account_used);
            case 20005:
                return context.getString(R.string.cloud_err_wrong_password);
            default:
                return context.getString(R.string.cloud_err_other, code);
        }
    }

    public static void showErrMsg(Context context, int code) {
        Toast.makeText(context, getErrMsg(context, code), Toast.LENGTH_SHORT).show();
    }
}
