/*
 * Runs a device's eSIM country switch screen. Intent extras are copied into the view model, and
 * the switch is started once. Observers then turn the view model's progress, detail text, plan
 * flag and result code into the ring, the retry button and a success dialog. The success dialog
 * can be requested from three places (the result observer, the plan observer and onResume), and
 * showSuccessDialog decides whether it may actually appear. Leaving the screen by back, or
 * destroying it outside a configuration change, cancels the switch in the view model.
 */
package cn.sylato.device.ui.sim;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.util.EsimRegionRepairPolicy;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddevActivityEsimSwitchCountryBinding;

import java.util.Locale;

@Route(path = "/device/sim/switch_country")
public class AddevEsimSwitchCountryActivity extends BaseDevActivity<AddevActivityEsimSwitchCountryBinding, AddeEsimSwitchCountryViewModel> {
    /**
     * The identity hash in the tag lets log lines from two instances of this screen be told apart.
     */
    private final String TAG = "EsimSwitchCountry@" + Integer.toHexString(hashCode());

    /**
     * Kept so the dialog can be dismissed on confirm or destroy, and so a second copy is not shown
     * while one is up.
     */
    private Dialog successDialog;

    @Override
    public AddeEsimSwitchCountryViewModel initViewModel() {
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(AddeEsimSwitchCountryViewModel.class);
    }

    /**
     * When fromDeviceAdd is set, the caller gets RESULT_OK and this screen finishes after
     * cancelling the switch; otherwise onBackPressed cancels the switch and goes to the main
     * screen.
     */
    private void confirmSwitchSuccess() {
        if (successDialog != null) {
            successDialog.dismiss();
        }
        LogUtils.iTag(TAG, "switch success confirmed, uid=" + viewModel.selectUidStr
                + ",country=" + viewModel.countryIso + ",continueAdd=" + viewModel.fromDeviceAdd);
        if (viewModel.fromDeviceAdd) {
            viewModel.cancelSwitch();
            setResult(RESULT_OK);
            finish();
        } else {
            onBackPressed();
        }
    }

    private void initExtraData() {
        viewModel.fromDeviceAdd = getIntent().getBooleanExtra("isNoAdd", false);
        LogUtils.iTag(TAG, "切换国家入口模式=" + (viewModel.fromDeviceAdd ? "未绑定设备添加" : "离线诊断"));
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.isBle = getIntent().getBooleanExtra("isBle", true);
        viewModel.is4G = getIntent().getBooleanExtra("is4G", true);
        viewModel.isRelay4G = getIntent().getBooleanExtra("isRelay4G", false);
        viewModel.countryCode = getIntent().getIntExtra("CRY_CODE_INT", -1);
        viewModel.oldIccid = getIntent().getStringExtra("iccid");
        // The original country comes from the extra if it normalizes to a non-empty value, else
        // from the regions cached for the old ICCID; it is written back into the intent because
        // showSuccessDialog reads it from there.
        String originalIso = EsimRegionRepairPolicy.normalizeCountry(getIntent().getStringExtra("esim_original_country_iso"));
        if (TextUtils.isEmpty(originalIso)) {
            originalIso = EsimRegionRepairPolicy.findOriginalCountryIso(
                    EsimRegionRepairPolicy.getCachedRegions(viewModel.oldIccid),
                    viewModel.oldIccid
            );
        }
        getIntent().putExtra("esim_original_country_iso", originalIso);
        // A null extra becomes an empty string; otherwise it is trimmed and uppercased with
        // Locale.ROOT, so " jp " becomes "JP".
        String iso = getIntent().getStringExtra("CRY_CODE_STR");
        if (iso == null) {
            iso = "";
        } else {
            iso = iso.trim().toUpperCase(Locale.ROOT);
        }
        viewModel.countryIso = iso;
        // Runs after every field above is set, since the view model's own setup may read them.
        viewModel.initExtraData();
        LogUtils.iTag(TAG, "initExtraData, selectUidStr=" + viewModel.selectUidStr
                + ",oldIccid=" + viewModel.oldIccid + ",国家iso=" +viewModel.countryIso
                + " ,isble：" + viewModel.isBle + ",is4G=" + viewModel.is4G + ",isRelay4G=" + viewModel.isRelay4G);
    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.main_update_esim));
        binding.retryButton.setOnClickListener(v -> {
            if (UbiaUtil.isDoubleClick()) {
                return;
            }
            viewModel.startSwitch(isHasBluetoothPermission());
        });
        binding.contactSupport.setOnClickListener(v -> {
            if (UbiaUtil.isDoubleClick()) return;
            openContactSupport();
        });
        // A ViewModel kept across a configuration change already holds a result, so the switch is
        // only started when no result has been posted yet.
        if (viewModel.resultCheckFinish.getValue() == null) {
            viewModel.startSwitch(isHasBluetoothPermission());

        }
        // Hidden until the result observer sees code 2.
        binding.retryButton.setVisibility(View.GONE);
    }

    private void openContactSupport() {
        LogUtils.iTag(TAG, "联系客服，uid=" + viewModel.selectUidStr + "，临时客服=" + viewModel.fromDeviceAdd);
        Device device = DeviceManagerment.getDeviceFromDeviceList(viewModel.selectUidStr);
        // The temporary chat is used both when fromDeviceAdd is set and when the uid is not in the
        // device list; the two calls differ only in the third flag.
        if (viewModel.fromDeviceAdd || device == null) {
            LogUtils.iTag(TAG, "open temporary chat, uid=" + viewModel.selectUidStr
                    + ",returnMainOnBack=true");
            getIMGroupAndChat(viewModel.selectUidStr, viewModel.selectUidStr, true, true);
        } else {
            getIMGroupAndChat(viewModel.selectUidStr, viewModel.selectUidStr, false, true);
        }
    }

    private void showSuccessDialog() {
        // On the device-add path the plan question is skipped by forcing FALSE; otherwise a null
        // value means the plan check has not reported yet, and the dialog waits for the plan
        // observer to call back.
        Boolean hasActivePlan = viewModel.fromDeviceAdd ? Boolean.FALSE : viewModel.oldCardHasActivePlan.getValue();
        // The dialog needs all of these: the screen is active, the result is 1, the plan flag is
        // known, and the activity is still alive.
        if (!isOnActive || !Integer.valueOf(1).equals(viewModel.resultCheckFinish.getValue())
                || hasActivePlan == null || isFinishing() || isDestroyed()) {
            return;
        }
        // Guards against duplicates, because this method is reached from two observers and from
        // onResume.
        if (successDialog != null && successDialog.isShowing()) {
            return;
        }
        String cnm = viewModel.getCountryName();
        String originalCountryIso = EsimRegionRepairPolicy.normalizeCountry(
                getIntent().getStringExtra("esim_original_country_iso")
        );
        // The ISO code is shown as a country name in the first configured locale, for example "JP"
        // under English gives "Japan". An empty code falls back to a generic resource string.
        String originalCountry = TextUtils.isEmpty(originalCountryIso) ? "" : new Locale("", originalCountryIso)
                .getDisplayCountry(getResources().getConfiguration().getLocales().get(0));
        if (TextUtils.isEmpty(originalCountry)) {
            originalCountry = getString(R.string.add_esim_original_region);
        }
        // hasActivePlan cannot be null here because of the guard above, so unboxing it is safe.
        String tipMsg = hasActivePlan
                ? getString(R.string.main_esim_updated_successfully_your_region_has_been_switched, cnm, cnm, cnm, originalCountry)
                : getString(R.string.main_esim_updated_successfully, cnm);
        LogUtils.iTag(TAG, "show success dialog, uid=" + viewModel.selectUidStr
                + ",hasActivePlan=" + hasActivePlan + ",target=" + cnm + ",originalCountry=" + originalCountry);
        if (hasActivePlan) {
            // With an active plan the dialog has two buttons: OK confirms the switch, and the
            // other opens customer support.
            successDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.comm_congratulations), tipMsg,
                    getString(R.string.comm_ok), getString(R.string.help_customer_service),
                    view -> confirmSwitchSuccess(),
                    view -> {
                        LogUtils.iTag(TAG, "old plan contact support, uid=" + viewModel.selectUidStr);
                        openContactSupport();
                    });
        } else {
            successDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.comm_congratulations), tipMsg,
                    null, getString(R.string.comm_ok), null, view -> confirmSwitchSuccess());
        }
    }

    @Override
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_esim_switch_country;
    }

    @Override
    public int initVariableId() {
        return BR.SwitchCountryVM;
    }

    @Override
    public void initViewObservable() {
        viewModel.progressInteger.observe(this, progress -> {
            binding.progressRing.setProgress(progress);
            binding.progressText.setText(progress + "%");
            // The text is grey at 0% and blue once progress starts.
            binding.progressText.setTextColor(getResources().getColor(progress == 0 ? R.color.bg_ddd : R.color.skin_color_primary_blue_00c2f3));
        });
        viewModel.detailTvShow.observe(this, detail -> {
            binding.detailText.setText(detail);
        });
        viewModel.oldCardHasActivePlan.observe(this, hasActivePlan -> showSuccessDialog());
        // Code 2 reveals and enables retry. Once revealed, the button stays visible but is
        // disabled for other codes. Code 1 means success.
        viewModel.resultCheckFinish.observe(this, num -> {
            boolean enabled = num == 2;
            if (enabled) {
                binding.retryButton.setVisibility(View.VISIBLE);
            }
            binding.retryButton.setEnabled(enabled);
            binding.retryButton.setBackgroundResource(enabled ? R.drawable.comm_btn_blue : R.drawable.bg_btn_radius_blue);
            // While the screen is inactive the dialog is not requested here; onResume requests it
            // again.
            if (num == 1 && isOnActive) {
                showSuccessDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never just finishes this screen: it stops the switch and goes to the main screen.
        viewModel.cancelSwitch();
        gotoMain();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        initExtraData();
        initView();
    }

    @Override
    public void onDestroy() {
        // During a configuration change the ViewModel survives and the switch keeps running for
        // the recreated activity.
        if (!isChangingConfigurations()) {
            viewModel.cancelSwitch();
        }
        if (successDialog != null) {
            successDialog.dismiss();
            successDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows a success dialog that was held back while the screen was inactive.
        if (Integer.valueOf(1).equals(viewModel.resultCheckFinish.getValue())) {
            showSuccessDialog();
        }
    }
}
