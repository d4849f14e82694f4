/*
 * Runs the email registration screen from its view model. initData copies the intent extras into
 * the view model before fillLocal. initViewObservable turns the view model's UI events into
 * keyboard hiding, password visibility toggles, a tip dialog and a success toast. Both success
 * paths end in gotoLogin, which posts a sticky fill-user event and closes this screen and the name
 * step. gotoLogin can find both screens because each is registered with ActivityManager in
 * initParam.
 */
package cn.sylato.login.register;

import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.base.BaseCommActivity;
import cn.sylato.util.ActivityManager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.cysatec.widget.DialogUtil;
import com.eldania.uboxpro.BR;
import com.eldania.uboxpro.R;
import com.eldania.uboxpro.databinding.ActivityMvRegisteEmilBinding;

/**
 * Second step of registering with an email: the picture code sent for the address (extras "name",
 * "tempToken" and "captcha", the picture's url) and the password twice. Once registered, the
 * login screen is filled with the new account.
 */
public class RegisterEmailMvActivity extends BaseCommActivity<ActivityMvRegisteEmilBinding, RegisterEmailViewModel> {

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_mv_register_emil;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initParam() {
        super.initParam();
        // Adding this screen to the app's activity list is what lets gotoLogin later finish it by
        // class.
        ActivityManager.getAppManager().addActivity(this);
    }

    @Override
    public void initData() {
        super.initData();
        // getStringExtra returns null for an absent key, so a missing extra leaves the field null.
        // The extras are copied before fillLocal runs.
        viewModel.regName = getIntent().getStringExtra("name");
        viewModel.tempToken = getIntent().getStringExtra("tempToken");
        viewModel.validCodeImgUrl.set(getIntent().getStringExtra("captcha"));
        viewModel.fillLocal();

        setupTouchOutsideHideKeyboard();
    }

    @Override
    public void initViewObservable() {
        viewModel.uc.hideSoftInputEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void v) {
                KeyboardUtils.hideSoftInput(RegisterEmailMvActivity.this);
            }
        });

        // true shows the first password as plain text with the open-eye icon; false or null masks
        // it and shows the closed icon.
        viewModel.uc.pSwitchEvent.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean show) {
                if (Boolean.TRUE.equals(show)) {
                    binding.etRegPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    binding.ivEye.setImageResource(R.drawable.login_ic_eye_s);
                } else {
                    binding.etRegPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    binding.ivEye.setImageResource(R.drawable.login_ic_eye);
                }
                // Setting a transformation method resets the text, so the cursor is put back at
                // the end of what was typed.
                binding.etRegPassword.setSelection(binding.etRegPassword.getText().length());
            }
        });

        // The same toggle, for the repeated-password field and its own eye icon.
        viewModel.uc.p2SwitchEvent.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean show) {
                if (Boolean.TRUE.equals(show)) {
                    binding.etRegPasswordRepeat.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    binding.ivEye2.setImageResource(R.drawable.login_ic_eye_s);
                } else {
                    binding.etRegPasswordRepeat.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    binding.ivEye2.setImageResource(R.drawable.login_ic_eye);
                }
                binding.etRegPasswordRepeat.setSelection(binding.etRegPasswordRepeat.getText().length());
            }
        });

        // {code, message}: code "0" is a finished registration, and OK goes back to the login screen.
        viewModel.uc.showDialogEvent.observe(this, new Observer<String[]>() {
            @Override
            public void onChanged(@Nullable String[] codeAndMessage) {
                Context context = RegisterEmailMvActivity.this;
                // Any code other than "0" just closes the dialog, and the screen stays open.
                DialogUtil.getInstance().showCommTipDialog(context, codeAndMessage[1], context.getString(R.string.comm_ok), v -> {
                    if ("0".equals(codeAndMessage[0])) {
                        gotoLogin();
                    }
                });
            }
        });

        // The Boolean is not read: any emission counts as a finished registration.
        viewModel.uc.showToastEvent.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean registered) {
                showToast(R.string.login_register_success);
                gotoLogin();
            }
        });
    }

    private void gotoLogin() {
        // Posted sticky, so the event is kept for a subscriber that registers after the post.
        RxBus.getDefault().postSticky(ConstantsEvent.LOGIN_FILLUSER);
        // Both this screen and the earlier name step are closed, so neither stays on the back
        // stack.
        ActivityManager.getAppManager().finishActivity(RegisterEmailMvActivity.class);
        ActivityManager.getAppManager().finishActivity(RegisterNameMvActivity.class);
    }
}
