/*
 * Holds the password-entry state for registration, validates it and sends the register request.
 * Two text-change commands enable the finish button and clear error flags as the user types. The
 * finish command validates the password's rules, length and match, and only then calls register().
 * register() sends a hashed password with the account and country code, saves login details on
 * success, and reports back through UIChangeObservable events that the activity observes. A
 * Country subscription on RxBus, set up in registerRxBus and removed in onDestroy, keeps the
 * displayed location current.
 */
package cn.sylato.login.register;

import android.annotation.SuppressLint;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import cn.sylato.UBell.R;
import cn.sylato.login.CountryListActivity;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.DemoRepository;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.command.BindingConsumer;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.mvvm.utils.RegexUtils;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.http.Base64;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.sylato.country.Country;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_RegisterV2Request;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class RegisterPasswordViewModel extends BaseAbViewModel<DemoRepository> {


    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * account and type are filled in by the activity from intent extras; country is set only when
     * fillLocal falls back to the country name array.
     */
    public String account;
    public String country;
    public int type;
    //New password entry
    public ObservableField<String> password = new ObservableField<>("");
    public ObservableField<String> password2 = new ObservableField<>("");
    public ObservableField<String> errText = new ObservableField<>("");
    /**
     * Valid and match start true and error starts false, so no error shows at first. Only the
     * finish command sets the failure states; typing only clears them.
     */
    public ObservableBoolean isPasswordMatch = new ObservableBoolean(true);
    public ObservableBoolean isPasswordValid = new ObservableBoolean(true);
    public ObservableBoolean isPasswordError = new ObservableBoolean(false);
    //UI event observation
    public UIChangeObservable uc = new UIChangeObservable();
    /**
     * The finish button stays disabled until both password fields are non-empty.
     */
    public ObservableBoolean finishBtnClickable = new ObservableBoolean(false);
    public ObservableField<String> local = new ObservableField<>("");

    //监听密码输入框的改变
    public BindingCommand<String> onTChangeCommand = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String newText) {
            // newText is the field being edited, and the other field is read from password2. For
            // example, typing "a" while the confirmation is still "" keeps the button disabled.
            if ("".equals(newText) || "".equals(password2.get())) {
                finishBtnClickable.set(false);
            } else {
                finishBtnClickable.set(true);
            }
            // A passing rule check clears the invalid state, but a failing one leaves the flags
            // unchanged; invalid input is flagged only on a finish click.
            if (RegexUtils.isPassword(newText, getHelper().getConfig("COUNTRYCODE"))) {
                isPasswordValid.set(true);
                isPasswordError.set(false);
            }
        }
    });

    //监听确认密码输入框的改变
    public BindingCommand<String> onTChangeCommand2 = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String newText) {
            if ("".equals(newText) || "".equals(password.get())) {
                finishBtnClickable.set(false);
            } else {
                finishBtnClickable.set(true);
            }
            // This clears all three error flags once the confirmation matches the first field,
            // even if the first field still breaks the password rules.
            if (newText.equals(password.get())) {
                isPasswordValid.set(true);
                isPasswordMatch.set(true);
                isPasswordError.set(false);
            }
        }
    });

    //password show switch Click
    public BindingCommand passwordShowSwitchOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // A null value counts as hidden, so the first click sets true (shown), the next sets
            // false, and so on.
            uc.pSwitchEvent.setValue(uc.pSwitchEvent.getValue() == null || !uc.pSwitchEvent.getValue());
        }
    });

    //password2 show switch Click
    public BindingCommand password2ShowSwitchOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            uc.p2SwitchEvent.setValue(uc.p2SwitchEvent.getValue() == null || !uc.p2SwitchEvent.getValue());
        }
    });

    public String Tag = getClass().getName();

    //Finish button click to register
    public BindingCommand finishOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            uc.hideSoftInputEvent.postCall();
            // A password fails if it breaks the regex for the current COUNTRYCODE or its length is
            // outside 8 to 32. For example, a 7-character password fails here even if the regex
            // accepts it.
            if (!RegexUtils.isPassword(password.get(), getHelper().getConfig("COUNTRYCODE")) || password.get().length() < 8 || password.get().length() > 32) {
                isPasswordValid.set(false);
                isPasswordError.set(true);
                isPasswordMatch.set(false);
                // The error text depends on region: Korean country codes get the minimum-length
                // message, and all others get the uppercase-rule message.
                if (UbiaUtil.isKorea(getHelper().getConfig("COUNTRYCODE"))) {
                    errText.set(getString(R.string.account_at_least_8_characters));
                } else {
                    errText.set(getString(R.string.login_password_must_contain_uppercase));
                }
                return;
            } else {
                // The match check runs only after the first password passes, so a password that
                // breaks the rules never reaches the mismatch message.
                if (!password2.get().equals(password.get())) {
                    isPasswordMatch.set(false);
                    isPasswordError.set(true);
                    errText.set(getString(R.string.login_password_donot_match));
                    return;
                }
            }
            register();
        }
    });

    public BindingCommand helpOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // The help-center string is used as the format pattern, with "/account" appended first
            // and the device language code as its argument; the app query is appended after
            // formatting.
            String url = String.format(getString(R.string.comm_help_center_url) + "/account", Locale.getDefault().getLanguage()) + "?app=XegaPro";
            ARouter.getInstance().build("/my/WebHelper").withString("url", url).withString("title", getString(R.string.help_center)).withBoolean("is_show_help", true).withBoolean("is_visit", true).navigation();
        }
    });

    public BindingCommand localOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // The chosen country is not returned here; local is updated by the Country
            // subscription in registerRxBus.
            startActivity(CountryListActivity.class);
        }
    });

    //Back Button Click
    public BindingCommand backOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            finish();
        }
    });

    /**
     * Kept so onDestroy can remove the same subscription from RxSubscriptions.
     */
    private Disposable mSubscription;

    public RegisterPasswordViewModel(@NonNull Application application) {
        super(application);
    }

    private void finishRegisterActivity() {
        finishActivity(RegisterPasswordMvActivity.class);
        finishActivity(RegisterValidateMvActivity.class);
        finishActivity(RegisterNameMvActivity.class);
    }

    private void gotoLogin() {
        finishRegisterActivity();
    }

    /**
     * A saved COUNTRYNAME takes priority. Otherwise COUNTRYCODE is read as hex and converted to a
     * 0-based index into country_name_list, so it must be a hex string within the array's range.
     * For example, "0A" parses to 10 and selects entry 9.
     */
    public void fillLocal() {
        String localStr = getHelper().getConfig("COUNTRYNAME");
        if (localStr != null) {
            local.set(localStr);
        }else {
            String lbs_code = getHelper().getConfig("COUNTRYCODE");
            int position = Integer.parseInt(lbs_code, 16) - 1;
            String[] country_name_list = getApplication().getResources().getStringArray(R.array.country_name_list);
            country = country_name_list[position];
            local.set(country);
        }
    }

    /**
     * One-shot events that the activity observes; SingleLiveEvent is used so each toggle, message
     * and keyboard request is delivered as a separate event.
     */
    public class UIChangeObservable {
        //New password display or hide
        public SingleLiveEvent<Boolean> pSwitchEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Boolean> p2SwitchEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<String> showDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<String> showToastEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> hideSoftInputEvent = new SingleLiveEvent<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxSubscriptions.remove(mSubscription);
    }

    @SuppressLint("CheckResult")
    public void register(){
        // The progress dialog is dismissed first in both the success and error callbacks.
        showDialog();
        UbiaApiType_RegisterV2Request request = new UbiaApiType_RegisterV2Request();
        request.account = account;
        request.app = "xegapro";
        // The password is not sent as typed: it is HMAC-SHA1 hashed, Base64 encoded, then passed
        // through the client's get_replace_str.
        request.password = HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password.get(), ""))));
        request.account_type = 1;
        // If no COUNTRYCODE is saved, a fixed default code is sent.
        request.lbs_code = StringUtils.isEmpty(getHelper().getConfig("COUNTRYCODE")) ? "2D" : getHelper().getConfig("COUNTRYCODE");
        ServerApiClient.getApiService().callRegisterV2(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    dismissDialog();
                    // A null response only dismisses the progress dialog; nothing is shown to the
                    // user.
                    if (baseResponse != null) {
                        Log.d(Tag, "resetPassword response:" + baseResponse.getMessage());
                        if (baseResponse.getCode() == 0) {
                            // The activity compares this exact string to decide whether OK goes
                            // back to login, so both places must use the same resource.
                            uc.showDialogEvent.setValue(getString(R.string.login_register_success));
                            // Saves the new account and password as the last login, then posts
                            // events so the login screen can fill and show the user.
                            getHelper().saveConfig("LOGIN_USER_NAME", account);
                            getHelper().saveConfig("LAST_USER_NAME", account);
                            getHelper().saveConfig("LAST_LOGIN_METHOD", "");
                            getHelper().saveConfig("USER_PASSWORD", password.get());
                            getHelper().saveConfig("IS_CHECKED", true);
                            RxBus.getDefault().postSticky(ConstantsEvent.LOGIN_REG_FILLUSER_EVENT);
                            RxBus.getDefault().postSticky(ConstantsEvent.LOGIN_REG_SHOWUSER_EVENT);
                        } else {
                            // Any non-zero code shows the server's message through the helper, not
                            // through the dialog event, so the user stays on this screen.
                            getHelper().showMessage(baseResponse.getMessage());
                        }
                    }
                }, throwable -> {
                    dismissDialog();
                    // Network failures use the dialog event with a message other than success, so
                    // the activity's OK button does not navigate.
                    uc.showDialogEvent.setValue(getString(R.string.login_neterror));
                    Log.d(Tag, "resetPassword throwable:" + throwable.getMessage() + "," + throwable.getCause());
                });
    }


    @Override
    public void registerRxBus() {
        super.registerRxBus();

        // Country events are handled on the main thread because they update the bound local field.
        mSubscription = RxBus.getDefault().toObservable(Country.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Country>() {
                    @Override
                    public void accept(Country country) {
                        String localStr = getHelper().getConfig("COUNTRYNAME");
                        // A saved COUNTRYNAME takes priority over the name in the event, the same
                        // rule as in fillLocal.
                        if (localStr != null) {
                            local.set(localStr);
                        }else {
                            local.set(country.name);
                        }
                    }
                });
        //将订阅者加入管理站
        RxSubscriptions.add(mSubscription);
    }
}
