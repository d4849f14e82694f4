/*
 * Drives the first registration screen, where the user enters an account name, by checking the
 * input and then running a chain of asynchronous server calls. The chain runs in this order: a
 * registration check for the account, then a temporary token request, then either an email captcha
 * request or an SMS code request. Each call runs on the IO scheduler and delivers its result to a
 * handler on the main thread. The next screen opens only from the last handler. Shared state
 * includes the stored COUNTRYCODE and COUNTRYNAME settings, lbsCode and the fallback country name.
 * The view model and the country picker talk through RxBus Country events.
 */
package cn.sylato.login.register;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import cn.sylato.UbiaApplication;
import cn.sylato.login.CountryListActivity;
import cn.sylato.login.R;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.DemoRepository;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.command.BindingConsumer;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.mvvm.utils.RegexUtils;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.http.HttpClient;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.sylato.country.Country;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_CaptchaCreateReplyData;
import com.sylato.serverapi.type.UbiaApiType_CaptchaCreateRequest;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_IsRegisteredAccountReplyData;
import com.sylato.serverapi.type.UbiaApiType_IsRegisteredAccountRequest;
import com.sylato.serverapi.type.UbiaApiType_RegisterStatus;
import com.sylato.serverapi.type.UbiaApiType_SendCodeRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RegisterNameViewModel extends BaseAbViewModel<DemoRepository> {
    /**
     * Adds the identity hash in hex after the simple class name, so log lines from two live
     * instances can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@"
            + Integer.toHexString(hashCode());
    /**
     * Holds the text of the account input, bound to the view; every server request below reads the
     * account from here.
     */
    public ObservableField<String> userName = new ObservableField<>("");
    public ObservableField<CharSequence> userNameHint = new ObservableField<>("");

    /**
     * Holds whether the terms box is ticked; registerOnClickCommand refuses to go on while this is
     * false.
     */
    public ObservableField<Boolean> agreement = new ObservableField<>(false);
    public ObservableField<String> local = new ObservableField<>("");
    /**
     * Set only by onTChangeCommand: true while the input is non-empty.
     */
    public ObservableBoolean regBtnClickable = new ObservableBoolean(false);
    public UIChangeObservable uc = new UIChangeObservable();
    public ObservableInt clearBtnVisibility = new ObservableInt(View.INVISIBLE);

    /**
     * Lbs code the server returned for an account already registered under another app id;
     * resetCountry later maps it back to a country.
     */
    public String lbsCode;

    private Disposable mSubscription;
    private HttpClient mHttpClient;
    private NewApiHttpClient client;

    /**
     * Holds one-shot UI events the view observes; each SingleLiveEvent carries a message string,
     * or nothing for the keyboard event.
     */
    public class UIChangeObservable {
        //弹窗显示
        public SingleLiveEvent<String> showSwitchDialogEvent = new SingleLiveEvent<>(); // 显示对话框
        public SingleLiveEvent<String> showTipDialogEvent = new SingleLiveEvent<>(); // 显示对话框
        public SingleLiveEvent<String> showRegisterTipDialogEvent = new SingleLiveEvent<>();//注册时已注册
        public SingleLiveEvent<Void> hideSoftInputEvent = new SingleLiveEvent<>();
    }

    /**
     * Country name looked up by fillLocal from the stored COUNTRYCODE; the RxBus country
     * subscriber falls back to it when COUNTRYNAME is not stored.
     */
    public String country;
    private String tempToken;
    public String validate;

    public RegisterNameViewModel(@NonNull Application application) {
        super(application);
        mHttpClient = HttpClient.getInstance();
        client = NewApiHttpClient.getInstance();
    }

    //是否同意注册条款事件
    public BindingCommand agreementOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // Uses Boolean.TRUE.equals, so a null value counts as unticked and the first click
            // sets it to true.
            if (Boolean.TRUE.equals(agreement.get())) {
                agreement.set(false);
            } else {
                agreement.set(true);
            }
        }
    });

    //输入框监听
    public BindingCommand<String> onTChangeCommand = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String s) {
            // Only the exact empty string hides the clear button and disables the register button;
            // any other text, even a single space, enables both.
            if (s.equals("")) {
                clearBtnVisibility.set(View.INVISIBLE);
                regBtnClickable.set(false);
            } else {
                clearBtnVisibility.set(View.VISIBLE);
                regBtnClickable.set(true);
            }
        }
    });

    //下一步事件
    public BindingCommand registerOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            //隐藏软键盘
            uc.hideSoftInputEvent.postCall();
            // The checks run in order and stop at the first failure with one message, so an empty
            // name is reported before a missing agreement.
            if (TextUtils.isEmpty(userName.get())) {
                getHelper().showMessage(R.string.login_enter_your_email);
                return;
            }

            if (Boolean.FALSE.equals(agreement.get())) {
                getHelper().showMessage(R.string.login_register_agreement);
                return;
            }

            // Any space anywhere in the name is rejected, including leading and trailing ones.
            if (userName.get().contains(" ")) {
                getHelper().showMessage(R.string.login_register_containspaces);
                return;
            }

            //检测是否是邮箱地址
            if (!UbiaUtil.isChinaMainland(getApplication()) && !RegexUtils.isEmail(userName.get())) {
                getHelper().showMessage(R.string.login_register_email_format_err);
                return;
            }
            ///检测是否是邮箱或者手机号
            if (!RegexUtils.isEmail(userName.get()) && !RegexUtils.isMobileExact(userName.get())) {
                getHelper().showMessage(R.string.login_register_email_phone_format_err);
                return;
            }

            // The waiting dialog shown here is dismissed by onIsRegisteredResponse or
            // onIsRegisteredError.
            showDialog();

            // The registration check starts one second after the click, on a Handler created on
            // the calling thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    checkIsRegister();

                }
            }, 1000);

        }
    });

    //返回点击事件
    public BindingCommand backOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            finish();
        }
    });

    //地区选择点击事件
    public BindingCommand localOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            startActivity(CountryListActivity.class);
        }
    });

    //帮助事件
    public BindingCommand helpOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // Uses the help-center URL resource plus "/account" as a format pattern and fills it
            // with the device language code.
            String help =
                    String.format(getString(cn.sylato.UBell.R.string.comm_help_center_url) +
                                    "/account",
                            Locale.getDefault().getLanguage());
            // The app query parameter is appended after formatting, so it never acts as a format
            // argument.
            help+="?app=XegaPro";

            // Opens the in-app web help page through ARouter, passing the built URL, the title and
            // two display flags as extras.
            ARouter.getInstance().build("/my/WebHelper")
                    .withString("url", help)
                    .withString("title", getString(cn.sylato.UBell.R.string.help_center))
                    .withBoolean("is_show_help", true)
                    .withBoolean("is_visit", true)
                    .navigation();


        }
    });

    //清除输入
    public BindingCommand clearInputOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // Clearing the field also fires the text-change binding, which hides this button and
            // disables register again.
            userName.set("");

        }
    });

    //检查此账号是否注册
    @SuppressLint({"CheckResult", "SetTextI18n", "CommitPrefEdits"})
    private void checkIsRegister() {
            // Asks the server whether the account is registered under a set of app ids, so that
            // onIsRegisteredResponse can handle accounts that belong to sibling apps.
            UbiaApiType_IsRegisteredAccountRequest request =
                    new UbiaApiType_IsRegisteredAccountRequest();

            List<Integer> list = new ArrayList<>();
            // Sends app id 7 when isUCon is true; otherwise it sends both 1 and 21, which are the
            // two ids onIsRegisteredResponse checks.
            if(UbiaAppUtils.isUCon()){
                list.add(7);
            }else {
                list.add(1);
            list.add(21);
            }
            request.account = userName.get();
            request.app_ids = list;

            // The result is ignored, which the CheckResult suppression allows, so the request
            // cannot be cancelled if the view model is destroyed.
            ServerApiClient.getApiService().callIsRegisteredAccount(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((response) -> onIsRegisteredResponse(response),
                            throwable -> onIsRegisteredError(throwable));


    }

    @SuppressLint({"CheckResult", "SetTextI18n", "CommitPrefEdits"})
    private void getCaptchaCode(String temporaryToken) {
        //根据邮箱地址获取验证码
        showTimeDialog(20, getString(R.string.comm_com_wait));

        // Requests an image captcha for an email account, using the temporary token from
        // onTemporaryTokenResponse; the timed dialog above lasts up to 20 units unless the
        // response dismisses it.
        UbiaApiType_CaptchaCreateRequest request = new UbiaApiType_CaptchaCreateRequest();
        request.account = userName.get();
        request.token = temporaryToken;
        request.type = 1;
        request.app = "xegapro";
        // The code field is the current time in milliseconds as a string, so each request carries
        // a different value.
        request.code = "" + System.currentTimeMillis();
        ServerApiClient.getApiService().callCaptchaCreate(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> onCaptchaCodeResponse(temporaryToken, response),
                        throwable -> onCaptchaCodeError(throwable));
    }

    @SuppressLint({"CheckResult", "SetTextI18n", "CommitPrefEdits"})
    private void getValidCode(String temporaryToken) {
        //根据手机号获取验证码
        UbiaApiType_SendCodeRequest request = new UbiaApiType_SendCodeRequest();
        // Asks the server to send a verification code to a phone account, with type and mode both
        // 1 and the temporary token as authorization.
        request.app = "xegapro";
        request.account = userName.get();
        request.type = 1L;
        request.mode = 1L;
        request.token = temporaryToken;
        ServerApiClient.getApiService().callSendCode(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> onValidCodeResponse(temporaryToken, response),
                        throwable -> onValidCodeError(throwable));
    }

    /**
     * Decides whether to stop because the account already belongs to a sibling app, or to go on
     * with a new registration through requestTemporaryTokenAndRegister.
     */
    private void onIsRegisteredResponse(BaseResponse baseResponse) {
        //成功
        if (baseResponse != null) {
            // Dismissed only for a non-null response; the token step that follows shows its own
            // timed dialog.
            dismissDialog();
            int code = baseResponse.getCode();
            if (code == 0) {
                List<UbiaApiType_RegisterStatus> registerStatus = ((UbiaApiType_IsRegisteredAccountReplyData.Data)baseResponse.getData()).registrations;
                // Sorting puts app id 21 before app id 1, so when both are registered the 21
                // branch wins and returns first.
                sortAppid(registerStatus);
                for (UbiaApiType_RegisterStatus status : registerStatus) {
                    // Unregistered entries are skipped; if none match a branch, the loop ends and
                    // registration goes ahead.
                    if (status.is_registered) {
                        if(UbiaAppUtils.isUboxPro()) { // 多区域的APP
                            // For an account registered under id 21 in the multi-region app, this
                            // stores its lbs code as COUNTRYCODE, switches the API region and
                            // posts a sticky event, then shows the already-registered dialog and
                            // stops.
                            if (status.app_id == 21) {// UBOX注册成功了，但未选择，弹框提示
                                lbsCode = status.lbs_code;
                                getHelper().saveConfig("COUNTRYCODE", lbsCode);
                                RxBus.getDefault().postSticky(ConstantsEvent.LOGIN_REG_SHOWUSER_EVENT);
                                ServerApiClient.setServiceApiRegionCode(UbiaUtil.getRegionCode());
                                String infoStr = getString(R.string.login_register_isregister_ios);
                                infoStr = String.format(infoStr,"UBoxPro");
                                if (!UbiaUtil.isChinaMainland(getApplication())) {
                                    infoStr = String.format(getString(R.string.login_register_isregister_ios2),"UBoxPro");
                                }
                                uc.showRegisterTipDialogEvent.setValue(infoStr);
                                return;
                            } else if (status.app_id == 1) { // 原现区账户
                                lbsCode = status.lbs_code;
                                String oldLbsCode = new ActivityHelper(UbiaApplication.context).getConfig("COUNTRYCODE");
                                if (oldLbsCode.equalsIgnoreCase(lbsCode)) {
                                    getHelper().saveConfig("COUNTRYCODE", lbsCode);
                                    ServerApiClient.setServiceApiRegionCode(UbiaUtil.getRegionCode());
                                    RxBus.getDefault().postSticky(ConstantsEvent.LOGIN_REG_SHOWUSER_EVENT);
                                    String infoStr = getString(R.string.login_register_isregister_other_ios);
                                    infoStr = String.format(infoStr,"UBox");
                                    if (!UbiaUtil.isChinaMainland(getApplication())) {
                                        infoStr = String.format(getString(R.string.login_register_isregister_other_ios2),"UBox");
                                    }
                                    uc.showSwitchDialogEvent.setValue(infoStr);

                                    return;
                                }
                            }
                        }
                    }
                }

                // Reached when the call succeeds and no sibling-app rule stopped the flow.
                requestTemporaryTokenAndRegister();
            } else {
                getHelper().showMessage(baseResponse.getMessage());
            }
        }
    }

    /**
     * Any network or parsing failure shows the generic network-error tip and ends the flow.
     */
    private void onIsRegisteredError(Throwable throwable) {
        //失败
        uc.showTipDialogEvent.setValue(getString(cn.sylato.UBell.R.string.login_neterror));
        dismissDialog();
    } //end onIsRegisteredError

    /**
     * The code checks are independent ifs, so only one of 0, 20003, 10005 or 10004 can match; any
     * other code closes the dialog with no message.
     */
    private void onCaptchaCodeResponse(String temporaryToken, BaseResponse baseResponse) {
        //成功
        dismissDialog();
        if (baseResponse != null) {
            int code = baseResponse.getCode();
            if (code == 0) {
                // The captcha image travels in the bundle to RegisterEmailMvActivity together with
                // the account and the temporary token.
                String captcha = ((UbiaApiType_CaptchaCreateReplyData.Data)baseResponse.getData()).img;
                Bundle bundle = new Bundle();
                bundle.putString("name", userName.get());
                bundle.putString("tempToken", temporaryToken);
                bundle.putString("captcha", captcha);
                startActivity(RegisterEmailMvActivity.class, bundle);
            }

            // 20003 means the address is already in use and is shown in a tip dialog, not a toast.
            if (code == 20003) { //邮箱已经被占用
                uc.showTipDialogEvent.setValue(getString(cn.sylato.UBell.R.string.register_exist_tip));
            }
            if (code == 10005) {
                getHelper().showMessage(R.string.login_register_email_phone_format_err);
            }
            if (code == 10004) {//验证码发送失败
                getHelper().showMessage(R.string.register_chekcode_send_failure);
            }
        }
    }

    /**
     * Appends the throwable's message after a full-width colon to the generic failure text.
     */
    private void onCaptchaCodeError(Throwable throwable) {
        //失败
        getHelper().showMessage(getString(R.string.register_fail) + "：" + throwable.getMessage());
        dismissDialog();
    }

    /**
     * Only code 0 moves on to RegisterValidateMvActivity; 20000, 20003 and 10012 each map to their
     * own message, and other codes show nothing.
     */
    private void onValidCodeResponse(String temporaryToken, BaseResponse baseResponse) {
        //成功
        dismissDialog();
        if (baseResponse != null) {
            int code = baseResponse.getCode();
            if (code == 0) {
                //发送验证码成功 手机验证
                Bundle bundle = new Bundle();
                bundle.putString("name", userName.get());
                // The token is passed under the key "token", while the email path uses
                // "tempToken".
                bundle.putString("token", temporaryToken);
                startActivity(RegisterValidateMvActivity.class, bundle);
            } else if (code == 20000) {
                getHelper().showMessage(R.string.comm_reset_account_null);//账号为空
            } else if (code == 20003) {
                getHelper().showMessage(R.string.register_exist_tip); // 账号已被占用
            } else if (code == 10012) {//手机号码错误
                getHelper().showMessage(R.string.register_password_mobile_err);
            }
        }
    }

    private void onValidCodeError(Throwable throwable) {
        //失败
        getHelper().showMessage(getString(R.string.register_fail) + "：" + throwable.getMessage());
        dismissDialog();
    }

    /**
     * Stores the new token in the API context with the saved USER_UUID, then chooses the email or
     * the phone path based on the account format.
     */
    private void onTemporaryTokenResponse(BaseResponse baseResponse) {
        //成功
        try {
            if (baseResponse != null) {
                int code = baseResponse.getCode();
                // A success code with null data counts as a failure here and shows the
                // registration-failed message.
                if (code == 0 && baseResponse.getData() != null) {
                    Log.d(TAG, "getData=" + ((UbiaApiType_GetTemporaryTokenReplyData.Data)baseResponse.getData()).getClass().getName());
                    String token = ((UbiaApiType_GetTemporaryTokenReplyData.Data)baseResponse.getData()).token;
                    String UUID = PreferenceUtil.getInstance().getString("USER_UUID");
                    ApiService.Companion.getDefaultOne().updateApiContextLoginInfo(token, UUID);
                    // The same email regex as the click validation picks the path, so a valid
                    // mobile number goes to getValidCode.
                    if (RegexUtils.isEmail(userName.get())) {//邮箱
                        getCaptchaCode(token);
                    } else {
                        getValidCode(token);
                    }
                } else {
                    getHelper().showMessage(R.string.register_fail);
                }
            }
        } catch (Exception e) {
            // A cast or API-context failure in the try block is caught here, which closes any
            // dialog and shows the generic failure.
            e.printStackTrace();
            dismissDialog();
            getHelper().showMessage(R.string.register_fail);
        }

    }

    /**
     * On the path from onIsRegisteredResponse the waiting dialog is already dismissed, so only the
     * tip is shown.
     */
    private void onTemporaryTokenError(Throwable throwable) {
        //失败
        uc.showTipDialogEvent.setValue(getString(cn.sylato.UBell.R.string.login_neterror));
    }

    //载入国家列表
    private List<Country> loadCountryList() {
        return Country.getAll(getApplication(), null);
    }

    private void sortAppid(List<UbiaApiType_RegisterStatus> appStatuses) {
        // Sorts in place by app_id from high to low; for example, entries with ids 1 and 21 give
        // 21 - 1 = 20 > 0 for (1, 21), so 21 comes first.
        appStatuses.sort(new Comparator<UbiaApiType_RegisterStatus>() { // 排序，上号21在前面
            @Override
            public int compare(UbiaApiType_RegisterStatus o1, UbiaApiType_RegisterStatus o2) {
                return o2.app_id.intValue() - o1.app_id.intValue();
            }
        });
    }

    /**
     * Sets the region label and the input hint from stored settings, and stores a US default when
     * that lookup fails.
     */
    public void fillLocal() {
        try {
            //选择了国家
                String countryName = getHelper().getConfig("COUNTRYNAME");
                if (countryName != null) {
                    local.set(countryName);
                } else {
                    // COUNTRYCODE is a hex string indexed from one into country_name_list; for
                    // example "A" parses to 10 and picks index 9.
                    int oldcounty = Integer.parseInt(getHelper().getConfig("COUNTRYCODE"), 16) - 1;
                    country = getApplication().getResources().getStringArray(cn.sylato.UBell.R.array.country_name_list)[oldcounty];
                    local.set(country);
                }


                Log.d(TAG, "fillLocal:" + getHelper().getConfig("COUNTRYCODE") + ",country=" + country + ",code=" + Integer.parseInt(getHelper().getConfig("COUNTRYCODE"), 16));


            // Only mainland China allows phone numbers, so the hint text matches the rule in
            // registerOnClickCommand.
            if (UbiaUtil.isChinaMainland(getApplication())) {
                userNameHint.set(getString(R.string.login_please_enter_your_email_phone));
            } else {
                userNameHint.set(getString(R.string.login_please_enter_your_email));
            }
        } catch (Exception e) {
            // Any exception above ends up here: the US code number is stored as an uppercase hex
            // COUNTRYCODE and read back through the same index rule.
            int i = StringUtils.getCurrentLocaltionISOCountryCodeNumber("US");
            String code = Integer.toHexString(i).toUpperCase();
            getHelper().saveConfig("COUNTRYCODE", code);
            int oldcounty = Integer.parseInt(getHelper().getConfig("COUNTRYCODE"), 16) - 1;
            country = getApplication().getResources().getStringArray(cn.sylato.UBell.R.array.country_name_list)[oldcounty];
            local.set(country);
            // The fallback always uses the email-only hint, whatever the region.
            userNameHint.set(getString(R.string.login_please_enter_your_email));

            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the Country subscription that registerRxBus added, so the bus no longer
        // calls back into this view model.
        RxSubscriptions.remove(mSubscription);

    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Each Country posted on RxBus, whether from the country picker or from resetCountry,
        // refreshes the label and hint on the main thread.
        mSubscription = RxBus.getDefault().toObservable(Country.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Country>() {
            @Override
            public void accept(Country countryEvent) throws Exception {
                String countryName = getHelper().getConfig("COUNTRYNAME");
                if (countryName != null) {
                    local.set(countryName);
                } else {
                    // Falls back to the name fillLocal stored, which is null if fillLocal took the
                    // COUNTRYNAME branch.
                    local.set(country);
                }
                // Reads the hint rule from the event's locale, not from the stored setting; only
                // "CN" allows phone input.
                if (countryEvent.locale.equals("CN")) {
                    userNameHint.set(getString(R.string.login_please_enter_your_email_phone));
                } else {
                    userNameHint.set(getString(R.string.login_please_enter_your_email));
                }
            }
        });
        // Stored with RxSubscriptions so onDestroy can remove it by the same reference.
        RxSubscriptions.add(mSubscription);

    }



    @SuppressLint({"CheckResult", "SetTextI18n", "CommitPrefEdits"})
    public void requestTemporaryTokenAndRegister() {
            UbiaApiType_GetTemporaryTokenRequest request = new UbiaApiType_GetTemporaryTokenRequest();

            // Sends an empty token request; the reply handler continues the registration chain.
            ServerApiClient.getApiService().callGetTemporaryToken(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((response) -> onTemporaryTokenResponse(response),
                            throwable -> onTemporaryTokenError(throwable));

    }

    /**
     * Maps lbsCode back to a Country, stores its name as COUNTRYNAME and posts it, which updates
     * the label through the registerRxBus subscriber.
     */
    public void resetCountry() {
        String mCountryCode = getHelper().getConfig("COUNTRYCODE");
        List<Country> countryList = loadCountryList();
        if (!StringUtils.isEmpty(lbsCode)) {
            // Acts only when lbsCode differs from the stored COUNTRYCODE; this comparison is
            // case-sensitive, unlike the one in onIsRegisteredResponse.
            if (!lbsCode.equals(mCountryCode)) {
                if (!StringUtils.isEmpty(lbsCode)) {
                    // lbsCode is parsed as hex into the country index that StringUtils turns into
                    // an ISO code string, compared against each country's locale ignoring case.
                    int index = (int)Integer.parseInt(lbsCode, 16);
                    String compare = StringUtils.getCurrentLocaltionISOCountryCodeString(index);
                    for (Country country : countryList) {
                        if (country.locale.equalsIgnoreCase(compare)) {
                            getHelper().saveConfig("COUNTRYNAME", country.name);
                            // Posts only the first matching country; if none matches, nothing is
                            // saved or posted.
                            RxBus.getDefault().post(country);
                            break;
                        }
                    }
                    return;
                }
            }
        }
    }
}
