/*
 * Hosts the final registration step, where the user enters a password twice, and turns the view
 * model's UI events into view changes. initData copies the account and type from the launching
 * intent into the view model. initViewObservable wires the keyboard, show/hide and message events.
 * When the success dialog is acknowledged, it posts a bus event and closes all three registration
 * screens through the shared ActivityManager.
 */
package cn.sylato.login.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.login.BR;
import cn.sylato.login.R;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.ActivityManager;

import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.eldania.uboxpro.databinding.ActivityMvRegistePasswordBinding;

public class RegisterPasswordMvActivity extends BaseCommActivity<ActivityMvRegistePasswordBinding, RegisterPasswordViewModel> {

    public String Tag = getClass().getName();

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_mv_register_password;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        super.initData();
        // Gives the error label a default message before any attempt; the view model overwrites it
        // when a finish click fails validation.
        viewModel.errText.set(getString(R.string.login_password_must_contain_uppercase));
        // The account must be in the view model before the finish button is used, because
        // register() sends it as the request account; "type" falls back to 0 when the extra is
        // missing.
        viewModel.account = getIntent().getStringExtra("name");
        viewModel.type = getIntent().getIntExtra("type", 0);
        viewModel.fillLocal();

        setupTouchOutsideHideKeyboard();
    }

    @Override
    public void initParam() {
        super.initParam();
        // Adding the activity to ActivityManager is what lets finishActivity(Class) close this
        // screen by class later.
        ActivityManager.getAppManager().addActivity(this);
    }

    @Override
    public void initViewObservable() {
        // The view model posts this first on every finish click, so the keyboard is hidden before
        // any error or progress dialog appears.
        viewModel.uc.hideSoftInputEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void v) {
                KeyboardUtils.hideSoftInput(RegisterPasswordMvActivity.this);
            }
        });

        viewModel.uc.pSwitchEvent.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean t) {
                // The value is read back from the event rather than from t; both hold the same
                // Boolean. True shows the first password in plain text with the open-eye icon, and
                // false masks it again.
                if (viewModel.uc.pSwitchEvent.getValue()) {
                    binding.etResetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    binding.ivEye.setImageResource(R.drawable.login_ic_eye_s);
                } else {
                    binding.etResetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    binding.ivEye.setImageResource(R.drawable.login_ic_eye);
                }
            }
        });

        viewModel.uc.p2SwitchEvent.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean t) {
                // Same toggle as above, applied to the confirmation field and its own eye icon.
                if (viewModel.uc.p2SwitchEvent.getValue()) {
                    binding.etResetPassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    binding.ivEye2.setImageResource(R.drawable.login_ic_eye_s);
                } else {
                    binding.etResetPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    binding.ivEye2.setImageResource(R.drawable.login_ic_eye);
                }
            }
        });

        viewModel.uc.showToastEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                showToast(message);
            }
        });

        viewModel.uc.showDialogEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                Log.d(Tag, "resetPassword showDialogEvent:" + message);
                Context context = RegisterPasswordMvActivity.this;
                // The same dialog shows success, network error and any other message; only the OK
                // listener below tells them apart.
                DialogUtil.getInstance().showCommTipDialog(context, message, context.getString(R.string.comm_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Matching the localized success text is the only way to leave here for
                        // login; after a network error the OK button just closes the dialog and
                        // the user stays on this screen.
                        if (RegisterPasswordMvActivity.this.getString(R.string.login_register_success).equals(message)) {
                            RegisterPasswordMvActivity.goBackToLogin(RegisterPasswordMvActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Static entry point so the anonymous click listener can reach the private gotoLogin.
     */
    public static void goBackToLogin(RegisterPasswordMvActivity context) {
        context.gotoLogin();
    }

    private void gotoLogin() {
        // The event is posted before the screens close, so it is already on the bus when the login
        // screen resumes.
        RxBus.getDefault().postSticky(ConstantsEvent.LOGIN_FILLUSER);
        finishActivity();
    }

    private void finishActivity() {
        // Closes this screen and the two earlier registration screens by class; each of them
        // registers itself with ActivityManager in initParam.
        finishActivity(RegisterPasswordMvActivity.class);
        finishActivity(RegisterValidateMvActivity.class);
        finishActivity(RegisterNameMvActivity.class);
    }

    public void finishActivity(Class<?> cls) {
        ActivityManager.getAppManager().finishActivity(cls);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
