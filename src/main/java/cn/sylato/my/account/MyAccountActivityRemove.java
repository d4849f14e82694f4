/*
 * Runs the two-step account deregistration screen. When the screen opens, the cancel button stays
 * disabled for three seconds while a Timer counts down, then turns red and can be tapped. A tap
 * sends a revoke request with action 1. A zero reply opens a verification-code dialog, and its
 * confirm button sends action 2 with the typed code. A zero reply to that clears local user,
 * device and database state and routes to the login screen.
 */
package cn.sylato.my.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseSingleActivity;
import cn.sylato.base.Constants;
import cn.sylato.bean.User;
import cn.sylato.manager.NotificationTagManager;
import cn.sylato.manager.UserManager;
import cn.sylato.my.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.LoginAuthUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.database.LocalDB;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_RevokeV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_RevokeV3Request;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

public class MyAccountActivityRemove extends BaseSingleActivity {

    private final String TAG = "MyAccountRemove@" + Integer.toHexString(hashCode());

    private Button removeBtn;
    private TextView sendTv;

    /**
     * Cancelled by the countdown once it reaches zero; a cancelled java.util.Timer cannot schedule
     * again, so the countdown runs once per activity instance.
     */
    private Timer countTimer = new Timer();

    /**
     * Seconds left before the button unlocks; initView shows it in the starting label and each
     * tick lowers it by one.
     */
    private int countTime = 3; //初识倒计时秒数
    private String btnName = "";

    /**
     * Stays null until the dialog's confirm button is first pressed, so the first action 1 request
     * goes out with no code.
     */
    private String valicode;
    private Dialog validataDialog;
    private EditText validataEt;

    /**
     * Fired by countTimer on its own thread, so the counter and view changes are posted to the UI
     * thread. Starting at 3, the ticks show (2), then (1), and the third tick reaches 0,
     * re-enables the button, restores its plain label and switches it to the red background.
     */
    TimerTask countTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(() -> {
                countTime--;
                if (countTime <= 0) {
                    removeBtn.setEnabled(true);
                    countTimer.cancel();
                    removeBtn.setText(btnName);
                    removeBtn.setBackgroundResource(R.drawable.comm_btn_red);
                } else {
                    removeBtn.setText(btnName + " (" + countTime + ")");
                }
            });
        }
    };


    /**
     * Sends one revoke request on an IO thread and handles the reply on the main thread. Action 1
     * asks for a verification code and, on code 0, opens the code dialog. Action 2 submits
     * valicode and, on code 0, logs out. The wait dialog stays up until a reply or error arrives.
     */
    @SuppressLint("CheckResult")
    private void deregisterAccount(final int action) {
        UbiaApiType_RevokeV3Request request = new UbiaApiType_RevokeV3Request();
        request.action = action;
        request.code=valicode;
        showWaitDialog();
        ServerApiClient.getApiService().callRevokeV3(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response != null) {
                int code=response.getCode();
                try{
                    // The cast sits inside the try, so reply data of another type ends in the
                    // generic failure message instead of escaping the subscriber.
                    UbiaApiType_RevokeV3ReplyData.Data data= (UbiaApiType_RevokeV3ReplyData.Data) response.getData();
                    // Code 10004 shows nothing for either action. For action 2, 10008 shows the
                    // invalid-code text and any other code shows the failure text with the number
                    // appended, e.g. ':500'. For action 1, 20010 shows the password tip and any
                    // other code shows the invalid-code text.
                    if(code != 0) {
                        if(action==2){
                            if(code==10008){
                                getHelper().showMessage(getString(R.string.comm_reset_validate_err));
                            }else if(code!=10004){
                                getHelper().showMessage(getString(R.string.my_account_cancel_filed)+":"+code );
                            }
                        }else{
                            if(code==20010){
                                getHelper().showMessage(getString(R.string.my_account_degister_password_tip));
                            }else if(code!=10004){
                                getHelper().showMessage(getString(R.string.comm_reset_validate_err));
                            }
                        }
                    } else {
                        if(action==2){
                            getHelper().showMessage(R.string.comm_success,2);
                            validataDialog.dismiss();
                            logoutBack();
                        }else{
                            showValidataDialog();
                        }
                    }
                }catch (Exception e){
                    LogUtils.eTag(TAG,"deregisterAccount onSuccess but Exception:"+e.getMessage()+e.getCause());
                    e.printStackTrace();
                    getHelper().showMessage(R.string.my_account_cancel_filed);
                }
            }
            // A null response falls through to here and only dismisses the wait dialog, with no
            // message.
            dismissWaitDialog();
        }, throwable -> {
            LogUtils.eTag(TAG,"deregisterAccount throwable:"+throwable.getMessage()+throwable.getCause());
            dismissWaitDialog();
            getHelper().showMessage(R.string.my_account_cancel_filed);
        });
    }

    /**
     * Colors the first tip in two parts split at the first blank line. For 'AB\n\nCD', pos is 2,
     * so [0,2) gets the muted color and [4,6) the main color, and the two newlines stay unstyled.
     * Text without a blank line, or any error while styling, is shown plain.
     */
    private void initTextStypeOne() {
        String content=getString(R.string.account_deregister_tip_one);
        TextView textView=findViewById(R.id.tv_detail_tips_one);
        if (content.contains("\n\n")) {
            try{
                int pos = content.indexOf("\n\n");
                SpannableString ss = new SpannableString(content);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_66_or_white_99)), 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_or_white)), pos+2, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(ss);
            }catch (Exception ex){
                ex.printStackTrace();
                textView.setText(content);
            }
        }else{
            textView.setText(content);
        }
    }

    /**
     * Colors the second tip in up to four parts: the text before the first blank line, the text
     * between the first and last blank lines, and a tail after the last one that is split at a
     * comma. With only one blank line, pos equals int_pos, so the middle span would end before it
     * starts; setSpan rejects that range and the catch shows the text unstyled.
     */
    private void initTextStypeTwo() {
        String content=getString(R.string.account_deregister_tip_two);
        TextView textView=findViewById(R.id.tv_detail_tips_two);
        if (content.contains("\n\n")) {
            try{
                int pos = content.indexOf("\n\n");
                SpannableString ss = new SpannableString(content);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_66_or_white_99,getTheme())), 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int int_pos = content.lastIndexOf("\n\n");
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_cc_or_white_cc, getTheme())), pos+2, int_pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                String tmp=content.substring(int_pos+2);
                int len3=content.length();
                // int_pos_3 lands on the comma if the helper returns the comma's index within tmp.
                // For int_pos 10 and tail 'ab,cd' at 12–16, an index of 2 gives int_pos_2 = 12 and
                // int_pos_3 = 14. Then [12,14) 'ab' is dark, the comma at 14 is unstyled and
                // [15,17) 'cd' is red.
                int int_pos_2=int_pos+StringUtils.findFirstCommaIndex(tmp);
                int int_pos_3=int_pos_2+2;
                //逗号前划为黑色
                if(int_pos_2>=int_pos){
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_cc_or_white_cc, getTheme())), int_pos+2, int_pos_3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //其余的设置为红色
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_E72000, getTheme())), int_pos_3+1, len3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else{
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_cc_or_white_cc, getTheme())), int_pos+2, len3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                textView.setText(ss);
            }catch (Exception ex){
                ex.printStackTrace();
                textView.setText(content);
            }
        }else{
            textView.setText(content);
        }
    }

    /**
     * Starts the button disabled and gray with the count in its label, then schedules the
     * countdown to start one second out and repeat every second.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        setTitle(getString(R.string.my_account_cancel));
        removeBtn = findViewById(R.id.remove_btn);
        btnName = getString(R.string.my_account_cancel);
        removeBtn.setBackgroundResource(R.drawable.comm_btn_gray);
        removeBtn.setText(btnName + " (" + countTime + ")");
        removeBtn.setEnabled(false);
        countTimer.schedule(countTask, 1000, 1000);
        initTextStypeOne();
        initTextStypeTwo();
    }


    /**
     * 显示注销账号获取验证码Dialog
     */
    private void showValidataDialog() {
        validataDialog=DialogUtil.getInstance().showValidataDialog(this, new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // valicode is read before the double-click check, so even an ignored tap
                        // updates it. validataEt comes from the show callback, which must already
                        // have run.
                        valicode=validataEt.getText().toString();
                        if(UbiaUtil.isDoubleClick()){
                            return;
                        }
                        if(!StringUtils.isEmpty(valicode)){
                            deregisterAccount(2);
                        }else{
                            getHelper().showMessage(R.string.comm_reset_ver_code_null);
                            return;
                        }
                    }
                },
                new DialogUtil.SendValidateCallback() {//获取验证码
                    @Override
                    public void commit() {
                        // Asks the server for a new code through the same action 1 path.
                        deregisterAccount(1);
                    }

                    @Override
                    public void show(TextView tv, EditText editText) {
                        sendTv = tv;
                        // The hint names the account using the stored USER_NAME config value.
                        String user_name=getHelper().getConfig("USER_NAME");
                        String beforeSendText = String.format(getString(R.string.my_a_verification_code_has_been_sent), user_name);
                        sendTv.setText(beforeSendText);
                        validataEt=editText;
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        validataDialog.dismiss();
                    }
                }
        );
    }

    /**
     * Clears the session in two parts that are not synchronized. A background thread blanks the
     * user, empties the device, box-device and local tables, nulls the group and ticket constants,
     * stops every device client and calls the logout helper. Meanwhile the UI thread at once
     * routes to /login/login, removes the push alias for USER_UUID and finishes the main, account
     * and password screens plus this one.
     */
    public void logoutBack(){
        new Thread() {
            @Override
            public void run() {
                User user = UserManager.getInstance().getUser();
                user.setUserName("");
                user.setUserToken(null);
                // 清空数据库
                DeviceDB db = new DeviceDB(UbiaApplication.context);
                db.cleanDevice();
                db = new DeviceDB(UbiaApplication.context);
                db.cleanBoxDevice();

                LocalDB db1 = new LocalDB(UbiaApplication.context);
                db1.cleanLocal();

                Constants.GROUPID = null;
                Constants.TICKETID = null;
                //执行断开所有设备的P2P连接
                for (Device item : DeviceManagerment.DeviceList) {
                    item.stopClient();
                }
                // The list is cleared only after the loop above has stopped each client in it.
                DeviceManagerment.DeviceList.clear();
                new LoginAuthUtil().logout(UbiaApplication.context);
            }
        }.start();
        ARouter.getInstance()
                .build("/login/login")
                .navigation(getApplication());
        NotificationTagManager.getInstance().removeAlias(getHelper().getConfig("USER_UUID"));
        UbiaApplication.isBackgroundRun = false;
        ActivityManager.getAppManager().finishActivity("cn.sylato.home.activity.MainActivity");
        ActivityManager.getAppManager().finishActivity(MyAccountActivity.class);
        ActivityManager.getAppManager().finishActivity(AccountPasswordActivity.class);
        finish();
        LogUtils.iTag(TAG," logoutBack "+" finish");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers with the shared activity stack so it can be finished by class. The layout is
        // set before super.onCreate, and initView runs last because it looks up views in that
        // layout.
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_my_account_remove);
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 注销账号
     */
    public void removeAccount(View view) {
        // Double taps are dropped, so each press sends only one code request.
        if(UbiaUtil.isDoubleClick()){
            return;
        }
        deregisterAccount(1);
    }
}
