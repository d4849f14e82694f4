/*
 * Drives the register-name screen that ARouter opens at /login/register/name. initData sets up
 * LoginAuthUtil for Amazon and Facebook sign-in with this activity as its callback. It then builds
 * the clickable agreement sentence and loads the view model, including the user name passed in the
 * intent. initViewObservable turns view model events into keyboard hiding and tip dialogs. The
 * success and switch dialogs save the user name with an empty password, post two sticky RxBus
 * events and finish. onResume and onActivityResult use requestContext and loginAuthUtil, so
 * initAmazonLoginAuth must have run before either is reached.
 */
package cn.sylato.login.register;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommActivity;
import cn.sylato.login.BR;
import cn.sylato.login.databinding.ActivityMvRegisterNameBinding;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.LoginAuthUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.http.HttpClient;
import com.sylato.country.Country;

@Route(path = "/login/register/name")
public class RegisterNameMvActivity extends BaseCommActivity<ActivityMvRegisterNameBinding, RegisterNameViewModel> implements LoginAuthUtil.LoginAuthResultCallBack {

    private HttpClient client = HttpClient.getInstance();
    /**
     * Holds the dialog most recently shown for a register or switch event, so its button lambdas
     * can dismiss it; every new such event overwrites it.
     */
    private Dialog showTipDialog;

    /**
     * Created once per activity from this Activity and resumed in onResume.
     */
    private RequestContext requestContext;
    private LoginAuthUtil loginAuthUtil;

    /**
     * Four segments appended in order to one TextView: heading, terms link, separator, privacy
     * link.
     */
    private SpannableString spanStringHead;
    private SpannableString spanStringProtocol;
    private SpannableString spanStringSplite;
    private SpannableString spanStringPrivacy;
    public EditText regNameEdit;

    private boolean isHttps;

    private ProgressDialog progressDialog;

    /**
     * The callback is registered before either provider is initialised, so any result or loading
     * signal reaches the On... methods below.
     */
    private void initAmazonLoginAuth() {
        requestContext = RequestContext.create(this);
        loginAuthUtil = new LoginAuthUtil();
        loginAuthUtil.setLoginAuthResultCallBack(this);
        loginAuthUtil.initAmazonLoginAuth(getApplicationContext(), requestContext);
        loginAuthUtil.initFacebookLoginAuth(null, true);
    }

    private void initProtocolText() {
        spanStringHead = new SpannableString(getString(R.string.register_protocol_title));
        spanStringProtocol = new SpannableString(getString(R.string.login_register_protocol_title_1));
        spanStringSplite = new SpannableString(getString(R.string.login_register_protocol_title_and));
        spanStringPrivacy = new SpannableString(getString(R.string.login_register_protocol_title_2));
        // Tapping the terms link also flips the agreement flag, so opening the terms checks or
        // unchecks the box, then the terms page opens.
        spanStringProtocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                viewModel.agreement.set(!viewModel.agreement.get());
                showTermService();
            }

            @Override
            public void updateDrawState(TextPaint ds) { // 重写此方法可以改变富文本的样式
                super.updateDrawState(ds);
                // The link colour comes from the login module's resources, not the app's R
                // imported above.
                ds.setColor(getResources().getColor(cn.sylato.login.R.color.skin_color_primary_blue_00c2f3)); //设置文字颜色
                // 超链接形式的下划线，false 表示不显示下划线，true表示显示下划线
                ds.setUnderlineText(true);
            }
        }, 0, spanStringProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same behaviour as the terms span: it flips the agreement flag and opens the privacy page
        // instead.
        spanStringPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                viewModel.agreement.set(!viewModel.agreement.get());
                showPrivacy();
            }

            @Override
            public void updateDrawState(TextPaint ds) { // 重写此方法可以改变富文本的样式
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(cn.sylato.login.R.color.skin_color_primary_blue_00c2f3)); //设置文字颜色
                // 超链接形式的下划线，false 表示不显示下划线，true表示显示下划线
                ds.setUnderlineText(true);
            }
        }, 0, spanStringPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Appending keeps any text already in tvAgreement in front of these segments, so the final
        // text depends on the layout's initial content.
        binding.tvAgreement.append(spanStringHead);
        binding.tvAgreement.append(spanStringProtocol);
        binding.tvAgreement.append(spanStringSplite);
        binding.tvAgreement.append(spanStringPrivacy);
        LogUtils.dTag("AgreementText", "Text: " + spanStringHead + spanStringProtocol + spanStringSplite + spanStringPrivacy);

        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpan
        // onClick handlers.
        binding.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        binding.ivAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boolean.TRUE.equals treats an unset (null) flag as false, so the first tap from
                // that state sets TRUE instead of failing on unboxing.
                if (Boolean.TRUE.equals(viewModel.agreement.get())) {
                    viewModel.agreement.set(Boolean.FALSE);
                } else {
                    viewModel.agreement.set(Boolean.TRUE);
                }
            }
        });
    }

    @Override
    public void OnLoginAuthResult(int result, final AuthError errorMsg) {
        // Only failures that carry an AuthError are logged, on the UI thread; success results and
        // null errors fall through with no action.
        if (result == LoginAuthUtil.RESULT_FAIL) {
            if (errorMsg != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.dTag("guo..", "OnLoginAuthResult:" + errorMsg.getLocalizedMessage());
                    }
                });
            }
        }
    }

    @Override
    public void OnLoginLoadShow(String type) {
        // The type argument is ignored; every provider shows the same wait dialog, and
        // OnLoginLoadDismiss hides it.
        showWaitDialog();
    }

    @Override
    public void OnLoginAuthToken(String userID, String immCode) {


    }

    @Override
    public void OnLoginLoadDismiss() {
        dismissWaitDialog();
    }


    @Override
    public int initContentView(Bundle savedInstanceState) {
        return cn.sylato.login.R.layout.activity_mv_register_name;
    }

    @Override
    public void initData() {
        super.initData();
        initAmazonLoginAuth();
        initProtocolText();
        // fillLocal runs before the name is copied from the "userName" extra; if the extra is
        // absent the field is set to null.
        viewModel.fillLocal();
        // 传递的用户名
        viewModel.userName.set(getIntent().getStringExtra("userName"));
        setupTouchOutsideHideKeyboard();
    }

    @Override
    public void initParam() {
        super.initParam();
        // Registered with the app-wide ActivityManager so it can be tracked or closed together
        // with other activities.
        ActivityManager.getAppManager().addActivity(this);
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void initViewObservable() {

        viewModel.uc.hideSoftInputEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                KeyboardUtils.hideSoftInput(RegisterNameMvActivity.this);
            }
        });

        viewModel.uc.showTipDialogEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String str) {
                // Plain information dialog with a single OK button and no listener; unlike the
                // next two, it is not stored in showTipDialog.
                DialogUtil.getInstance().showCommTipDialog(RegisterNameMvActivity.this, 0, null, str,
                        true, null, getString(cn.sylato.login.R.string.comm_ok), 0, null, null, 0);
            }
        });

        viewModel.uc.showRegisterTipDialogEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String str) {
                // The dialog is stored before any click can occur, and the lambda reads it back
                // through getShowTipDialog when clicked, so it dismisses the current dialog.
                setShowTipDialog(RegisterNameMvActivity.this,
                        DialogUtil.getInstance().showCommTipDialog(RegisterNameMvActivity.this, 0, null, str,
                        true, null, getString(cn.sylato.login.R.string.comm_ok), 0, null, v -> {
                        getShowTipDialog(RegisterNameMvActivity.this).dismiss();
                        // The login screen is prefilled by saving the registered name as
                        // LAST_USER_NAME, clearing USER_PASSWORD to an empty string, and posting
                        // LOGIN_FILLUSER then LOGIN_REG_SHOWUSER_EVENT as sticky events before
                        // this screen closes.
                        getHelper().saveConfig("LAST_USER_NAME", viewModel.userName.get());
                        getHelper().saveConfig("USER_PASSWORD", "");
                        RxBus.getDefault().postSticky(ConstantsEvent.LOGIN_FILLUSER);
                        RxBus.getDefault().postSticky(ConstantsEvent.LOGIN_REG_SHOWUSER_EVENT);
                        finish();
                    }, 0));
            }
        });
        viewModel.uc.showSwitchDialogEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String str) {
                // Two-button dialog: the first listener dismisses and retries through
                // requestTemporaryTokenAndRegister, keeping the screen open; the second resets the
                // country and then follows the same save, post and finish path as the success
                // dialog.
                setShowTipDialog(RegisterNameMvActivity.this,
                        DialogUtil.getInstance().showCommTipDialog(RegisterNameMvActivity.this, 0, null, str,
                        true, getString(cn.sylato.login.R.string.login_register_re), getString(cn.sylato.login.R.string.login_register_contiune),
                        getResources().getColor(cn.sylato.login.R.color.skin_color_primary_blue_00c2f3), v -> {
                        getShowTipDialog(RegisterNameMvActivity.this).dismiss();
                        viewModel.requestTemporaryTokenAndRegister();
                    }
                        , v -> {
                        // resetCountry runs before the dialog is dismissed and the name saved, so
                        // the country is restored before this screen closes.
                        viewModel.resetCountry();
                        getShowTipDialog(RegisterNameMvActivity.this).dismiss();
                        getHelper().saveConfig("LAST_USER_NAME", viewModel.userName.get());
                        getHelper().saveConfig("USER_PASSWORD", "");
                        RxBus.getDefault().postSticky(ConstantsEvent.LOGIN_FILLUSER);
                        RxBus.getDefault().postSticky(ConstantsEvent.LOGIN_REG_SHOWUSER_EVENT);
                        finish();
                    }, 0));
            }
        });
    }

    /**
     * Static accessors used by the dialog lambdas to reach the activity's current dialog field.
     */
    public static Dialog getShowTipDialog(RegisterNameMvActivity registerNameMvActivity) {
        return registerNameMvActivity.showTipDialog;
    }

    public static void setShowTipDialog(RegisterNameMvActivity registerNameMvActivity, Dialog showTipDialog) {
        registerNameMvActivity.showTipDialog = showTipDialog;
    }

    /**
     * 亚马逊登录
     */
    public void loginWithAmazon(View view) {
        // Repeated taps inside the double-click window are dropped, so only one Amazon login flow
        // starts.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        loginAuthUtil.loginAmazon();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Results are passed to loginAuthUtil's callback manager after super, so the provider flow
        // that started the activity receives its outcome.
        loginAuthUtil.getCallbackManager().onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onDestroy() {
        // Country.destroy is called before super.onDestroy, so this activity's country data is
        // released first.
        Country.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets an application-wide flag each time this screen pauses; nothing here resets it.
        UbiaApplication.isBackgroundRun = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the Amazon RequestContext pick up an authorisation result when the user returns to
        // this activity.
        requestContext.onResume();
    }

    /**
     * 隐私策略
     */
    public void showPrivacy() {
        // "xegapro" fills the placeholder in the privacy URL format string, and the page opens in
        // /my/WebHelper with the help entry hidden.
        String language = String.format(getString(cn.sylato.login.R.string.comm_privacy_url), "xegapro");
        ARouter.getInstance()
                .build("/my/WebHelper")
                .withString("url", language)
                .withString("title", getString(cn.sylato.login.R.string.login_register_protocol_title_2))
                .withBoolean("is_show_help", false)
                .navigation();
    }

    /**
     * 服务条款
     */
    public void showTermService() {
        // The terms page opens only once per double-click window; the URL and page are built the
        // same way as in showPrivacy.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        String language = String.format(getString(cn.sylato.login.R.string.comm_term_service_url), "xegapro");
        ARouter.getInstance()
                .build("/my/WebHelper")
                .withString("url", language)
                .withString("title", getString(cn.sylato.login.R.string.login_register_protocol_title_1))
                .withBoolean("is_show_help", false)
                .navigation();
    }
}
