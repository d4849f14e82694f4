/*
 * Drives the registration step where the user requests a verification code for the account in
 * regName and then submits it. Tapping send restarts a 60-second countdown, fetches a temporary
 * token, records it on the current user and the API context, and then asks the server for a code.
 * Tapping next works only while the code field is non-empty; it checks the code with the server
 * and, on success, opens the password screen. A Handler runs the countdown through the shared
 * count field, and an RxBus subscription updates the region label whenever a Country is posted.
 */
package cn.sylato.login.register;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import cn.sylato.UBell.R;
import cn.sylato.bean.json.RegisterJsonBean;
import cn.sylato.login.CountryListActivity;
import cn.sylato.login.repository.LoginRepository;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.command.BindingConsumer;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.mvvm.utils.RegexUtils;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.StringUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;
import com.http.HttpClient;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.country.Country;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_ValidCodeRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Locale;

import org.json.JSONObject;

public class RegisterValidateViewModel extends BaseAbViewModel<LoginRepository> {
    /**
     * The identity hash in the tag keeps log lines from separate instances apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Construction already starts a countdown, so the send button is disabled for the first 60
     * seconds. The text set on the next line is at once replaced by the countdown text.
     */
    public RegisterValidateViewModel(@NonNull Application application, LoginRepository model) {
        super(application, model);
        validCodeTxt.set(getString(R.string.register_validate_send));
        updateSendButton();
    }

    public UIChangeObservable uc = new UIChangeObservable();
    /**
     * These are public and, apart from country in fillLocal, are never assigned in this class.
     * regName must be set before onCreate and token before validVerificationCode.
     */
    public String regName, country, token;
    public ObservableField<String> validCodeTxt = new ObservableField<>("");
    public ObservableField<String> validCodeTxtTip = new ObservableField<>("");
    public ObservableField<String> validCode = new ObservableField<>("");
    public ObservableBoolean validCodeEnabled = new ObservableBoolean(false);
    /**
     * onTChangeCommand sets this from the code field's text, and nextOnClickCommand checks it.
     */
    public ObservableBoolean regBtnClickable = new ObservableBoolean(false);
    public ObservableField<String> local = new ObservableField<>("");
    private HttpClient client = HttpClient.getInstance();
    public BindingCommand backOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            finish();
        }
    });

    public BindingCommand nextOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // A tap on next is ignored while the code field is empty.
            if (regBtnClickable.get()) {
                uc.hideSoftInputEvent.postCall();
                validVerificationCode();
            }
        }
    });
    public BindingCommand validateOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            readyGetValidCode();
        }
    });
    public BindingCommand helpOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // The default locale's language code fills any format placeholder in the help URL
            // resource. The "/account" suffix is appended before formatting, so it is parsed as
            // part of the format too.
            String helpUrl = String.format(getString(R.string.comm_help_center_url) + "/account", Locale.getDefault().getLanguage());
            helpUrl += "?app=XegaPro";
            ARouter.getInstance().build("/my/WebHelper").withString("url", helpUrl)
                    .withString("title", getString(R.string.help_center)).withBoolean("is_show_help", true)
                    .withBoolean("is_visit", true).navigation();
        }
    });

    public BindingCommand<String> onTChangeCommand = new BindingCommand<String>(new BindingConsumer<String>() {
        @Override
        public void call(String cs) {
            // Only an exactly empty string disables next; whitespace alone enables it.
            if (cs.equals("")) {
                regBtnClickable.set(false);
            } else {
                regBtnClickable.set(true);
            }
        }
    });
    public BindingCommand localOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            startActivity(CountryListActivity.class);
        }
    });

    /**
     * Holds the seconds left. The tick handler and updateSendButton share it.
     */
    private int count = 60;

    /**
     * Each tick shows count, queues the next tick one second later, then decrements. Trace:
     * updateSendButton shows 60, the first tick shows 60 again and leaves 59, and the tick that
     * sees 0 restores the send text and enables the button. This Handler constructor binds to the
     * creating thread's Looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            validCodeTxt.set(String.format(getString(cn.sylato.login.R.string.my_send_code_s), count));
            // The next tick is queued before the zero check, so that removeMessages can cancel the
            // tick queued here.
            handler.sendEmptyMessageDelayed(0, 1000);
            if (count == 0) {
                validCodeEnabled.set(true);
                validCodeTxt.set(getString(R.string.register_validate_send));
                handler.removeMessages(0);
            }
            // After the final tick this leaves -1, and updateSendButton resets it to 60 before the
            // next run.
            count--;
            return false;
        }
    });

    /**
     * Sets the token pair on the given client, then posts the account with type 1 and mode 0. Mode
     * becomes 1 when StringUtils.isDigital accepts the account name.
     */
    private void getValidCode(String token, String token_secret, HttpClient client) {
        client.setToken(token, token_secret);
        RegisterJsonBean registerBean = new RegisterJsonBean();
        registerBean.setAccount(regName);
        registerBean.setToken(token);
        registerBean.setType(1);
        registerBean.setMode(0);
        registerBean.setApp("xegapro");
        if (StringUtils.isDigital(regName)) {
            registerBean.setMode(1);
        }

        NewApiHttpClient.getInstance().getVerificationCode(getApplication(), registerBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag(TAG, "getMobileVerificationCode response:" + response);
                try {
                    int status = response.optInt("code");
                    // A non-zero code shows the server's msg, but the countdown keeps running, so
                    // a retry waits for it to end.
                    if (status != 0) {
                        getHelper().showMessage(response.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // A transport failure is only logged, and the button stays disabled until the
                // countdown finishes.
                LogUtils.dTag(TAG, "getMobileVerificationCode onFailure:" + content);
            }
        });
    }

    /**
     * The countdown starts before the token request, and only that request's error path stops it
     * early.
     */
    private void readyGetValidCode() {
        updateSendButton();
        requestTemporaryTokenAndRegister();
    }

    /*
     * 获取临时Token
     */
    @SuppressLint("CheckResult")
    private void requestTemporaryTokenAndRegister() {
        UbiaApiType_GetTemporaryTokenRequest request = new UbiaApiType_GetTemporaryTokenRequest();
        ServerApiClient.getApiService().callGetTemporaryToken(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A null response or a non-zero code ends the flow silently, and no code is
                    // requested.
                    if (response == null || response.getCode() != 0) {
                        return;
                    }
                    // The temporary token is stored on the current user and passed to the API
                    // context together with the saved USER_UUID preference. This happens before
                    // the code is requested.
                    String uToken = response.getData().token;
                    UserManager.getInstance().getUser().setUserToken(uToken);
                    String uuid = PreferenceUtil.getInstance().getString("USER_UUID");
                    ApiService.Companion.getDefaultOne().updateApiContextLoginInfo(uToken, uuid);
                    // The temporary token and its secret go to getValidCode, which sets them on
                    // the shared HttpClient.
                    getValidCode(uToken, response.getData().token_secret, client);
                }, throwable -> {
                    // On a token failure the pending tick is cancelled and the send button
                    // re-enabled at once, so the user can retry without waiting.
                    LogUtils.dTag(TAG, "requestTemporaryToken onFailure:" + throwable.getMessage());
                    getHelper().showMessage(R.string.login_neterror);
                    handler.removeMessages(0);
                    validCodeEnabled.set(true);
                    validCodeTxt.set(getString(R.string.register_validate_send));
                });
    }

    private void updateSendButton() {
        // Every call starts again from 60, whatever value the previous countdown reached.
        count = 60;
        validCodeTxt.set(String.format(getString(cn.sylato.login.R.string.my_send_code_s), count));
        validCodeEnabled.set(false);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    public class UIChangeObservable {
        // 密码开关观察者
        public SingleLiveEvent<Boolean> pSwitchEvent = new SingleLiveEvent<>();
        /**
         * Posted just before the code is validated, so the view can close the keyboard.
         */
        public SingleLiveEvent<Void> hideSoftInputEvent = new SingleLiveEvent<>();
    }

    public void fillLocal() {
        String countryName = getHelper().getConfig("COUNTRYNAME");
        // A saved COUNTRYNAME takes priority over looking the name up from the country code.
        if (countryName != null) {
            local.set(countryName);
        } else {
            // COUNTRYCODE is hex and 1-based, e.g. "1A" is 26 and picks entry 25 of
            // country_name_list. A missing code reads as "E2"; a zero code throws.
            int index = Integer.parseInt(StringUtils.isEmpty(getHelper().getConfig("COUNTRYCODE")) ? "E2" : getHelper().getConfig("COUNTRYCODE"), 16) - 1;
            // country is assigned only on this path here, so when a saved name exists the log
            // below may show it as null.
            country = getApplication().getResources().getStringArray(R.array.country_name_list)[index];
            local.set(country);
        }
        // This logs the raw COUNTRYCODE without parsing it.
        Log.d(TAG, "fillLocal:" + getHelper().getConfig("COUNTRYCODE") + ",country=" + country);
    }

    public void goNextStep() {
        Bundle bundle = new Bundle();
        // The password screen receives the account under "name" and the entered code under
        // "validate".
        bundle.putString("name", regName);
        bundle.putString("validate", validCode.get());
        startActivity(RegisterPasswordMvActivity.class, bundle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // If regName has not been set yet, String.format inserts the text "null" into the tip.
        validCodeTxtTip.set(String.format(getString(R.string.register_validate_send_tip), regName));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the queued tick stops the countdown from updating fields after the view model
        // is destroyed.
        handler.removeMessages(0);
        RxSubscriptions.remove(mSubscription);
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Each posted Country updates the label, but a saved COUNTRYNAME still wins over the
        // event's name.
        mSubscription = RxBus.getDefault().toObservable(Country.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Country>() {
                    @Override
                    public void accept(Country o) {
                        String countryName = getHelper().getConfig("COUNTRYNAME");
                        if (countryName != null) {
                            local.set(countryName);
                        } else {
                            local.set(o.name);
                        }
                    }
                });
        RxSubscriptions.add(mSubscription);
    }

    private Disposable mSubscription;

    @SuppressLint("CheckResult")
    public void validVerificationCode() {
        showDialog();
        String code = validCode.get();
        UbiaApiType_ValidCodeRequest codeRequest = new UbiaApiType_ValidCodeRequest();
        codeRequest.account = regName;
        codeRequest.app = "xegapro";
        codeRequest.code = code;
        // Both mode and type are fixed at 1 here. getValidCode, by contrast, picks its mode from
        // the account's form.
        codeRequest.mode = codeRequest.type = 1L;
        // This sends the public token field, not the temporary token fetched in
        // requestTemporaryTokenAndRegister.
        codeRequest.token = token;
        // The mobile field is filled only when regName passes RegexUtils.isMobileExact.
        if (RegexUtils.isMobileExact(regName)) {
            codeRequest.mobile = regName;
        }
        Log.d(TAG, "validVerificationCode=" + UserManager.getInstance().getUser().getUserToken());
        ServerApiClient.getApiService().callValidCode(codeRequest)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismissDialog();
                    // A null response just hides the dialog. A non-zero code is shown through
                    // showErrMsg, and code 0 moves on to the password step.
                    if (response != null) {
                        if (response.getCode() != 0) {
                            NewApiHttpClient.showErrMsg(getApplication(), response.getCode());
                        } else {
                            goNextStep();
                        }
                    }
                }, throwable -> {
                    // An error only hides the dialog and logs, so the user stays on this screen.
                    dismissDialog();
                    Log.d(TAG, "validVerificationCode throwable=" + throwable.getMessage());
                });
    }
}
