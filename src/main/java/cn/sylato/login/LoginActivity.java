/*
 * Runs the account login screen: it binds the layout to LoginViewModel, sends button clicks to the
 * view model, and observes the view model's event LiveData to change the password field, the login
 * button countdown, dialogs and navigation. Amazon login goes through LoginAuthUtil, which reports
 * back through the LoginAuthResultCallBack methods below. The chosen country is kept in the
 * COUNTRYNAME and COUNTRYCODE config keys and is read again on every resume. initData creates
 * requestContext and loginAuthUtil, and onResume and onActivityResult use both without a null
 * check, so initAmazon must have run before either of them.
 */
package cn.sylato.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommActivity;
import cn.sylato.base.Constants;
import cn.sylato.login.register.RegisterNameMvActivity;
import cn.sylato.login.repository.LoginViewModelFactory;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.util.LoginAuthUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.DialogUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_LocationCodeItem;
import com.eldania.uboxpro.BR;
import com.eldania.uboxpro.R;
import com.eldania.uboxpro.databinding.ActivityMvLoginBinding;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The ARouter path lets other screens open this activity by the string "/login/login" without a
 * direct class reference.
 */
@Route(path = "/login/login")
public class LoginActivity extends BaseCommActivity<ActivityMvLoginBinding, LoginViewModel> implements LoginAuthUtil.LoginAuthResultCallBack{
    private LoginAuthUtil loginAuthUtil;
    private RequestContext requestContext;
    /**
     * Kept as a field so the dialog's commit callback can dismiss it, but only after the input
     * passes validation.
     */
    Dialog editVcsTipDialog;

    @Override
    public LoginViewModel initViewModel() {
        // The view model is scoped to this activity through the factory, so it survives
        // configuration changes such as rotation.
        return ViewModelProviders.of(this, LoginViewModelFactory.getInstance(getApplication())).get(LoginViewModel.class);
    }

    /**
     * Chooses between two paths based on whether the country row is visible in the layout.
     */
    private void getCountry() {
        if (viewModel.countryViewVisibility.get() == View.VISIBLE) {
            if (!viewModel.isSelectedCountry) {
                // The country row is shown but nothing was picked, so the stored name is cleared
                // and the view model's country fields are reset to null.
                getHelper().saveConfig("COUNTRYNAME", null);
                viewModel.fillCountry(null, null);
            }
        } else {
            // The country row is hidden: the location list is requested only when it is not
            // already cached, and then any saved name is shown.
            String localJson = CacheDoubleUtils.getInstance().getString(Constants.LOCAL_CODE_JSON);
            if (localJson == null) {
                viewModel.getLocations(null);
            }

            String config = getHelper().getConfig("COUNTRYNAME");
            if (config != null) {
                viewModel.local.set(config);
                viewModel.countryName.set(config);
            }

        }
    }

    private void initAmazon(){

        requestContext = RequestContext.create(this);
        loginAuthUtil = new LoginAuthUtil();
        loginAuthUtil.setLoginAuthResultCallBack(this);
        loginAuthUtil.initAmazonLoginAuth(getApplicationContext(), requestContext);
    }

    private void initView() {

        binding.etLoginPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (viewModel == null)
                    return;
                // A null event value counts as the password being hidden, the same as false.
                if (viewModel.uc.pSwitchEvent.getValue() == null
                        || Boolean.FALSE.equals(viewModel.uc.pSwitchEvent.getValue())) {
                    // While the password is hidden, any edit that replaces exactly one character
                    // wipes the whole field and disables login. For example, one backspace on
                    // "abc" clears it to "".
                    if (before == 1) {
                        binding.etLoginPassword.setText("");
                        viewModel.loginBtnClickable.set(false);
                    } else if (!"".equals(viewModel.userName.get()) && !"".equals(viewModel.password.get())) {
                        viewModel.loginBtnClickable.set(true);
                    }
                } else {
                    // While the password is visible, only this field matters: login is enabled
                    // exactly when it is non-empty.
                    if ("".equals(s.toString()))
                        viewModel.loginBtnClickable.set(false);
                    else
                        viewModel.loginBtnClickable.set(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Static entry point used by the showNotVcsEvent observer to open the dialog.
     */
    public static void showEditVcsTipDialogFromStatic(LoginActivity loginActivity) {
        loginActivity.showEditVcsTipDialog();
    }

    private void showEditVcsTipDialog(){
        editVcsTipDialog = DialogUtil.getInstance().showEditVcsTipDialog(LoginActivity.this, getString(R.string
                .comm_not_goto_vcs), null, new DialogUtil.DialogCallback(){

            @Override
            public void commit() {

            }

            @Override
            public void cancel() {

            }

            @Override
            public void commit(String emailPhone) {
                String email = UbiaUtil.lowCaseAccount(emailPhone);
                // The lowercased input must be either exactly 11 digits or a valid email.
                // "12345678901" passes, "1234567890" fails and the dialog stays open.
                if (StringUtils.isEmpty(email) || !((StringUtils.isDigital(email) && email.length() == 11) || UbiaUtil.validateEmail(email))) {
                    showToast(R.string.login_register_email_phone_format_err);
                    return;
                }
                editVcsTipDialog.dismiss();
                // The raw input, not the lowercased one, is stored before the guest info request
                // starts.
                viewModel.emailPhone = emailPhone;
                viewModel.getIMGuestInfo();
            }
        });
    }

    @Override
    public void OnLoginAuthResult(int i, AuthError authError) {
        // Any non-negative result is passed straight to gotoMain; failures are handled below.
        if(i >= 0){
            viewModel.gotoMain(i);
        }

        // The toast appears only for RESULT_FAIL with a non-null error. It is posted with
        // runOnUiThread so it shows on the main thread whichever thread delivers the callback.
        if (i == LoginAuthUtil.RESULT_FAIL && authError != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.dTag("guo..", "OnLoginAuthResult:" + authError.getLocalizedMessage());
                    showToast(getString(R.string.login_fail_2));
                }
            });
        }
    }

    @Override
    public void OnLoginAuthToken(String token, String msg) {

    }

    /**
     * Maps the auth helper's loading state onto the base activity's progress dialog.
     */
    @Override
    public void OnLoginLoadDismiss() {
        dismissDialog();
    }

    @Override
    public void OnLoginLoadShow(String string) {
        showDialog(string);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_mv_login;
    }

    @Override
    public void initData() {
        // Runs the base setup first, then the Amazon helper, then the password watcher, which
        // reads viewModel and binding.
        super.initData();
        initAmazon();
        initView();
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initViewObservable() {
        viewModel.uc.pSwitchEvent.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // True shows the password as plain text with the highlighted eye icon; false masks
                // it again.
                if (viewModel.uc.pSwitchEvent.getValue()) {
                    binding.etLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    binding.ivEye.setImageResource(R.drawable.login_ic_eye_s);
                } else {
                    binding.etLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    binding.ivEye.setImageResource(R.drawable.login_ic_eye);
                }
                //切换后将EditText光标置于末尾
                binding.etLoginPassword.setSelection(binding.etLoginPassword.getText().length());
            }
        });

        viewModel.uc.showNotVcsEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                showEditVcsTipDialogFromStatic(LoginActivity.this);
            }
        });
        viewModel.uc.hideSoftInputEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                KeyboardUtils.hideSoftInput(LoginActivity.this);
            }
        });

        viewModel.uc.loginRetryEvent.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A positive count is shown as the button label and the button is disabled and
                // greyed. For example, 5 shows "5"; 0 or below restores the normal label.
                if (integer > 0) {
                    binding.btnLogin.setText(String.valueOf(integer));
                    binding.btnLogin.setEnabled(false);
                    binding.btnLogin.setTextColor(getResources().getColor(R.color.text_gary));
                } else {
                    binding.btnLogin.setText(R.string.login_sign_in);
                    binding.btnLogin.setEnabled(true);
                    binding.btnLogin.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        viewModel.gotoMainLevelData.observe(LoginActivity.this, integer -> {
            // isFormLogin is true only when the value is 1; finishing removes the login screen
            // from the back stack.
            ARouter.getInstance().build("/main/home/main").withBoolean("isFormLogin", integer == 1).navigation(LoginActivity.this);
            LoginActivity.this.finish();
        });

        viewModel.uc.showSwitchDialogEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String code) {
                showSwitchCountryDialog(code);
            }

            public void showSwitchCountryDialog(String code) {
                // When isUCon holds, the message text changes and the left button gets no label.
                // The first action opens registration with the typed user name; the second
                // switches to the server's country code and logs in again.
                com.cysatec.widget.DialogUtil.getInstance().showCommTipDialog(LoginActivity.this, 0,
                        null, UbiaAppUtils.isUCon() ? LoginActivity.this.getString(R.string.login_ubox_in_uboxpro_wrong_login_area) : LoginActivity.this.getString(R.string.login_register_aleardy),
                        true,
                        UbiaAppUtils.isUCon() ? null : LoginActivity.this.getString(R.string.login_register_re),
                        LoginActivity.this.getString(R.string.comm_switch), LoginActivity.this.getResources().getColor(R.color.skin_color_primary_blue_00c2f3),

                        view -> {
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, RegisterNameMvActivity.class);
                            intent.putExtra("userName", viewModel.userName.get());
                            LoginActivity.this.startActivity(intent);
                        }, view -> {
                            //保持国家代码，重新登录
                            getHelper().saveConfig("COUNTRYCODE", code);
                            // The code is read as hexadecimal: "1F" gives index 31, which is then
                            // turned into an ISO country code.
                            int countryIndex = Integer.parseInt(code, 16);
                            String countryCode = (StringUtils.getCurrentLocaltionISOCountryCodeString(countryIndex));//根据国码获取国家代码
                            LogUtils.dTag("guo..", "countryCode:" + countryCode + ",countryIndex:" + countryIndex);
                            String localJson = CacheDoubleUtils.getInstance().getString(Constants.LOCAL_CODE_JSON);
                            // With a cached location list, the item whose short code matches
                            // supplies COUNTRYNAME. If several match, the last one wins; if none
                            // match, the old name stays.
                            if (localJson != null) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<UbiaApiType_LocationCodeItem>>() {
                                }.getType();
                                List<UbiaApiType_LocationCodeItem> list = gson.fromJson(localJson, type);
                                for (UbiaApiType_LocationCodeItem itr : list) {
                                    if (itr.country_short_code.equals(countryCode)) {
                                        getHelper().saveConfig("COUNTRYNAME", itr.country_name);
                                    }
                                }
                            } else {
                                // Without a cache, a fixed code and name are chosen depending on
                                // UbiaUtil.isLanguageCns(), and they overwrite the COUNTRYCODE
                                // saved above.
                                if (UbiaUtil.isLanguageCns()) {
                                    getHelper().saveConfig("COUNTRYCODE", "2D");
                                    getHelper().saveConfig("COUNTRYNAME", getString(R.string.login_register_local_china));
                                } else {
                                    getHelper().saveConfig("COUNTRYCODE", "E2");
                                    getHelper().saveConfig("COUNTRYNAME", StringUtils.getCurrentLocaltionISOCountryCodeString(226));
                                }
                            }
                            // Shows the new name, points the API client at the region taken from
                            // the updated config, and then retries login with the same
                            // credentials.
                            viewModel.local.set(getHelper().getConfig("COUNTRYNAME"));
                            ServerApiClient.setServiceApiRegionCode(UbiaUtil.getRegionCode());
                            viewModel.loginV3(viewModel.userName.get(), viewModel.password.get());
                        },0);
            }
        });

        viewModel.uc.showDialogEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                // Shows any message from the view model in a single-button dialog.
                com.cysatec.widget.DialogUtil.getInstance().showCommTipDialog(LoginActivity.this, msg, getString(R.string.comm_ok), null);
            }
        });

        setupTouchOutsideHideKeyboard();
    }


    /**
     * 账号登录
     *
     * @param view
     */
    public void loginOnClick(View view) {
        // Hides the keyboard through the same event the view model uses, then starts the login.
        viewModel.uc.hideSoftInputEvent.postCall();
        viewModel.login();
    }

    /**
     * 第三方账号登录
     *
     * @param view
     */
    public void loginWithAmazon(View view) {

        // The result comes back through OnLoginAuthResult and the loading callbacks.
        loginAuthUtil.loginAmazon();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the helper's callback manager so a third-party login
        // started from here can finish.
        loginAuthUtil.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initData never created the helper.
        if(loginAuthUtil != null){
            loginAuthUtil.onDestroy();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the application as running in the background when this screen is paused.
        UbiaApplication.isBackgroundRun = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Amazon RequestContext must be resumed here so authorization results are delivered
        // after the browser returns. getCountry then refreshes the country shown.
        requestContext.onResume();
        getCountry();
    }

}
