/*
 * Signs a user in with Login with Amazon or Facebook, then trades the provider's access token for
 * an account session on the app server. For Amazon, initAmazonLoginAuth registers a listener on a
 * RequestContext and loginAmazon starts authorization. A granted authorization leads to
 * fetchUserProfile, which gets the token and posts loginAuth to the main thread. For Facebook,
 * initFacebookLoginAuth registers callbacks on a fresh CallbackManager, and a received token
 * either goes to loginAuth or is handed straight to the caller. loginAuth and saveUserInfo read
 * context and activityHelper, which only initAmazonLoginAuth assigns, so it must run before any
 * login; the caller learns each outcome through LoginAuthResultCallBack.
 */
package cn.sylato.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.bean.User;
import cn.sylato.bean.json.LoginJsonBean;
import cn.sylato.manager.UserManager;
import cn.sylato.push.PushManagement;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.amazon.identity.auth.device.interactive.InteractiveListener;
import com.cysatec.database.DeviceDB;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.http.HttpClient;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_LoginOpenAuthReplyData;
import com.sylato.serverapi.type.UbiaApiType_LoginOpenAuthRequest;
import com.sylato.serverapi.type.UbiaApiType_PushChannelToken;
import com.sylato.serverapi.type.UbiaApiType_UserPushToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Class: LoginAuthUtil
 * @Description: 登录凭证使用封装
 */
public class LoginAuthUtil {

    /**
     * These are result codes passed as the first argument of OnLoginAuthResult. A successful
     * server login in loginAuth passes 1 or 0 from the unlinked-email flag instead.
     */
    public static int RESULT_FAIL = -1;
    public static int RESULT_SUECCSS = 1;
    public static int RESULT_CAMCEL = 0;

    /**
     * This is assigned only in initAmazonLoginAuth. loginAuth reads it for the app version,
     * strings, push tokens and preferences, and saveUserInfo reads it as well.
     */
    private Context context;
    /**
     * This is built from the same context in initAmazonLoginAuth. It shows messages and reads and
     * writes the saved config keys.
     */
    private ActivityHelper activityHelper;
    /**
     * This is kept so that onDestroy can unregister from requestContext the same listener that
     * initAmazonLoginAuth registered.
     */
    InteractiveListener interactiveListener = null;

    private RequestContext requestContext;

    /**
     * A new manager is created on each initFacebookLoginAuth call. It stays null until then, and
     * onDestroy unregisters it from LoginManager.
     */
    private CallbackManager facebookCallbackManager;//facebook 登录需要维护的回调
    /**
     * Most paths check this for null, but the Amazon listeners and the Facebook token hand-off
     * call it directly.
     */
    private LoginAuthResultCallBack loginAuthResultCallBack;

    public void setLoginAuthResultCallBack(LoginAuthResultCallBack loginAuthResultCallBack) {
        this.loginAuthResultCallBack = loginAuthResultCallBack;
    }

    /**
     * 获取aws的用户信息
     * ( 需要在授权成功后才能获取 )
     *
     * @param context 上下文
     */
    public void fetchUserProfile(Context context) {
        // This runs two independent asynchronous calls: a profile fetch and a token request. Only
        // the token request decides what is reported.
        com.amazon.identity.auth.device.api.authorization.User.fetch(context, new Listener<com.amazon.identity.auth.device.api.authorization.User, AuthError>() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onSuccess(com.amazon.identity.auth.device.api.authorization.User user) {
                // The getter results are not stored, so a successful profile fetch changes no
                // state.
                user.getUserName();
                user.getUserEmail();
                user.getUserId();
                user.getUserPostalCode();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onError(AuthError ae) {
                // The Amazon listeners call loginAuthResultCallBack without a null check, so
                // setLoginAuthResultCallBack must be called before an Amazon login starts.
                // A profile fetch error is only logged; getToken decides the login result.
                LogUtils.dTag("dev..", "fetch user profile error", ae);
            }
        });

        // The scopes match those requested in loginAmazon: profile and postal code.
        AuthorizationManager.getToken(context, new Scope[]{ProfileScope.profile(), ProfileScope.postalCode()}, new Listener<AuthorizeResult, AuthError>() {

            @Override
            public void onSuccess(AuthorizeResult result) {
                if (result.getAccessToken() != null) {
                    // loginAuth calls the UI-facing OnLoginLoadShow before it sends the request,
                    // so it is posted to the main thread rather than run on the listener's thread.
                    ThreadUtils.getMainHandler().post(new Runnable() {

                        public void run() {
                            String getToken = result.getAccessToken();
                            LogUtils.dTag("dev..", "onSuccess getToken");
                            loginAuth(getToken, "aws");
                        }
                    });
                } else {
                    // A success callback that carries no access token is reported as a failure
                    // with no AuthError.
                    loginAuthResultCallBack.OnLoginAuthResult(RESULT_FAIL, null);
                }
            }

            @Override
            public void onError(AuthError ae) {
                loginAuthResultCallBack.OnLoginAuthResult(RESULT_FAIL, ae);
            }

        });
    }

    /**
     * This returns null until initFacebookLoginAuth has run. The Facebook SDK delivers login
     * results to the registered callbacks only after the host activity forwards its activity
     * results to this manager.
     */
    public CallbackManager getCallbackManager() {
        return facebookCallbackManager;
    }

    /**
     * 初始化亚马逊登录
     *
     * @param activity 上下文
     */
    public void initAmazonLoginAuth(Context activity, RequestContext requestContext) {
        // The RequestContext, context and helper are stored so that later calls to loginAmazon,
        // loginAuth and saveUserInfo can use them.
        this.requestContext = requestContext;
        this.context = activity;
        activityHelper = new ActivityHelper(activity);
        interactiveListener = new AuthorizeListener() {

            // Once authorization is granted, the token is fetched and then sent to the server
            // through fetchUserProfile.
            public void onSuccess(AuthorizeResult result) {
                // 授权成功后，请求用户的资料
                fetchUserProfile(activity);
            }

            public void onError(AuthError ae) {
                loginAuthResultCallBack.OnLoginAuthResult(RESULT_FAIL, ae);
            }

            /**
             * 响应用户取消授权
             */
            public void onCancel(AuthCancellation cause) {
                loginAuthResultCallBack.OnLoginAuthResult(RESULT_CAMCEL, null);
            }
        };
        // Registering here routes the outcome of the authorize call started by loginAmazon into
        // the listener above.
        this.requestContext.registerListener(interactiveListener);
    }

    /**
     * 登录亚马逊
     */
    public void loginAmazon() {
        try {
            // Any exception from building the request or starting authorization is caught below
            // and shown as "init failed". No OnLoginAuthResult is sent in that case.
            AuthorizeRequest authRequest = new AuthorizeRequest.Builder(requestContext).addScopes(ProfileScope.profile(), ProfileScope.postalCode()).build();
            AuthorizationManager.authorize(authRequest);
        } catch (Exception e) {
            new ActivityHelper(context).showMessage("init failed");
            e.printStackTrace();
        }
    }

    /**
     * 处理登录的成功结果
     *
     * @param access_token 登录返回的凭证
     */
    @SuppressLint("NewApi")
    public void loginAuth(String access_token, String loginType) {
        // The tokens that setToken stores on this shared HttpClient on success are also written to
        // the User in saveUserInfo.
        HttpClient httpService = HttpClient.getInstance();
        UbiaApiType_LoginOpenAuthRequest loginRequest = new UbiaApiType_LoginOpenAuthRequest();
        // Each request carries a fixed app identifier and device type 1.
        loginRequest.app = "xegapro";
        loginRequest.app_version = UbiaUtil.getLocalVersionName(context);
        loginRequest.access_token = access_token;
        loginRequest.device_type = 1L;
        // This is the two-letter language code of the default locale, for example "en".
        loginRequest.lang = Locale.getDefault().getLanguage();
        loginRequest.source = loginType;
        loginRequest.brand = Build.BRAND;

        if (loginAuthResultCallBack != null) {
            loginAuthResultCallBack.OnLoginLoadShow(context.getString(R.string.comm_com_wait));
        }

        // The push-token login begun here is always closed in doFinally, whether the request
        // succeeds or fails. Only code 0 also marks the tokens as accepted.
        final PushManagement.PushTokenLogin pushTokenLogin = PushManagement.beginPushTokenLogin();

        loginRequest.push = new ArrayList<>();
        List<UbiaApiType_PushChannelToken> tokens = PushManagement.getPushChannelTokens(context);

        // Tokens that addPushToken finds empty are left out, so the push list can be empty.
        tokens.forEach(token -> addPushToken(loginRequest.push, token.channel_name, token.token));

        // The request runs on the IO scheduler, and both handlers run on the main thread so they
        // can touch the UI.
        ServerApiClient.getApiService().callLoginWithOpenauth(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> PushManagement.finishPushTokenLogin(pushTokenLogin))
                .subscribe(response -> {
                            if (response != null) {
                                try {
                                    // These start as empty strings. If app_config is missing or
                                    // fails to parse, saveUserInfo stores empty keys, and pwd is
                                    // always empty.
                                    String email;
                                    String pwd = "";
                                    String aiAccessKeyId = "";
                                    String aiSecretAccessKey = "";
                                    String cloudAccessKeyId = "";
                                    String cloudSecretAccessKey = "";
                                    String txcloudAccessKeyId = "";
                                    String txcloudSecretAccessKey = "";

                                    UbiaApiType_LoginOpenAuthReplyData.Data data = null;
                                    // Code 0 is a successful login, 20016 retries in the other
                                    // service region, and every other code shows a message and
                                    // reports a failure.
                                    switch (response.getCode()) {
                                        case 0:
                                            data = (UbiaApiType_LoginOpenAuthReplyData.Data) response.getData();
                                            Map<String, Object> config = data.app_config;
                                            email = data.user_email;
                                            if (config != null && config.size() > 0) {
                                                try {
                                                    // The map is turned into JSON text and parsed by
                                                    // Gson into the config bean. If one section is
                                                    // absent, its getter throws and the inner catch
                                                    // keeps what was already read. For example, a config
                                                    // without cloud keeps the ai keys and leaves the
                                                    // cloud and tx keys empty.
                                                    JSONObject jsonObj = new JSONObject(data.app_config);
                                                    Gson gson = new Gson();
                                                    LoginJsonBean.Result.Data.AppConfigBean bean = gson.fromJson(jsonObj.toString(), LoginJsonBean.Result.Data.AppConfigBean.class);
                                                    LoginJsonBean.Result.Data.AppConfigBean.AiBean ai = bean.getAi();
                                                    LoginJsonBean.Result.Data.AppConfigBean.CloudBean cloud = bean.getCloud();
                                                    LoginJsonBean.Result.Data.AppConfigBean.TxBean txcloud = bean.getTencent_cloud();

                                                    aiAccessKeyId = ai.getKey();
                                                    aiSecretAccessKey = ai.getSecret();
                                                    cloudAccessKeyId = cloud.getKey();
                                                    cloudSecretAccessKey = cloud.getSecret();
                                                    txcloudAccessKeyId = txcloud.getKey();
                                                    txcloudSecretAccessKey = txcloud.getSecret();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            String userToken = data.Token;
                                            String uid = data.kuid;
                                            String Token_secret = data.Token_secret;
                                            String uuid = data.uuid;

                                            // Math.toIntExact throws for values outside the int
                                            // range. The outer catch then ends the login with
                                            // reportLoginFail.
                                            String notice_type = Integer.toString(Math.toIntExact(data.notice_type));

                                            String login_node = data.login_node;
                                            // A missing extra map, or a display_name that is not a
                                            // String, throws and ends in reportLoginFail through
                                            // the outer catch.
                                            String nickName = (String) data.extra.get("display_name");

                                            httpService.setToken(userToken, Token_secret);

                                            // This is null when svcloc is absent, and that null is
                                            // then saved as API_URL.
                                            String api_url = data.svcloc != null ? data.svcloc.api_dn : null;

                                            PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK", Integer.parseInt(notice_type));

                                            // Keep-live is turned on only when notice_type is 1.
                                            // Any other value turns it off.
                                            if (Integer.parseInt(notice_type) == 1) {
                                                SharedPreferencesMaganger.setKeepLive(context, true);
                                            } else {
                                                SharedPreferencesMaganger.setKeepLive(context, false);
                                            }

                                            // The static payment URLs are overwritten only by
                                            // non-empty values, so earlier values survive a reply
                                            // that leaves them out.
                                            if (data.svcloc != null) {
                                                if (!TextUtils.isEmpty(data.svcloc.pay)) {
                                                    NewApiHttpClient.WP_URL = data.svcloc.pay;
                                                }
                                                if (!TextUtils.isEmpty(data.svcloc.pay_sub)) {
                                                    NewApiHttpClient.P_URL_SUB = data.svcloc.pay_sub;
                                                }
                                            }
                                            saveUserInfo(email, pwd, userToken, Token_secret, uuid, aiAccessKeyId, aiSecretAccessKey, cloudAccessKeyId, cloudSecretAccessKey, txcloudAccessKeyId, txcloudSecretAccessKey, uid, login_node, access_token, loginType, nickName, api_url);
                                            // This runs only after saveUserInfo has stored the
                                            // session, so the push tokens count as accepted only
                                            // on a completed login.
                                            PushManagement.onLoginPushTokensAccepted(context, pushTokenLogin);
                                            SharedPreferencesMaganger.setUserAuth(context, email, 1);
                                            LogUtils.dTag("loginV3", "loginAuth email:" + email);
                                            // This flag is also set by logout.
                                            UbiaApplication.isGetDeviceList = true;
                                            if (loginAuthResultCallBack != null) {
                                                // The result is 1 when the server asks the app to
                                                // prompt for an unlinked email account, and 0
                                                // otherwise.
                                                loginAuthResultCallBack.OnLoginAuthResult(data.prompt_unlinked_email_account ? 1 : 0, null);
                                                loginAuthResultCallBack.OnLoginLoadDismiss();
                                            }
                                            break;
                                        case 20002:
                                            // These codes show a message and report a failed
                                            // result.
                                            activityHelper.showMessage(context.getString(R.string.my_friend_add_exist));
                                            reportLoginFail();
                                            break;
                                        case 20005:
                                            activityHelper.showMessage(context.getString(R.string.login_pwd_err));
                                            reportLoginFail();
                                            break;
                                        case 10001:
                                            activityHelper.showMessage(context.getString(R.string.login_password_incorrect));
                                            reportLoginFail();
                                            break;
                                        case 20016:
                                            // The saved COUNTRYCODE picks the other region, US or
                                            // CN. The new code is saved as the uppercase hex of
                                            // that country's number, and the same token is then
                                            // sent again. The retry shows the loading view again
                                            // and begins its own push-token login. A null
                                            // COUNTRYCODE throws and is handled by the outer
                                            // catch.
                                            if (activityHelper.getConfig("COUNTRYCODE").equals("2D")) {
                                                ServerApiClient.setServiceApiRegionCode("US");
                                                activityHelper.saveConfig("COUNTRYCODE", Integer.toHexString(StringUtils.getCurrentLocaltionISOCountryCodeNumber("US")).toUpperCase());
                                            } else {
                                                ServerApiClient.setServiceApiRegionCode("CN");
                                                activityHelper.saveConfig("COUNTRYCODE", Integer.toHexString(StringUtils.getCurrentLocaltionISOCountryCodeNumber("CN")).toUpperCase());
                                            }
                                            loginAuth(access_token, loginType);
                                            break;
                                        default:
                                            activityHelper.showMessage(R.string.login_fail);
                                            reportLoginFail();
                                            break;
                                    }
                                } catch (Exception e) {
                                    LogUtils.eTag("LoginUtil", "callGetIMGroup onSuccess but Exception:" + e.getMessage() + e.getCause());
                                    e.printStackTrace();
                                    reportLoginFail();
                                }
                            }
                        },
                        throwable -> {
                            LogUtils.eTag("LoginUtil", "loginAuth throwable:" + throwable.getMessage() + throwable.getCause());
                            if (loginAuthResultCallBack != null) {
                                loginAuthResultCallBack.OnLoginLoadDismiss();
                            }
                            activityHelper.showMessage(R.string.login_fail_2);
                            throwable.printStackTrace();
                        });
    }

    /**
     * Failure is reported before the loading view is dismissed, and neither is sent when no
     * callback is set.
     */
    private void reportLoginFail() {
        if (loginAuthResultCallBack != null) {
            loginAuthResultCallBack.OnLoginAuthResult(RESULT_FAIL, null);
            loginAuthResultCallBack.OnLoginLoadDismiss();
        }
    }

    /**
     * Tokens that StringUtils.isEmpty rejects are skipped, so a channel with no token adds no
     * entry.
     */
    private static void addPushToken(List<UbiaApiType_UserPushToken> list, String channel, String token) {
        if (StringUtils.isEmpty(token)) {
            return;
        }
        UbiaApiType_UserPushToken userToken = new UbiaApiType_UserPushToken();
        userToken.channel = channel;
        userToken.token = token;
        list.add(userToken);
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo(String email, String pwd, String access_token, String Token_secret, String uuid, String aiAccessKeyId, String aiSecretAccessKey, String cloudAccessKeyId, String cloudSecretAccessKey, String txcloudAccessKeyId, String txcloudSecretAccessKey, String uid, String login_node, String authAccessToken, String authAccessSource, String nickName, String api_url) {
        // The shared User from UserManager is updated and set back before any config keys are
        // written.
        User user = UserManager.getInstance().getUser();
        user.setUserName(email);
        user.setUserToken(access_token);
        user.setUserTokenSecret(Token_secret);
        user.setAuthAccessToken(authAccessToken);
        user.setAuthAccessSource(authAccessSource);
        user.setUserNickName(nickName);
        // Set save pwd
        user.setSavepwd(true);
        UserManager.getInstance().setUser(user);

        activityHelper.saveConfig("TOKEN", access_token);
        activityHelper.saveConfig("TOKEN_TIME", System.currentTimeMillis() + "");

        // This must read LAST_USER_NAME before the next line overwrites it. For example, a
        // previous last user "a" and a new login "b" give LOGIN_USER_NAME "a" and LAST_USER_NAME
        // "b".
        activityHelper.saveConfig("LOGIN_USER_NAME", activityHelper.getConfig("LAST_USER_NAME"));
        activityHelper.saveConfig("LAST_USER_NAME", email);
        activityHelper.saveConfig("USER_UUID", uuid);
        // The fixed value "aws" is stored here, while the real source, such as "facebook", goes to
        // the User through setAuthAccessSource.
        activityHelper.saveConfig("LAST_LOGIN_METHOD", "aws");
        activityHelper.saveConfig("AI_KEY", aiAccessKeyId);
        activityHelper.saveConfig("AI_SECERET", aiSecretAccessKey);
        activityHelper.saveConfig("CLOUD_KEY", cloudAccessKeyId);
        activityHelper.saveConfig("CLOUD_SECERET", cloudSecretAccessKey);
        activityHelper.saveConfig("TX_CLOUD_KEY", txcloudAccessKeyId);
        activityHelper.saveConfig("TX_CLOUD_SECERET", txcloudSecretAccessKey);
        activityHelper.saveConfig("USER_KUID_3", uid);
        activityHelper.saveConfig("LOGIN_NODE", login_node);
        activityHelper.saveConfig("API_URL", api_url);

        P4PUserInfoUtil.setUserInfo(context, uid);
        // This must come after the User update and the USER_UUID write above, because it reads
        // both back.
        ApiService.Companion.getDefaultOne().updateApiContextLoginInfo(UserManager.getInstance().getUser().getUserToken(),new ActivityHelper(context).getConfig("USER_UUID"));
    }

    /**
     * safe init facebook recourses
     */
    public void initFacebookLoginAuth(LoginButton facebookLoginBtn, boolean isLogin) {
        // With a button, the callbacks are registered on the button. Without one, they go on the
        // LoginManager that loginFacebook uses. When isLogin is true, the token goes to loginAuth
        // with source "facebook"; when it is false, it is only handed to the caller. Cancel and
        // error are only logged and send no result.
        facebookCallbackManager = CallbackManager.Factory.create();
        if (facebookLoginBtn != null) {
            facebookLoginBtn.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onCancel() {
                    LogUtils.dTag("dev..", "fb onCancel!!!");
                }

                @Override
                public void onError(FacebookException exception) {
                    LogUtils.dTag("dev..", "fb exception:" + exception.getMessage());
                }

                @Override
                public void onSuccess(LoginResult result) {
                    if (isLogin) {
                        loginAuth(result.getAccessToken().getToken(), "facebook");
                    } else {
                        loginAuthResultCallBack.OnLoginAuthToken("facebook", result.getAccessToken().getToken());
                    }
                    LogUtils.dTag("dev..", "fb access_token received");
                }
            });
        } else {
            LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (isLogin) {
                        loginAuth(loginResult.getAccessToken().getToken(), "facebook");
                    } else {
                        loginAuthResultCallBack.OnLoginAuthToken("facebook", loginResult.getAccessToken().getToken());
                    }
                    LogUtils.dTag("dev..", "fb access_token received");

                }

                @Override
                public void onCancel() {
                    LogUtils.dTag("dev..", "fb onCancel!!!");
                }

                @Override
                public void onError(FacebookException error) {
                    LogUtils.dTag("dev..", "fb exception:" + error.getMessage());
                }
            });
        }
    }

    /**
     * launch fbLogin
     */
    public void loginFacebook(Activity activity) {
        // Only the public_profile permission is requested. The result arrives through the
        // callbacks registered in initFacebookLoginAuth.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * 登出
     */
    public void logout(Context context) {
        // The reset callback clears the stored devices, box devices, the account device cache and
        // the observed device, and it marks the device list for reloading.
        DeviceManagerment.accountSession.reset(() -> {
            DeviceDB deviceDB = new DeviceDB(context);
            deviceDB.cleanDevice();
            deviceDB.cleanBoxDevice();
            DeviceManagerment.clearAccountDeviceCache();
            UserManager.getInstance().setObserverDeviceUid(null);
            UbiaApplication.isGetDeviceList = true;
        });
        DebugCountryCode.clear();
        PreferenceUtil.getInstance().putString("AUTH_SOURCE", "");

        //clean fb token
        LoginManager.getInstance().logOut();
        //clean aws token
        try {
            // Amazon sign-out is asynchronous and only logs its outcome. Exceptions thrown while
            // starting it are caught so that logout still completes.
            AuthorizationManager.signOut(context, new Listener<Void, AuthError>() {

                @Override
                public void onSuccess(Void response) {
                    LogUtils.dTag("dev..", "onSuccess clearing authorization stat");
                }

                @Override
                public void onError(AuthError ae) {
                    LogUtils.dTag("dev..", "Error clearing authorization state.", ae);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * replace Destroy
     */
    public void onDestroy() {
        // Each unregister is guarded, so this can be called even when only one login type, or
        // none, was initialized.
        if (facebookCallbackManager != null) {
            LoginManager.getInstance().unregisterCallback(facebookCallbackManager);
        }
        if (requestContext != null && interactiveListener != null) {
            requestContext.unregisterListener(interactiveListener);
        }
    }

    /**
     * loginAuth uses OnLoginLoadShow and OnLoginLoadDismiss around the server call.
     * OnLoginAuthResult carries every outcome, and OnLoginAuthToken is used only by Facebook when
     * isLogin is false.
     */
    public interface LoginAuthResultCallBack {

        /**
         * 授权获取Token和登录信息
         *
         * @param loginType 登录的类型
         * @param token     获取的Token
         */
        void OnLoginAuthToken(String loginType, String token);

        /**
         * 登录的结果，给外界，可以进行界面相应的加载动画的显示
         *
         * @param result 返回的结果：-1失败，取消时为 RESULT_CAMCEL；登录成功时为是否提示未关联邮箱账号（1/0）
         * @param ae     报错的信息
         */
        void OnLoginAuthResult(int result, AuthError ae);

        /**
         * 显示Loading的条，并把需要显示的内容传给外界
         *
         * @param msg 需要显示的内容
         */
        void OnLoginLoadShow(String msg);

        /**
         * 关闭 loading 条
         */
        void OnLoginLoadDismiss();
    }

}
