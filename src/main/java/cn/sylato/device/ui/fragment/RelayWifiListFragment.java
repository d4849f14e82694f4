/*
 * Shows the Wi-Fi networks the relay can join and lets the user pick one. onViewCreated takes the
 * host activity's shared view model, and the refresh button, initViewPage and hasFinishLoginP4P
 * all use it to start a fetch. The fetch goes either over BLE (setBleMessage with code 8 or 12) or
 * over the P4P device connection (getP4PWifiLists, or a reconnect first). Results come back
 * through reflashWifiList, which refills the list the adapter shows. Tapping an item stores it in
 * viewModel.wifiInfo and hands it to the activity's password page.
 */
package cn.sylato.device.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.WifiInfo;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ui.relay.AddevRelayWifiSetupActivity;
import cn.sylato.device.ui.relay.AddevRelayWifiSetupViewModel;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.WifiListAdapter;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddFragmentRelayWifiListBinding;

import java.util.List;

public class RelayWifiListFragment extends BaseCommFragment<AddFragmentRelayWifiListBinding, RelayWifiSetupViewModel> {

    /**
     * The hash suffix gives each fragment instance its own log tag.
     */
    private final String TAG = "RelayWifiListFragment@" + Integer.toHexString(this.hashCode());


    /**
     * Null until onViewCreated runs; the refresh listener and initViewPage check for null before
     * using it.
     */
    private AddevRelayWifiSetupViewModel sharedViewModel;

    public ListView wifiLv;
    private WifiListAdapter wifiListAdapter;

    /**
     * Delay in milliseconds passed with every setBleMessage and setP4PMessage call made here.
     */
    private final long WAIT_TIME500 = 500L;
    /**
     * elapsedRealtime of the last accepted refresh tap. A value of 0 lets the next tap through
     * once the device has been up for more than two seconds.
     */
    private long lastClickTime = 0;

    public RelayWifiListFragment() {
    }


    public static RelayWifiListFragment newInstance() {
        return new RelayWifiListFragment();
    }


    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.add_fragment_relay_wifi_list;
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

        // The cast only succeeds when the host is AddevRelayWifiSetupActivity; any other host
        // throws ClassCastException.
        sharedViewModel = ((AddevRelayWifiSetupActivity) requireActivity()).getViewModel();

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void initData() {
        super.initData();
        // Clearing the flag means the next initViewPage call will fetch the list again.
        viewModel.hasGettingWifiList = false;
    }

    /**
     * Closes both the wait dialog and any other dialog the base class is showing.
     */
    public void dissmissWaiting() {
        dismissWaitDialog();
        dismissDialog();
    }


    private void initView() {

        wifiListAdapter = new WifiListAdapter(getActivity());
        wifiLv = binding.lvWifiList;
        wifiLv.setAdapter(wifiListAdapter);
        // The adapter is given the same list object that reflashWifiList clears and refills, so
        // adapter positions match wifiList indices.
        wifiListAdapter.setData(viewModel.wifiList);
        wifiLv.setOnItemClickListener((parent, view, position, id) -> {
            if (UbiaUtil.isDoubleClick()) {
                return;
            }
            // position indexes wifiList directly, which only works because the adapter is showing
            // that same list.
            viewModel.wifiInfo = viewModel.wifiList.get(position);
            if (viewModel.wifiInfo != null) {
                LogUtils.dTag(TAG, "选择WiFi=" + viewModel.wifiInfo.ssid);
                ((AddevRelayWifiSetupActivity) requireActivity()).gotoWifiPasswordConfig(viewModel.wifiInfo);
            }
        });

        binding.ivReflashList.setOnClickListener(view -> {
            long now = SystemClock.elapsedRealtime();
            // Throttles refresh taps to one per 2 s. Taps at 10000 and 11500 ms give a gap of
            // 1500, so the second tap is rejected and lastClickTime goes to 0. A third tap at
            // 11800 then gives 11800 − 0 > 2000 and is accepted.
            if ((now - lastClickTime) > 2 * 1000) {
                lastClickTime = now;

                if (sharedViewModel != null) {
                    showWaitDialog();
                    if (sharedViewModel.isBle) {
                        LogUtils.iTag(TAG, "ivReflashList btGattStep=" + BleManager.btGattStep + ",bleConnecting=" + BleManager.bleConnecting);
                        // Sends code 8 only when btGattStep is 0 and no BLE connection is in
                        // progress; any other state sends code 12.
                        if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {
                            sharedViewModel.setBleMessage(8, WAIT_TIME500);
                        } else {
                            sharedViewModel.setBleMessage(12, WAIT_TIME500);
                        }
                    } else {
                        // Fetches at once when P4P login has finished and the device reports
                        // connected; otherwise it asks for a reconnect.
                        if (sharedViewModel.hasFinishLoginP4P && sharedViewModel.currDevice.isConnectSuccess()) {
                            sharedViewModel.getP4PWifiLists();
                        } else {
                            sharedViewModel.connectRelay();
                        }
                    }
                }
            } else {
                lastClickTime = 0;
                LogUtils.eTag(TAG, "==================== is Click too quekly retrun");
            }
        });


        LogUtils.iTag(TAG, "initView wifiList.size=" + viewModel.wifiList.size());
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();


    }


    /**
     * Shows the wait dialog on every call, but starts a fetch only while hasGettingWifiList is
     * false. The sound plays in every case.
     */
    public void initViewPage() {
        showWaitDialog();
        if (sharedViewModel != null && !viewModel.hasGettingWifiList) {
            LogUtils.dTag(TAG, "initViewPage,,hasFinishLoginP4P=" + sharedViewModel.hasFinishLoginP4P + ",isBle=" + sharedViewModel.isBle + ",bleStepFlag=" + sharedViewModel.bleStepFlag + ",BleManager.btGattStep=" + BleManager.btGattStep);
            if (sharedViewModel.isBle) {
                // The test differs from the refresh button's: here btGattStep 2 sends code 12, and
                // every other step sets bleStepFlag to 1 and sends code 8.
                if (BleManager.btGattStep == 2) {
                    sharedViewModel.setBleMessage(12, WAIT_TIME500);
                } else {
                    sharedViewModel.bleStepFlag = 1;
                    sharedViewModel.setBleMessage(8, WAIT_TIME500);
                    LogUtils.iTag(TAG, "initViewPage btGattStep=" + BleManager.btGattStep + ",bleConnecting=" + BleManager.bleConnecting);
                }
            } else {
                Device dv = sharedViewModel.currDevice;
                // With no current device, no fetch or login is started, and the wait dialog stays
                // open.
                if (null != dv) {
                    if (sharedViewModel.hasFinishLoginP4P && dv.isConnectSuccess()) {
                        // P4P 方式登陆成功后 ,调取 WiFi列表
                        sharedViewModel.getP4PWifiLists();
                    } else {
                        // 未登录到设备端, 重新登录;
                        sharedViewModel.setP4PMessage(8, WAIT_TIME500);
                    }
                }
            }
        }
        SoundPoolUtil.getInstance().play(getActivity(), SoundPoolUtil.SOUND_add26_sellect_available_wifi);
    }

    /**
     * Callback for a finished P4P login; it fetches only if the shared flag confirms the login.
     */
    public void hasFinishLoginP4P() {
        if (sharedViewModel != null) {
            LogUtils.dTag(TAG, "hasFinishLoginP4P  ,,hasFinishLoginP4P=" + sharedViewModel.hasFinishLoginP4P);
            if (sharedViewModel.hasFinishLoginP4P) {
                // P4P 方式登陆成功后 ,调取 WiFi列表
                sharedViewModel.getP4PWifiLists();
            }
        }
    }

    /**
     * getOk is only logged. The flag is set on success and on failure alike, so initViewPage won't
     * fetch again until initData resets it.
     */
    public void setWifiInfoFinish(boolean getOk) {
        LogUtils.dTag(TAG, "setWifiInfoFinish(),isOk=" + getOk);
        // 标识已经拉取WiFi信息
        viewModel.hasGettingWifiList = true;
    }

    /**
     * A null list is ignored and leaves the wait dialog open. The update runs on the UI thread,
     * and it clears and refills in place so the adapter keeps the same list instance.
     */
    public void reflashWifiList(List<WifiInfo> lists) {
        if (lists != null) {
            getActivity().runOnUiThread(() -> {
                LogUtils.dTag(TAG, "reflashWifiList(),lists.size()=" + lists.size());
                viewModel.wifiList.clear();
                viewModel.wifiList.addAll(lists);
                wifiListAdapter.setData(viewModel.wifiList);
                dismissWaitDialog();
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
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
            LogUtils.dTag(TAG, "onHiddenChanged =false 显示");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
