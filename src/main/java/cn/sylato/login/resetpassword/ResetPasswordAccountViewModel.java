/*
 * Drives the account step of password reset. The account and code fields feed text-change commands
 * that enable the send and next buttons. The send command checks the account format, fetches a
 * temporary token and then asks the server to send a verification code. The next command checks
 * the entered code with that token before opening ResetPasswordMvActivity. A Handler shares the
 * count field with these commands to run a 60-second resend countdown, which stopCount ends
 * whenever a request fails. Errors reach the view through tipText/isCodeErr or through
 * uc.showDialogEvent, which the activity shows as a dialog.
 */
package cn.sylato.login.resetpassword;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import cn.sylato.UBell.R;
import cn.sylato.bean.json.RegisterJsonBean;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.DemoRepository;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.command.BindingConsumer;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.mvvm.utils.RegexUtils;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_ValidCodeRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import org.json.JSONObject;

public class ResetPasswordAccountViewModel extends BaseAbViewModel<DemoRepository> {
    public ObservableField<String> accountName = new ObservableField<>("");//账号
    public ObservableField<String> password = new ObservableField<>("");//密码
    public ObservableField<String> valiCode = new ObservableField<>("");//验证码
    public ObservableField<String> sendCodeText = new ObservableField<>("");//验证码倒计时文字
    public ObservableField<String> tipText = new ObservableField<>("");//提示信息
    public ObservableField<String> hintText = new ObservableField<>("");//提示信息
    public ObservableBoolean isCodeErr = new ObservableBoolean(false);//验证码错误
    public ObservableBoolean isCodeSending = new ObservableBoolean(true);//倒计时中
    public ObservableBoolean nextBtnClickable = new ObservableBoolean(false);//确定按钮是否可点击
    public ObservableBoolean sendCodeBtnClickable = new ObservableBoolean(false);//发送验证码按钮是否可点击
    public ObservableInt clearBtnVisibility = new ObservableInt(View.INVISIBLE);//账号输入框的删除按钮的显示状态
    public UIChangeObservable uc = new UIChangeObservable();//UI事件封装
    /**
     * Seconds left in the resend countdown; 0 means no countdown is running, which the account
     * text listener checks before re-enabling the send button.
     */
    private int count;
    /**
     * Temporary token from the latest successful token request, reused by validVerificationCode
     * when the code is checked.
     */
    private String tempToken;

    public ResetPasswordAccountViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the default hint and tip texts from the region check; initHintText runs again after
        // each successful token request to replace any earlier error tip.
        initHintText();
    }

    //倒计时
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each tick shows the current count and then schedules the next tick one second later.
            // Scheduling happens before the zero check, so stopCount's removeMessages cancels that
            // last pending tick. Starting at 60, the label shows 60, 59 … 0 over about 60 seconds,
            // and on the 0 tick stopCount swaps it back to the send text.
            sendCodeText.set(String.format(getString(cn.sylato.login.R.string.my_send_code_s), count));
            handler.sendEmptyMessageDelayed(0, 1000);
            if (count == 0) {
                stopCount();
            } else {
                count--;
            }
            return false;
        }
    });

    //帮助中心
    public BindingCommand helpOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // The "/account" suffix is appended before formatting, and String.format receives the
            // device language code (for example "en") as its argument; the result is opened
            // through the web helper route with a title and two flags.
            String url = getString(R.string.comm_help_center_url) + "/account";
            url = String.format(url, Locale.getDefault().getLanguage()) + "?app=XegaPro";

            ARouter.getInstance().build("/my/WebHelper").withString("url", url).withString("title", getString(R.string.help_center)).withBoolean("is_show_help", true).withBoolean("is_visit", true).navigation();
        }
    });

    //清空帐号输入框
    public BindingCommand clearInputOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            accountName.set("");
        }
    });

    //绑定改变输入框文字的监听
    public BindingCommand<String> onTChangeCommand = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String s) {
            // An empty account hides the clear button and disables sending. A non-empty one
            // re-enables both only while no countdown runs (count == 0), so typing cannot
            // re-enable sending mid-countdown.
            if ("".equals(s)) {//如果帐号输入为空
                clearBtnVisibility.set(View.INVISIBLE);
                sendCodeBtnClickable.set(false);
            } else {
                if (count == 0) {
                    clearBtnVisibility.set(View.VISIBLE);
                    sendCodeBtnClickable.set(true);
                }
            }
            // Next is enabled only when both the account and the code field are non-empty;
            // onCodeTChangeCommand applies the same rule from the code field's side.
            if (!"".equals(s) && !"".equals(valiCode.get())) {
                nextBtnClickable.set(true);//下一步按钮变亮
            } else {
                nextBtnClickable.set(false);//下一步按钮不可点击
            }


        }
    });

    //绑定改变输入框文字的监听
    public BindingCommand<String> onCodeTChangeCommand = new BindingCommand<>(new BindingConsumer<String>() {
        @Override
        public void call(String s) {
            if (!"".equals(s) && !"".equals(accountName.get())) {//验证码和帐号都不为空
                nextBtnClickable.set(true);//下一步按钮变亮
            } else {
                nextBtnClickable.set(false);//下一步按钮不可点击
            }
        }
    });

    //绑定下一页的点击事件
    public BindingCommand nextOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {

            // Ignores taps while the button is shown as disabled, since the command runs on every
            // click.
            if (nextBtnClickable.get()) {
                //点击网络请求
                validVerificationCode();
            }
        }
    });

    //绑定发送验证码按钮的点击事件
    public BindingCommand sendCodeOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {

            // When isUCon is false and the device is not in mainland China, only an email is
            // accepted; otherwise the account must be an email or an exact mobile number. A
            // failing account shows the matching tip and sends no request.
            if (!UbiaAppUtils.isUCon() && !UbiaUtil.isChinaMainland(getApplication()) && !RegexUtils.isEmail(accountName.get())) {
                tipText.set(getString(cn.sylato.login.R.string.login_register_email_format_err));
                isCodeErr.set(true);
                return;
            } else if (!RegexUtils.isEmail(accountName.get()) && !RegexUtils.isMobileExact(accountName.get())) {
                tipText.set(getString(cn.sylato.login.R.string.login_register_email_phone_format_err));
                isCodeErr.set(true);
                return;
            }
            // The countdown starts right away, before the token and code requests finish; their
            // failure paths call stopCount to re-enable the button.
            sendCodeBtnClickable.set(false);
            //点击网络请求
            requestTemporaryTokenAndRegister();
            updateSendButton();
        }
    });

    //绑定账号输入框焦点改变的监听
    public BindingCommand<Boolean> onFocusChangeCommand = new BindingCommand<>(new BindingConsumer<Boolean>() {
        @Override
        public void call(Boolean focus) {
            if (focus) {
                if (!TextUtils.isEmpty(accountName.get())) {
                    clearBtnVisibility.set(View.VISIBLE);
                }

            } else {
                clearBtnVisibility.set(View.INVISIBLE);
            }

        }
    });

    //绑定验证码text焦点改变的监听
    public BindingCommand<Boolean> onFocusChangeCommand2 = new BindingCommand<>(new BindingConsumer<Boolean>() {
        @Override
        public void call(Boolean focus) {
            if (focus) {
                // Focusing the code field hides the account field's clear button.
                clearBtnVisibility.set(View.INVISIBLE);
            }
        }
    });

    //获取验证码
    private void getValidCode(String account, String temptoken) {

        RegisterJsonBean jsonBean = new RegisterJsonBean();
        jsonBean.setAccount(account);
        jsonBean.setToken(temptoken);
        // Sends type 2, with mode 1 for an all-digit account and 0 otherwise;
        // validVerificationCode later sends the same type but picks its mode with isMobileExact
        // instead.
        jsonBean.setType(2);
        jsonBean.setMode(StringUtils.isDigital(account) ? 1 : 0);
        jsonBean.setApp("xegapro");

        if (StringUtils.isDigital(account))
            jsonBean.setMode(1);

        NewApiHttpClient.getInstance().getVerificationCode(getApplication(), jsonBean, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Throwable e,
                                  String s) {

                LogUtils.dTag("dbg..", "getMobileVerificationCode onFailure:" + s);
                // A transport failure ends the countdown so the user can resend at once, and shows
                // the network error dialog.
                stopCount();
                uc.showDialogEvent.setValue(getString(cn.sylato.login.R.string.login_neterror));
            }

            @Override
            public void onStart() {

                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                LogUtils.dTag("dbg..", "getMobileVerificationCode response:" + response);
                if (statusCode == 200) {
                    int ret = response.optInt("code");
                    // A nonzero code ends the countdown: 20002 and 10012 show the same tip, 20003
                    // shows another, and any other nonzero code shows none. Code 0 keeps the
                    // countdown running while the user waits for the code.
                    if (ret != 0) {
                        stopCount();
                        if (ret == 20002) {
                            tipText.set(getString(cn.sylato.login.R.string.login_register_noexist));
                            isCodeErr.set(true);
                        } else if (ret == 20003) {
                            tipText.set(getString(cn.sylato.login.R.string.login_register_exist));
                            isCodeErr.set(true);
                        } else if (ret == 10012) {
                            tipText.set(getString(cn.sylato.login.R.string.login_register_noexist));
                            isCodeErr.set(true);
                        }
                    }
                }
            }
        });
    }

    //提示文字显示
    private void initHintText() {
        // Mainland China or isUCon allows an email or a phone number, so the hint and tip mention
        // both; elsewhere they mention email only, matching the check in the send command.
        if (UbiaUtil.isChinaMainland(getApplication()) || UbiaAppUtils.isUCon()) {
            hintText.set(getString(cn.sylato.login.R.string.login_please_enter_your_email_phone));
            tipText.set(getString(cn.sylato.login.R.string.login_verification_code_send_mailbox_phone));
        } else {
            hintText.set(getString(cn.sylato.login.R.string.login_please_enter_your_email));
            tipText.set(getString(cn.sylato.login.R.string.login_verification_code_send_mailbox));
        }
    }

    //停止倒计数
    private void stopCount() {
        // Resets count to 0 as well as the label and button, which lets the account text listener
        // enable sending again.
        sendCodeBtnClickable.set(true);
        isCodeSending.set(false);
        sendCodeText.set(getString(cn.sylato.login.R.string.register_validate_send));
        handler.removeMessages(0);
        count = 0;
    }

    //刷新发送按钮
    private void updateSendButton() {
        // Marks a countdown as running and clears any earlier error; sendEmptyMessage runs the
        // first tick at once, which shows 60 and lowers count to 59.
        count = 60;//倒计时60s
        sendCodeText.set(count + "");
        isCodeSending.set(true);
        isCodeErr.set(false);
        handler.sendEmptyMessage(0);
    }

    public void goNextStep() {
        Bundle bundle = new Bundle();
        bundle.putString("account", accountName.get());
        // Type is 1 for an all-digit account and 0 otherwise, and is passed with the account to
        // the next screen.
        bundle.putInt("type", StringUtils.isDigital(accountName.get()) ? 1 : 0);
        startActivity(ResetPasswordMvActivity.class, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the handler stops updating fields after the view model is
        // destroyed.
        handler.removeCallbacksAndMessages(null);

    }

    @SuppressLint("CheckResult")
    public void validVerificationCode() {
        String account = accountName.get();
        UbiaApiType_ValidCodeRequest validCodeRequest = new UbiaApiType_ValidCodeRequest();
        validCodeRequest.account = account;
        validCodeRequest.app = "xegapro";
        validCodeRequest.code = valiCode.get();
        validCodeRequest.type = 2L;
        // Mode is 1 only for an exact mobile number, while mobile is filled for any all-digit
        // account.
        validCodeRequest.mode = RegexUtils.isMobileExact(account) ? 1L : 0L;
        // Holds whatever the last successful token request stored; it stays null if no token has
        // been received yet.
        validCodeRequest.token = tempToken;
        if (StringUtils.isDigital(account))
            validCodeRequest.mobile = account;
        ServerApiClient.getApiService()
                .callValidCode(validCodeRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A null response is ignored. A nonzero code marks the code as wrong, and 0
                    // moves on to the new-password screen. A thrown error shows the network dialog
                    // but leaves the countdown running.
                    if (response != null) {
                        if (response.getCode() != 0) {
                            tipText.set(getString(cn.sylato.login.R.string.login_verification_code_error));
                            isCodeErr.set(true);
                        } else {
                            goNextStep();
                        }
                    }
                }, throwable -> {
                    uc.showDialogEvent.setValue(getString(cn.sylato.login.R.string.login_neterror));
                });
    }

    @SuppressLint("CheckResult")
    private void requestTemporaryTokenAndRegister() {
        ServerApiClient.getApiService()
                .callGetTemporaryToken(new UbiaApiType_GetTemporaryTokenRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // On success the token is kept for the later code check and is passed with the
                    // saved USER_UUID to the ApiService context before the code request uses it.
                    // Any other reply or error stops the countdown and shows the network dialog.
                    if (response != null && response.getCode() == 0) {
                        initHintText();
                        isCodeErr.set(false);
                        tempToken = ((UbiaApiType_GetTemporaryTokenReplyData.Data) response.getData()).token;
                        String userUuid = PreferenceUtil.getInstance().getString("USER_UUID");
                        ApiService.Companion.getDefaultOne().updateApiContextLoginInfo(tempToken, userUuid);
                        getValidCode(accountName.get(), tempToken);
                    } else {
                        uc.showDialogEvent.setValue(getString(cn.sylato.login.R.string.login_neterror));
                        stopCount();
                    }
                }, throwable -> {
                    uc.showDialogEvent.setValue(getString(cn.sylato.login.R.string.login_neterror));
                    stopCount();
                });
    }

    //封装一个界面发生改变的观察者
    public class UIChangeObservable {
        //显示未绑定在登录界面的dialog
        public SingleLiveEvent<String> showDialogEvent = new SingleLiveEvent<>();
    }
}
