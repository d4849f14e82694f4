/*
 * Shows a relay router's details (name, UID, firmware and module versions) and lets the user
 * rename it or retry a failed connection. onCreate copies the launching Intent's extras into the
 * view model, calls initConnectData, then fills the views. Results come back asynchronously
 * through view model LiveData observers, which show a message and close the dialogs. A single
 * dialog field is shared by the connect-failure prompt and the rename prompt, so opening one
 * closes the other. onDestroy stops the device client.
 */
package cn.sylato.device.ui.relay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddevActivityRelayRouterInfoBinding;

@Route(path = "/device/relay/router_info")
public class AddevRelayRouterInfoActivity extends BaseDevActivity<AddevActivityRelayRouterInfoBinding, AddevRelayRouterViewModel> {
    private static final String TAG = "RelayRouterInfoAct";
    public RecyclerView cameraLv;
    /**
     * Holds whichever of the connect-failure or rename dialog was opened last; both show methods
     * dismiss a visible one first, so at most one is on screen.
     */
    private Dialog showComfirmDialog;
    /**
     * Stays null until the rename dialog's init callback runs. A successful rename writes the new
     * name back into it.
     */
    private EditText editDialogText;

    @Override
    public AddevRelayRouterViewModel initViewModel() {
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(AddevRelayRouterViewModel.class);
    }

    private void initExralData() {
        // A missing string extra leaves its field null, and a missing boolean extra defaults to
        // false. initView relies on these nulls to skip those views.
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        viewModel.isBle = getIntent().getBooleanExtra("isBle", false);
        viewModel.scanResultString = getIntent().getStringExtra("result");
        viewModel.isRelay = getIntent().getBooleanExtra("isRelay", false);
        viewModel.hasFinishLoginP4P = getIntent().getBooleanExtra("is_finish_p4p", false);
        viewModel.otaVersion = getIntent().getStringExtra("ota_version");
        viewModel.wifiVersion = getIntent().getStringExtra("wifi_version");
        // isOnRouterInfoPage is set before initConnectData, so that call already sees it.
        viewModel.isOnRouterInfoPage = true;
        viewModel.initConnectData();
        LogUtils.dTag(TAG, "....initExralData uid:" + viewModel.selectUidStr + ",relayDeviceLists.size=" + viewModel.relayCameraLists.size());
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_relay_router_info;
    }

    /**
     * 初始化界面传递参数
     */
    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    public void initView() {
        binding.detailTitle.title.setText(getString(R.string.setting_device_info));
        Device device = viewModel.currDevice;
        // zj devices with zjInfo show the router device name; other devices show the nickname.
        // With no device, or no info object, the layout's default text stays.
        if (device != null && device.isZjDevice && device.zjInfo != null) {
            binding.tvDeviceName.setText(device.zjInfo.getRouter_device_name());
        } else  if (device != null && device.deviceInfo != null)
            binding.tvDeviceName.setText(device.deviceInfo.nickName);
        if (viewModel.selectUidStr != null)
            binding.tvDeviceUid.setText(viewModel.selectUidStr);
        if (viewModel.otaVersion != null)
            binding.tvFirmwareVersionId.setText(viewModel.otaVersion);
        if (viewModel.wifiVersion != null)
            binding.tvDeviceWifiVersion.setText(viewModel.wifiVersion);
        // The rename icon is hidden for owner 0. This matches
        // onClickRelayName, which ignores clicks for owner 0.
        if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo.owner == 0) {
            viewModel.nickNameIconVisibility.set(View.GONE);
        }
        // deviceType 101 gets the 4G-module title; every other type, and a null device, gets the
        // Wi-Fi-module title.
        if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo.deviceType == 101) {
            binding.tvDeviceVersionTitle.setText(getString(R.string.setting_info_4g_module));
        }else {
            binding.tvDeviceVersionTitle.setText(getString(R.string.setting_info_wifi_module));
        }
        LogUtils.dTag(TAG, "....initView "+viewModel.otaVersion);
    }

    @Override
    public void initViewObservable() {

        // The value is a result code. Codes 0 and 10010 both go on to doDeleteRouterDevice; any
        // other code, for example 5, only shows the failure message.
        viewModel.deleteServerDeviceData.observe(this, isSuccess -> {
            if (isSuccess == 0) {
                viewModel.doDeleteRouterDevice();
            } else if (isSuccess == 10010) {
                viewModel.doDeleteRouterDevice();
            } else {
                getHelper().showMessage(getString(R.string.comm_fail), 3);
            }
        });

        // A non-null value is the saved name and updates both the open input and the title. Null
        // means failure. Either way, the wait dialog and the other dialogs are closed.
        viewModel.updataRouterNameData.observe(this, isSuccess -> {
            if (isSuccess != null) {
                if (null != editDialogText) {
                    editDialogText.setText(isSuccess);
                }
                binding.tvDeviceName.setText(isSuccess);

                getHelper().showMessage(getString(R.string.setting_modified_successfully), 2);
            } else {
                getHelper().showMessage(getString(R.string.comm_fail), 3);
            }
            dismissWaitDialog();
            dismissDialog();
        });
        // Any emitted value is treated as success; its content is never read.
        viewModel.isFinishRetartData.observe(this, isSuccess -> {
            dismissWaitDialog();
            dismissDialog();
            getHelper().showMessage(getString(R.string.comm_success), 2);
        });
        viewModel.isRemoveCameraFinishData.observe(this, isFinish -> {
            LogUtils.iTag(TAG, "isRemoveCameraFinishData  isFinish=" + isFinish);
            // Only the failure branch closes the dialogs, so on success the wait dialog stays
            // open.
            if (isFinish) {
                getHelper().showMessage(getString(R.string.comm_success), 2);
            } else {
                getHelper().showMessage(getString(R.string.add_connect_failed), 3);
                dismissWaitDialog();
                dismissDialog();
            }
        });
        viewModel.isFinishLoginP4PData.observe(this, isFinish -> {
            LogUtils.iTag(TAG, "isFinishLoginP4PData  isFinish=" + isFinish);
            // Only a false value prompts the user; true is just logged.
            if (!isFinish) {
                showConnectRouterFailDialog();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickRelayName(View view) {
        // Drops rapid repeat taps so the dialog cannot open twice.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        if (viewModel.currDevice.deviceInfo.owner != 0) {
            // Only owner 1 reaches showModifyNameDialog; any other nonzero owner, for example 2,
            // is logged and ignored.
            if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo.owner != 1) {
                LogUtils.iTag(TAG, "onClickRelayName  owner=" + viewModel.currDevice.deviceInfo.owner);
                return;
            }
            showModifyNameDialog();
        }
    }

    private void showConnectRouterFailDialog() {
        if (showComfirmDialog != null && showComfirmDialog.isShowing()) {
            showComfirmDialog.dismiss();
        }
        // Cancel closes the activity. Retry shows the wait dialog and calls reConnect(null); the
        // outcome comes back through isFinishLoginP4PData, which can reopen this dialog.
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null,
                getString(R.string.add_failed_to_connect_to_device),
                getString(R.string.comm_cancel),
                getString(R.string.comm_retry),
                v -> {
                    finish();
                },
                v -> {
                    showWaitDialog();
                    viewModel.reConnect(null);
                });
    }

    private void showModifyNameDialog() {
        if (showComfirmDialog != null && showComfirmDialog.isShowing()) {
            showComfirmDialog.dismiss();
        }

        // The init callback pre-fills the current nickname and keeps the EditText so later results
        // can update it.
        showComfirmDialog = DialogUtil.getInstance().showInputDialog(this,
                getString(R.string.setting_change_the_name_of_the_device), null, null, editText -> {
                    editText.setText(viewModel.currDevice.deviceInfo.nickName);
                    editDialogText = editText;
                }, view -> {
                    if (null != editDialogText) {
                        String userName = editDialogText.getText().toString();
                        // Returning here skips the dismiss below, so the dialog stays open for
                        // empty input.
                        if (TextUtils.isEmpty(userName)) {
                            getHelper().showMessage(getString(R.string.comm_username_nil));
                            return;
                        } else {
                            // The result arrives later through updataRouterNameData; the dialog is
                            // dismissed right away without waiting for it.
                            viewModel.updateDeviceName(userName);
                        }
                    }
                    showComfirmDialog.dismiss();
                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered with ActivityManager before super.onCreate runs.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // initView must follow initExralData, because it reads the UID and version fields set
        // there and currDevice after initConnectData has run.
        initExralData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a device that was never set up.
        if (viewModel.currDevice != null) {
            viewModel.currDevice.stopClient();
        }

    }

    /**
     * This and the remaining lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onPause() {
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
}
