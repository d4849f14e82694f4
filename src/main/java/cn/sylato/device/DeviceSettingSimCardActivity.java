/*
 * Drives a screen where the user enters APN settings (name, authentication type, username,
 * password) and a SIM-priority toggle, then starts a SIM or eSIM switch on a camera device. Intent
 * extras are copied into the view model first, and only then are the input fields wired up, so the
 * view model already holds the device and flags when initFirstSimCard runs. Pressing next hands
 * the work to the view model. In AP mode it does this directly. Otherwise it either signals its
 * switch handler or connects first. The view model reports back through uc events, which this
 * class observes to lock or unlock the inputs, run a five-minute countdown and show result
 * dialogs. Those dialogs post a finish-live event and navigate back to the main screen.
 */
package cn.sylato.device;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommActivity;
import cn.sylato.device.ble.BleManager;
import cn.sylato.mv.data.busevent.PlayerEventFinishLiveActivity;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivitySettingSwitchSimBinding;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.AuthMethodAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;

@Route(path = "/settings/switch_sim")
public class DeviceSettingSimCardActivity extends BaseCommActivity<ActivitySettingSwitchSimBinding, DeviceSettingSimCardViewModel> {
    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "ApnInfoActivity";

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_setting_switch_sim;
    }

    @Override
    public int initVariableId() {
        // Binds the view model to the layout variable generated as ApnInfoVM.
        return BR.ApnInfoVM;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is registered with the app-wide activity manager before the base onCreate
        // runs.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // Extras must be read before initView, so the view model's device and flags are set when
        // initFirstSimCard is called.
        initExtraData();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and routed through back(null), so it gets the same
        // switching guard as back(View).
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * get data from intent
     */
    private void initExtraData() {
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.devPwd = getIntent().getStringExtra("devpwd");
        // Logs only whether a password was passed, printing a mask instead of the value.
        LogUtils.dTag(TAG, "initExtraData devPwd=" + (viewModel.devPwd != null ? "***" : null));
        viewModel.device = DeviceManagerment.getDevice(viewModel.selectUidStr);
        viewModel.isAdd = getIntent().getBooleanExtra("defence_new_add", false);
        // A device missing from the device manager is rebuilt from the uid and password extras. A
        // known device only has its view password replaced, and only when one was supplied.
        if (viewModel.device == null) {
            viewModel.device = new Device(this, viewModel.selectUidStr,
                    viewModel.devPwd, false);
        } else if (viewModel.devPwd != null) {
            viewModel.device.deviceInfo.viewPassword = viewModel.devPwd;
        }
        // The SIM-first flag is true only when the device's advanced setting equals 1.
        viewModel.simFirst.set(viewModel.device.advancedSettings.simFirst == 1);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.isEsimCard = getIntent().getBooleanExtra("isEsimCard", false);
        // Without an indexOfCard extra, the first card (index 0) is assumed.
        viewModel.indexOfSim = getIntent().getIntExtra("indexOfCard", 0);
    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.setting_switch_sim_card));
        setupTouchOutsideHideKeyboard();
        // The same delete-icon behaviour is attached to the APN name, username and password
        // fields.
        iniShowDelBtn(binding.setApnNameEt, binding.ivInputApnNameDel);
        iniShowDelBtn(binding.setApnUsernameEt, binding.ivInputUsernameDel);
        iniShowDelBtn(binding.setApnPasswordEt, binding.ivInputPasswordDel);

        viewModel.initFirstSimCard();
    }

    //设置显示可见按钮
    private void iniShowDelBtn(EditText editText, ImageView deleteView) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDeleteVisible(DeviceSettingSimCardActivity.this, editText, deleteView);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(editText.getText())) {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }
        });
        checkDeleteVisible(editText, deleteView);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * While a switch is running, exiting pauses the countdown and asks for confirmation. Otherwise
     * the screen returns to the main screen when a device password came with the intent, and
     * simply finishes when none did.
     */
    @Override
    public void back(View v) {
        if (viewModel.isSwitching) {
            pauseLoading();
            showExitTipDialog();
        } else if (viewModel.devPwd != null) {
            gotoMain();
        } else {
            finish();
        }
    }

    public void onClickNextBtn(View view) {
        // Repeated taps are ignored, so a second tap cannot start a second switch.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        // The APN entries are saved before anything is sent. The next button and the SIM-first
        // checkbox are then locked, and isSwitching is set so back() will demand confirmation.
        viewModel.setApnInfo();
        viewModel.nextBtnClickable.set(false);
        viewModel.isSwitching = true;
        binding.simFirstCb.setEnabled(false);
        // In AP mode the eSIM is switched directly. Its network status is queried after 25000 ms
        // (25 s) on the view model's eSIM handler.
        if (UbiaUtil.isAPMode(getApplication())) {
            viewModel.switchESimToUser();
            viewModel.getEsimNetHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewModel.getESimNetStatus();
                }
            }, 25000);
        } else if (viewModel.device != null) {
            // A connected device gets message 0 on the switch handler with isAdd cleared. A
            // disconnected one sets isAdd and connects first.
            if (viewModel.device.isConnectSuccess()) {
                viewModel.isAdd = false;
                viewModel.switchHandler.sendEmptyMessage(0);
            } else {
                viewModel.isAdd = true;
                viewModel.connectDevice();
            }
        } else {
            viewModel.connectDevice();
        }
        LogUtils.dTag(TAG, "onClickNextBtn apnName:" + viewModel.apnName + ",isble：" + viewModel.isBle + " isEsimCard=" + viewModel.isEsimCard
                + ",uid:" + viewModel.selectUidStr + ",btGattStep=" + BleManager.btGattStep);
        // Firing this event makes the observer disable every input and start the countdown.
        viewModel.uc.showLoadingDialogEvent.call();
    }


    /**
     * Static bridge called from the anonymous TextWatcher to reach checkDeleteVisible.
     */
    private static void updateDeleteVisible(DeviceSettingSimCardActivity activity, EditText editText, ImageView deleteView) {
        activity.checkDeleteVisible(editText, deleteView);
    }

    private void checkDeleteVisible(EditText editText, ImageView deleteView) {
        if (editText.hasFocus() && !TextUtils.isEmpty(editText.getText().toString())) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }

    public void onClickDeleteApnName(View view) {
        // Clearing the text triggers the TextWatcher, which hides the now-empty field's delete
        // icon.
        binding.setApnNameEt.setText("");
    }

    /**
     * 单机事件：APN认证方式
     */
    public void onClickShowArea(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        // The authentication picker opens only when at least one of the name, username or password
        // values is non-empty.
        boolean isPrompt = true;
        if (StringUtils.isEmpty(viewModel.apnNameEtContent.getValue()) && StringUtils.isEmpty(viewModel.apnUserNameEtContent.getValue()) && StringUtils.isEmpty(viewModel.apnPasswordEtContent.getValue())) {
            isPrompt = false;
        }
        if (isPrompt) {
            InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            // The keyboard is hidden first and the dialog is shown 80 ms later on a new Handler.
            new Handler().postDelayed(() -> showAuthTypeDialog(), 80);
        }
    }

    public void onClickDeleteUserName(View view) {
        binding.setApnUsernameEt.setText("");
    }

    public void onClickDeletePassword(View view) {
        binding.setApnPasswordEt.setText("");
    }


    public void onClickSimFirst(View view) {
        viewModel.toggleSimFirst();
    }

    /**
     * Offers PAP, CHAP and a localized "none" entry, which is always last. The current auth text
     * is matched against PAP and CHAP only. For example, "CHAP" preselects index 1, while empty or
     * unmatched text preselects index 2, the "none" entry.
     */
    private void showAuthTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View typeView = LayoutInflater.from(this).inflate(R.layout.dialog_apn_auth, null);
        final ListView lv = typeView.findViewById(R.id.family_lv);
        final String[] authType = {"PAP", "CHAP", getString(R.string.add_none)};
        AuthMethodAdapter adapter = new AuthMethodAdapter(this, authType);
        lv.setAdapter(adapter);
        int defselect = authType.length - 1;
        String selectType = binding.setApnAuthEt.getText().toString();
        if (!TextUtils.isEmpty(selectType)) {
            for (int i = 0; i < authType.length - 1; i++) {
                if (authType[i].equals(selectType)) {
                    defselect = i;
                }
            }
        }
        adapter.setSellectItem(defselect);
        AlertDialog alertDialog = builder.setView(typeView).create();
        lv.setOnItemClickListener((parent, view, position, id) -> {
            // Choosing the last entry stores an empty string, which stands for no authentication.
            // Any other choice stores the method name.
            if (position == authType.length - 1) {
                binding.setApnAuthEt.setText(""); // None
            } else {
                binding.setApnAuthEt.setText(authType[position]);
            }
            adapter.setSellectItem(position);
            // The auth value can affect whether next is allowed, so the button state is
            // re-evaluated before the dialog closes.
            viewModel.checkApnAndEnableNextBtn();
            alertDialog.dismiss();
        });
        alertDialog.show();
        // The window background is made transparent after show(), once the window exists.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        LogUtils.iTag(TAG, "showAuthTypeDialog sel=" + defselect);
    }


    /**
     * With disableName false, the APN name stays editable while the auth row, username and
     * password are locked.
     */
    private void disableInput(boolean disableName) {
        if (disableName) {
            // 名称编辑框
            binding.setApnNameEt.setClickable(false);
            binding.setApnNameEt.setFocusable(false);
        }
        // 认证方式输入框
        binding.authLl.setClickable(false);
        binding.authLl.setFocusable(false);
        binding.setApnAuthEt.setClickable(false);
        binding.setApnAuthEt.setFocusable(false);
        // 用户名编辑框
        binding.setApnUsernameEt.setClickable(false);
        binding.setApnUsernameEt.setFocusable(false);
        // 密码编辑框
        binding.setApnPasswordEt.setClickable(false);
        binding.setApnPasswordEt.setFocusable(false);
    }

    /**
     * Besides clickable and focusable, the edit texts get focusableInTouchMode back so a tap can
     * focus them again.
     */
    private void enableInput() {
        // 名称编辑框
        binding.setApnNameEt.setClickable(true);
        binding.setApnNameEt.setFocusable(true);
        binding.setApnNameEt.setFocusableInTouchMode(true);
        // 认证方式输入框
        binding.setApnAuthEt.setClickable(true);
        binding.setApnAuthEt.setFocusable(true);
        binding.authLl.setClickable(true);
        binding.authLl.setFocusable(true);
        // 用户名编辑框
        binding.setApnUsernameEt.setClickable(true);
        binding.setApnUsernameEt.setFocusable(true);
        binding.setApnUsernameEt.setFocusableInTouchMode(true);
        // 密码编辑框
        binding.setApnPasswordEt.setClickable(true);
        binding.setApnPasswordEt.setFocusable(true);
        binding.setApnPasswordEt.setFocusableInTouchMode(true);
    }

    private void showLoadingView() {
        binding.countDownView.setVisibility(View.VISIBLE);
        // The countdown runs 5 * 60 * 1000 = 300000 ms. It is given showWarnDialog as its callback
        // along with a message chosen by the SIM-first flag.
        binding.countDownView.start(5 * 60 * 1000L,
                viewModel.simFirst.get() ? getString(R.string.setting_after_applying_the_external_card_as_default_network_access)
                        : getString(R.string.add_switching_failed_please_remove_the_sim_card),
                this::showWarnDialog);
    }

    /**
     * Stopping and pausing both only pause the countdown, so resumeLoading can continue it later.
     */
    private void stopLoading() {
        binding.countDownView.pause();
    }

    private void resumeLoading() {
        binding.countDownView.resume();
    }

    private void pauseLoading() {
        binding.countDownView.pause();
    }

    /**
     * Cancelling the exit prompt resumes the paused countdown. Confirming posts the finish-live
     * event and goes to the main screen.
     */
    private void showExitTipDialog() {
        DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.main_service_will_be_interrupted),
                getString(cn.sylato.UBell.R.string.comm_cancel), getString(cn.sylato.UBell.R.string.comm_ok),
                v -> resumeLoading(),
                v -> {
                    RxBus.getDefault().post(new PlayerEventFinishLiveActivity());
                    gotoMain();
                });
    }

    private void showTipDialog(String msg) {
        DialogUtil.getInstance().showCommTipDialog(this, msg, getString(R.string.comm_ok), v -> {
            RxBus.getDefault().post(new PlayerEventFinishLiveActivity());
            // Sets the application's device-list flag before navigating to the main screen.
            UbiaApplication.isGetDeviceList = true;
            gotoMain();
        });
    }

    private void showWarnDialog(String msg) {
        DialogUtil.getInstance().showCommTipDialog(this, R.drawable.comm_ic_warning, getString(R.string.player_ptz_ai_track_dialog_title), msg,
                null, getString(R.string.comm_ok), null,
                v -> {
                    RxBus.getDefault().post(new PlayerEventFinishLiveActivity());
                    gotoMain();
                });
    }

    /**
     * Each event from the view model maps to one UI reaction. Tip and warning results re-enable
     * the next button before their dialog is shown.
     */
    @Override
    public void initViewObservable() {
        viewModel.uc.showTipDialogEvent.observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                viewModel.nextBtnClickable.set(true);
                showTipDialog(msg);
            }
        });
        viewModel.uc.showWarnDialogEvent.observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                viewModel.nextBtnClickable.set(true);
                showWarnDialog(msg);
            }
        });
        viewModel.uc.showLoadingDialogEvent.observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                // While loading, the APN name field is locked as well.
                disableInput(true);
                showLoadingView();
            }
        });
        viewModel.uc.stopLoadingDialogEvent.observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                // When loading stops, all inputs are re-enabled and the countdown is paused.
                enableInput();
                stopLoading();
            }
        });
        viewModel.uc.disableInputEvent.observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isDisableName) {
                // The Boolean payload is ignored. This event always keeps the name field editable.
                disableInput(false);
            }
        });
        viewModel.uc.enableInputEvent.observe(this, new androidx.lifecycle.Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void unused) {
                enableInput();
            }
        });
    }
}
