/*
 * Shows a troubleshooting screen for a device whose network light did not come on while it was
 * being added. Flags and the uid from the launching intent are copied into the view model, and the
 * device object is taken from the BLE manager, from the add-flow config, or built new. In timeout
 * mode a numbered list of light states is drawn, and its link entries open a light-check screen.
 * For relay 4G devices that send the APN over Bluetooth, onStart starts a BLE scan and records the
 * time, and Next checks Bluetooth state and recent scan results before opening the APN info page.
 */
package cn.sylato.device.ui.apn;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.bean.StepItem;
import cn.sylato.device.ble.BleAdvertisingModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddevActivityCheckApnBinding;

import java.util.List;

/**
 * APN检测界面（红灯检测界面）
 */
@Route(path = "/device/apn/check")
public class AddevCheckApnActivity extends BaseDevActivity<AddevActivityCheckApnBinding, AddevCheckApnViewModel> {

    private static final String TAG = "AddevCheckApnAct";
    /**
     * Created during field setup, so it posts to the main thread; onClickNext posts its delayed
     * scan check here, and onStop clears it so the check does not run after the screen is hidden.
     */
    private Handler uiHandler = new Handler();
    private Dialog showTipDialog;
    /**
     * Set from elapsedRealtime in onStart for relay 4G devices and stays 0 otherwise; onClickNext
     * uses it to size the wait.
     */
    private long startScanTime = 0;

    @Override
    public AddevCheckApnViewModel initViewModel() {
        // The factory builds the view model, scoped to this activity, so it survives recreation
        // along with its step list.
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(AddevCheckApnViewModel.class);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_check_apn;
    }

    @Override
    public int initVariableId() {
        return BR.ResetVM;
    }

    @Override
    public void initViewObservable() {
    }

    /**
     * onCreate calls this after super.onCreate and before initView, which reads the flags set
     * here.
     */
    public void initExtraData() {
        getHelper().getConfig("LOGIN_NODE");
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.isNoAdd = getIntent().getBooleanExtra("isNoAdd", false);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isRelay4G = getIntent().getBooleanExtra("isRelay4G", false);
        viewModel.isRelay = getIntent().getBooleanExtra("isRelay", false);
        viewModel.isRelayCamera = getIntent().getBooleanExtra("isRelayCamera", false);
        viewModel.isFromTimeout = getIntent().getBooleanExtra("isFromTimeout", false);
        viewModel.isEsimCard = getIntent().getBooleanExtra("isEsimCard", false);
        viewModel.issues = getIntent().getStringExtra("issues");
        viewModel.apn = getIntent().getStringExtra("apn");
        viewModel.isNeedGotoAdd = getIntent().getBooleanExtra("apn_need_goto_add", false);
        viewModel.isBleSendApn = getIntent().getBooleanExtra("apn_send_ble_info", false);
        viewModel.fromPage = getIntent().getStringExtra("is_from_page");


        // First choice is the BLE manager's current device, matched when the selected uid contains
        // that device's uid.
        if (viewModel.isBle && BleManager.currDevice != null && viewModel.selectUidStr != null
                && viewModel.selectUidStr.contains(BleManager.currDevice.getUid())) {
            viewModel.currDevice = BleManager.currDevice;
            // A device type of 101 decides isRelay4G, replacing the value from the intent.
            viewModel.isRelay4G = (101 == viewModel.currDevice.deviceInfo.deviceType);
        } else if (AddevConfig.get().currDevice != null && !TextUtils.isEmpty(viewModel.selectUidStr) && AddevConfig.get().currDevice.getUid() != null
                && AddevConfig.get().currDevice.getUid().contains(viewModel.selectUidStr)) {
            // Second choice is the add-flow device, matched the other way round: its uid must
            // contain the selected uid.
            viewModel.currDevice = AddevConfig.get().currDevice;
            viewModel.isRelay4G = (101 == viewModel.currDevice.deviceInfo.deviceType);
        } else {
            // Fallback: a uid longer than six characters builds a device for that uid; a uid such
            // as "ABC123" (six characters) or null gets a bare device.
            if (viewModel.selectUidStr != null && viewModel.selectUidStr.length() > 6) {
                viewModel.currDevice = new Device(getApplication(), viewModel.selectUidStr, "admin");
            } else {
                viewModel.currDevice = new Device(getApplication());
            }
        }
        LogUtils.dTag(TAG, "onClickBlueText gotoCheckApn，isRelay4G=" + viewModel.isRelay4G
                + ",isFromTimeout=" + viewModel.isFromTimeout + ",isEsimCard=" + viewModel.isEsimCard
                + ",isNoAdd=" + viewModel.isNoAdd + ",isBle=" + viewModel.isBle
                + ",uid=" + viewModel.selectUidStr
                + ",isNeedGotoAdd=" + viewModel.isNeedGotoAdd
                + ",isBleSendApn=" + viewModel.isBleSendApn);
    }

    public void initView() {
        // The title depends only on whether the screen was opened after a timeout.
        if (viewModel.isFromTimeout) {
            binding.detailTitle.title.setText(getString(R.string.add_troubleshooting_guide));
        } else {
            binding.detailTitle.title.setText(getString(R.string.add_blue_light_isnot_on));
        }
        initStepView();
    }

    private void initStepView() {

        // Timeout mode shows the step list and hides the second detail text; otherwise the second
        // text shows and the step list is hidden.
        if (viewModel.isFromTimeout) {
            binding.tvDetailShow1.setText(getString(R.string.add_red_blue_flashing_failed_android));
            binding.tvDetailShow2.setVisibility(View.GONE);
            binding.stepsContainer.setVisibility(View.VISIBLE);

            // Add steps
            viewModel.stepItems.clear();
            // Clearing first keeps steps from doubling when the activity is recreated and reuses
            // this view model. The first three entries are links whose keys onClickBlueText
            // matches; the last two are plain text with a null key.
            viewModel.stepItems.add(new StepItem(getString(R.string.add_red_light_solid), null, "solid", true));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_red_and_blue_flashing_alternately_fast), null, "fast", true));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_red_and_blue_flashing_alternately_slow), null, "slow", true));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_red_light_flashing_device_faulty), null, null, false));
            viewModel.stepItems.add(new StepItem(getString(R.string.add_blue_light_flashing_network_status_wrong), null, null, false));

            // Add the steps to the UI
            addStepsToLayout(viewModel.stepItems);

        } else {
            binding.tvDetailShow1.setText(getString(R.string.add_red_blue_flashing_failed_android));
            binding.tvDetailShow2.setVisibility(View.VISIBLE);
            binding.tvDetailShow2.setText(getString(R.string.add_red_blue_flashing_failed_2_android));
            binding.stepsContainer.setVisibility(View.GONE);
        }
    }

    private void addStepsToLayout(List<StepItem> stepItems) {
        // Old rows are removed so a repeated call redraws the list instead of stacking a second
        // copy.
        binding.stepsContainer.removeAllViews();

        for (int i = 0; i < stepItems.size(); i++) {
            StepItem item = stepItems.get(i);
            // Numbering starts at 2, so index 0 shows "2." and index 4 shows "6.".
            int stepNumber = i + 2;

            View itemView = LayoutInflater.from(AddevCheckApnActivity.this).inflate(R.layout.failed_layout_item_1, null);
            TextView numView = itemView.findViewById(R.id.tv_title_num);
            TextView nameView = itemView.findViewById(R.id.tv_title_name);
            TextView decView = itemView.findViewById(R.id.tv_detail);
            LinearLayout titleBord = itemView.findViewById(R.id.ll_title_board);

            numView.setText(stepNumber + ".");
            numView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(item.title)) {
                nameView.setText(item.title);
            }
            // The title row is hidden when the step has no title.
            if (!TextUtils.isEmpty(item.title)) {
                titleBord.setVisibility(View.VISIBLE);
            } else {
                titleBord.setVisibility(View.GONE);
            }
            // Link steps get the link colour, an underline across the whole title and a click
            // handler; plain steps get the normal text colour and no handler.
            if (item.isLink) {
                nameView.setTextColor(getColor(R.color.skin_color_primary_blue_00c2f3));
                // 设置 TextView 的 OnClickListener
                nameView.setOnClickListener(textview -> {
                    // The lambda captures this iteration's item and number, so each row reports
                    // its own key.
                    LogUtils.iTag(TAG, "setOnClickListener key=" + item.key + ",stepNumber=" + stepNumber);
                    onClickBlueText(textview, item.key);
                });
                // 为TextView设置下划线效果
                SpannableString spanString = new SpannableString(item.title);
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(spanString);
            } else {
                nameView.setTextColor(getColor(R.color.black_cc_or_white_cc));
                nameView.setText(item.title);
            }

            // The detail line shows only when the step has a description.
            if (!TextUtils.isEmpty(item.description)) {
                decView.setText(item.description);
                decView.setVisibility(View.VISIBLE);
            } else {
                decView.setVisibility(View.GONE);
            }
            // 添加步骤视图到布局中
            binding.stepsContainer.addView(itemView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is registered with the app manager before super.onCreate runs.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        initExtraData();
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only relay 4G devices start a scan, and the start time is recorded right after so
        // onClickNext can measure how long it has run.
        if (viewModel.isRelay4G) {
            startScanBleCheck();
            startScanTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        //停止音乐
        SoundPoolUtil.getInstance().releasePlayer();
        // The sound player is released on every pause, not only when leaving the screen.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Drops a pending scan check from onClickNext, so its dialog logic does not run while the
        // screen is stopped.
        uiHandler.removeCallbacksAndMessages(null);
    }

    public void onClickNext(View view) {
        // Rapid repeat taps are ignored.
        if (!UbiaUtil.isDoubleClick()) {
            // Only relay 4G devices sending the APN over Bluetooth go through the checks below;
            // all others open the APN info page at once.
            if (viewModel.isRelay4G && viewModel.isBleSendApn) {
                boolean isDeviceInList = false;
                try {
                    Device trans = BleManager.getBleDeviceFromList(viewModel.selectUidStr);
                    if (trans != null) {
                        isDeviceInList = true;
                    }
                    boolean isEnableBle = BleManager.isEnableBle();
                    // True when isHasBluetoothPermission returns false, that is, when permission
                    // is lacking.
                    boolean isHasBleP = !isHasBluetoothPermission();
                    LogUtils.dTag(TAG, " isRelay4G .currDevice =" + viewModel.selectUidStr + ",isDeviceInList=" + (trans != null)
                            + ",isBlueOpen=" + isEnableBle + ",isHasBluePermission=" + !isHasBleP);

                    // The page opens directly only when the device is in the BLE list, Bluetooth
                    // is on and permission is granted.
                    if (!isDeviceInList || !isEnableBle || isHasBleP) {
                        // With Bluetooth on and permission granted, the scan gets more time before
                        // a recheck; otherwise the tip dialog shows at once.
                        if (isEnableBle && !isHasBleP) {
                            long elapsed = SystemClock.elapsedRealtime() - startScanTime;
                            // The wait equals the time since the scan started when that lies
                            // between 1 and 10 seconds, else 3 seconds: 4000 ms elapsed waits 4000
                            // ms, while 500 ms or 12000 ms elapsed waits 3000 ms.
                            long time = elapsed >= 10000 || elapsed <= 1000 ? 3000 : elapsed;
                            //蓝牙方式，先扫描一段时间 ，再进行后面流程
                            showWaitDialog();
                            uiHandler.postDelayed(() -> {
                                dismissDialog();
                                // The recheck uses the scan-time list with its 300-second window
                                // instead of the device list checked above.
                                boolean isDeviceInPublicList = isDeviceInPublicList(viewModel.selectUidStr);
                                if (!isDeviceInPublicList) {
                                    showTipBleDialog();
                                } else {
                                    gotoApnInfoPage();
                                }
                            }, time);
                        } else {
                            showTipBleDialog();
                        }
                        // Returning here keeps the direct page open below from also running.
                        return;
                    }
                } catch (Exception e) {
                    // An exception during the checks falls through to open the APN info page.
                    e.printStackTrace();
                }
            }
            gotoApnInfoPage();
        }
    }


    /**
     * 检测设备是否在最近300秒内扫描到的蓝牙列表中
     */
    public boolean isDeviceInPublicList(String uid) {
        // True only when the manager knows the uid and its scan time is nonzero and under 300
        // seconds old, for example scanned at 100000 ms and checked at 350000 ms gives 250000 ms,
        // which passes, while a check at 450000 ms fails. The scan time is compared with
        // elapsedRealtime, so both must use that clock.
        boolean isDeviceInList = false;
        //检测UID是否在公共列表中
        if (uid != null && BleManager.getBluetoothDevice(uid) != null) {
            boolean isBleList = false;
            long scanTime = BleManager.getBluetoothDeviceScanTime(uid);
            long currentTimeMillis = SystemClock.elapsedRealtime();
            // 扫描结果有效时长 300秒
            long maxScanInterval = 300 * 1000;
            long vtime = currentTimeMillis - scanTime;
            LogUtils.iTag(TAG, "isDeviceInPublicList uid =" + uid + ",isBleList=" + isBleList + ",vtime=" + vtime);
            // A scan time of 0 counts as never scanned.
            if (0 != scanTime && vtime < maxScanInterval) {
                isDeviceInList = true;
            }
        }
        return isDeviceInList;
    }

    public void onClickCustomer(View view) {
        if (!UbiaUtil.isDoubleClick()) {
            LogUtils.iTag(TAG, "onClickCustomer selectUidStr=" + viewModel.selectUidStr);
            // The selected uid is passed as both arguments.
            getIMGroupAndChat(viewModel.selectUidStr, viewModel.selectUidStr);
        }
    }

    public void onClickBlueText(View view, String key) {
        // Steps without a key, such as the two plain entries, do nothing when tapped.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Only the three light-state keys open the light check; any other key is ignored.
        if (key.equals("solid") || key.equals("fast") || key.equals("slow")) {
            gotoRedCheck(key);
        }
    }


    private void gotoApnInfoPage() {
        Intent intent = new Intent();
        intent.setClass(this, ApnInfoActivity.class);
        intent.putExtra("isNoAdd", viewModel.isNoAdd);
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        intent.putExtra("isFromTimeout", viewModel.isFromTimeout);
        intent.putExtra("isEsimCard", viewModel.isEsimCard);
        intent.putExtra("issues", viewModel.issues);
        intent.putExtra("apn", viewModel.apn);
        intent.putExtra("apn_need_goto_add", viewModel.isNeedGotoAdd);
        // This flag is forwarded from this activity's own intent, since the view model does not
        // hold it.
        intent.putExtra("from_scan_check", getIntent().getBooleanExtra("from_scan_check", false));
        intent.putExtra("apn_send_ble_info", viewModel.isBleSendApn);
        // Relay 4G devices always continue as Bluetooth, and the shared current device is replaced
        // with the one found in the BLE list for this uid.
        if (viewModel.isRelay4G) {
            intent.putExtra("isBle", true);
            BleManager.currDevice = BleManager.getBleDeviceFromList(viewModel.selectUidStr);
        } else {
            intent.putExtra("isBle", viewModel.isBle);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
 
    }

    public void startScanBleCheck() {
        try {
            // A new scan starts only when the advertising settings say none is running; exceptions
            // are logged and the screen carries on without a scan.
            boolean isScan = BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan();

            LogUtils.dTag(TAG, "startScanBleCheck，isScan =" + isScan);
            if (!isScan) {
                BleManager.startScanBle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showTipBleDialog() {
        // An open tip dialog is not shown a second time.
        if (showTipDialog != null && showTipDialog.isShowing()) {
            return;
        }
        String msg = getString(R.string.add_bluetooth_was_unable_to_find_the_device);
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(this
                , null, msg, null,
                getString(R.string.comm_ok), null,
                v -> {
                    // The OK button only closes the dialog.
                    showTipDialog.dismiss();
                });
    }

    /**
     * Opens the light-check screen with the device flags and the Next button shown; the light mode
     * is added only when non-empty.
     */
    public void gotoRedCheck(String redmodel) {
        Intent intent = new Intent();
        intent.setClass(this, AddevCheckApnLightActivity.class);
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelay4G", viewModel.isRelay4G);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        intent.putExtra("isShowNext", true);
        if (!TextUtils.isEmpty(redmodel)) {
            intent.putExtra("apnRedMode", redmodel);
        }
        this.startActivity(intent);
    }
}
