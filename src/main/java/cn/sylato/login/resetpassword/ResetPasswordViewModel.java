/*
 * Holds the reset-password form state and sends the reset request. The two text-change commands
 * keep finishBtnClickable true only while both fields are non-empty, and they clear the error
 * flags once the input becomes acceptable. finishOnClickCommand checks the first password against
 * RegexUtils.isPassword for the stored country code plus an 8-character minimum, then checks that
 * both fields match, and only then calls resetPassword. resetPassword hashes the password and
 * calls the server off the main thread. On code 0 it saves the credentials to config and fires
 * showDialogEvent; any other code or an error fires showToastEvent instead.
 */
package cn.sylato.login.resetpassword;

import android.annotation.SuppressLint;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import cn.sylato.UBell.R;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.DemoRepository;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.command.BindingConsumer;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.mvvm.utils.RegexUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.http.Base64;
import com.http.HttpClient;
import com.http.ServerApiClient;
import com.http.hmac_sha1;
import com.sylato.serverapi.type.UbiaApiType_ResetPwdRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class ResetPasswordViewModel extends BaseAbViewModel<DemoRepository> {
    /**
     * The Activity sets account and type from the Intent extras before any request is built.
     */
    public String account;
    public int type;
    private final String TAG = this.getClass().getSimpleName() + "@"+Integer.toHexString(this.hashCode());
    public ObservableField<String> password = new ObservableField<>("");
    public ObservableField<String> password2 = new ObservableField<>("");

    public ObservableField<String> errText = new ObservableField<>("");
    /**
     * These three flags start in the no-error state. finishOnClickCommand sets them to show
     * errors, and the text-change commands clear them.
     */
    public ObservableBoolean isPasswordMatch = new ObservableBoolean(true);
    public ObservableBoolean isPasswordValid = new ObservableBoolean(true);
    public ObservableBoolean isPasswordError = new ObservableBoolean(false);
    //完成按钮可点击
    public ObservableBoolean finishBtnClickable = new ObservableBoolean(false);

    //封装一个界面发生改变的观察者
    public ResetPasswordViewModel.UIChangeObservable uc = new ResetPasswordViewModel.UIChangeObservable();
    /**
     * Carries one-shot events to the Activity. pSwitchEvent and p2SwitchEvent hold true for shown
     * text and false for masked text.
     */
    public class UIChangeObservable {
        //密码开关观察者
        public SingleLiveEvent<Boolean> pSwitchEvent = new SingleLiveEvent<>();
        //密码二开关观察者
        public SingleLiveEvent<Boolean> p2SwitchEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<String> showDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<String> showToastEvent = new SingleLiveEvent<>();

    }
    public String Tag = this.getClass().getName();
    public ResetPasswordViewModel(@NonNull Application application) {

        super(application);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("CheckResult")
    public void resetPassword() {

        UbiaApiType_ResetPwdRequest request = new UbiaApiType_ResetPwdRequest();

        request.account = account;
        request.app= "xegapro";
        request.type= type;
        // The password is run through HMAC-SHA1, Base64-encoded and then passed through
        // get_replace_str. Only that result goes into the request.
        request.password = HttpClient.getInstance().get_replace_str(new String(Base64.encode(hmac_sha1.getHmacSHA1(password.get(), ""))));
        // The progress dialog opens before the call, and both the success and the error handler
        // call dismissDialog.
        showDialog();
        // Work is subscribed on the io scheduler and observed on the main thread, so the setValue
        // calls on the LiveData events run on the main thread.
        ServerApiClient.getApiService().callResetPwd(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            dismissDialog();
            // When the response is null the dialog is closed but no event fires.
            if (response != null) {
                Log.d(Tag, "resetPassword response:"+response.getMessage());
                if (response.getCode() == 0){
                    // Saves the account and the plain password for the login screen, and empties
                    // LAST_LOGIN_METHOD and TOKEN.
                    getHelper().saveConfig("LAST_USER_NAME", account);
                    getHelper().saveConfig("USER_PASSWORD", password.get());
                    getHelper().saveConfig("LAST_LOGIN_METHOD", "");
                    getHelper().saveConfig("TOKEN", "");
                    uc.showDialogEvent.setValue(getString(cn.sylato.login.R.string.login_reset_password_success));
                }else{
                    uc.showToastEvent.setValue(response.getMessage());
                }
            }
        }, e -> {
            dismissDialog();
            uc.showToastEvent.setValue(getString(cn.sylato.login.R.string.login_neterror));
            Log.d(Tag,  "resetPassword throwable:"+e.getMessage()+","+e.getCause());
        });
    }

    //界面文本输入框内容 当值改变时调用
    public BindingCommand<String> onTChangeCommand = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String s) {

            // Each command checks the other field's stored value. For example, with the first
            // field "Abc" and the second empty the button stays disabled, and typing one character
            // into the second enables it.
            if (!"".equals(s) &&  !"".equals(password2.get())){
                finishBtnClickable.set(true);
            }else {
                finishBtnClickable.set(false);
            }
            // This branch only clears errors. Input that is still invalid keeps its flags until
            // finish is pressed.
            if (RegexUtils.isPassword(s,getHelper().getConfig("COUNTRYCODE")) && s.length() >= 8){
                isPasswordValid.set(true);
                isPasswordError.set(false);
            }
        }
    });
    public BindingCommand<String> onTChangeCommand2 = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String s) {

            if (!"".equals(s) &&  !"".equals(password.get())){
                finishBtnClickable.set(true);
            }else {
                finishBtnClickable.set(false);
            }
            // A match clears all three flags, including isPasswordValid, even if the first field
            // is still too short.
            if (s.equals(password.get())){
                isPasswordValid.set(true);
                isPasswordMatch.set(true);
                isPasswordError.set(false);
            }
        }
    });

    //界面设置密码显示和不显示   开关按钮
    public BindingCommand passwordShowSwitchOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // A null value counts as false, so the first tap sets true and shows the text.
            uc.pSwitchEvent.setValue( uc.pSwitchEvent.getValue() == null || !uc.pSwitchEvent.getValue());
        }
    });
    //界面设置密码显示和不显示   开关按钮
    public BindingCommand password2ShowSwitchOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            uc.p2SwitchEvent.setValue(uc.p2SwitchEvent.getValue() == null || !uc.p2SwitchEvent.getValue());
        }
    });
    //界面完成按钮点击监听
    public BindingCommand finishOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // Taps are ignored unless both fields are non-empty.
            if (finishBtnClickable.get()) {

                // Both checks must pass. For example, "Abcdefg" has 7 characters and fails the
                // length test whatever the regex says.
                if (RegexUtils.isPassword(password.get(),getHelper().getConfig("COUNTRYCODE")) && password.get().length() >= 8) {
                    // Matching is only checked after the first password passes. A mismatch sets
                    // its own error text and does not send the request.
                    if (!password2.get().equals(password.get())) {
                        isPasswordMatch.set(false);
                        isPasswordError.set(true);
                        errText.set(getString(R.string.login_password_donot_match));
                    }else {
                        resetPassword();
                    }
                }else{
                    // A rule failure sets every error flag, and the text follows the same
                    // country-code choice as the Activity's initView.
                    isPasswordValid.set(false);
                    isPasswordError.set(true);
                    isPasswordMatch.set(false);
                    if (UbiaUtil.isKorea(getHelper().getConfig("COUNTRYCODE")))
                        errText.set(getString(R.string.account_at_least_8_characters));
                    else
                        errText.set(getString(R.string.login_password_must_contain_uppercase));

                }

            }
        }
    });
    //帮助中心
    public BindingCommand helpOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // "/account" is appended before formatting, so the placeholder that takes the language
            // code (for example "en") must already be in the resource string. The app query
            // parameter is added after formatting.
            String url =  String.format(getString(R.string.comm_help_center_url) + "/account", Locale.getDefault().getLanguage())+"?app=XegaPro";
            ARouter.getInstance()
                    .build("/my/WebHelper")
                    .withString("url",url)
                    .withString("title", getString(R.string.help_center))
                    .withBoolean("is_show_help", true)
                    .withBoolean("is_visit", true)
                    .navigation();
        }
    });
}
