/*
 * Hosts the registration screen that comes before the password step. It builds its view model
 * through the login view-model factory, copies the "name" and "token" intent extras into it, and
 * fills the location display. It registers with ActivityManager so the password step can close it
 * by class. It reacts only to the view model's request to hide the keyboard.
 */
package cn.sylato.login.register;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.login.BR;
import cn.sylato.login.R;
import cn.sylato.login.repository.LoginViewModelFactory;
import cn.sylato.util.ActivityManager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.eldania.uboxpro.databinding.ActivityMvRegisteValidateBinding;

public class RegisterValidateMvActivity extends BaseCommActivity<ActivityMvRegisteValidateBinding, RegisterValidateViewModel> {


    @Override
    public RegisterValidateViewModel initViewModel() {
        // The view model comes from LoginViewModelFactory rather than the default provider, so it
        // is created through the login factory.
        return ViewModelProviders.of(this, LoginViewModelFactory.getInstance(getApplication())).get(RegisterValidateViewModel.class);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_mv_register_validate;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        super.initData();
        // regName and token come from the launching intent and are null if those extras are
        // missing; fillLocal runs after they are set.
        viewModel.regName = getIntent().getStringExtra("name");
        viewModel.token = getIntent().getStringExtra("token");
        viewModel.fillLocal();

        setupTouchOutsideHideKeyboard();
    }

    @Override
    public void initParam() {
        super.initParam();
        // Needed so RegisterPasswordMvActivity can finish this screen through ActivityManager
        // after registration.
        ActivityManager.getAppManager().addActivity(this);
    }

    @Override
    public void initViewObservable() {
        viewModel.uc.hideSoftInputEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void v) {
                KeyboardUtils.hideSoftInput(RegisterValidateMvActivity.this);
            }
        });

    }

}
