/*
 * Runs the first registration screen, where the user types an email address or phone number,
 * accepts the terms and privacy links and picks a country before asking the server to start
 * sign-up. On "next", a temporary token is requested. An email account then fetches a captcha
 * image and opens RegisterEmailMvActivity, while other accounts request a verification code and
 * open RegisterValidateMvActivity. On creation the country is guessed from the network through
 * ip2region, possibly after one extra fetch of a third-party lookup URL. The support entry fetches
 * guest IM credentials into the static Constant fields, logs into OpenIM and may open a guest
 * session; if the IM link is not yet connected, the isToFeedback flag waits for
 * ConnectionListener.onConnectSuccess.
 */
package cn.sylato.login.register;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.feedback.Constant;
import cn.sylato.activity.feedback.IMEvent;
import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.json.RegionJsonBean;
import cn.sylato.bean.json.RegisterJsonBean;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.bean.result.ResultImGuestInfo;
import cn.sylato.login.CountryListActivity;
import cn.sylato.login.LoginActivity;
import cn.sylato.login.R;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.utils.SPUtils;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.LoginAuthUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.DialogUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.http.GsonHttpResponseHandler;
import com.http.HttpClient;
import com.http.NewApiHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.country.Country;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnConnListener;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered under this ARouter path and set as LoginAuthUtil's callback, so Amazon and Facebook
 * login progress drives the wait dialog and failures become toasts.
 */
@Route(path = "/login/register/name")
public class RegisterNameActivity extends BaseSingleActivity implements LoginAuthUtil.LoginAuthResultCallBack {
    private final String TAG = "RegisterNameAct";
    String tokenIM;
    String userID;
    String group_id;
    /**
     * Contact entered in the support dialog, stored as typed rather than lowercased; it is set to
     * null when the "send_email_phone" preference is already true, and toFeedback places it in its
     * bundle.
     */
    String emailPhone;
    /**
     * IM instance returned by getIMGuestInfo; it is compared with Constant.imInstance to choose
     * between a relogin and going straight on, and is used again when OpenIM is re-initialised.
     */
    String mInstance;

    public EditText regNameEdit;
    public Button regBtn;

    /**
     * Lowercased account taken by readyGetValidCode and read later by every async callback, so it
     * always reflects the most recent tap on "next".
     */
    private String regName;
    public TextView countryTv;
    public TextView vscTv;

    public CheckBox protocolCb;

    public TextView protocolTv;
    /**
     * The four spans are built once in initProtocolText and appended to protocolTv in a
     * language-dependent order.
     */
    private SpannableString spanStringHead;
    private SpannableString spanStringProtocol;
    private SpannableString spanStringSplite;
    private SpannableString spanStringPrivacy;

    public WebView webView;

    public Button regLoginBtn;

    /**
     * Shared client whose token is set by getCaptchaCode or getValidCode just before each request.
     */
    private HttpClient client = HttpClient.getInstance();

    /**
     * Created in initAmazonLoginAuth from onCreate, which runs before onResume calls
     * requestContext.onResume.
     */
    private RequestContext requestContext;
    private LoginAuthUtil loginAuthUtil;

    private ProgressDialog progressDialog;

    String login_node;

    private boolean isHttps;

    /**
     * The same instance is added in onCreate and removed in onDestroy, which lets the removal
     * match the registration.
     */
    private ConnectionListener myOnConnListener = new ConnectionListener();

    /**
     * Set when toFeedback runs before the IM link reports state 1; ConnectionListener consumes it
     * once on the next successful connection.
     */
    private boolean isToFeedback = false;

    /**
     * Kept as a field so the dialog's own commit callback can dismiss it after valid input.
     */
    Dialog editVcsTipDialog;

    /**
     * Opens a guest support session and is reached only from loginIM when the group state is
     * "created". COUNTRYCODE is the hex value saved by getCountryCode, and the group id and
     * instance come from Constant. A failure only closes the wait dialog.
     */
    private void GuestSession() {
        Map<String, String> bodyParams = new LinkedHashMap<>();
        bodyParams.put("country_code", getHelper().getConfig("COUNTRYCODE"));
        bodyParams.put("group_id", Constant.groupID);
        bodyParams.put("im_instance", Constant.imInstance);
        bodyParams.put("mobile_model", DeviceUtils.getModel());
        NewApiHttpClient.getInstance().getIMGuestSession(this,  bodyParams, new GsonHttpResponseHandler() {
            @Override
            public void onFailure(String msg, Throwable error) {
                Log.d(TAG, "getIMGuestSession onFailure:" + error.toString());
                dismissWaitDialog();
            }


            @Override
            public void onSuccess(int statusCode, ResultBase resultBase) {
                Log.d(TAG, "getIMGuestSession response:" + resultBase);
                // Moves the state away from "created" before continuing, so this activity's next
                // loginIM pass skips GuestSession unless getIMGuestInfo reloads the state from the
                // server.
                Constant.Guest_Groups_State = "service_in_progress";
                toFeedback();
            }
        });
    }

    /**
     * Works in two modes. With url null, the server resolves the region itself. With a url, s
     * holds the body that parseRegion fetched, and url != null is passed as the flag that marks
     * this second call.
     */
    private void fillCountry(String s, String url) {
        RegionJsonBean regionJsonBean = new RegionJsonBean();
        regionJsonBean.setLang(Locale.getDefault().getLanguage());
        regionJsonBean.setUrl(url);
        regionJsonBean.setContent(s);
        NewApiHttpClient.getInstance().ip2region(this, url != null, regionJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    LogUtils.dTag(TAG, "ip2region resp:" + response.toString());
                    Gson gson = new Gson();
                    RegionJsonBean.Resp resp = gson.fromJson(response.toString(), RegionJsonBean.Resp.class);

                    // A country code wins. Otherwise a third_party_url is followed only when url
                    // is null, so the second call can never start another fetch and the round trip
                    // stops after one hop.
                    String country_code = resp.getData().getCountry_code();
                    String third_party_url = resp.getData().getThird_party_url();
                    if (!StringUtils.isEmpty(country_code)) {
                        String[] regionCodes = getResources().getStringArray(R.array.country_code_list);
                        String[] regionNames = getResources().getStringArray(R.array.country_name_list);
                        String countryName = null;
                        // The code and name arrays are parallel, so index i in one must match
                        // index i in the other. A response of "jp" matches an entry "JP" because
                        // the comparison ignores case.
                        for (int i = 0; i < regionCodes.length; i++) {
                            if (country_code.equalsIgnoreCase(regionCodes[i])) {
                                countryName = regionNames[i];
                                break;
                            }
                        }
                        // When no code matches, countryName stays null and the field shows empty,
                        // so getCountryCode saves nothing and goNextStep later asks for a country.
                        countryTv.setText(countryName);
                        getCountryCode();
                    } else if (!StringUtils.isEmpty(third_party_url) && url == null) {
                        parseRegion(third_party_url);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Email path: asks for a captcha image tied to the temporary token. The code field carries the
     * current time in milliseconds as text. Mode becomes 1 only for an all-digit account and is
     * otherwise left unset.
     */
    private void getCaptchaCode(String crtmpTokenString, String crtmpTokenSecretString, HttpClient client) {
        client.setToken(crtmpTokenString, crtmpTokenSecretString);
        RegisterJsonBean registerJsonBean = new RegisterJsonBean();
        registerJsonBean.setAccount(regName);
        registerJsonBean.setToken(crtmpTokenString);
        registerJsonBean.setType(1);
        registerJsonBean.setApp("xegapro");

        registerJsonBean.setCode(System.currentTimeMillis() + "");
        if (StringUtils.isDigital(regName)) {
            registerJsonBean.setMode(1);
        }

        NewApiHttpClient.getInstance().getVerificationImage(this, registerJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Throwable e, String response) {
                LogUtils.dTag(TAG, "getMobileVerificationCode onFailure:" + response);
                dismissWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag(TAG, "getMobileVerificationCode response:" + response);
                dismissWaitDialog();
                String jsonResp = response.toString();
                int code;

                try {
                    JSONObject result = new JSONObject(jsonResp);
                    // getInt throws when "code" is absent; the empty catch then drops the response
                    // with no message.
                    code = result.getInt("code");
                    // Code 0 opens the email step with the account, the token and the image
                    // string. Codes 20003, 10005 and 10004 show the "already registered", "bad
                    // format" and "send failed" messages, and any other code shows nothing.
                    if (code == 0) {
                        Gson gson = new Gson();
                        RegisterJsonBean.Resp resp = gson.fromJson(jsonResp, RegisterJsonBean.Resp.class);
                        String imgstr = resp.getData().getImg();
                        Intent intent = new Intent();
                        intent.putExtra("name", regName);
                        intent.putExtra("tempToken", crtmpTokenString);
                        intent.putExtra("captcha", imgstr);
                        intent.setClass(RegisterNameActivity.this, RegisterEmailMvActivity.class);
                        // The double-click check runs after the response has arrived, so a repeat
                        // reported here stops the next screen from opening.
                        if (UbiaUtil.isDoubleClick()) return;
                        startActivity(intent);
                    }

                    if (code == 20003) {
                        getHelper().showMessage(R.string.register_exist_tip);
                    }
                    if (code == 10005) {
                        getHelper().showMessage(R.string.login_register_email_phone_format_err);
                    }
                    if (code == 10004) {
                        getHelper().showMessage(R.string.register_chekcode_send_failure);
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Finds the displayed country name in the name array by exact equality and takes the ISO code
     * at the same index. StringUtils turns that code into a number, which is saved under
     * COUNTRYCODE as uppercase hex. If the helper returned 392, Integer.toHexString gives "188"
     * and "188" is stored.
     */
    private void getCountryCode() {
        try {
            String[] regionNames = getResources().getStringArray(R.array.country_name_list);
            String[] regionCodes = getResources().getStringArray(R.array.country_code_list);
            String tempCountry = countryTv.getText().toString();
            for (int i = 0; i < regionNames.length; i++) {
                if (regionNames[i].equals(tempCountry)) {
                    int ds = StringUtils.getCurrentLocaltionISOCountryCodeNumber(regionCodes[i]);
                    String countryCode = Integer.toHexString(ds).toUpperCase();
                    getHelper().saveConfig("COUNTRYCODE", countryCode);
                    LogUtils.dTag(TAG, "getCountryCode:" + countryCode);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches guest IM credentials keyed by the app's device id. On success it fills the static
     * Constant fields, then either logs into OpenIM, re-logs in under a new instance, or goes
     * straight to toFeedback. The wait dialog opened at the start stays up until one of those
     * paths closes it.
     */
    private void getIMGuestInfo() {
        Map<String, String> bodyParams = new LinkedHashMap<>();
        bodyParams.put("guest_id", UbiaAppUtils.getDeviceIdByApp());
        Log.d(TAG,"guest_id :"+ UbiaAppUtils.getDeviceIdByApp());
        NewApiHttpClient.getInstance().getIMGuestInfo(this,  bodyParams, new GsonHttpResponseHandler<ResultImGuestInfo>(ResultImGuestInfo.class) {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onFailure(String msg, Throwable error) {
                Log.d(TAG, "getIMGuestInfo onFailure:" + error);
                dismissWaitDialog();
            }


            @Override
            public void onSuccess(int statusCode, ResultBase<ResultImGuestInfo> resultBase) {
                if (resultBase.getData()!=null){
                    Log.d(TAG, "getIMGuestInfo response:" + resultBase.getData().toString());
                    Constant.tokenIM = resultBase.getData().getToken();
                    Constant.userID = resultBase.getData().getOpenim_user_id();
                    Constant.openim_api_url = resultBase.getData().getOpenim_api_url();
                    Constant.openim_ws_url = resultBase.getData().getOpenim_ws_url();
                    mInstance = resultBase.getData().getIm_instance();
                    // The group state and id are updated only when group info is present;
                    // otherwise values from an earlier call stay in Constant.
                    if (resultBase.getData().getUbia_group_info()!=null) {
                        Constant.Guest_Groups_State = resultBase.getData().getUbia_group_info().getState();
                        Constant.groupID = resultBase.getData().getUbia_group_info().getOpenim_group_id();
                    }

                    // 3: already logged in to OpenIM
                    if (OpenIMClient.getInstance().getLoginStatus() != 3) {
                        IMEvent.getInstance().initOpenIM(null, mInstance);
                        loginIM();
                    } else {

                        // Already logged in: a different instance forces logout and re-init
                        // through retryLogoutIM, while the same instance reuses the current
                        // session.
                        if (!mInstance.equals(Constant.imInstance)) {
                            retryLogoutIM();
                        }else {
                            toFeedback();
                        }
                    }

                } else {
                    // With no data the flow stops here and only the dialog is closed.
                    dismissWaitDialog();
                }
            }
        });
    }

    /**
     * Phone path: requests a verification code with mode 0, raised to 1 when the account is all
     * digits. Only HTTP 200 bodies are examined. Code 0 opens RegisterValidateMvActivity with just
     * the account name, codes 20000, 20003 and 10012 map to their own messages, and any other code
     * shows nothing.
     */
    private void getValidCode(String crtmpTokenString, String crtmpTokenSecretString, HttpClient client) {
        client.setToken(crtmpTokenString, crtmpTokenSecretString);
        RegisterJsonBean registerJsonBean = new RegisterJsonBean();
        registerJsonBean.setAccount(regName);
        registerJsonBean.setToken(crtmpTokenString);
        registerJsonBean.setType(1);
        registerJsonBean.setMode(0);
        registerJsonBean.setApp("xegapro");
        if (StringUtils.isDigital(regName)) {
            registerJsonBean.setMode(1);
        }
        NewApiHttpClient.getInstance().getVerificationCode(this, registerJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String response) {
                dismissWaitDialog();
                // The raw response text is always shown first; a certificate error then also
                // reports device details through sendMobileInfo, and any other error shows a
                // second message carrying the exception text.
                getHelper().showMessage(RegisterNameActivity.this.getString(R.string.register_fail) + "：" + response);
                if (error.getMessage() != null && error.getMessage().contains("certificate")) {
                    NewApiHttpClient.getInstance().sendMobileInfo(RegisterNameActivity.this, "getValidCode", regName);
                } else {
                    getHelper().showMessage(RegisterNameActivity.this.getString(R.string.register_fail) + "：" + error.getMessage());
                }
                LogUtils.dTag(TAG, "getValidCode onFailure:" + response + "," + error.getMessage() + ",statusCode=" + statusCode);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag(TAG, "getMobileVerificationCode response:" + response);
                dismissWaitDialog();
                if (statusCode == 200) {
                    int code = response.optInt("code");
                    switch (code) {
                        case 0:
                            Intent intent = new Intent();
                            intent.putExtra("name", regName);

                            intent.setClass(RegisterNameActivity.this, RegisterValidateMvActivity.class);
                            if (UbiaUtil.isDoubleClick()) return;
                            startActivity(intent);
                            break;
                        case 20000:
                            getHelper().showMessage(R.string.comm_reset_account_null);
                            break;
                        case 20003:
                            getHelper().showMessage(R.string.register_exist_tip);
                            break;
                        case 10012:
                            getHelper().showMessage(R.string.register_password_mobile_err);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Ties a RequestContext to this activity for Amazon login and registers this activity for
     * results. It also prepares Facebook login, whose callback manager later receives the results
     * that onActivityResult forwards.
     */
    private void initAmazonLoginAuth() {
        requestContext = RequestContext.create(this);
        loginAuthUtil = new LoginAuthUtil();
        loginAuthUtil.setLoginAuthResultCallBack(this);
        loginAuthUtil.initAmazonLoginAuth(getApplicationContext(), requestContext);
        loginAuthUtil.initFacebookLoginAuth(null,true);
    }

    /**
     * Builds the agreement line from four strings. The terms part is blue and opens
     * showTermService, and the privacy part is blue and opens showPrivacy. Japanese puts the
     * heading text after both links, while other languages put it first. The spans are appended,
     * so this must run only once per TextView.
     */
    private void initProtocolText() {
        try {
            spanStringHead = new SpannableString(getString(R.string.register_protocol_title));
            spanStringProtocol = new SpannableString(getString(R.string.register_protocol_title_1));
            spanStringSplite = new SpannableString(getString(R.string.register_protocol_title_and));
            spanStringPrivacy = new SpannableString(getString(R.string.register_protocol_title_2));

            ClickableSpan clickableSpanProtocol = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showTermService();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(false);   //去掉下划线
                }
            };
            // The span covers the whole string, and EXCLUSIVE_EXCLUSIVE keeps text added at either
            // edge from joining it.
            spanStringProtocol.setSpan(clickableSpanProtocol, 0, spanStringProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showPrivacy();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(false);   //去掉下划线
                }
            };
            spanStringPrivacy.setSpan(clickableSpanPrivacy, 0, spanStringPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            if (Locale.getDefault().getLanguage().equals("ja")) {
                protocolTv.append(spanStringProtocol);
                protocolTv.append(spanStringSplite);
                protocolTv.append(spanStringPrivacy);
                protocolTv.append(spanStringHead);
            } else {
                protocolTv.append(spanStringHead);
                protocolTv.append(spanStringProtocol);
                protocolTv.append(spanStringSplite);
                protocolTv.append(spanStringPrivacy);
            }
            // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
            protocolTv.setMovementMethod(LinkMovementMethod.getInstance());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must run after setContentView and before initProtocolText and fillCountry, which use
     * protocolTv and countryTv.
     */
    private void intViewId() {
        regNameEdit = (EditText) findViewById(R.id.reg_name_edit);
        regBtn = (Button) findViewById(R.id.reg_name_btn);

        regLoginBtn = (Button) findViewById(R.id.reg_login_btn);
        protocolTv = (TextView) findViewById(R.id.protocol_tv);
        webView = (WebView) findViewById(R.id.web_view);
        protocolCb = (CheckBox) findViewById(R.id.show_protocol_cb);
        countryTv = (TextView) findViewById(R.id.country_tv);
        vscTv = findViewById(R.id.tv_vcs);
    }

    /**
     * Logs into OpenIM with the user id and token that getIMGuestInfo stored in Constant. Success
     * marks the session as a guest, then opens a guest session if the group is still "created" or
     * continues to toFeedback. An error only closes the wait dialog.
     */
    private void loginIM() {
        OpenIMClient.getInstance().login(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                Log.i("ImTrace","Login code = "+code+" error "+error);
                dismissWaitDialog();
            }
            @Override
            public void onSuccess(String data) {
                Log.i("ImTrace","loginIM uid = "+OpenIMClient.getInstance().getLoginUserID());
                Log.i("ImTrace","loginIM status = "+OpenIMClient.getInstance().getLoginStatus());
                Constant.isUser = false;
                if ("created".equals(Constant.Guest_Groups_State)){
                    GuestSession();
                }else {
                    toFeedback();
                }
            }
        },Constant.userID,Constant.tokenIM);
    }

    /**
     * Fetches the third-party lookup URL and hands the raw body back to fillCountry along with the
     * url. new String(byte[]) decodes with the platform default charset. A failure leaves the
     * country field unchanged.
     */
    private void parseRegion(final String url) {
        NewApiHttpClient.getInstance().getParseRegion(RegisterNameActivity.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onSuccess(int arg0, Header[] header, byte[] rs) {
                try {
                    String s = new String(rs);
                    LogUtils.dTag(TAG, "parseRegion resp:" + s);
                    fillCountry(s, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(arg0, header, rs);
            }
        });
    }

    /**
     * Account check before any network call. An empty account shows "account required". An
     * all-digit account, with no length limit here, or a valid email goes on to the token request.
     * Anything else shows the format error.
     */
    private void readyGetValidCode() {
        regName = UbiaUtil.lowCaseAccount(regNameEdit.getText().toString());
        if (!StringUtils.isEmpty(regName)) {
            if (StringUtils.isDigital(regName) || UbiaUtil.validateEmail(regName)) {
                requestTemporaryTokenAndRegister();
            } else {
                getHelper().showMessage(R.string.login_register_email_phone_format_err);
            }
        } else {
            getHelper().showMessage(R.string.comm_reset_account_null);
        }

    }

    /**
     * Shows the wait dialog, then fetches a temporary token and secret for this app. optString
     * yields an empty string when a key is missing. The email check routes to the captcha path,
     * and everything else goes to the verification-code path.
     */
    private void requestTemporaryTokenAndRegister() {
        NewApiHttpClient.getInstance().requestTemporaryToken(this, "xegapro", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag(TAG, "requestTemporaryToken response:" + response + ".statusCode=" + statusCode);
                if (statusCode == 200) {
                    String crtmpTokenString = response.optString("Token");
                    String crtmpTokenSecretString = response.optString("Token_secret");
                    if (UbiaUtil.validateEmail(regName)) {
                        getCaptchaCode(crtmpTokenString, crtmpTokenSecretString, client);
                    } else {
                        getValidCode(crtmpTokenString, crtmpTokenSecretString, client);
                    }
                }
            }

            // The message is chosen from the exception text. "certificate" shows the failure and
            // reports device details, "hostname" shows the network error, and anything else shows
            // the generic failure with the text.
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog();
                e.printStackTrace();
                if (e.getMessage() != null && e.getMessage().contains("certificate")) {
                    try {
                        getHelper().showMessage(RegisterNameActivity.this.getString(R.string.register_fail) + "：" + e.getMessage());
                        NewApiHttpClient.getInstance().sendMobileInfo(RegisterNameActivity.this, "requestTempToken", regName);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                } else if (e.getMessage() != null && e.getMessage().contains("hostname")) {
                    getHelper().showMessage(R.string.login_neterror);
                } else {
                    getHelper().showMessage(RegisterNameActivity.this.getString(R.string.register_fail) + "：" + e.getMessage());
                }
                LogUtils.dTag(TAG, "TemporaryToken onFailure:," + e.getMessage());
            }

            // The JSON-array failure variant only logs and defers to the base handler.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                LogUtils.dTag(TAG, "requestTemporaryToken response:" + throwable.getMessage() + ".statusCode=" + statusCode);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Logs out, then unInit and initOpenIM with the new mInstance before logging in again; this
     * order runs the new login against a freshly initialised client. A logout error is only
     * logged.
     */
    private void retryLogoutIM() {
        OpenIMClient.getInstance().logout(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                Log.i("ImTrace","logoutIM logout");
            }
            @Override
            public void onSuccess(String data) {
                Log.i("ImTrace","logoutIM onSuccess");
                OpenIMClient.getInstance().unInit();
                IMEvent.getInstance().initOpenIM(null, mInstance);
                loginIM();

            }
        });
    }

    /**
     * Asks for a contact before support starts. && binds tighter than ||, so input passes when it
     * is 11 digits or a valid email: "12345678901" is accepted and the 10-digit "1234567890" is
     * rejected.
     */
    private void showEditVcsTipDialog() {
        editVcsTipDialog = DialogUtil.getInstance().showEditVcsTipDialog(this, getString(R.string.comm_not_goto_vcs), null, new DialogUtil.DialogCallback() {
            @Override
            public void commit() {
            }

            @Override
            public void commit(String str) {
                String account = UbiaUtil.lowCaseAccount(str);
                if (StringUtils.isEmpty(account) ||
                  !(StringUtils.isDigital(account) && account.length() == 11 || UbiaUtil.validateEmail(account))) {
                    getHelper().showMessage(R.string.login_register_email_phone_format_err);
                    return;
                }

                editVcsTipDialog.dismiss();
                // The unlowered input is kept for the support bundle, while the lowercased copy
                // was only used for validation.
                emailPhone = str;
                getIMGuestInfo();
            }

            @Override
            public void cancel() {

            }
        });
    }


    /**
     * Continues to support only when the IM link reports connected. In that case it builds the
     * bundle with the group id, the contact and the "kufu" flag, then closes the wait dialog.
     * Otherwise it sets isToFeedback so the connection listener retries once the link is up.
     */
    private void toFeedback() {
        // 1: IM connection established
        if (IMEvent.getInstance().connectState == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("group_id", Constant.groupID);
            bundle.putString("send_email_phone",emailPhone);
            bundle.putInt("kufu",1);
            dismissWaitDialog();
        } else {
            isToFeedback = true;
        }
    }


    /**
     * Only failures that carry an AuthError are shown. runOnUiThread keeps the toast on the main
     * thread whichever thread delivers the callback.
     */
    @Override
    public void OnLoginAuthResult(final int result, final AuthError authError) {
        if (result == LoginAuthUtil.RESULT_FAIL && authError != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.dTag(TAG, "OnLoginAuthResult:" + authError.getLocalizedMessage());
                    getHelper().showMessageLong(authError.getLocalizedMessage());

                }
            });
        }
    }

    @Override
    public void OnLoginAuthToken(String resultToken, String isEmail) {
    }

    /**
     * The auth helper's loading hooks map directly onto this activity's wait dialog.
     */
    @Override
    public void OnLoginLoadDismiss() {
        dismissWaitDialog();
    }

    @Override
    public void OnLoginLoadShow(String msg) {
        showWaitDialog();
    }

    /**
     * Opens the login screen and finishes this one; a repeated tap reported by isDoubleClick does
     * neither.
     */
    public void goLogin(View view) {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        if (UbiaUtil.isDoubleClick()) return;
        startActivity(intent);
        finishActivity();
    }

    /**
     * The checks run in a fixed order: agreement accepted, then a country chosen, then the account
     * validated in readyGetValidCode.
     */
    public void goNextStep(View view) {
        if (!protocolCb.isChecked()) {
            getHelper().showMessage(R.string.register_protocol_tip);
        } else if (StringUtils.isEmpty(countryTv.getText().toString())) {
            getHelper().showMessage(R.string.main_family_add_country_empty);
        } else {
            readyGetValidCode();
        }
    }

    /**
     * loginAuthUtil is created in onCreate, so these handlers rely on that having run.
     */
    public void loginFacebook(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        loginAuthUtil.loginFacebook(this);
    }

    public void loginWithAmazon(View view) {
        if (UbiaUtil.isDoubleClick()) return;
        loginAuthUtil.loginAmazon();
    }

    /**
     * Request 111 is the country picker started from countryTv. Its JSON result sets the name and
     * saves the hex code. Every other result, including 111 without RESULT_OK, goes to the
     * Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111 && resultCode == RESULT_OK) {
            Country country = Country.fromJson(data.getStringExtra("country"));
            countryTv.setText(country.name);
            getCountryCode();
        } else {
            loginAuthUtil.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Registers with ActivityManager and inflates the layout before the base onCreate. It then
     * binds the views, builds the agreement text, starts the IP-based country lookup and prepares
     * social login, in that order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_register_name);
        super.onCreate(savedInstanceState);


        login_node = getHelper().getConfig("LOGIN_NODE");
        intViewId();
        initProtocolText();
        fillCountry(null, null);
        initAmazonLoginAuth();


        // In the language that isLanguageCns detects, both social login buttons are hidden.
        if (UbiaUtil.isLanguageCns()) {
            findViewById(R.id.login_with_amazon).setVisibility(View.GONE);
            findViewById(R.id.f_login_button).setVisibility(View.GONE);
        }

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // The request code 111 used here is the one onActivityResult checks.
        if (countryTv != null) {
            countryTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getApplicationContext(),
                      CountryListActivity.class), 111);
                }
            });
        }

        vscTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the preference is true, the contact dialog is skipped and support starts
                // with a null contact.
                if(SPUtils.getInstance().getBoolean("send_email_phone",false)){
                    emailPhone = null;
                    getIMGuestInfo();
                }else{
                    showEditVcsTipDialog();
                }
            }
        });

        // Without this registration, a toFeedback deferred through isToFeedback would never
        // resume.
        IMEvent.getInstance().addConnListener(myOnConnListener);
    }

    @Override
    public void onDestroy() {
        // Releases the Country state and unregisters the same listener instance that was added in
        // onCreate.
        Country.destroy();
        IMEvent.getInstance().removeConnListener(myOnConnListener);
        super.onDestroy();
    }

    /**
     * Back first closes a visible WebView and returns false without calling super. Otherwise
     * ActivityManager finishes the current activity, and the event then still goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
          && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (webView.getVisibility() == View.VISIBLE) {
                webView.setVisibility(View.GONE);
                return false;
            } else
                ActivityManager.getAppManager().finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Sets the application-wide background flag on each pause; nothing in this activity clears
        // it.
        UbiaApplication.isBackgroundRun = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the Amazon RequestContext so a login started in the browser can
        // deliver its result.
        requestContext.onResume();
    }

    /**
     * Fills the privacy URL template with the app name and opens it in the /my/WebHelper page,
     * titled with the privacy link text.
     */
    public void showPrivacy() {
        if(UbiaUtil.isDoubleClick()) return;
        String privacy_url =  String.format(getString(R.string.comm_privacy_url), "xegapro");
        ARouter.getInstance().build("/my/WebHelper").withString("url", privacy_url).withString("title", getString(R.string.register_protocol_title_2)).navigation();
    }

    /**
     * Same as showPrivacy but for the terms URL, and it also sets is_show_help to true.
     */
    public void showTermService() {
        if(UbiaUtil.isDoubleClick()) return;
        String term_service_url =  String.format(getString(R.string.comm_term_service_url), "xegapro");
        ARouter.getInstance().build("/my/WebHelper").withString("url", term_service_url).withString("title", getString(R.string.register_protocol_title_1)).withBoolean("is_show_help", true).navigation();
    }

    /**
     * Only onConnectSuccess acts. If a support request was deferred, it calls toFeedback and then
     * clears the flag. The other connection events are ignored.
     */
    public class ConnectionListener implements OnConnListener {
        @Override
        public void onConnecting() {

        }
        @Override
        public void onConnectSuccess() {
            if (isToFeedback) {
                toFeedback();
                isToFeedback = false;
            }
        }
        @Override
        public void onConnectFailed(final int code, final String error) {

        }
        @Override
        public void onKickedOffline() {

        }
        @Override
        public void onUserTokenExpired() {

        }
    }


}
