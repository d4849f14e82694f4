/*
 * Drives an account registration screen: data-bound fields hold the password, its confirmation and
 * the captcha, and three text-change commands keep the register button enabled only while all
 * three are non-empty. Tapping the captcha image, at most once per 2000 ms, first fetches a
 * temporary token, stores it in the user session and API context, then requests a captcha image
 * whose URL is published to the view. The register command checks password complexity, length and
 * that both entries match before sending a V3 register request. Results reach the view through
 * observable flags and the one-shot events in UIChangeObservable, and a Country posted on RxBus
 * updates the displayed region until onDestroy removes that subscription.
 */
package cn.sylato.login.register;

import android.annotation.SuppressLint;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import cn.sylato.UBell.R;
import cn.sylato.bean.json.RegisterJsonBean;
import cn.sylato.login.CountryListActivity;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.DemoRepository;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.command.BindingConsumer;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.mvvm.utils.RegexUtils;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;
import com.http.Base64;
import com.http.HttpClient;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.country.Country;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_CaptchaCreateReplyData;
import com.sylato.serverapi.type.UbiaApiType_CaptchaCreateRequest;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_RegisterV3Request;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import org.json.JSONObject;

public class RegisterEmailViewModel extends BaseAbViewModel<DemoRepository> {
    /**
     * Appends the instance's identity hash in hex to the class name, so log lines from two live
     * instances can be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() +"@"+ Integer.toHexString(this.hashCode());
    /**
     * Assigned only when the temporary-token request returns code 0; registerPhone sends it as
     * temp_token.
     */
    public String tempToken;

    public String country;
    /**
     * Account name sent in the captcha and register requests and saved as the user name on
     * success; nothing in this class assigns it, so the caller must set it before either request.
     */
    public String regName;
    public ObservableField<String> password = new ObservableField<>("");
    public ObservableField<String> password2 = new ObservableField<>("");
    public ObservableField<String> validateCode = new ObservableField<>("");
    /**
     * Starts as the tap-to-refresh hint and is replaced by the verification-error text when
     * registration answers code 10008.
     */
    public ObservableField<String> validateCodeTip = new ObservableField<>(getString(R.string.login_click_picture_to_change_code));
    public ObservableField<String> validCodeImgUrl = new ObservableField<>("");
    public ObservableField<String> local = new ObservableField<>("");
    /**
     * Starts false and is recomputed on every edit by each of the three text-change commands.
     */
    public ObservableBoolean regBtnClickable = new ObservableBoolean(false);

    /**
     * Set to false when registration answers 10008; nothing here sets it back to true.
     */
    public ObservableBoolean isValidCode = new ObservableBoolean(true);

    public RegisterEmailViewModel(@NonNull Application application) {
        super(application);

    }

    /**
     * Time of the last captcha request that was actually sent; starts at 0, so the first tap
     * always passes the throttle.
     */
    private long lastTime;
    /**
     * Minimum gap in milliseconds between two captcha requests.
     */
    private int retryTime = 2000;

    public UIChangeObservable uc = new UIChangeObservable();

    /**
     * 注册 获取验证码时刷新验证码
     */
    @SuppressLint("all")
    private void getValidCode(String token, String token_secret, HttpClient client) {
      // Shows a progress dialog that both the success and the error callbacks dismiss.
      showTimeDialog(20,getString(cn.sylato.login.R.string.comm_com_wait));
        UbiaApiType_CaptchaCreateRequest req = new UbiaApiType_CaptchaCreateRequest();
        // Type 1 and a code built from the current time in milliseconds as a decimal string go
        // with the account and the temporary token.
        req.account = regName;
        req.token = token;
        req.type = 1;
        req.app = "xegapro";
        req.code = System.currentTimeMillis() + "";
        ServerApiClient.getApiService().callCaptchaCreate(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(@NonNull BaseResponse response) throws Exception {
                        // Dismissed before the code is checked, so the dialog closes whatever the
                        // server answers.
                        dismissDialog();
                        if (response != null) {
                            // Only code 0 changes the image; any other code leaves the previous
                            // captcha URL in place and shows nothing.
                            if (response.getCode() == 0) {
                                // The cast relies on the captcha call returning
                                // CaptchaCreateReplyData.Data as its payload.
                                String img = ((UbiaApiType_CaptchaCreateReplyData.Data) response.getData()).img;
                                validCodeImgUrl.set(img);
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Errors reuse the register-failure text followed by the throwable's
                        // message.
                        getHelper().showMessage(getString(cn.sylato.login.R.string.register_fail) + "：" + throwable.getMessage());
                        dismissDialog();
                    }
                });
    }


    /**
     * 注册
     */
    @SuppressLint("all")
    private void register() {
        showDialog();
        UbiaApiType_RegisterV3Request req = new UbiaApiType_RegisterV3Request();
        req.account = regName;
        req.account_type = 0;
        req.app = "xegapro";
        // Falls back to "E2" when no COUNTRYCODE is saved; registerPhone and fillLocal use the
        // same fallback.
        req.lbs_code = StringUtils.isEmpty(getHelper().getConfig("COUNTRYCODE")) ? "E2" : getHelper().getConfig("COUNTRYCODE");
        // The password text is not sent as typed: it is run through the hmac_sha1 helper,
        // Base64-encoded, then passed through get_replace_str.
        req.password = HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password.get(), ""))));
        req.captcha = validateCode.get();
        Log.d(TAG, "register request=" + req);
        ServerApiClient.getApiService().callRegisterV3(req).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(@NonNull BaseResponse response) throws Exception {
                        dismissDialog();
                        if (response != null) {
                            // Kept as a string so it can travel with the message in
                            // showDialogEvent, e.g. ["0", success text].
                            String code = response.getCode() + "";
                            String msg = "";
                            // On success the name, last name, password, an emptied
                            // LAST_LOGIN_METHOD and IS_CHECKED=true are saved before the view is
                            // told, so the saved values exist by the time it reacts.
                            if (response.getCode() == 0) {
                                msg = getString(cn.sylato.login.R.string.login_register_success);
                                getHelper().saveConfig("LOGIN_USER_NAME", regName);
                                getHelper().saveConfig("LAST_USER_NAME", regName);
                                getHelper().saveConfig("USER_PASSWORD", password.get());
                                getHelper().saveConfig("LAST_LOGIN_METHOD", "");
                                getHelper().saveConfig("IS_CHECKED", true);
                                uc.showDialogEvent.setValue(new String[]{code, msg});
                            } else if (response.getCode() == 10008) {
                                msg = getString(R.string.comm_reset_validate_err);
                                validateCodeTip.set(getString(R.string.login_verification_code_error));
                                isValidCode.set(false);
                            } else {
                                // Any other code is shown with its number, e.g. the failure text,
                                // a full-width colon, then 10003.
                                getHelper().showMessage(getApplication().getString(R.string.register_fail) + "：" + response.getCode());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        LogUtils.eTag(TAG, "register throwable:" + throwable.getMessage());
                        getHelper().showMessage(getString(cn.sylato.login.R.string.register_fail) + "：" + throwable.getMessage());
                    }
                });


    }

    /**
     * 注册手机
     */
    @SuppressLint("all")
    private void registerPhone() {

        // Builds a JSON bean with account_type 1, where register uses 0, and carries the temporary
        // token instead of a captcha.
        RegisterJsonBean bean = new RegisterJsonBean();
        bean.setAccount(regName);
        bean.setTemp_token(tempToken);
        bean.setApp("xegapro");
        bean.setLbs_code(StringUtils.isEmpty(getHelper().getConfig("COUNTRYCODE")) ? "E2" : getHelper().getConfig("COUNTRYCODE"));
        bean.setPassword(HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password.get(), "")))));
        bean.setAccount_type(1);
        NewApiHttpClient.getInstance().register(getApplication(),bean,new JsonHttpResponseHandler(){

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, throwable, errorResponse);
                        getHelper().showMessage(getString(R.string.register_fail) + "："+throwable.getMessage());
                    }

                    @Override
                    public void onStart() {
                        // The dialog opens as the request starts and closes in onSuccess.
                        showDialog();
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        dismissDialog();
                        if (response.toString() != null) {
                            int code = response.optInt("code");
                            if (code == 0) {
                                // Saves fewer keys than register, then signals the view through
                                // showToastEvent.
                                getHelper().saveConfig("LAST_USER_NAME", regName);
                                getHelper().saveConfig("USER_PASSWORD", password.get());
                                getHelper().saveConfig("IS_CHECKED", true);
                                uc.showToastEvent.setValue(true);
                            } else {
                                getHelper().showMessage(getString(R.string.register_fail) + "："+code);
                            }
                        }
                    }
                });

    }




    /**
     * Despite its name, on code 0 it ends by requesting a captcha through getValidCode; it never
     * calls register itself.
     */
    @SuppressLint("all")
    private void requestTemporaryTokenAndRegister() {
        UbiaApiType_GetTemporaryTokenRequest req = new UbiaApiType_GetTemporaryTokenRequest();
        ServerApiClient.getApiService().callGetTemporaryToken(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(@NonNull BaseResponse response) throws Exception {
                        if (response != null) {
                            if (response.getCode() == 0) {
                                String token = ((UbiaApiType_GetTemporaryTokenReplyData.Data) response.getData()).token;
                                String token_secret = ((UbiaApiType_GetTemporaryTokenReplyData.Data) response.getData()).token_secret;
                                // The token is stored in three places, tempToken, the current user
                                // and the API context with the saved USER_UUID, before the captcha
                                // request that depends on it is made.
                                tempToken = token;
                                UserManager.getInstance().getUser().setUserToken(token);
                                String uuid = PreferenceUtil.getInstance().getString("USER_UUID");
                                ApiService.Companion.getDefaultOne().updateApiContextLoginInfo(token,uuid);
                                getValidCode(token, token_secret, client);
                            }
                        }
                    }
                }, throwable -> {
                    // Only a failed call is reported; a non-zero reply code is silently ignored.
                    getHelper().showMessage(R.string.login_neterror);
                });
    }

    /**
     * Bound to the password field; e.g. with password "abc", confirmation "abc" and captcha "" the
     * button stays disabled.
     */
    public BindingCommand<String> onTChangeCommand = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String s) {
            if (!s.equals("") && !password2.get().equals("") && !validateCode.get().equals("")) {
                regBtnClickable.set(true);
            } else {
                regBtnClickable.set(false);
            }

          // Clears the error flags once the password passes the country's pattern and has at least
          // 8 characters; it never raises them, which only registerOnClickCommand does.
          if(RegexUtils.isPassword(s, getHelper().getConfig("COUNTRYCODE")) && s.length()>=8){
                isPasswordValid.set(true);
                isPasswordError.set(false);
            }
        }

    });
    /**
     * Bound to the confirmation field; same enable rule as onTChangeCommand with the new text in
     * the second slot.
     */
    public BindingCommand<String> onTChangeCommand2 = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String s) {
            if (!password.get().equals("") && !s.equals("") && !validateCode.get().equals("")) {
                regBtnClickable.set(true);
            } else {
                regBtnClickable.set(false);
            }
            // A confirmation equal to the password clears the match and error flags.
            if(s.equals(password.get())){
                isPasswordValid.set(true);
                isPasswordMatch.set(true);
                isPasswordError.set(false);
            }
        }


    });
    /**
     * Bound to the captcha field; it only recomputes the button state.
     */
    public BindingCommand<String> onTChangeCommand3 = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String s) {
            if (!password.get().equals("") && !password2.get().equals("") && !s.equals("")) {
                regBtnClickable.set(true);
            } else {
                regBtnClickable.set(false);
            }


        }

    });


    /**
     * One-shot events the view observes; SingleLiveEvent delivers each value once.
     */
    public class UIChangeObservable {

        /**
         * Toggle events that show or hide the password and confirmation text.
         */
        public SingleLiveEvent<Boolean> pSwitchEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Boolean> p2SwitchEvent = new SingleLiveEvent<>();

        /**
         * Carries the register result as [code, message].
         */
        public SingleLiveEvent<String[]> showDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Boolean> showToastEvent = new SingleLiveEvent<>();
        /**
         * Posted first in registerOnClickCommand so the keyboard closes before validation results
         * show.
         */
        public SingleLiveEvent<Void> hideSoftInputEvent = new SingleLiveEvent<>();

    }

    public BindingCommand passwordShowSwitchOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // A null value counts as false, so the first tap yields true and later taps alternate.
            uc.pSwitchEvent.setValue((uc.pSwitchEvent.getValue() == null || !uc.pSwitchEvent.getValue()));
        }
    });

    public BindingCommand password2ShowSwitchOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            uc.p2SwitchEvent.setValue((uc.p2SwitchEvent.getValue() == null || !uc.p2SwitchEvent.getValue()));
        }
    });

    public BindingCommand finishOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            finish();
        }
    });

    public BindingCommand helpOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // "/account" is appended to the help-center format string before formatting, the
            // device language code such as "en" fills its placeholder, and "?app=XegaPro" follows.
            String url = String.format(getString(R.string.comm_help_center_url) + "/account",Locale.getDefault().getLanguage()) + "?app=XegaPro";
            ARouter.getInstance().build("/my/WebHelper")
                    .withString("url", url)
                    .withString("title", getString(R.string.help_center))
                    .withBoolean("is_show_help", true)
                    .withBoolean("is_visit", true)
                    .navigation();
        }
    });
    //返回
    public BindingCommand backOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {

            finish();
        }
    });
   /**
    * Shared HttpClient singleton passed to getValidCode.
    */
   private HttpClient client = HttpClient.getInstance();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the bus subscription created in registerRxBus.
        RxSubscriptions.remove(mSubscription);
    }
    /**
     * Error text shown under the password fields, chosen in registerOnClickCommand.
     */
    public ObservableField<String> errText = new ObservableField<>("");
    public ObservableBoolean isPasswordMatch = new ObservableBoolean(true);
    public ObservableBoolean isPasswordValid = new ObservableBoolean(true);
    public ObservableBoolean isPasswordError = new ObservableBoolean(false);
    /**
     * Prefers the saved COUNTRYNAME; otherwise parses the country code as hex and subtracts one to
     * index country_name_list, e.g. "0A" gives 10, index 9. A code that is not valid hex throws
     * NumberFormatException.
     */
    public void fillLocal() {

        String country = getHelper().getConfig("COUNTRYNAME");
        if (country != null) {
            this.local.set(country);
        } else {
            String loc = StringUtils.isEmpty(getHelper().getConfig("COUNTRYCODE")) ? "E2" : getHelper().getConfig("COUNTRYCODE");
            loc = Integer.parseInt(loc, 16) - 1 + "";
            String country1 = getApplication().getResources().getStringArray(R.array.country_name_list)[Integer.parseInt(loc)];
            // this.country is only assigned in this branch, so the log below may show null when a
            // saved name was used.
            this.country = country1;
            local.set(this.country);
        }
        Log.d(TAG, "fillLocal:" + getHelper().getConfig("COUNTRYCODE") + ",country=" + this.country);
    }

    private Disposable mSubscription;

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Receives every Country posted on the default bus and handles it on the main thread.
        mSubscription = RxBus.getDefault()

                .toObservable(Country.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Country>() {
                    @Override
                    public void accept(Country country) {
                            // A saved COUNTRYNAME wins over the name carried by the event.
                            String n = getHelper().getConfig("COUNTRYNAME");
                            if(n != null){
                                local.set(n);
                            }else {
                                local.set(country.name);
                            }

                    }
                });
        // Registered with RxSubscriptions so onDestroy can remove it.
        RxSubscriptions.add(mSubscription);
    }

    public BindingCommand validCodeOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // Drops taps within 2000 ms of the last sent request, e.g. taps at t and t+1500 send
            // one request, a tap at t+2500 sends another; lastTime moves only when a request is
            // sent.
            long now = System.currentTimeMillis();
            if (now - lastTime > retryTime) {
                requestTemporaryTokenAndRegister();
                lastTime = now;
            }


        }
    });

    //注册
    public BindingCommand registerOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            uc.hideSoftInputEvent.postCall();

            //密码复杂度校检
            if (!RegexUtils.isPassword(password.get(), getHelper().getConfig("COUNTRYCODE")) || password.get().length()<8 || password.get().length()>32) {

                    // Fails if RegexUtils rejects the password for the saved country or its length
                    // is outside 8 to 32, e.g. a 7-character password; all three flags go to the
                    // error state.
                    isPasswordValid.set(false);
                    isPasswordError.set(true);
                isPasswordMatch.set(false);
                // Korea gets the length message; other countries get the uppercase-requirement
                // message.
                if(UbiaUtil.isKorea(getHelper().getConfig("COUNTRYCODE"))){
                    errText.set(getString(R.string.account_at_least_8_characters));
                }else {
                    errText.set(getString(R.string.login_password_must_contain_uppercase));
                }

                return;
            } else {
                // Matching is checked only after complexity passes, so a weak password reports
                // complexity first.
                if (!password2.get().equals(password.get())) {
                    isPasswordMatch.set(false);
                    isPasswordError.set(true);
                    errText.set(getString(R.string.login_password_donot_match));
                    return;
                }

            }
            // Reached only when both the complexity and the match checks pass.
            register();

        }
    });

    //跳转国家
    public BindingCommand localOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // Opens the country list screen.
            startActivity(CountryListActivity.class);
        }
    });
}
