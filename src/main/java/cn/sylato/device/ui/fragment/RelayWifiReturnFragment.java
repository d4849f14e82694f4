/*
 * Waits for the phone to join the Wi-Fi network chosen for the relay, then moves the flow to the
 * relay-add page. On resume, when the shared view model's curFragmentMode is 4, initViewPage
 * copies the chosen network and compares its name with the phone's current SSID. On a match it
 * calls gotoNextPage. Otherwise it shows a dialog pointing the user to system Wi-Fi settings and
 * starts polling through checkWifiHandler every 3 s, each check rescheduling itself until the
 * names match. onPause, onDestroyView, stopCheckWifi and gotoNextPage each remove pending checks.
 */
package cn.sylato.device.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ui.relay.AddevRelayWifiSetupActivity;
import cn.sylato.device.ui.relay.AddevRelayWifiSetupViewModel;
import cn.sylato.util.WifiAdmin;

import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddFragmentRelayWifiReturnBinding;

public class RelayWifiReturnFragment extends BaseCommFragment<AddFragmentRelayWifiReturnBinding, RelayWifiSetupViewModel> {

    private final String TAG = "RelayWifiReturnFragment";
    private AddevRelayWifiSetupViewModel sharedViewModel;
    /**
     * Each HANDLE_CHECK_WIFI_STATE message it receives runs one checkWifiConnectReturn.
     */
    private Handler checkWifiHandler;
    private boolean isInitCheckTask;

    /**
     * Kept so repeated checks can tell whether the tip dialog is already on screen instead of
     * stacking new ones.
     */
    private Dialog showTipDialog;


    public RelayWifiReturnFragment() {
        checkWifiHandler = new Handler(msg -> {
            switch (msg.what) {
                case HANDLE_CHECK_WIFI_STATE:
                    checkWifiConnectReturn();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run after the callback.
            return false;
        });
    }

    public static RelayWifiReturnFragment newInstance() {
        return new RelayWifiReturnFragment();
    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.add_fragment_relay_wifi_return;
    }


    @Override
    public int initVariableId() {
        return BR.viewModel;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sharedViewModel = ((AddevRelayWifiSetupActivity) requireActivity()).getViewModel();

        isInitCheckTask = false;
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only mode 4 starts the check, so coming back from system settings re-runs it while this
        // page is active.
        if (sharedViewModel != null && sharedViewModel.curFragmentMode == 4) {
            LogUtils.iTag(TAG, "initViewPage, curFragmentMode= " + sharedViewModel.curFragmentMode + "，isHasGotoResultPage=" + sharedViewModel.isHasGotoResultPage);
            initViewPage();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the fragment is paused; onResume starts it again through
        // initViewPage.
        checkWifiHandler.removeMessages(HANDLE_CHECK_WIFI_STATE);
    }


    private void initView() {
        binding.ivRotateCircleProcess.setText("0%");
        binding.wirelessGifView.setGifResource(R.drawable.addev_connecting);
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
    }


    public void initViewPage() {
        boolean isVisible = getView() != null && getView().getVisibility() == View.VISIBLE;
        if (sharedViewModel != null && sharedViewModel.wifiInfo != null) {
            viewModel.wifiInfo = sharedViewModel.wifiInfo;
            viewModel.shotSsid = sharedViewModel.wifiInfo.ssid;
            // The fallback name is used both for the dialog text and for the match in
            // isWifiConnectSame.
            if (TextUtils.isEmpty(viewModel.shotSsid) && !TextUtils.isEmpty(sharedViewModel.saveOldWifiName)) {
                viewModel.shotSsid = sharedViewModel.saveOldWifiName;
            }
        }
        // The comparison uses shotSsid, which holds the fallback name when the chosen network's
        // ssid is empty.
        boolean isConnectSame = isWifiConnectSame();

        LogUtils.iTag(TAG, "initViewPage,isVisible=" + isVisible + ",shotSsid=" + viewModel.shotSsid + ",isConnectSame=" + isConnectSame);
        if (isConnectSame) {
            gotoNextPage();
        } else {
            setupWifiReturnDialog(viewModel.shotSsid);
            initRedoTask();
            isInitCheckTask = true;
        }
    }

    private void initRedoTask() {
        // The hasMessages guard keeps at most one check pending, so calls from initViewPage and
        // checkWifiConnectReturn don't speed up the 3 s rhythm.
        if (!checkWifiHandler.hasMessages(HANDLE_CHECK_WIFI_STATE)) {
            checkWifiHandler.sendEmptyMessageDelayed(HANDLE_CHECK_WIFI_STATE, 3000);
            LogUtils.dTag(TAG, "initRedoTask  set HANDLE_CHECK WIFI_STATE wait 3000");
        }
    }

    public void checkWifiConnectReturn() {
        boolean isConnectSame = isWifiConnectSame();
        LogUtils.dTag(TAG, "checkWifiConnectReturn  isConnectSame =" + isConnectSame);
        if (isConnectSame) {
            gotoNextPage();
        } else {
            // The dialog is shown again only if it was dismissed, for example after the user
            // tapped the button that opens settings.
            if (showTipDialog == null || !showTipDialog.isShowing()) {
                setupWifiReturnDialog(viewModel.shotSsid);
            }
            initRedoTask();
        }
    }


    private void setupWifiReturnDialog(String ssid) {
        if (showTipDialog != null && showTipDialog.isShowing()) {
            return;
        }
        // The chosen SSID is formatted into the localized tip text.
        String tip = String.format(getString(R.string.add_please_set_the_wifi_network_of_your_phone), ssid);
        showTipDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null, tip, null, getString(R.string.add_to_go_to_setup), null,
                view -> {
                    isInitCheckTask = false;
                    ((AddevRelayWifiSetupActivity) requireActivity()).gotoSettingWifi();
                });

        // setCancelable(true) with setCanceledOnTouchOutside(false) means only the back key
        // cancels, and cancelling asks the activity to back out of the flow.
        showTipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((AddevRelayWifiSetupActivity) requireActivity()).needBackToFinish();
            }
        });

        showTipDialog.setCancelable(true);
        showTipDialog.setCanceledOnTouchOutside(false);

    }


    /**
     * Closes the tip dialog, calls setApModeAndToDevice(false) on the shared view model, navigates
     * to the relay-add page, and finally removes any pending check.
     */
    public void gotoNextPage() {
        LogUtils.iTag(TAG, "gotoNextPage ,is Wifi Same, to go RelayAddPage ");
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }

        if (sharedViewModel != null) {
            sharedViewModel.setApModeAndToDevice(false);
        }
        ((AddevRelayWifiSetupActivity) getActivity()).gotoRelayAddPage();

        // 结束继续反复切换WiFi 的链接
        checkWifiHandler.removeMessages(HANDLE_CHECK_WIFI_STATE);
    }


    public void hasFinishLoginP4P() {

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.dTag(TAG, "setUserVisibleHint(),isVisibleToUser=" + isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            LogUtils.dTag(TAG, "onHiddenChanged()===" + hidden);
            // Each time the fragment is shown again, the progress text is reset to 0% and the
            // connecting animation is reloaded.
            initView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every message keeps a delayed check from running after the view and binding are
        // gone.
        checkWifiHandler.removeCallbacksAndMessages(null);
        if (showTipDialog != null && showTipDialog.isShowing()) {
            showTipDialog.dismiss();
        }
        LogUtils.iTag(TAG, "onDestroyView,==================");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lets the activity stop polling without waiting for a lifecycle event.
     */
    public void stopCheckWifi() {
        checkWifiHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * A match needs a non-null phone SSID, WifiAdmin.checkState() returning 3, and an exact equals
     * with shotSsid. For example, "Home" against "Home" with state 3 gives true, while a null SSID
     * gives false before equals is called.
     */
    public boolean isWifiConnectSame() {
        WifiAdmin mWifiAdmin = new WifiAdmin(requireActivity());
        String appSsid = mWifiAdmin.getSSID();

        LogUtils.dTag(TAG, "isWifiConnectSame,app SSID=" + appSsid + "，checkState=" + mWifiAdmin.checkState() + ",给设备配置的ssid=" + viewModel.wifiInfo.ssid);
        return (appSsid != null) && mWifiAdmin.checkState() == 3 && appSsid.equals(viewModel.shotSsid);
    }

    /**
     * what code of the delayed self-check message handled in the constructor's callback.
     */
    public static final int HANDLE_CHECK_WIFI_STATE = 0X01;


}
