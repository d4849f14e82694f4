/*
 * Lets a signed-in user change the account password: three password fields are validated locally
 * and sent to the server, and a successful change logs the user out and opens the login page.
 * initView wires the fields so the modify button is enabled only while all three are non-empty.
 * modifyPassword runs validDate before posting an AccountPwdJsonBean through NewApiHttpClient. A
 * success code shows a dialog whose OK button calls doLogoutEvent, which clears user, device and
 * local data on a pool thread while the calling thread finishes the activities and routes to
 * "/login/login".
 */
package cn.sylato.my.account;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseSingleActivity;
import cn.sylato.base.Constants;
import cn.sylato.bean.User;
import cn.sylato.bean.json.AccountPwdJsonBean;
import cn.sylato.manager.NotificationTagManager;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mvvm.utils.RegexUtils;
import cn.sylato.my.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.LoginAuthUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.database.LocalDB;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.http.NewApiHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class AccountPasswordActivity extends BaseSingleActivity {
    private final String TAG = "AccountPasswordAct";
    /**
     * One visibility flag per field, where true shows plain text; all start false in onCreate, and
     * onClickShowEyes flips only the flag of the tapped icon.
     */
    private boolean isShowEyeOldPw;
    private boolean isShowEyeNewPw;
    private boolean isShowEyeConfirmPw;
    private EditText oldPwdEt, newPwdEt, confirmEt;
    private ImageView eyeNewPwIV, eyeOldPwIV, eyeConfirmPwIV;
    private TextView tipsTv;
    private Button applyBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered with the app-wide manager before the layout is set; doLogoutEvent later calls
        // finishAllActivity on the same manager.
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_account_password);
        super.onCreate(savedInstanceState);

        isShowEyeNewPw = isShowEyeOldPw = isShowEyeConfirmPw = false;
        initView();
    }

    private void initView() {
        setTitle(getString(R.string.login_reset));
        oldPwdEt = (EditText) findViewById(R.id.old_pwd_et);
        newPwdEt = (EditText) findViewById(R.id.new_pwd_et);
        confirmEt = (EditText) findViewById(R.id.confirm_pwd_et);
        eyeNewPwIV = (ImageView) findViewById(R.id.new_pwd_eye);
        eyeOldPwIV = (ImageView) findViewById(R.id.old_pwd_eye);
        eyeConfirmPwIV = (ImageView) findViewById(R.id.confirm_pwd_eye);
        tipsTv = (TextView) findViewById(R.id.tv_password_tips);
        // The hint depends on the stored country code: the Korea branch shows the
        // at-least-8-characters hint and all others the uppercase-letter hint, both in gray until
        // validation fails.
        if (UbiaUtil.isKorea(getHelper().getConfig("COUNTRYCODE"))) {
            showPasswordTip(getString(R.string.account_at_least_8_characters), false);
        } else {
            showPasswordTip(getString(R.string.login_password_must_contain_uppercase), false);
        }
        applyBtn = (Button) findViewById(R.id.modify_btn);
        // Disabled from the start because all fields are empty; the watchers added below enable it
        // once every field has text.
        applyBtn.setEnabled(false);
        applyBtn.setTextColor(getColor(R.color.add_btn_text_check_wifi_no));

        // Applies the initial masked state, so each field starts hidden with the closed-eye icon.
        showImageViewEyeBg(newPwdEt, eyeNewPwIV, isShowEyeNewPw);
        showImageViewEyeBg(oldPwdEt, eyeOldPwIV, isShowEyeOldPw);
        showImageViewEyeBg(confirmEt, eyeConfirmPwIV, isShowEyeConfirmPw);

        setupTouchOutsideHideKeyboard();

        checkTextEnable(oldPwdEt);
        checkTextEnable(newPwdEt);
        checkTextEnable(confirmEt);
    }

    /**
     * The same check is attached to each field. Each run reads all three fields rather than just
     * s, so typing in any one field re-evaluates the button.
     */
    private void checkTextEnable(EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Button state and text color change only when the enabled state actually flips,
                // not on every keystroke.
                if (oldPwdEt.getText().toString().isEmpty() || newPwdEt.getText().toString().isEmpty()
                        || confirmEt.getText().toString().isEmpty()) {
                    if (applyBtn.isEnabled()) {
                        applyBtn.setEnabled(false);
                        applyBtn.setTextColor(getColor(R.color.add_btn_text_check_wifi_no));
                    }
                } else if (!applyBtn.isEnabled()) {
                    applyBtn.setEnabled(true);
                    applyBtn.setTextColor(getColor(R.color.theme_text_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * isRed selects the error color; false restores the neutral gray used for the hint.
     */
    private void showPasswordTip(String tip, boolean isRed) {
        tipsTv.setText(tip);
        if (isRed) {
            tipsTv.setTextColor(getResources().getColor(R.color.comm_red_e72000));
        } else {
            tipsTv.setTextColor(getResources().getColor(R.color.comm_text_gray_99));
        }
    }

    /**
     * Marks the given underline as an error and resets the other two to the normal line color, so
     * after each failed check at most one underline shows the error background.
     */
    private void setUnderLineTip(View view) {
        view.setBackgroundResource(R.drawable.bg_input_error);
        if (view.getId() == R.id.underline_ll_1) {
            findViewById(R.id.underline_ll_2).setBackgroundResource(R.color.comm_line_ddd_or_666);
            findViewById(R.id.underline_ll_3).setBackgroundResource(R.color.comm_line_ddd_or_666);
        } else if (view.getId() == R.id.underline_ll_2) {
            findViewById(R.id.underline_ll_1).setBackgroundResource(R.color.comm_line_ddd_or_666);
            findViewById(R.id.underline_ll_3).setBackgroundResource(R.color.comm_line_ddd_or_666);
        } else if (view.getId() == R.id.underline_ll_3) {
            findViewById(R.id.underline_ll_1).setBackgroundResource(R.color.comm_line_ddd_or_666);
            findViewById(R.id.underline_ll_2).setBackgroundResource(R.color.comm_line_ddd_or_666);
        }
    }

    private void showImageViewEyeBg(EditText editText, ImageView imageView, boolean isShowEye) {
        if (isShowEye) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageView.setBackgroundResource(R.drawable.login_ic_eye_s);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageView.setBackgroundResource(R.drawable.login_ic_eye);
        }
        // Swapping the transformation method can move the cursor, so it is put back at the end of
        // the text.
        editText.setSelection(editText.getText().length());
    }

    /**
     * The OK button shows a success message and then starts the logout through gotoLoginPage.
     */
    private void showSuccessDialog() {
        DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.password_modify_success), getString(R.string.comm_ok), v -> {
            getHelper().showMessage(R.string.password_modify_success, 2);
            gotoLoginPage();
        });
    }

    private void gotoLoginPage() {
        doLogoutEvent(this);
    }

    // 密码匹配规则
    private boolean validDate() {
        // Checks run in a fixed order and stop at the first failure, showing one red tip: empty
        // old password, empty new password, old password not equal to the stored USER_PASSWORD
        // config, new password rejected by RegexUtils.isPassword or outside 8 to 32 characters,
        // and confirmation mismatch. An empty confirmation field is caught only by the last check.
        if (oldPwdEt.getText().toString().length() == 0) {
            showPasswordTip(getString(R.string.password_now_hint), true);
            return false;
        } else if (newPwdEt.getText().toString().length() == 0) {
            showPasswordTip(getString(R.string.password_new_hint), true);
            return false;
        } else if (!oldPwdEt.getText().toString().equals(getHelper().getConfig("USER_PASSWORD"))) {
            showPasswordTip(getString(R.string.password_now_error), true);
            setUnderLineTip(findViewById(R.id.underline_ll_1));
            return false;
        } else if (!RegexUtils.isPassword(newPwdEt.getText().toString(), getHelper().getConfig("COUNTRYCODE")) ||
                newPwdEt.getText().toString().length() < 8 || newPwdEt.getText().toString().length() > 32) {
            // For example, a 7-character new password fails the length test even if the regex
            // accepts it, and a 33-character one fails the upper bound. Both get the
            // country-specific hint in red, and the second underline is marked.
            if (UbiaUtil.isKorea(getHelper().getConfig("COUNTRYCODE"))) {
                showPasswordTip(getString(R.string.account_at_least_8_characters), true);
            } else {
                showPasswordTip(getString(R.string.login_password_must_contain_uppercase), true);
            }
            setUnderLineTip(findViewById(R.id.underline_ll_2));
            return false;
        } else if (!newPwdEt.getText().toString().equals(confirmEt.getText().toString())) {
            showPasswordTip(getString(R.string.password_confirm_password_toast), true);
            setUnderLineTip(findViewById(R.id.underline_ll_3));
            return false;
        }
        return true;
    }

    public void modifyPassword(View view) {
        if (!validDate()) {
            return;
        }
        // The request carries the stored TOKEN plus the old and new passwords exactly as typed,
        // with nothing trimmed.
        AccountPwdJsonBean bean = new AccountPwdJsonBean();
        bean.setToken(getHelper().getConfig("TOKEN"));
        bean.setPwd_new(newPwdEt.getText().toString());
        bean.setPwd_old(oldPwdEt.getText().toString());
        NewApiHttpClient.getInstance().modifyPassword(AccountPasswordActivity.this, bean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The wait dialog opened here is dismissed in onSuccess and in both onFailure
                // overloads.
                showWaitDialog();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag(TAG, "modifyPwd response:" + response.toString());
                dismissWaitDialog();
                try {
                    // getInt throws if "code" is missing or not a number. The catch below only
                    // prints the trace, so the wait dialog is already closed but no message
                    // appears.
                    int code = response.getInt("code");
                    if (code == 0) {
                        // 跳到登录页面
                        triggerSuccessDialog(AccountPasswordActivity.this);
                    } else if (code == 20007) {
                        // Server code 20007 gets its own localized message. Any other non-zero
                        // code shows the server's "msg" text, which optString returns as an empty
                        // string when absent.
                        getHelper().showMessage(R.string.password_diff);
                    } else {
                        String message = response.optString("msg");
                        getHelper().showMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both failure overloads behave the same way: log the error, close the wait dialog and
            // show the generic network error.
            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.eTag(TAG, "modifyPwd failure:" + error);
                dismissWaitDialog();
                getHelper().showMessage(getString(R.string.login_neterror));
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                LogUtils.eTag(TAG, "modifyPwd failure:" + e);
                dismissWaitDialog();
                getHelper().showMessage(getString(R.string.login_neterror));
            }
        });
    }

    /**
     * Static helper used from the response handler to show the success dialog on the given
     * activity instance.
     */
    public static void triggerSuccessDialog(AccountPasswordActivity context) {
        context.showSuccessDialog();
    }

    public void onClickShowEyes(View view) {
        // Rapid repeated taps are ignored, so a double tap does not flip the field twice.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }

        if (view == eyeNewPwIV) {
            isShowEyeNewPw = !isShowEyeNewPw;
            showImageViewEyeBg(newPwdEt, eyeNewPwIV, isShowEyeNewPw);
        } else if (view == eyeOldPwIV) {
            isShowEyeOldPw = !isShowEyeOldPw;
            showImageViewEyeBg(oldPwdEt, eyeOldPwIV, isShowEyeOldPw);
        } else if (view == eyeConfirmPwIV) {
            isShowEyeConfirmPw = !isShowEyeConfirmPw;
            showImageViewEyeBg(confirmEt, eyeConfirmPwIV, isShowEyeConfirmPw);
        }
    }

    /**
     * Work is split across threads. The pool task clears the user's name and token, the device and
     * local databases, and the group and ticket ids, stops and removes every device client, logs
     * out and removes the push alias. Meanwhile the calling thread immediately finishes all
     * activities and navigates to the login route without waiting for the task.
     */
    public void doLogoutEvent(Activity activity) {
        ThreadUtil.startInPool(() -> {
            final User user = UserManager.getInstance().getUser();
            user.setUserName("");
            user.setUserToken(null);
            new DeviceDB(UbiaApplication.context).cleanDevice();
            new DeviceDB(UbiaApplication.context).cleanBoxDevice();
            new LocalDB(UbiaApplication.context).cleanLocal();
            // Stores the new password text as USER_PASSWORD. This reads newPwdEt from the pool
            // thread, so the field must still hold the new value when the task runs.
            getHelper().saveConfig("USER_PASSWORD", newPwdEt.getText().toString());
            Constants.GROUPID = null;
            Constants.TICKETID = null;
            // Clients are stopped before the list is cleared; clearing first would leave them
            // unreachable through DeviceList.
            for (Device device : DeviceManagerment.DeviceList) {
                device.stopClient();
            }
            DeviceManagerment.DeviceList.clear();
            LoginAuthUtil loginAuthUtil = new LoginAuthUtil();
            loginAuthUtil.logout(UbiaApplication.context);
            // The alias is removed only when a USER_UUID is stored in the "profile" preferences.
            // Any exception in this block is printed and also skips finishing the activity.
            try {
                SharedPreferences sp = UbiaApplication.context.getSharedPreferences("profile", MODE_PRIVATE);
                if (sp != null) {
                    String uuid = sp.getString("USER_UUID", null);
                    if (uuid != null) {
                        NotificationTagManager.getInstance().removeAlias(uuid);
                    }
                }
                if (activity != null) {
                    // finish runs on the UI thread and is skipped if the activity is already
                    // finishing, for example after the caller's finishAllActivity has reached it.
                    activity.runOnUiThread(() -> {
                        Log.d(TAG, "showLoginTimeoutDialog finish  activity =" + activity.getClass().getName());
                        if (!activity.isFinishing()) {
                            activity.setResult(RESULT_OK);
                            activity.finish();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        ActivityManager.getAppManager().finishAllActivity();
        ARouter.getInstance().build("/login/login").navigation(activity);
    }
}
