/*
 * Runs the password-reset screen. It binds the layout to ResetPasswordViewModel, copies the
 * account and type from the launching Intent into it, and turns the view-model's events into UI
 * changes. initData calls initView, which sets the title and the first hint text and attaches the
 * clearing watchers to both password fields. initViewObservable handles the rest: the eye toggles
 * switch each field between masked and plain text, toast events show a message, and dialog events
 * show a tip whose OK button returns to login. initParam registers the Activity with
 * ActivityManager so that gotoLogin can later close it together with the account-entry screen.
 */
package cn.sylato.login.resetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Observer;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.login.BR;
import cn.sylato.login.R;
import cn.sylato.login.databinding.ActivityMvResetPasswordBinding;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.UbiaUtil;

import com.cysatec.widget.DialogUtil;

public class ResetPasswordMvActivity extends BaseCommActivity<ActivityMvResetPasswordBinding, ResetPasswordViewModel>
 {
    public String Tag = this.getClass().getName();


    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_mv_reset_password;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    /**
     * Closes both screens of the reset flow through the shared ActivityManager, the account-entry
     * screen first and then this one.
     */
    private void finishActivity() {
        finishActivity(ResetPasswordAccountMvActivity.class);
        finishActivity(ResetPasswordMvActivity.class);
    }

    /**
     * Hands off to the app-wide ActivityManager, which this screen joins in initParam.
     */
    public void finishActivity(Class<?> clss) {
        ActivityManager.getAppManager().finishActivity(clss);
    }
    /**
     * Registering here lets finishActivity(ResetPasswordMvActivity.class) find and close this
     * instance after a successful reset.
     */
    public void initParam() {
        super.initParam();
        // 将当前Activity压入栈
        ActivityManager.getAppManager().addActivity(this);
    }
    private void initView(){
        binding.titleBar.title.setText(R.string.login_reset);
        {
            // The hint depends on the stored COUNTRYCODE. When UbiaUtil.isKorea reports true it is
            // the at-least-8-characters text, otherwise the uppercase-required text;
            // finishOnClickCommand makes the same choice when validation fails.
            if (UbiaUtil.isKorea(getHelper().getConfig("COUNTRYCODE"))){
                viewModel.errText.set(getString(R.string.account_at_least_8_characters));
            }
            else {
                viewModel.errText.set(getString(R.string.login_password_must_contain_uppercase));
            }
        }
        // Both values go straight into the reset request. type falls back to 0 when the extra is
        // absent.
        viewModel.account = getIntent().getStringExtra("account");
        viewModel.type = getIntent().getIntExtra("type",0);

        setupTouchOutsideHideKeyboard();

        /*
        *监听newPW edittext 内容变化实现清除功能
        * */
        binding. etResetPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before == 1 means the edit replaced exactly one existing character, as a single
                // backspace does, and the whole field is then emptied. For example, deleting one
                // character from "Abc12345" leaves "" rather than "Abc1234".
                if (before == 1){
                    binding.etResetPassword.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        binding.etResetPassword2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule for the confirmation field: removing or replacing one character
                // empties it.
                if (before == 1){
                    binding.etResetPassword2.setText("");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * 返回登录页面
     */
    private void gotoLogin() {
        // Two sticky events are posted before the screens close. By this point resetPassword has
        // already saved LAST_USER_NAME and USER_PASSWORD to config.
        RxBus.getDefault().postSticky(ConstantsEvent.LOGIN_FILLUSER);
        RxBus.getDefault().postSticky(ConstantsEvent.LOGIN_REG_SHOWUSER_EVENT);
        finishActivity();
    }

    @Override
    public void initViewObservable() {
        viewModel.uc.pSwitchEvent.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // true shows plain text with the open-eye icon and false masks it. The view-model
                // treats a missing value as false, so the first tap yields true.
                if (viewModel.uc.pSwitchEvent.getValue()){
                    binding.etResetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    binding.ivEye.setImageResource(R.drawable.login_ic_eye_s);
                }else{
                    binding.etResetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    binding.ivEye.setImageResource(R.drawable.login_ic_eye);
                }
                //切换后将EditText光标置于末尾
                CharSequence charSequence = viewModel.password.get();
                // Puts the cursor at the end of the text. The length comes from the view-model's
                // password field, not from the EditText.
                binding.etResetPassword.setSelection(charSequence.length());
            }
        });
        viewModel.uc.p2SwitchEvent.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Same toggle for the confirmation field, driven by p2SwitchEvent.
                if (viewModel.uc.p2SwitchEvent.getValue()){
                    binding.etResetPassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    binding.ivEye2.setImageResource(R.drawable.login_ic_eye_s);
                }else{
                    binding.etResetPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    binding.ivEye2.setImageResource(R.drawable.login_ic_eye);
                }
                //切换后将EditText光标置于末尾
                CharSequence charSequence = viewModel.password2.get();

                binding.etResetPassword2.setSelection(charSequence.length());
            }
        });
        // Messages here are either the server's error text or the network-error string from
        // resetPassword.
        viewModel.uc.showToastEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                ResetPasswordMvActivity.this.showToast(msg);
            }
        });
        viewModel.uc.showDialogEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                Log.d(Tag,"resetPassword showDialogEvent:"+msg);
                // showDialogEvent is only fired after the server returns code 0. The OK button
                // calls gotoLogin, which posts the login events and closes both reset screens.
                DialogUtil.getInstance().showCommTipDialog(ResetPasswordMvActivity.this, msg, ResetPasswordMvActivity.this.getString(R.string.comm_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoLogin();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so that later getIntent calls see the new extras.
        setIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();

        // Called after the base initData. initView needs binding and viewModel ready because it
        // writes errText, account and type.
        initView();
    }
    @Override

    public void onPause() {
        super.onPause();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
