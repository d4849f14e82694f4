/*
 * Screen for adding a relay router over Bluetooth: initData copies the intent extras into the view
 * model and then starts the connect. The view model reports back through three events: progress in
 * percent, a failure that opens a result page, and success that shows a dialog whose OK goes home.
 * Back tells the view model first, before the page closes.
 */
package cn.sylato.device.ui.relay;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.bean.LocalInfo;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceViewModelFactory;
import cn.sylato.device.ui.base.BaseDevActivity;
import cn.sylato.device.ui.result.AddevResultFailCheckActivity;
import cn.sylato.device.ui.result.AddevResultTimeOutActivity;
import cn.sylato.util.SetupUtil;

import com.cysatec.widget.DialogUtil;
import com.eldania.uboxpro.databinding.AddevActivityRelayConnectBleBinding;

/**
 * Adds a relay router found over Bluetooth: the model binds it over GATT, hands it the Wi-Fi and
 * registers it with the cloud while the page shows how far it got; then it says the router was
 * added (it was named before this page), or a failure opens the result page.
 */
public class AddevConnectRelayBleActivity extends BaseDevActivity<AddevActivityRelayConnectBleBinding, AddevConnectRelayBleViewModel> {

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.addev_activity_relay_connect_ble;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public AddevConnectRelayBleViewModel initViewModel() {
        return ViewModelProviders.of(this, DeviceViewModelFactory.getInstance(getApplication())).get(AddevConnectRelayBleViewModel.class);
    }

    @Override
    public void initData() {
        super.initData();
        binding.detailTitle.title.setText(getString(R.string.add_add_device));
        binding.detailTitle.back.setOnClickListener(this::back);
        viewModel.is4G = getIntent().getBooleanExtra("is4G", false);
        // isBle and isRelay are taken as true when the extra is missing, unlike the other flags.
        viewModel.isBle = getIntent().getBooleanExtra("isBle", true);
        viewModel.selectUidStr = getIntent().getStringExtra("uid");
        viewModel.isRelay = getIntent().getBooleanExtra("isRelay", true);
        viewModel.isRelayCamera = getIntent().getBooleanExtra("isRelayCamera", false);
        viewModel.localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
        viewModel.devName = getIntent().getStringExtra("devName");
        // The cloud temp token arrives as "token" but is passed on to the failure page as
        // "tempToken".
        viewModel.addDeviceTempToken = getIntent().getStringExtra("token");
        viewModel.addDeviceRequestId = getIntent().getStringExtra("requestId");
        viewModel.isLineConnectNoWifi = getIntent().getBooleanExtra("isLineConnect", false);
        viewModel.isSettingWifiFinish = getIntent().getBooleanExtra("set_wifi_finish", false);
        viewModel.ssidName = getIntent().getStringExtra("ssidStr");
        viewModel.wifiKey = getIntent().getStringExtra("key");
        viewModel.pkg = getIntent().getIntExtra("pkg", 0);
        // A pkg of 0 means the caller sent none, so the last scan result's pkg is used instead
        // when there is one.
        if (viewModel.pkg == 0 && AddevConfig.get().scanResult != null) {
            viewModel.pkg = AddevConfig.get().scanResult.pkg;
        }
        if (viewModel.localInfo != null) {
            viewModel.setArea(viewModel.localInfo);
        }
        // Called last so that every value read above is in place when the connect starts.
        viewModel.initConnectData();
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
        // The progress count is shown as a percentage; for example, 45 becomes "45%".
        viewModel.processcountData.observe(this, count -> binding.tvConnectProcess.setText(count + "%"));
        viewModel.gotoFailPageData.observe(this, desc -> gotoFailInfoPage());
        viewModel.congratulationsData.observe(this, uid -> showAddSuccess());
    }

    /** The router was named before this page; once it is in the account, OK goes home. */
    private void showAddSuccess() {
        DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.comm_congratulations),
                getString(R.string.add_relay_device_is_connected), null, getString(R.string.comm_ok), null, v -> gotoMain());
    }

    private void gotoFailInfoPage() {
        // A device that logged an error code on the way gets the failure-check page; otherwise the
        // time-out page opens.
        Intent intent = new Intent(this, SetupUtil.isUpdateLogCodeInFail(viewModel.uplogErrorCodeGuide)
                ? AddevResultFailCheckActivity.class : AddevResultTimeOutActivity.class);
        // These extras carry the error code and how the device was being added to the result page.
        intent.putExtra("ErrorCode", viewModel.uplogErrorCodeGuide);
        intent.putExtra("uid", viewModel.selectUidStr);
        intent.putExtra("pkg", viewModel.pkg);
        intent.putExtra("is4G", viewModel.is4G);
        intent.putExtra("isBle", viewModel.isBle);
        intent.putExtra("tempToken", viewModel.addDeviceTempToken);
        intent.putExtra("isRelay", viewModel.isRelay);
        intent.putExtra("isRelayCamera", viewModel.isRelayCamera);
        intent.putExtra("isLineConnect", viewModel.isLineConnectNoWifi);
        startActivity(intent);
        // Finishing here keeps Back on the result page from returning to this half-done connect.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The view model is told first, then super.onBackPressed closes the page.
        viewModel.backToFinsh();
        super.onBackPressed();
    }
}
