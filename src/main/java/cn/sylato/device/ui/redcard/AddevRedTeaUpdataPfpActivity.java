/*
 * Drives the screen that updates a device's eSIM service number. It copies the device and event
 * ids from the launching Intent into the view model, then lays out the screen. The update button
 * starts the view model's update and disables itself. Progress and the final result come back
 * through two LiveData fields of the view model, which update the progress text and open a success
 * or failure dialog. One `tipsDialog` field holds whichever dialog is open, so each new dialog
 * first dismisses the previous one.
 */
package cn.sylato.device.ui.redcard;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddevActivityRedteaUpdataPfpBinding;

@Route(path = "/device/redtea/p4p_updata")
public class AddevRedTeaUpdataPfpActivity extends BaseDevActivity<AddevActivityRedteaUpdataPfpBinding, AddevRedTeaUpdataPfpViewModel> {
    private static final String TAG = "RedTeaUpdataPfpAct";
    /**
     * Main-thread handler whose pending callbacks are cleared in onDestroy.
     */
    private final Handler delayUiHandler = new Handler(Looper.getMainLooper());
    private Dialog tipsDialog;
    private int picWidthHeight = 500;

    @Override
    public AddevRedTeaUpdataPfpViewModel initViewModel() {
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(this.getApplication())).get(AddevRedTeaUpdataPfpViewModel.class);
    }

    /**
     * Picks one of three dimension resources from the screen's size and shape, and returns it in
     * pixels.
     */
    private int getPicWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        // The display height is used as the measured side, so `ratio` below is height divided by
        // width.
        int widthPixels = displayMetrics.heightPixels;
        int heightPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        float screenWidth = widthPixels / density; // dp
        float xdpi = displayMetrics.ydpi;
        float x = (widthPixels / xdpi) * 1.0f; // 英寸
        float ratio = widthPixels / (float) heightPixels;
        int picW;
        // 按屏幕 dp 尺寸、物理尺寸和长宽比选择图片大小
        if ((screenWidth <= 640f) || (x < 4.45f) || (ratio < 1.78f)) {
            picW = R.dimen.dp_340;
        } else if ((screenWidth <= 760f) || (x < 4.56f) || (ratio < 1.9f)) {
            picW = R.dimen.dp_380;
        } else {
            picW = R.dimen.dp_440;
        }
        return getResources().getDimensionPixelSize(picW);
    }

    @Override
    public void back(View view) {
        // The double-click guard drops repeated taps, so the device client is stopped only once.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        onBackPressed();
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_redtea_updata_pfp;
    }

    /**
     * Copies the launch extras into the view model before `initConnectData` runs, so that call
     * sees them. Missing string extras stay null and missing flags default to false.
     */
    public void initExtraData() {
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.eventEid = getIntent().getStringExtra("eid");
        viewModel.eventIccid = getIntent().getStringExtra("iccid");
        viewModel.curEventAc = getIntent().getStringExtra("event_ac_code");
        viewModel.initConnectData();
        LogUtils.dTag(TAG, "initExtraData selectUidStr=" + viewModel.selectUidStr + ",is4G=" + viewModel.is4G + ",isBle=" + viewModel.isBle);
    }

    @Override
    public int initVariableId() {
        return BR.ResetVM;
    }

    public void initView() {
        binding.detailTitle.title.setText(getString(R.string.main_update_service_number));
        binding.tvDetailContent.setText(getString(R.string.main_the_esim_service_number_has_expired3));
        binding.nextBtn.setVisibility(View.VISIBLE);
        binding.nextBtn.setText(getString(R.string.main_update));
        binding.tvBlueDetail.setText("");
        picWidthHeight = getPicWidth();
        binding.resetGifView.setVisibility(View.VISIBLE);

        LogUtils.dTag(TAG, "initView selectUidStr=" + viewModel.selectUidStr + ",picWidthHeight=" + picWidthHeight);
    }

    @Override
    public void initViewObservable() {
        // Both observers skip updates while `isOnActive` is false.
        viewModel.processcountData.observe(this, process -> {
            if (!isOnActive) return;
            binding.tvBlueDetail.setText(getString(R.string.main_update) + "(" + process + "%)");
        });

        viewModel.showResultDialogMsgData.observe(this, isUpDataOk -> {
            if (!isOnActive) return;
            binding.nextBtn.setEnabled(true);
            // A result of 1 means success. Any other value opens the failure dialog with its
            // default message.
            if (isUpDataOk == 1) {//成功
                binding.tvBlueDetail.setText(getString(R.string.main_update) + "(100%)");
                showSuccessDialog();
            } else {
                showFailedDialog(null);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Stops the connected device's client, if one exists, before finishing the activity
        // instead of calling the superclass.
        Device device = viewModel.currDevice;
        if (device != null) {
            device.stopClient();
        }
        finish();
    }

    public void onClickNext(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        boolean isBlueOpen = BleManager.isEnableBle();
        boolean isBlePermis = isHasBluetoothPermission();
        LogUtils.dTag(TAG, "onClick startUpdata isBlueOpen=" + isBlueOpen + ",isHasBluePermission=" + isBlePermis);
        // Resets the shown progress to 0% before each attempt, including retries from the failure
        // dialog.
        viewModel.processCount = 0;
        binding.tvBlueDetail.setText(getString(R.string.main_update) + "(" + viewModel.processCount + "%)");
        // The button stays disabled until the result observer re-enables it, unless the update
        // fails to start.
        binding.nextBtn.setEnabled(false);
        boolean isOk = viewModel.startP4PUpdata();
        if (!isOk) {
            binding.nextBtn.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers with the app's activity list before the superclass sets the activity up.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // Extras are read before initView, which logs the uid they provide.
        initExtraData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any callbacks still queued on `delayUiHandler` so none run after destruction.
        delayUiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        SoundPoolUtil.getInstance().releasePlayer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void showFailedDialog(String errStr) {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        String msgStr = errStr;
        // A null or empty message falls back to the generic activation-failed text.
        if (TextUtils.isEmpty(msgStr)) {
            msgStr = getString(R.string.main_activate_failed);
        }

        // Cancel closes the screen through onBackPressed. Retry runs onClickNext again, which
        // ignores its View argument, so null is passed.
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null, msgStr, getString(R.string.comm_cancel), getString(R.string.comm_retry), v -> {
            if (tipsDialog != null) {
                tipsDialog.dismiss();
            }
            onBackPressed();
        }, v -> {
            if (tipsDialog != null) {
                tipsDialog.dismiss();
            }
            onClickNext(null);
        });
    }

    public void showSuccessDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        // The dialog has only an OK button, which calls gotoMain.
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.main_activation_successful), null, getString(R.string.comm_ok), null, v -> gotoMain());
    }
}
