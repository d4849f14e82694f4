/*
 * Hosts the account step of password reset: the base class inflates the layout returned here and
 * binds ResetPasswordAccountViewModel to the layout's viewModel variable. On start it registers
 * itself with ActivityManager, copies the "account" intent extra into the view model, and sets the
 * send-code label and the title. It also listens for the view model's dialog event and shows
 * network or account errors in a tip dialog.
 */
package cn.sylato.login.resetpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Observer;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.login.BR;
import cn.sylato.login.R;
import cn.sylato.login.databinding.ActivityMvResetPasswordAccountBinding;
import cn.sylato.util.ActivityManager;

import com.cysatec.widget.DialogUtil;

/**
 * 忘记密码
 */
public class ResetPasswordAccountMvActivity extends BaseCommActivity<ActivityMvResetPasswordAccountBinding, ResetPasswordAccountViewModel> {

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_mv_reset_password_account;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initParam() {
        super.initParam();
        ActivityManager.getAppManager().addActivity(this);
    }

    //注册View订阅
    @Override
    public void initViewObservable() {
        // Runs once for each value set on showDialogEvent, showing that message in a tip dialog
        // with an OK button label.
        viewModel.uc.showDialogEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                Context context = ResetPasswordAccountMvActivity.this;
                DialogUtil.getInstance().showCommTipDialog(context, s, context.getString(R.string.comm_ok), null);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // If the caller passed no "account" extra, this is null and goes straight into
        // accountName.
        String account = getIntent().getStringExtra("account");
        viewModel.accountName.set(account);
        viewModel.sendCodeText.set(getString(R.string.login_send_code));
        binding.titleBar.title.setText(R.string.login_reset);
        setupTouchOutsideHideKeyboard();//触空白处隐藏键盘
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls read its extras instead of the launching
        // intent's.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
