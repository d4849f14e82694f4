/*
 * Runs the login screen. Data-bound fields and commands hold the form state, and login() passes
 * the entered account through a registration-region check (checkIsRegister or
 * checkIsRegisterOther) before loginV3 posts the hashed password. On success, loginV3 stores
 * tokens, keys and server URLs in preferences and posts to gotoMainLevelData. The country comes
 * either from the picker over RxBus or from the device IP through fillCountry, parseRegion and
 * getLocations, and these write the COUNTRYCODE and API_URL preferences that later requests read.
 * A separate guest path fetches IM guest credentials, initialises and logs in to the OpenIM
 * client, and uses the connection listener to resume the feedback step once connected. State is
 * shared through getHelper() preferences, static fields on Constant and NewApiHttpClient, and the
 * SingleLiveEvent fields in uc that the view observes.
 */
package cn.sylato.login;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.activity.feedback.Constant;
import cn.sylato.activity.feedback.IMEvent;
import cn.sylato.base.Constants;
import cn.sylato.bean.User;
import cn.sylato.bean.json.LoginJsonBean;
import cn.sylato.bean.json.RegionJsonBean;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.bean.result.ResultImGuestInfo;
import cn.sylato.log.LogManager;
import cn.sylato.login.register.RegisterNameMvActivity;
import cn.sylato.login.repository.LoginRepository;
import cn.sylato.login.resetpassword.ResetPasswordAccountMvActivity;
import cn.sylato.manager.DialogShowManager;
import cn.sylato.manager.NotificationTagManager;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.command.BindingConsumer;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.mvvm.utils.SPUtils;
import cn.sylato.push.PushManagement;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.P4PUserInfoUtil;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.http.Base64;
import com.http.GsonHttpResponseHandler;
import com.http.HttpClient;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.country.Country;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.ApiServiceBase;
import com.sylato.serverapi.type.UbiaApiType_GetLocationCodesRequest;
import com.sylato.serverapi.type.UbiaApiType_IsRegisteredAccountRequest;
import com.sylato.serverapi.type.UbiaApiType_LocationCodeItem;
import com.sylato.serverapi.type.UbiaApiType_LoginV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_LoginV3Request;
import com.sylato.serverapi.type.UbiaApiType_RegisterStatus;
import com.sylato.util.MobileInfoUtils;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnConnListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * View model for the login screen built on BaseAbViewModel, whose getHelper() preferences,
 * startActivity, showTimeDialog, dismissDialog and addSubscribe are used throughout. The
 * constructor fills the form from saved values before onCreate runs, so the visibility flags below
 * may already have changed by the time the view binds.
 */
@SuppressLint("CheckResult")
public class LoginViewModel extends BaseAbViewModel<LoginRepository> {

    /**
     * Set to true when a Country event arrives from the picker over RxBus. It is public so the
     * view can tell whether the user picked a country or the country was derived from the IP.
     */
    public boolean isSelectedCountry;

    private static final String TAG = "LoginViewModel";

    /**
     * userName and password are two-way bound to the inputs. login() reads both and shows
     * login_name_empty when either is empty.
     */
    public ObservableField<String> userName = new ObservableField("");
    public ObservableField<String> password = new ObservableField("");
    /**
     * Display name of the country. It is taken from the saved COUNTRYNAME when that exists, and
     * otherwise from the received or looked-up country.
     */
    public ObservableField<String> local = new ObservableField("");
    /**
     * An empty value makes loginStartOnClickCommand and registerOnClickCommand stop with a
     * message, so a country must be picked or looked up before either can go on.
     */
    public ObservableField<String> countryName = new ObservableField("");
    /**
     * Whether the password is remembered. It is persisted as IS_CHECKED, copied into the User in
     * saveUserInfo, and read back by fillUserInfo to restore the password.
     */
    public ObservableField<Boolean> save_password = new ObservableField(false);
    public ObservableField<CharSequence> userNameHint = new ObservableField("");
    /**
     * vscOnClickCommand sets this to null before it starts the guest IM flow.
     */
    public String emailPhone;
    /**
     * Shown only while the user name field has focus and holds text (see onFocusChangeCommand and
     * onTChangeCommand).
     */
    public ObservableInt clearBtnVisibility = new ObservableInt(View.INVISIBLE);
    /**
     * fillUserInfo enables this when a saved password exists. onTChangeCommand enables it when the
     * user name is non-empty while focused and the password is not the empty string.
     */
    public ObservableBoolean loginBtnClickable = new ObservableBoolean(false);


    /**
     * These flags choose which panel the screen shows. The country panel starts visible, and the
     * commands, RxBus events and fillUserInfo swap it for the login form or the last-method panel.
     */
    public ObservableInt loginViewVisibility = new ObservableInt(View.GONE);
    public ObservableInt countryViewVisibility = new ObservableInt(View.VISIBLE);
    public ObservableInt lastMethodViewVisibility = new ObservableInt(View.GONE);
    public ObservableInt thirdViewVisibility = new ObservableInt(View.VISIBLE);


    /**
     * Mirrors the user name field's focus. onFocusChangeCommand writes it and onTChangeCommand
     * reads it, so text changes update the buttons only while focused.
     */
    public boolean hasFocus;
    /**
     * Countdown started by retryCount after a too-many-attempts reply. retryCount cancels any
     * earlier timer before starting a new one, and onDestroy cancels it so no values are posted
     * after the screen is gone.
     */
    private Timer retryTimer;
    /**
     * Seconds left before login may be retried. The timer thread decrements it and posts it
     * through uc.loginRetryEvent.
     */
    private int retryInSeconds;
    /**
     * IM instance id from the guest info reply. It is used to initialise OpenIM and compared with
     * Constant.imInstance to decide whether the client must be logged out and rebuilt.
     */
    private String mInstance;

    public UIChangeObservable uc = new UIChangeObservable();

    // Events observed by the login screen
    public class UIChangeObservable {
        /**
         * Toggled on each tap. A null value counts as false, so the first tap emits true.
         */
        public SingleLiveEvent<Boolean> pSwitchEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> goCountryEvent = new SingleLiveEvent<>();
        /**
         * Carries the remaining retry seconds. A value of 0 or less marks the end of the
         * countdown.
         */
        public SingleLiveEvent<Integer> loginRetryEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> showNotVcsEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> hideSoftInputEvent = new SingleLiveEvent<>();
        /**
         * Carries the region code the account is registered under when it differs from the current
         * one. The region check stops at this point instead of calling loginV3.
         */
        public SingleLiveEvent<String> showSwitchDialogEvent = new SingleLiveEvent<>();
        /**
         * Carries a localized error text for a blocking dialog: wrong password, unknown account,
         * or a network error from loginV3.
         */
        public SingleLiveEvent<String> showDialogEvent = new SingleLiveEvent<>();
    }

    /**
     * Receives the index passed to gotoMain, and loginV3 posts 0 after a successful login.
     * postValue is used so the value can be set from any thread.
     */
    public MutableLiveData<Integer> gotoMainLevelData = new MutableLiveData<>();

    /**
     * Opens the country list. The chosen Country comes back through the RxBus subscriptions set up
     * in registerRxBus, not as an activity result.
     */
    public BindingCommand localOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            startActivity(CountryListActivity.class);
        }
    });

    public BindingCommand helpOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // The help-centre string resource is used as a format pattern. String.format puts the
            // device language code, such as "en", into its placeholder, and an app query parameter
            // is appended afterwards.
            String browserUrl = getString(R.string.comm_help_center_url) + "/account";
            String show_header = Locale.getDefault().getLanguage();
            browserUrl = String.format(browserUrl, show_header);
            browserUrl += "?app=XegaPro";
            // Opens the routed in-app web page with the built URL and title. The two boolean
            // extras are read by the target page.
            ARouter.getInstance().build("/my/WebHelper")
                    .withString("url", browserUrl)
                    .withString("title", getString(R.string.help_center))
                    .withBoolean("is_show_help", true)
                    .withBoolean("is_visit", true)
                    .navigation();
        }
    });

    /**
     * Does the same as localOnClickCommand. Both are bound so that either view can open the
     * picker.
     */
    public BindingCommand countryOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            startActivity(CountryListActivity.class);
        }
    });

    public BindingCommand clearUserNameOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // Clears the password along with the user name, unlike clearInputOnClickCommand, which
            // keeps the password.
            userName.set("");
            password.set("");
        }
    });

    public BindingCommand otherMethodOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // Swaps the country panel and the last-method panel for the login form.
            countryViewVisibility.set(View.GONE);
            loginViewVisibility.set(View.VISIBLE);
            lastMethodViewVisibility.set(View.GONE);
        }
    });

    public BindingCommand savePwdOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // Persists the current value of save_password without changing it. The conditional
            // yields the same boolean, and a null value is stored as false.
            getHelper().saveConfig("IS_CHECKED",
                    Boolean.TRUE.equals(save_password.get()) ? true : false);
        }
    });

    public BindingCommand clearInputOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            userName.set("");
        }
    });

    public BindingCommand savePwdIvOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // Flips the remember-password flag, treating null as false, then persists the new
            // value as IS_CHECKED.
            if (Boolean.TRUE.equals(save_password.get())) {
                save_password.set(false);
            } else {
                save_password.set(true);
            }
            getHelper().saveConfig("IS_CHECKED",
                    Boolean.TRUE.equals(save_password.get()));
        }
    });

    public BindingCommand passwordShowSwitchOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // Toggle password visibility
            uc.pSwitchEvent.setValue(uc.pSwitchEvent.getValue() == null ||
                    !uc.pSwitchEvent.getValue());
        }
    });

    /**
     * Shows the clear button while the user name field has focus.
     */
    public BindingCommand<Boolean> onFocusChangeCommand = new BindingCommand<>(new BindingConsumer<Boolean>() {
        @Override
        public void call(Boolean hasFocus) {
            // Records the focus on the outer view model so onTChangeCommand can test it.
            LoginViewModel.this.hasFocus = hasFocus;
            if (hasFocus) {
                // On gaining focus, the clear button appears only when text is already present.
                // Losing focus hides it regardless of the text.
                if (!TextUtils.isEmpty(userName.get())) {
                    clearBtnVisibility.set(View.VISIBLE);
                }
            } else {
                clearBtnVisibility.set(View.INVISIBLE);
            }
        }
    });

    /**
     * Updates the clear and login buttons when the user name text changes.
     */
    public BindingCommand<String> onTChangeCommand = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String s) {
            // Empty text hides the clear button and disables login whether or not the field is
            // focused.
            if ("".equals(s)) {
                clearBtnVisibility.set(View.INVISIBLE);
                loginBtnClickable.set(false);
            } else {
                // For non-empty text, the buttons change only while the field has focus. Without
                // focus, their previous state is kept.
                if (hasFocus) {
                    clearBtnVisibility.set(View.VISIBLE);
                    // Login becomes clickable unless the password is exactly the empty string.
                    loginBtnClickable.set(!"".equals(password.get()));
                }
            }
        }
    });


    public BindingCommand loginStartOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {

            // A country must be known first, because the country decides the API server that login
            // will use.
            if (StringUtils.isEmpty(countryName.get())) {
                getHelper().showMessage(R.string.main_family_add_country_empty);
                return;
            }

            // Leaves the country panel for the login form. The last-method panel flag is not
            // touched here.
            countryViewVisibility.set(View.GONE);
            loginViewVisibility.set(View.VISIBLE);
        }
    });

    public BindingCommand loginOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // Asks the view to hide the keyboard before the login request starts. postCall
            // delivers the event as a single shot.
            uc.hideSoftInputEvent.postCall();
            login();
        }
    });

    public BindingCommand resetOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // goReset passes the current user name so the reset page can prefill the account.
            goReset();
        }
    });

    public BindingCommand registerOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // Registration also needs a country, for the same reason login does.
            if (StringUtils.isEmpty(countryName.get())) {
                getHelper().showMessage(R.string.main_family_add_country_empty);
                return;
            }
            gotoRegister();
        }
    });

    public BindingCommand vscOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // When the send_email_phone preference is set, the guest IM flow starts and emailPhone
            // is cleared first. Otherwise the view is told that the feature is not available.
            if (SPUtils.getInstance().getBoolean("send_email_phone", false)) {
                emailPhone = null;
                getIMGuestInfo();
            } else {
                uc.showNotVcsEvent.postCall();
            }
        }
    });


    /**
     * Handle to the second Country subscription. It is added to RxSubscriptions in registerRxBus
     * and removed from there in onDestroy, outside the addSubscribe list.
     */
    private Disposable mSubscription;
    /**
     * Connection listener for the IM client. onDestroy removes it from IMEvent.
     */
    private ImConnListener myOnConnListener = new ImConnListener();
    /**
     * Set by toFeedback while the IM connection is not yet up. onConnectSuccess reads it, runs
     * toFeedback again and clears it.
     */
    private boolean isToFeedback = false;

    /**
     * Reacts to IM connection changes. Only a successful connection has an effect, which is to
     * resume a feedback request left pending by toFeedback. Failures are logged.
     */
    public class ImConnListener implements OnConnListener {

        @Override
        public void onConnecting() {
        }

        @Override
        public void onConnectSuccess() {
            LogUtils.iTag("LoginViewModel", "onConnectSuccess " + OpenIMClient.getInstance().getLoginStatus());
            // The flag is cleared after toFeedback returns, so one successful connect handles one
            // pending request.
            if (isToFeedback) {
                toFeedback();
                isToFeedback = false;
            }

        }

        @Override
        public void onConnectFailed(int errCode, String errMsg) {
            LogUtils.iTag("LoginViewModel", "onConnectFailed " + OpenIMClient.getInstance().getLoginStatus());
        }

        @Override
        public void onKickedOffline() {
        }

        @Override
        public void onUserTokenExpired() {
        }
    }


    /**
     * fillUserInfo runs in the constructor, so the saved account and panel choice are already set
     * before onCreate or any RxBus event.
     */
    public LoginViewModel(@NonNull Application application, LoginRepository repository) {
        super(application, repository);
        fillUserInfo();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The hint asks for email or phone on China-mainland devices or the UCon build, and for
        // email only otherwise. The same rule is repeated in fillCountrylName and the first
        // Country subscriber.
        if (UbiaUtil.isChinaMainland(getApplication()) || UbiaAppUtils.isUCon()) {
            userNameHint.set(getString(cn.sylato.login.R.string.login_please_enter_your_email_phone));
        } else {
            userNameHint.set(getString(cn.sylato.login.R.string.login_please_enter_your_email));
        }
    }

    /**
     * Logs out of IM, re-initialises it for the current instance and logs in again.
     */
    private void retryLogoutIM() {
        // The instance is rebuilt only after logout succeeds: unInit, initOpenIM with mInstance,
        // then loginIM. On error, the call only logs, and the old session stays in place.
        OpenIMClient.getInstance().logout(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                Log.i("qzr", "logoutIM logout");
            }

            @Override
            public void onSuccess(String data) {
                Log.i("qzr", "logoutIM onSuccess");
                // The client is torn down before it is initialised again, so the new init uses the
                // instance from the latest guest info.
                OpenIMClient.getInstance().unInit();
                IMEvent.getInstance().initOpenIM(null, mInstance);
                loginIM();
            }
        });
    }

    // Opens a guest session for the feedback group
    private void GuestSession() {
        // Request parameters for the guest session. LinkedHashMap keeps the insertion order. The
        // group and instance values come from the statics filled by getIMGuestInfo.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("country_code", getHelper().getConfig("COUNTRYCODE"));
        params.put("group_id", Constant.groupID);
        params.put("im_instance", Constant.imInstance);
        params.put("mobile_model", DeviceUtils.getModel());
        NewApiHttpClient.getInstance().getIMGuestSession(getApplication(), params, new GsonHttpResponseHandler() {
            @Override
            public void onSuccess(int code, ResultBase response) {
                Log.d(TAG, "getIMGuestSession response:" + response);
                // Moving the state off "created" means later IM logins skip GuestSession and go
                // straight to toFeedback.
                Constant.Guest_Groups_State = "service_in_progress";
                toFeedback();
            }

            @Override
            public void onFailure(String errorMsg, Throwable e) {
                Log.d(TAG, "getIMGuestSession onFailure:" + e.toString());
                // On failure, the progress dialog is closed and the feedback step is not reached.
                dismissDialog();
            }
        });
    }

    /**
     * Checks in which region the account is registered before logging in.
     */
    @SuppressLint({"CheckResult", "CheckReturnValue"})
    private void checkIsRegister(final String username, final String password) {
        // Asks about app ids 1 and 21 together. After sorting, 21 is examined first.
        List<Integer> appList = new ArrayList<>();
        appList.add(1);
        appList.add(21);
        UbiaApiType_IsRegisteredAccountRequest reqregbody = new UbiaApiType_IsRegisteredAccountRequest();
        reqregbody.app_ids = appList;
        reqregbody.account = username;
        // Shows the signing-in dialog. loginV3 dismisses it when its reply arrives, and the error
        // handler dismisses it on a network failure.
        showTimeDialog(getString(R.string.login_signing_in), 10, null);
        ApiService apiService = ServerApiClient.getApiService();
        // The request runs on the io scheduler, and the reply is handled on the main thread, so
        // the events in uc can use setValue.
        apiService.callIsRegisteredAccount(reqregbody)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (null != response && response.getCode() == 0) {
                        List<UbiaApiType_RegisterStatus> registrations = response.getData().registrations;

                        // Highest app id first
                        sortAppid(registrations);

                        // Unregistered entries are skipped. The first registered entry with id 21
                        // ends the loop through break or return, so an id-1 entry is examined only
                        // when id 21 is not registered.
                        for (UbiaApiType_RegisterStatus i : registrations) {
                            if (!i.is_registered)
                                continue;

                            if (i.app_id == 21) {
                                // When the server gives no lbs_code, one is built from the source
                                // country: its ISO number is converted to upper-case hex. For
                                // example, 171 becomes "AB".
                                String lbs_code = i.lbs_code;
                                String currentLBSCode = i.source.toUpperCase();
                                if (StringUtils.isEmpty(lbs_code)) {
                                    lbs_code = Integer.toHexString
                                            (StringUtils.getCurrentLocaltionISOCountryCodeNumber(currentLBSCode)).toUpperCase();
                                }

                                // A switch is requested only when both the code and the source
                                // differ from the current region. If either one matches, the loop
                                // breaks and loginV3 runs.
                                if (!lbs_code.equals(Integer.toHexString
                                        (StringUtils.getCurrentLocaltionISOCountryCodeNumber(UbiaUtil.getRegionCode())).toUpperCase()) && !currentLBSCode.equals(UbiaUtil.getRegionCode())) {
                                    dismissDialog();
                                    uc.showSwitchDialogEvent.setValue(lbs_code);
                                    return;
                                }
                                break;
                            } else if (i.app_id == 1) {
                                // For id 1, only the sources "US" and "CN" are checked against the
                                // current region. COUNTRYCODE is saved before the switch dialog is
                                // requested. Any other source falls through to loginV3.
                                String currentLBSCode = i.source.toUpperCase();
                                if (currentLBSCode.equals("US")
                                        && !UbiaUtil.getRegionCode().equals("US")) {
                                    getHelper().saveConfig("COUNTRYCODE", "E2");

                                    uc.showSwitchDialogEvent.setValue("E2");
                                    return;
                                } else if (currentLBSCode.equals("CN")
                                        && !UbiaUtil.getRegionCode().equals("CN")) {
                                    getHelper().saveConfig("COUNTRYCODE", "2D");

                                    uc.showSwitchDialogEvent.setValue("2D");
                                    return;
                                }
                            }
                        }

                        // Reached when no registered entry forced a switch, including when the
                        // account is registered under none of the ids.
                        loginV3(username, password);
                    }

                }, throwable -> {
                    getHelper().showMessage(cn.sylato.login.R.string.comm_no_network);
                    dismissDialog();
                });
    }

    @SuppressLint({"CheckResult", "CheckReturnValue"})
    private void checkIsRegisterOther(final String username, final String password) {
        List<Integer> appList = new ArrayList<>();
        appList.add(22);
        UbiaApiType_IsRegisteredAccountRequest reqregbody = new UbiaApiType_IsRegisteredAccountRequest();
        reqregbody.app_ids = appList;
        reqregbody.account = username;
        showTimeDialog(getString(R.string.login_signing_in), 10, null);
        ApiService apiService = ServerApiClient.getApiService();
        apiService.callIsRegisteredAccount(reqregbody)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (null != response && response.getCode() == 0) {
                        List<UbiaApiType_RegisterStatus> registrations = response.getData().registrations;

                        sortAppid(registrations);

                        for (UbiaApiType_RegisterStatus i : registrations) {
                            if (i.is_registered) {
                                String lbs_code = i.lbs_code;
                                String currentLBSCode = i.source.toUpperCase();
                                if (StringUtils.isEmpty(lbs_code)) {
                                    lbs_code = Integer.toHexString
                                            (StringUtils.getCurrentLocaltionISOCountryCodeNumber(currentLBSCode)).toUpperCase();
                                }
                                // A CN account reported as 2C belongs to region 2D
                                if ("2C".equals(lbs_code) && "CN".equals(currentLBSCode)) {
                                    lbs_code = "2D";
                                }
                                // If the account's code differs from the saved one, the dialog is
                                // closed and the view is asked to offer the switch. If they match,
                                // the loop breaks and loginV3 runs.
                                if (!lbs_code.equals(getHelper().getConfig("COUNTRYCODE"))) {
                                    dismissDialog();
                                    uc.showSwitchDialogEvent.setValue(lbs_code);
                                    return;
                                }
                                break;
                            }
                        }
                        loginV3(username, password);
                    }
                }, throwable -> {
                    getHelper().showMessage(cn.sylato.login.R.string.comm_no_network);
                    dismissDialog();
                });
    }

/**
 * Sorts registrations by app id, highest first.
 *
 * @param list
 */
private void sortAppid( List<UbiaApiType_RegisterStatus> list){
    // Sorts in place, so the caller's list is reordered. Subtracting o1 from o2 gives a descending
    // order, for example [1, 21] becomes [21, 1].
    list.sort(new Comparator<UbiaApiType_RegisterStatus>() {
        @Override
        public int compare(UbiaApiType_RegisterStatus o1, UbiaApiType_RegisterStatus o2) {
            return o2.app_id - o1.app_id;
    }
});
        }

private void checkLoginDoing(){
    // Resets state tied to the previous account before the new user is stored: a disk cache, two
    // permission-shown flags, the observed device uid and the dialog records.
    CacheDiskUtils.getInstance("T32_OPEN_BLE").clear();
        getHelper().saveConfig("HAS_SHOW_BT_PMS",false);
        getHelper().saveConfig("HAS_SHOW_BT_PMS__OFFLINE",false);
        UserManager.getInstance().setObserverDeviceUid(null);
        DialogShowManager.resetAll(getApplication());
        }

    private void doMtoolLogin(String userName,String passWord){
        }
        /**
         * Fills the form with the saved user name and password.
         */
        private void fillUserInfo(){
            // In AP mode with the app running in the background, the screen finishes at once
            // instead of filling the form.
            if(UbiaUtil.isAPMode(getApplication())&&UbiaApplication.isBackgroundRun){
            gotoLive();
            }else{
            try{
            // LOGIN_USER_NAME is preferred. LAST_USER_NAME is used when it is empty, and
            // saveUserInfo writes both.
            String savedPassword=getHelper().getConfig("USER_PASSWORD");
            String savedUserName="";
            if(StringUtils.isEmpty(getHelper().getConfig("LOGIN_USER_NAME"))){
                savedUserName=getHelper().getConfig("LAST_USER_NAME");
            }else{
                savedUserName=getHelper().getConfig("LOGIN_USER_NAME");
            }
            boolean isSave=getHelper().getBooleanConfig("IS_CHECKED");
            // The login button follows only whether a password was saved, even when
            // remember-password is off.
            if(TextUtils.isEmpty(savedPassword)){
                loginBtnClickable.set(false);
            }else{
                loginBtnClickable.set(true);
            }

            // A method of "aws" shows the last-method panel, and "" shows the login form. Any
            // other value, including null, leaves the panels as they are. saveUserInfo writes "",
            // so after a password login the form is shown next time.
            String loginMethod=getHelper().getConfig("LAST_LOGIN_METHOD");
            if("aws".equals(loginMethod)){
                countryViewVisibility.set(View.GONE);
                loginViewVisibility.set(View.GONE);
                lastMethodViewVisibility.set(View.VISIBLE);
            }else if("".equals(loginMethod)){
                countryViewVisibility.set(View.GONE);
                loginViewVisibility.set(View.VISIBLE);
                lastMethodViewVisibility.set(View.GONE);
            }

            userName.set(savedUserName);
            // The password is restored only when remember-password was on. Otherwise, a known user
            // name still switches the screen to the login form.
            if(isSave){
                password.set(savedPassword);

                save_password.set(true);
                if(!TextUtils.isEmpty(savedUserName)){
                    clearBtnVisibility.set(View.INVISIBLE);
                }
            }else{
                if(!TextUtils.isEmpty(savedUserName)){
                    countryViewVisibility.set(View.GONE);
                    loginViewVisibility.set(View.VISIBLE);
                    lastMethodViewVisibility.set(View.GONE);
                }
            }
        }catch(Exception e){
            // A preference error leaves the form partly filled rather than failing construction.
            e.printStackTrace();
        }
        }
        }



@Override
public void onDestroy(){
        super.onDestroy();
        // Stops the countdown so the timer thread does not keep posting after destroy.
        if(retryTimer!=null){
        retryTimer.cancel();
        }
        IMEvent.getInstance().removeConnListener(myOnConnListener);
        // Removes the second Country subscription, which was registered through RxSubscriptions
        // rather than addSubscribe.
        RxSubscriptions.remove(mSubscription);
        }

private void gotoLive(){
        finish();
        }

@Override
public void registerRxBus(){
        super.registerRxBus();
        // Integer events from other screens arrive here on the main thread. One of them refills
        // the form from preferences, and another shows the login form.
        addSubscribe(RxBus.getDefault()
        .toObservable(Integer.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Integer>(){
@Override
public void accept(@NonNull Integer integer){
        if(ConstantsEvent.LOGIN_FILLUSER==integer){
        fillUserInfo();
        }
        if(ConstantsEvent.LOGIN_REG_SHOWUSER_EVENT==integer){
        countryViewVisibility.set(View.GONE);
        loginViewVisibility.set(View.VISIBLE);
        }
        }
        }));
        addSubscribe(RxBus.getDefault()
        .toObservable(Country.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Country>(){
@Override
public void accept(@NonNull Country country){
        // Handles a country chosen in the picker. The locale is turned into an upper-case hex code
        // and saved as COUNTRYCODE, and the hint is refreshed for the device region.
        countryName.set(country.name);
        String locale=country.locale;
        String countryCode=Integer.toHexString
        (StringUtils.getCurrentLocaltionISOCountryCodeNumber(locale)).toUpperCase();
        getHelper().saveConfig("COUNTRYCODE",countryCode);
        isSelectedCountry=true;

        if (UbiaUtil.isChinaMainland(getApplication()) || UbiaAppUtils.isUCon()) {
            userNameHint.set(getString(cn.sylato.login.R.string.login_please_enter_your_email_phone));
        } else {
            userNameHint.set(getString(cn.sylato.login.R.string.login_please_enter_your_email));
        }
        }
        }));

        // A second subscriber to the same Country events. Both run for each pick. This one fills
        // local, preferring a saved COUNTRYNAME, picks the hint from the country's own locale, and
        // saves COUNTRYCODE again from the same locale.
        mSubscription=RxBus.getDefault().toObservable(Country.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Country>(){
@Override
public void accept(@NonNull Country country){
        String ct=getHelper().getConfig("COUNTRYNAME");
        if(ct!=null){
        local.set(ct);
        }else{
        local.set(country.name);
        }
        if (country.locale.equals("CN") || UbiaAppUtils.isUCon()) {
            userNameHint.set(getString(cn.sylato.login.R.string.login_please_enter_your_email_phone));
        } else {
            userNameHint.set(getString(cn.sylato.login.R.string.login_please_enter_your_email));
        }
        String locale=country.locale;
        String countryCode=Integer.toHexString
        (StringUtils.getCurrentLocaltionISOCountryCodeNumber(locale)).toUpperCase();
        getHelper().saveConfig("COUNTRYCODE",countryCode);
        }
        });
        RxSubscriptions.add(mSubscription);
        }

/**
 * Applies the user's settings sent with the login reply, or the defaults.
 */
private void saveExtralSettingData(final String extralInfo){
        // Runs on a pool thread so that JSON parsing and preference writes stay off the main
        // thread. loginV3 does not wait for it.
        ThreadUtil.startInPool(()->{
        try{
        // Defaults used when the reply has no usable settings. Keys missing from the JSON keep
        // these values through opt.
        boolean liveMute=true;
        boolean playMute=false;
        int quality=0;
        boolean showBatteryLevel=true;
        boolean showAIM=true;
        boolean alarmRingMute=true;
        boolean alarmVibrate=true;
        boolean soundTouch=true;
        boolean talkDuplex=true;

        // A string of 10 characters or fewer, such as "{}", is treated as empty, and the defaults
        // are saved.
        if(!TextUtils.isEmpty(extralInfo)&&extralInfo.length()>10){
        // A malformed string throws here, and the catch then skips every save below, leaving
        // earlier settings untouched.
        JSONObject json=new JSONObject(extralInfo);

        liveMute=json.optBoolean("live_slient",liveMute);
        playMute=json.optBoolean("play_back_slient",playMute);
        quality=json.optInt("default_clarity",quality);
        showBatteryLevel=json.optBoolean("device_power_percent",showBatteryLevel);
        showAIM=json.optBoolean("show_aim",showAIM);
        alarmRingMute=json.optBoolean("alert_bell",alarmRingMute);
        alarmVibrate=json.optBoolean("aler_vibration",alarmVibrate);
        soundTouch=json.optBoolean("change_voice",soundTouch);
        talkDuplex=json.optBoolean("full_duplex_intercom",talkDuplex);
        LogUtils.iTag(TAG,"login save MySetting SettingData : "
        +liveMute+","
        +playMute+","
        +quality+","
        +showBatteryLevel+","
        +showAIM+","
        +alarmRingMute+","
        +alarmVibrate+","
        +soundTouch+","
        +talkDuplex);
        }
        // The per-user settings are keyed by the USER_NAME preference, while the two display flags
        // are saved globally.
        String userName=getHelper().getConfig("USER_NAME");
        SharedPreferencesMaganger.setDefaultMuteLive(getApplication(),userName,liveMute);
        SharedPreferencesMaganger.setDefaultMutePlayback(getApplication(),userName,playMute);
        SharedPreferencesMaganger.setDefaultVideoQuality(getApplication(),userName,quality);
        getHelper().saveConfig("BATTERYDIPSPLAY",showBatteryLevel);
        getHelper().saveConfig("SHOW_AIM",showAIM);
        SharedPreferencesMaganger.setDefaultAlarmRingMute(getApplication(),userName,alarmRingMute);
        SharedPreferencesMaganger.setDefaultAlarmVibrate(getApplication(),userName,alarmVibrate);
        SharedPreferencesMaganger.useSoundTouch(getApplication(),userName,soundTouch);
        SharedPreferencesMaganger.setTalkDuplex(getApplication(),userName,talkDuplex);
        }catch(Exception e){
        e.printStackTrace();
        }
        });
        }

        /**
         * Stores the logged-in user and the server settings in the preferences.
         */
        private void saveUserInfo(String userName,String password,String token,
        String tokenSecret,String uuid,String aiKey,String aiSecret,
        String cloudKey,String cloudSecret, String txCloudKey, String txCloudSecret,
        String kuid,String loginNode,String nickName,
        String apiDn,String loginPayDn){
        // Updates the shared User in place and sets it back on UserManager, then mirrors the
        // values into preferences.
        User user=UserManager.getInstance().getUser();
        user.setUserName(userName);
        user.setUserPassword(password);
        user.setUserToken(token);
        user.setUserTokenSecret(tokenSecret);
        user.setSavepwd(save_password.get());
        user.setUserNickName(nickName);
        user.setAuthAccessSource(null);
        UserManager.getInstance().setUser(user);
        getHelper().saveConfig("TOKEN",token);
        // Stores the login time in epoch milliseconds as a string.
        getHelper().saveConfig("TOKEN_TIME",""+System.currentTimeMillis());
        getHelper().saveConfig("LOGIN_USER_NAME",userName);
        getHelper().saveConfig("LAST_USER_NAME",userName);
        // Writing "" makes fillUserInfo show the login form rather than the last-method panel next
        // time.
        getHelper().saveConfig("LAST_LOGIN_METHOD","");
        getHelper().saveConfig("USER_UUID",uuid);
        getHelper().saveConfig("AI_KEY",aiKey);
        getHelper().saveConfig("AI_SECERET",aiSecret);
        getHelper().saveConfig("TX_CLOUD_KEY",txCloudKey);
        getHelper().saveConfig("TX_CLOUD_SECERET",txCloudSecret);
        getHelper().saveConfig("CLOUD_KEY",cloudKey);
        getHelper().saveConfig("CLOUD_SECERET",cloudSecret);

        getHelper().saveConfig("USER_KUID_3",kuid);
        getHelper().saveConfig("LOGIN_NODE",loginNode);

        getHelper().saveConfig("API_URL",apiDn);
        getHelper().saveConfig("PAY_URL",loginPayDn);

        // The API context reads USER_UUID back from preferences, so it must run after the save
        // above to get the new uuid.
        P4PUserInfoUtil.setUserInfo(getApplication(),kuid);
        ApiService apiService = ApiService.Companion.getDefaultOne();
        apiService.updateApiContextLoginInfo(UserManager.getInstance().getUser().getUserToken(),
                new ActivityHelper(getApplication()).getConfig("USER_UUID"));
        // Later API calls go to the server named in the login reply.
        ServerApiClient.setServiceApiUrl(apiDn);
        // An empty pay URL keeps the current WP_URL. loginV3 passes the svcloc pay value here,
        // which is null when absent.
        if(!TextUtils.isEmpty(loginPayDn)){
        NewApiHttpClient.WP_URL=loginPayDn;
        }
        }

public void gotoRegister(){
        startActivity(RegisterNameMvActivity.class);
        }

public void gotoMain(int index){
        // postValue is used so the result can be delivered from any thread.
        gotoMainLevelData.postValue(index);
        }

@Override
public void onResume(){
        super.onResume();
        }

/**
 * Both fields must be non-empty. Then the MTool build, AP mode and the UboxPro build are checked
 * in that order to pick how login proceeds.
 */
public void login(){
        String userName=this.userName.get();
        String password=this.password.get();
        if(!TextUtils.isEmpty(userName)
        &&!TextUtils.isEmpty(password)){
        if(UbiaApplication.isMTool){
        doMtoolLogin(userName,password);
        }else{
        if(UbiaUtil.isAPMode(getApplication())){
        gotoLive();
        }else{
        // Builds other than UboxPro check app id 22 against the saved country code. UboxPro checks
        // ids 1 and 21 against the region code.
        if(!UbiaAppUtils.isUboxPro()){
        checkIsRegisterOther(userName,password);
        }else{
        checkIsRegister(userName,password);
        }
    }
}
        }else{
        getHelper().showMessage(R.string.login_name_empty);
        }
        }

/**
 * Logs in with the account and the hashed password.
 *
 * @param userId
 * @param psw
 */
@SuppressLint({"CheckResult", "CheckReturnValue"})
public void loginV3(final String userId,final String psw){
        UbiaApiType_LoginV3Request loginbody=new UbiaApiType_LoginV3Request();
        loginbody.account=userId;
        // The password is not sent in plain form. An HMAC-SHA1 is taken with an empty key,
        // Base64-encoded and passed through get_replace_str.
        loginbody.password=new HttpClient().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(psw,""))));
        loginbody.app="xegapro";
        loginbody.app_version=UbiaUtil.getLocalVersionName(getApplication());

        String brand=MobileInfoUtils.getMobileType();
        // OPPO phones outside UTC+8 report a separate brand
        if(TimeZone.getDefault().getRawOffset()!=8*60*60*1000
        &&brand.toLowerCase().equals("oppo")){
        // getRawOffset ignores daylight saving, and UTC+8 is 28,800,000 ms. Any other raw offset
        // with the matching brand sends the suffixed brand.
        brand="oppo_ex";
        }
        loginbody.brand=brand;
        loginbody.device_type=1L;
        loginbody.lang=java.util.Locale.getDefault().getLanguage();

        Log.d("ServerApiClient","Login  BaseApi Url = "+ApiServiceBase.Companion.getGlobalBaseApi());
        // Opens a push-token login. doFinally closes it after success or error, and
        // onLoginPushTokensAccepted runs only for code 0.
        PushManagement.PushTokenLogin pushLoginToken=PushManagement.beginPushTokenLogin();
        loginbody.push_channel_tokens=PushManagement.getPushChannelTokens(getApplication());
        ApiService apiService=ServerApiClient.getApiService();
        apiService.callLoginV3(loginbody)
        .subscribeOn(Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .doFinally(()->PushManagement.finishPushTokenLogin(pushLoginToken))
        .subscribe(response->{
        // The dialog opened by the region check is closed before the reply code is examined.
        dismissDialog();
        if(response!=null){
        try{
        LogUtils.dTag(TAG,"loginV3 response:"+response.getCode());
        int code=response.getCode();
        if(code==0){
        UbiaApiType_LoginV3ReplyData.Data respdata=response.getData();
        String aiKey="",aiSecret="",cloudKey="",cloudSecret="", txCloudKey = "", txCloudSecret = "";
        try{
        // Keys are read in order: ai, cloud, then the second cloud bean. If a bean is missing, the
        // exception stops the reading, and the keys read so far are kept. For example, ai present
        // and cloud null gives aiKey set and the other four "".
        if(respdata!=null&&respdata.app_config!=null&&respdata.app_config.size()>0){
        JSONObject resultStr=new JSONObject(respdata.app_config);
        LoginJsonBean.Result.Data.AppConfigBean appConfigBean=new Gson().fromJson(resultStr.toString(),LoginJsonBean.Result.Data.AppConfigBean.class);
        LoginJsonBean.Result.Data.AppConfigBean.AiBean aiBean=appConfigBean.getAi();
        LoginJsonBean.Result.Data.AppConfigBean.CloudBean cloudBean=appConfigBean.getCloud();
        LoginJsonBean.Result.Data.AppConfigBean.TxBean txBean = appConfigBean.getTencent_cloud();
        aiKey=aiBean.getKey();
        aiSecret=aiBean.getSecret();
        cloudKey=cloudBean.getKey();
        cloudSecret=cloudBean.getSecret();
        txCloudKey = txBean.getKey();
        txCloudSecret = txBean.getSecret();
        }
    }catch(Exception e){
        e.printStackTrace();
    }

        String authToken=respdata.Token;
        String authkuid=respdata.kuid;
        String authTokenSecret=respdata.Token_secret;
        String userUUID=respdata.uuid;

        String loginNode=respdata.login_node;
        String payNode=null;

        String userNickName=getString(R.string.app_name);
        // The API host for later calls. It is null when the reply has no svcloc.
        String apiDn=respdata.svcloc!=null?respdata.svcloc.api_dn:null;
        Map<String, Object> extra=respdata.extra;
        if(extra!=null){
        try{
        // A non-string display_name throws, and the nickname then stays as the app name.
        userNickName=(String)extra.get("display_name");
        }catch(Exception e){
        e.printStackTrace();
        }
        }
        String avatar_url=respdata.avatar_url;

        // toIntExact throws when the value is outside the int range. The outer catch then logs it,
        // and none of the steps below run.
        int alertMessage=Math.toIntExact(respdata.notice_type);
        int emailAuthState=Math.toIntExact(respdata.email_auth);

        // The token is set on the shared HttpClient before anything that calls the API.
        HttpClient.getInstance().setToken(authToken,authTokenSecret);
        PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK",alertMessage);
        // Notice type 1 turns keep-live on, and any other value turns it off.
        if(alertMessage==1){
        SharedPreferencesMaganger.setKeepLive(getApplication(),true);
        }else{
        SharedPreferencesMaganger.setKeepLive(getApplication(),false);
        }

        // Pay URLs from the reply replace the static client URLs when present. payNode is also
        // passed to saveUserInfo.
        if(respdata.svcloc!=null){
        if(!TextUtils.isEmpty(respdata.svcloc.pay)){
        payNode=respdata.svcloc.pay;
        NewApiHttpClient.WP_URL=payNode;
        }
        if(!TextUtils.isEmpty(respdata.svcloc.pay_sub)){
        NewApiHttpClient.P_URL_SUB=respdata.svcloc.pay_sub;
        }
        }
        String mainSettings=respdata.extra_info_json;
        saveExtralSettingData(mainSettings);

        // The order matters: old per-account state is reset, then the auth state and the new user
        // are stored, then the push tokens are accepted and the screen moves on.
        checkLoginDoing();
        SharedPreferencesMaganger.setUserAuth(getApplication(),userId,
        emailAuthState);

        saveUserInfo(userId,psw,authToken,authTokenSecret,userUUID,aiKey,aiSecret,cloudKey,
        cloudSecret, txCloudKey, txCloudSecret, authkuid,loginNode,userNickName,apiDn,payNode);
        PushManagement.onLoginPushTokensAccepted(getApplication(),pushLoginToken);

        NotificationTagManager.getInstance().addUuidAlias(userUUID);

        // The result is posted before the avatar load starts, so navigation does not wait for the
        // image.
        gotoMain(0);
        LogManager.INSTANCE.setUserId(userUUID);
        // Load the user's avatar
        ActivityHelper activityHelper=new ActivityHelper(getApplication());
        // Starts a background fetch of the avatar from an object storage endpoint for this uuid.
        activityHelper.initOSS("https://oss-us-west-1.aliyuncs.com","icamplusphoto-us")
        .asyncGetIconImg(userUUID,avatar_url);
        }else if(code==20012){   // Too many attempts: wait before retrying
        // Reads the wait time from data.deny_retry_in_seconds. If parsing fails, it waits 3
        // seconds.
        int retry_in_sec=0;
        try{
        JSONObject respJson=new JSONObject(response.toString());
        JSONObject data=respJson.getJSONObject("data");
        retry_in_sec=data.getInt("deny_retry_in_seconds");
        }catch(Exception ex){
        retry_in_sec=3;
        ex.printStackTrace();
        }
        retryCount(retry_in_sec,response.getMessage());
        }else if(code==20005){
        // Wrong password and unknown account show a blocking dialog. The two codes on the next
        // branch and any other code show the server message.
        uc.showDialogEvent.setValue(getString(R.string.player_fail_wrong_password));
        }else if(code==20002){
        uc.showDialogEvent.setValue(getString(R.string.login_register_not_exist));
        }else if(code==20017||
        code==20016){
        getHelper().showMessage(response.getMessage());
        }else{
        LogUtils.eTag(TAG,"getMessage = "+response.getMessage());
        getHelper().showMessage(response.getMessage());
        }
        }catch(Exception e){
        LogUtils.eTag(TAG,"loginV3 onSuccess but get Exception:"+e.getMessage()+e.getCause());
        e.printStackTrace();
        }
        }
        },throwable->{
        // A transport error closes the dialog and shows the network error dialog.
        dismissDialog();
        uc.showDialogEvent.setValue(getString(R.string.login_neterror));
        LogUtils.eTag(TAG,"loginV3 throwable:"+throwable.getMessage()+throwable.getCause());
        });

        }

        /**
         * Opens the password reset page for the entered account.
         */
        public void goReset(){
        // Passes the typed account to the reset page, which may receive null if the field is
        // unset.
        Bundle bundle=new Bundle();
        bundle.putString("account",userName.get());
        startActivity(ResetPasswordAccountMvActivity.class,bundle);
        }

private void loginIM(){
        // Logs in with Constant.userID and Constant.tokenIM, which getIMGuestInfo must fill first.
        // On success, a group still in state "created" gets a guest session before the feedback
        // step.
        OpenIMClient.getInstance().login(new OnBase<String>(){
@Override
public void onError(int code,String error){
        Log.i("qzr","Login code = "+code+" error "+error);
        // An IM login error only closes the dialog.
        dismissDialog();
        }

@Override
public void onSuccess(String data){
        Constant.isUser=false;
        if("created".equals(Constant.Guest_Groups_State)){
        GuestSession();
        }else{
        toFeedback();
        }
        }
        },Constant.userID,Constant.tokenIM);
        }

/**
 * Counts down the seconds until login may be retried.
 *
 * @param retry
 * @param depend_error
 */
private void retryCount(int retry,String depend_error){
        // Any earlier countdown is cancelled and replaced. The task first runs 1000 ms after it is
        // scheduled, then every 1000 ms. For example, retry 3 posts 2, 1, 0, and then 0 once more
        // as it stops.
        try{
        retryInSeconds=retry;
        if(retryTimer!=null){
        retryTimer.cancel();
        }
        retryTimer=new Timer();
        retryTimer.schedule(new TimerTask(){
@Override
public void run(){
        try{
        // This runs on the Timer thread, so postValue is used rather than setValue.
        retryInSeconds--;
        uc.loginRetryEvent.postValue(retryInSeconds);
        if(retryInSeconds<=0){
        retryTimer.cancel();
        uc.loginRetryEvent.postValue(retryInSeconds);
        }
        }catch(Exception e){
        e.printStackTrace();
        }
        }
        },1000,1000);
        // The server message is shown at once, alongside the countdown.
        getHelper().showMessage(depend_error);
        }catch(Exception e){
        e.printStackTrace();
        }
        }

private void parseRegion(String url){
    // Looks up the country through a third-party URL. On success, its countryCode goes to
    // getLocations. On failure, the defaults for the device region are saved and the region code
    // is applied.
    NewApiHttpClient.getInstance().getParseRegion(getApplication(), url,new AsyncHttpResponseHandler(){

        @Override
        public void onFailure(int i,Header[]headers,byte[] bytes,Throwable throwable){
            if (UbiaUtil.isChinaMainland(getApplication())) {
                getHelper().saveConfig("COUNTRYCODE", "2D");

                // The saved API_URL is the base URL with "/api" removed.
                getHelper().saveConfig("API_URL", NewApiHttpClient.BASE_URL_CN.replace("/api", ""));
            } else {
                getHelper().saveConfig("COUNTRYCODE", "E2");

                getHelper().saveConfig("API_URL", NewApiHttpClient.BASE_URL_UNI.replace("/api", ""));
            }

            String regionCode = UbiaUtil.getRegionCode();
            String mCountryName = regionCode2Country(regionCode);
            fillCountrylName(mCountryName);
            ServerApiClient.setServiceApiRegionCode(regionCode);
            super.onFailure(i,headers,bytes,throwable);
        }

        @Override
        public void onSuccess(int i,Header[]headers,byte[] bytes){
            try{
                // The body is decoded with the platform default charset and must be a JSON object
                // with a countryCode field. Any error is logged, and the country stays as it was.
                String re=new String(bytes);

                LogUtils.dTag("vex..","parseRegion resp:"+re);
                JSONObject json=new JSONObject(re);
                String resp=json.getString("countryCode");
                getLocations(resp);
            }catch(Exception e){
                e.printStackTrace();
            }
            super.onSuccess(i,headers,bytes);
        }
    });
}

    /**
     * The two string arrays are parallel and matched by index, ignoring case. Null is returned
     * when no code matches.
     */
    private String regionCode2Country(String code) {
        String[] codeArray = getApplication().getResources().getStringArray(R.array.country_code_list);
        String[] nameArray = getApplication().getResources().getStringArray(R.array.country_name_list);
        for (int i = 0; i < codeArray.length; i++) {
            if (code.equalsIgnoreCase(codeArray[i])) {
                return nameArray[i];
            }
        }
        return null;
    }

    /**
     * A saved COUNTRYNAME takes priority over the given name. The given name may be null when
     * regionCode2Country found no match.
     */
    private void fillCountrylName(String region) {
        String ct = getHelper().getConfig("COUNTRYNAME");
        if (ct != null) {
            local.set(ct);
            countryName.set(ct);
        } else {
            local.set(region);
            countryName.set(region);
        }

        if (UbiaUtil.isChinaMainland(getApplication()) || UbiaAppUtils.isUCon()) {
            userNameHint.set(getString(cn.sylato.login.R.string.login_please_enter_your_email_phone));
        } else {
            userNameHint.set(getString(cn.sylato.login.R.string.login_please_enter_your_email));
        }
    }

    /**
     * Determines the country from the IP address.
     */
    public void fillCountry(String ip, String regionFlag) {
        // When a code is already saved and the country panel is not showing, the saved region is
        // applied, and no lookup is made.
        if (!StringUtils.isEmpty(getHelper().getConfig("COUNTRYCODE")) && countryViewVisibility.get() != View.VISIBLE) {
            // A country is already known: use the saved region
            String codeStr = UbiaUtil.getRegionCode();
            String mCountryName = regionCode2Country(codeStr);
            fillCountrylName(mCountryName);
            ServerApiClient.setServiceApiRegionCode(codeStr);
            return;
        }


        RegionJsonBean jsonObj = new RegionJsonBean();
        jsonObj.setLang(Locale.getDefault().getLanguage());
        jsonObj.setUrl(regionFlag);
        jsonObj.setContent(ip);
        // The second argument is true when a regionFlag is given. The flag is also sent as the url
        // of the request, with the IP as the content.
        NewApiHttpClient.getInstance().ip2region(getApplication(), regionFlag != null, jsonObj, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                try {
                    LogUtils.dTag("vex..", "ip2region resp:" + jsonObject.toString());
                    Gson gson = new Gson();
                    RegionJsonBean.Resp response = gson.fromJson(jsonObject.toString(), RegionJsonBean.Resp.class);
                    String countryCode = response.getData().getCountry_code();
                    String third_party_url = response.getData().getThird_party_url();
                    // A country code goes to getLocations. Without one, the third-party lookup is
                    // tried, but only when no regionFlag was given.
                    if (!StringUtils.isEmpty(countryCode)) {
                        getLocations(countryCode);
                    } else {
                        if (!StringUtils.isEmpty(third_party_url) && regionFlag == null)
                            parseRegion(third_party_url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure, the defaults follow the app language, and fillCountrylName and the
                // region code are applied as in parseRegion.
                if (UbiaUtil.isLanguageCns()) {
                    getHelper().saveConfig("COUNTRYCODE", "2D");
                    getHelper().saveConfig("API_URL", NewApiHttpClient.BASE_URL_CN.replace("/api", ""));
                } else {
                    getHelper().saveConfig("COUNTRYCODE", "E2");
                    getHelper().saveConfig("API_URL", NewApiHttpClient.BASE_URL_UNI.replace("/api", ""));
                }
                // This value is only logged.
                String tmCode = new ActivityHelper(UbiaApplication.context).getConfig("COUNTRYCODE");
                LogUtils.dTag("vex..", "ip2region getRegionCode:" + tmCode);


                String regionCode = UbiaUtil.getRegionCode();
                LogUtils.dTag("vex..", "ip2region onFailure:" + regionCode);
                String mCountryName = regionCode2Country(regionCode);
                fillCountrylName(mCountryName);
                ServerApiClient.setServiceApiRegionCode(regionCode);
                super.onFailure(i, headers, bytes, throwable);
            }
        });
    }

    /**
     * Saves the country and selects the matching API server.
     *
     * @param countryName
     * @param countryCode
     */
    public void saveCountryCode(String countryName, String countryCode) {
        // Saves the name and code, then points the service and API_URL at the matching server.
        // Only "2D" selects the CN base URL.
        try {
            getHelper().saveConfig("COUNTRYNAME", countryName);
            getHelper().saveConfig("COUNTRYCODE", countryCode);
            ServerApiClient.setServiceApiRegionCode(UbiaUtil.getRegionCode());
            if (countryCode.equals("2D")) {
                getHelper().saveConfig("API_URL", NewApiHttpClient.BASE_URL_CN.replace("/api", ""));
            } else {
                getHelper().saveConfig("API_URL", NewApiHttpClient.BASE_URL_UNI.replace("/api", ""));
            }
            LogUtils.dTag("vex..", "getCountryCode:" + countryCode);
        } catch (Exception e) {
            // On any exception, including a null countryCode, the code falls back to "E2" and the
            // UNI base URL.
            getHelper().saveConfig("COUNTRYCODE", "E2");
            ServerApiClient.setServiceApiRegionCode(UbiaUtil.getRegionCode());
            getHelper().saveConfig("API_URL", NewApiHttpClient.BASE_URL_UNI.replace("/api", ""));
            e.printStackTrace();
        }
    }

    /**
     * Loads the location codes and saves the entry for the given country.
     *
     * @param countryCode
     */
    public void getLocations(String countryCode) {
        // Fetches every location code. There is no observeOn, so the callback runs on the io
        // scheduler, and errors are ignored.
        ServerApiClient.getApiService().callGetLocationCodes(new UbiaApiType_GetLocationCodesRequest())
                .subscribeOn(Schedulers.io())
                .subscribe(resp -> {
                            if (resp.getCode() == 0) {
                                List<UbiaApiType_LocationCodeItem> items = resp.getData().items;
                                String json = new Gson().toJson(items);
                                // The whole list is cached as JSON under LOCAL_CODE_JSON, even
                                // when no countryCode was given.
                                CacheDoubleUtils.getInstance().put(Constants.LOCAL_CODE_JSON, json);
                                if (countryCode != null) {
                                    // The loop does not stop at a match. Each item with the same
                                    // short code is saved in turn, so the last one wins.
                                    for (UbiaApiType_LocationCodeItem item : items) {
                                        if (item.country_short_code.equals(countryCode)) {
                                            String sname = item.country_name;
                                            saveCountryCode(sname, item.lbs_code_hex);
                                            fillCountrylName(sname);
                                        }
                                    }
                                }
                            }
                        }, throwable -> {
                        }
                );
    }

    /**
     * Fetches the IM guest account and logs in to IM.
     */
    public void getIMGuestInfo() {
        Map<String, String> params = new LinkedHashMap<>();
        // The guest id is the device id reported by UbiaAppUtils.
        params.put("guest_id", UbiaAppUtils.getDeviceIdByApp());
        Log.d(TAG, "guest_id :" + UbiaAppUtils.getDeviceIdByApp());
        NewApiHttpClient.getInstance().getIMGuestInfo(getApplication(), params, new GsonHttpResponseHandler<ResultImGuestInfo>(ResultImGuestInfo.class) {
            @Override
            public void onFailure(String errorMsg, Throwable e) {
                Log.d(TAG, "getIMGuestInfo onFailure:" + e);
                dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog shown here is closed on failure or later on the IM path.
                showDialog();
            }

            @Override
            public void onSuccess(int code, ResultBase<ResultImGuestInfo> response) {
                Log.d(TAG, "getIMGuestInfo response:" + response);
                // Copies the guest credentials, the IM URLs and the group state into the static
                // Constant fields that loginIM and GuestSession read.
                if (response.getData() != null) {
                    Constant.tokenIM = response.getData().getToken();
                    Constant.userID = response.getData().getOpenim_user_id();
                    mInstance = response.getData().getIm_instance();
                    Constant.openim_api_url = response.getData().getOpenim_api_url();
                    Constant.openim_ws_url = response.getData().getOpenim_ws_url();
                    if (response.getData().getUbia_group_info() != null) {
                        Constant.Guest_Groups_State = response.getData().getUbia_group_info().getState();
                        Constant.groupID = response.getData().getUbia_group_info().getOpenim_group_id();
                    }
                    // 3: already logged in to IM
                    if (OpenIMClient.getInstance().getLoginStatus() != 3) {
                        IMEvent.getInstance().initOpenIM(null, mInstance);
                        loginIM();
                    } else if (!mInstance.equals(Constant.imInstance)) {
                        retryLogoutIM();
                    } else {
                        toFeedback();
                    }
                }
            }
        });
    }

    /**
     * With connectState 1, it returns after logging. Otherwise it sets isToFeedback, so
     * ImConnListener.onConnectSuccess calls it again once connected.
     */
    private void toFeedback() {
        LogUtils.dTag("LoginViewModel", "toFeedback");

        // Wait for the IM connection when it is not established yet
        if (IMEvent.getInstance().connectState != 1) {
            isToFeedback = true;
        }
    }

}
