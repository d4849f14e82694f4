/*
 * Checks that the phone is joined to a relay's own Wi-Fi access point before the setup flow may go
 * on. A check rebuilds a WifiAdmin, reads the current SSID and state, and writes the AP-mode
 * result into the shared view model taken from the host AddevRelayWifiSetupActivity. A match also
 * starts connectRelay, unless login has finished or is already under way. Checks run on the first
 * unhide after the view is created, on resume in fragment mode 1, and from the Next button. On
 * success the button waits two seconds and then asks the activity to go to the next step; on
 * failure it points the user to the system Wi-Fi settings.
 */
package cn.sylato.device.ui.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddFragmentRelayWifiCheckBinding;

public class RelayWifiCheckFragment extends BaseCommFragment<AddFragmentRelayWifiCheckBinding,RelayWifiSetupViewModel> {
/**
 * Flow-wide state owned by the host activity; it is null until onViewCreated, which is why most
 * uses check it for null first.
 */
private AddevRelayWifiSetupViewModel sharedViewModel;
private final String TAG="CheckWifiFragment";
/**
 * One reference for every tip dialog; an open one is dismissed before a new one replaces it, so
 * this fragment shows one tip at a time.
 */
private    Dialog tipsDialog;
 /**
  * Guards the one-time permission request and check on the first unhide; onViewCreated resets it,
  * so a recreated view repeats that first check.
  */
 private    boolean isInitView=false;
    /**
     * Message what 1 re-runs the relay AP check; the handler also carries the delayed go-next from
     * the Next button, and onDestroyView clears both.
     */
    private  Handler checkWifiHandler=new  Handler(msg -> {

            switch (msg.what) {
                case 1:
                    checkWifiConnectRelayAp();
                    break;
            }
        return false;
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.dTag(TAG,"setUserVisibleHint(),isVisibleToUser="+isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            LogUtils.dTag(TAG,"onHiddenChanged()="+hidden+",curFragmentMode="+sharedViewModel.curFragmentMode);
              // Only the first unhide after view creation asks for permissions and checks; later
              // unhides rely on onResume and the Next button.
              if(!isInitView) {
                  boolean hasPermission = ((AddevRelayWifiSetupActivity) getActivity()).requestLocationAndWifiPermission();
                  LogUtils.dTag(TAG, "onHiddenChanged()=" + hidden + ",curFragmentMode=" + sharedViewModel.curFragmentMode + ",hasPermission=" + hasPermission);
                  // Without permission the check is skipped here; the result of the activity's
                  // permission request decides whether it happens.
                  if (hasPermission) {
                      checkWifiConnectRelayAp();
                  }
                  isInitView=true;
              }
        }
    }
    /**
     * Turned-off location stops here with its own dialog, before the Wi-Fi check can give a
     * misleading failure.
     */
    private void clickNextCheckWifi() {
        if(isNeedShowNoLocationDialog()){
          return;
        }
        boolean hasPermission = ((AddevRelayWifiSetupActivity) getActivity()).requestLocationAndWifiPermission();
        LogUtils.dTag(TAG,"clickNextCheckWifi() ,hasPermission="+hasPermission);
        if (checkWifiConnectRelayAp()) {
            showWaitDialog();
            // The relay name is taken from the phone's current SSID only on the Wi-Fi AP path, not
            // for line connection without Wi-Fi or BLE.
            if(sharedViewModel!=null&&!sharedViewModel.isLineConnectNoWifi&&!sharedViewModel.isBle) {
                sharedViewModel.currURelayName=getCurrURelayName();
            }
            // Navigation waits 2000 ms behind the wait dialog; onDestroyView removes this
            // callback, so it does not fire after the view is gone.
            checkWifiHandler.postDelayed(() -> {
                dismissWaitDialog();
                ((AddevRelayWifiSetupActivity)requireActivity()).onClickGoNext(null);

            }, 2000);
        } else {
            if (tipsDialog != null && tipsDialog.isShowing()) {
                tipsDialog.dismiss();
            }

            String msg = getString(R.string.add_please_go_to_the_setup_interface);
            // OK closes the tip and sends the user to the system Wi-Fi settings so they can join
            // the relay's network.
            tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), msg, getString(R.string.comm_ok), (view) -> {
                tipsDialog.dismiss();
                ((AddevRelayWifiSetupActivity)requireActivity()).gotoSettingWifi();
            });
        }
    }

    /**
     * Reuses the WifiAdmin left by the last check, or builds a new one if no check has run yet.
     */
    public   String getCurrURelayName() {
        return  viewModel.wifiAdmin == null ? (new WifiAdmin(requireActivity())).getSSID() : viewModel.wifiAdmin.getSSID();
    }

    /**
     * Called from several places, so connectRelay is guarded by the two login flags and does not
     * start twice; the return value only reports whether the phone is on the relay AP.
     */
    public   boolean checkWifiConnectRelayAp() {

        if (isSSIDConnectURelayOk()) {
            if(!sharedViewModel.hasFinishLoginP4P&&!sharedViewModel.isStartLoginRelayDevice) {
                sharedViewModel.connectRelay();
            }
            return true;
        } else {

            return false;
        }
    }



    private void initView() {
        binding.nextBtn.setEnabled(true);
        binding.nextBtn.setOnClickListener(v -> {
            if(UbiaUtil.isDoubleClick()) {
                return;
            }
            clickNextCheckWifi();
        });
        LogUtils.iTag(TAG,"initView,isInitView="+isInitView);
        binding.tvDetailTipUdelay.setText(getString(R.string.add_please_go_to_the_setup_interface));
    }



    /**
     * A new WifiAdmin is built on each call so the SSID reflects the connection at this moment. It
     * passes only when checkState() returns 3 and the SSID contains "URelay" (case-sensitive). For
     * example "URelay_A1" with state 3 gives true, but "urelay_A1" gives false.
     */
    private boolean isSSIDConnectURelayOk() {
        viewModel.wifiAdmin = new WifiAdmin(requireActivity());
        String getSSID = viewModel.wifiAdmin.getSSID();
        LogUtils.iTag(TAG,"getSSIDpassword,.getSSID="+getSSID+"，checkState="+viewModel.wifiAdmin.checkState());
        int state = viewModel.wifiAdmin.checkState();
        if (state == 3 && getSSID != null&&getSSID.contains("URelay")) {
                // Either outcome is pushed to the shared view model, so a lost AP connection
                // clears AP mode as well as setting it.
                if(sharedViewModel!=null){
                    sharedViewModel.setApModeAndToDevice(true);
                }
                return true;
        } else{
                if(sharedViewModel!=null){
                    sharedViewModel.setApModeAndToDevice(false);
                }
                return false;
            }
        }


    public static RelayWifiCheckFragment newInstance() {
        return new RelayWifiCheckFragment();
    }


    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.add_fragment_relay_wifi_check;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared view model must be set before initView, because clicks and checks read it.
        sharedViewModel = ((AddevRelayWifiSetupActivity)requireActivity()).getViewModel();
        isInitView=false;
        initView();



    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume in mode 1 re-checks, for example after the user comes back from the settings
        // screens, provided location is on.
        if(sharedViewModel!=null&&sharedViewModel.curFragmentMode== 1) {
            boolean isNeedShowNoPermissionDialog = isNeedShowNoLocationDialog();
            LogUtils.iTag(TAG,"onResume isHasGotoSystemWifiPage="+sharedViewModel.isHasGotoSystemWifiPage+",curFragmentMode="+sharedViewModel.curFragmentMode+",isNeedShowNoPermissionDialog ="+isNeedShowNoPermissionDialog);
              if(!isNeedShowNoPermissionDialog){
                  checkWifiConnectRelayAp();
              }
        }

    }


    /**
     * Returns true and shows a dialog that links to location settings when location is off.
     * Returns false when location is on or the fragment has no activity.
     */
    public boolean isNeedShowNoLocationDialog() {
        if(getActivity()!=null){
            boolean isLocationEnabled = ((AddevRelayWifiSetupActivity) getActivity()).isLocationEnabled();
            LogUtils.iTag(TAG,"isNeedShowNoPermissionDialog ,isLocationEnabled="+isLocationEnabled);
            if(!isLocationEnabled) {
                if (tipsDialog != null && tipsDialog.isShowing()) {
                    tipsDialog.dismiss();
                }
                String msg = getString(R.string.per_location_close);
                tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), msg, getString(R.string.comm_ok), (view) -> {
                    tipsDialog.dismiss();
                    ((AddevRelayWifiSetupActivity) requireActivity()).gotoSettingLocation();
                });
                return true;
            }
        }
        return false;

}

    @Override
    public void onPause() {
        super.onPause();
    }


    public void initViewPage() {
        // Plays the voice prompt for connecting to the relay AP when this page is entered.
        SoundPoolUtil.getInstance().play(getActivity(), SoundPoolUtil.SOUND_add22_zj_ap_connect);
    }

    /**
     * Re-enables Next once the host reports that P4P login has finished.
     */
    public void hasFinishLoginP4P(){
        binding.nextBtn.setEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the pending two-second navigation and any queued check messages so neither runs
        // against a destroyed view.
        checkWifiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
