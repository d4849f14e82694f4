/*
 * Collects and sends the Wi-Fi password for the network chosen earlier in the relay setup flow.
 * refalshViewState copies the chosen WifiInfo from the shared view model into the local one, shows
 * its SSID in a locked field, and enables Next only when that SSID is non-empty. Next first checks
 * that both password fields match. Both empty asks for confirmation, 8 to 42 characters is
 * accepted, and any other length shows a format tip. An accepted password, or a confirmed empty
 * one, is stored in the shared view model, reported with the password masked, and sent through
 * setWifiPasswordToRelay. initViewPage plays the prompt and retries the P4P connection when the
 * current device is not connected.
 */
package cn.sylato.device.ui.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.WifiInfo;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ui.relay.AddevRelayWifiSetupActivity;
import cn.sylato.device.ui.relay.AddevRelayWifiSetupViewModel;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.WifiAdmin;

import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddFragmentRelayWifiInputBinding;

public class RelayWifiInputFragment extends BaseCommFragment<AddFragmentRelayWifiInputBinding,RelayWifiSetupViewModel> {
    private AddevRelayWifiSetupViewModel sharedViewModel;
    /**
     * The hash suffix tells apart log lines from separate instances of this fragment.
     */
    private final String TAG="InputWifiFragment@"+Integer.toHexString(this.hashCode());
    private  Dialog tipsDialog;
    /**
     * Visibility flags for the two password fields, toggled on their own and reapplied by
     * refalshViewState.
     */
    private boolean isShowPassword= false;
    private boolean isShowConfirmPassword= false;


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
        if (!hidden){
            LogUtils.dTag(TAG,"onHiddenChanged="+hidden);
            // Refreshes on unhide so a Wi-Fi network chosen on another page shows up here.
            refalshViewState();
        }
    }

    private void initView() {
        binding.eyeImgConfirm.setOnClickListener(eyeConfirmOnClickListener);
        binding.eyeImg.setOnClickListener(eyeOnClickListener);
        binding.ivDeleteSsid.setOnClickListener(deletenClickListener);
        binding.edtSSID.setHint(R.string.add_sonic_setupwifi_name);
        // The SSID comes only from the earlier selection; the user cannot type it.
        binding.edtSSID.setEnabled(false);
        clearInputPassword();


        binding.nextBtn.setOnClickListener(v -> {
            String strNewPassword = binding.editKey.getText().toString();
            String strCfPassword = binding.edtKeyConfirm.getText().toString();

            // A mismatch is checked first, so "" against "abc" reports a mismatch rather than a
            // missing password.
            if (!strNewPassword.equals(strCfPassword)) {
                DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.login_password_donot_match),
                        getString(R.string.comm_ok), null);
                return;
            }
            // Both fields are empty here, which the user must confirm before an empty password is
            // sent.
            if ("".equals(strNewPassword) && "".equals(strCfPassword)) {
                showNoInputDialog(strNewPassword);
                return;
            }
            // Length counts chars, so "12345678" (8) is accepted, "1234567" (7) gets the format
            // tip, and so does a 43-char password.
            if (strNewPassword.length() >= 8 && strNewPassword.length() <= 42) {
                if(sharedViewModel!=null){
                    sharedViewModel.inputPassword=strNewPassword;
                    // Only a mask of the password goes into the report; the real value goes to the
                    // shared view model and the relay.
                    ReportAliUtil.getInstance().reportWifiInfoSubmit("relay_wifi_set",viewModel.wifiInfo.ssid,maskPassword(strNewPassword), "relay_scan_list",sharedViewModel.isWifiName5G(viewModel.wifiInfo.ssid),false,true);
                    sharedViewModel.setWifiPasswordToRelay(viewModel.wifiInfo,strNewPassword);
                }
                return;
            } else {
                showFomatInputDialog(strNewPassword);
                return;
            }
        });

        refalshViewState();
    }

    View.OnClickListener eyeOnClickListener = v -> {
        isShowPassword = !isShowPassword;
        toggleShowpsd(isShowPassword, binding.editKey, binding.eyeImg);
    };

    View.OnClickListener eyeConfirmOnClickListener = v -> {
        isShowConfirmPassword = !isShowConfirmPassword;
        toggleShowpsd(isShowConfirmPassword, binding.edtKeyConfirm, binding.eyeImgConfirm);
    };
    /**
     * Empties the SSID field; the SSID comes back when refalshViewState runs again.
     */
    View.OnClickListener deletenClickListener = v -> {
        binding.edtSSID.setText("");

    };

    /**
     * Shows the delete icon while the field has text and hides it when empty. It also sets the
     * icon for the text already present, since the watcher only reacts to later edits.
     */
    private void iniShowDelBtn(EditText editText, ImageView imageViewDel) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    imageViewDel.setVisibility(View.VISIBLE);
                } else {
                    imageViewDel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (editText.getText().toString().isEmpty()) {
            imageViewDel.setVisibility(View.GONE);
        } else {
            imageViewDel.setVisibility(View.VISIBLE);
        }
    }

    private String mUserSelectedWifiSsid;
    /**
     * Cancel only closes the dialog. OK sends the empty password down the same report-and-send
     * path as a valid one.
     */
    private void showNoInputDialog(String strNewPassword) {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }

        String msg = getString(R.string.add_wifipassword_not_entered);
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null, msg, getString(R.string.comm_cancel), getString(R.string.comm_ok), v -> {
            tipsDialog.dismiss();
        }, v -> {
            tipsDialog.dismiss();
            if(sharedViewModel!=null){
                sharedViewModel.inputPassword=strNewPassword;
                ReportAliUtil.getInstance().reportWifiInfoSubmit("relay_wifi_set",viewModel.wifiInfo.ssid,maskPassword(strNewPassword), "relay_scan_list",sharedViewModel.isWifiName5G(viewModel.wifiInfo.ssid),false,true);
                sharedViewModel.setWifiPasswordToRelay(viewModel.wifiInfo,strNewPassword);
            }
        });
    }


    /**
     * Keeps only the length: "abc" becomes "***", "" stays "", and null gives null.
     */
    private static String maskPassword(String password) {
        if (password == null) {
            return null;
        }
        StringBuilder masked = new StringBuilder(password.length());
        for (int i = 0; i < password.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }

    /**
     * Format tip with a single OK button that just closes it; the fields keep what the user typed.
     */
    private void showFomatInputDialog(String strNew) {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }

        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(),
                null, getString(R.string.add_sonic_wifi_password_tip), null,
                getString(R.string.comm_ok), null,
                v -> {
                    tipsDialog.dismiss();
                });
    }


    /**
     * HideReturnsTransformationMethod shows plain text and PasswordTransformationMethod masks it.
     * The eye icon is set to match, and the cursor goes back to the end of the text.
     */
    private void toggleShowpsd(boolean isShow, EditText editText, ImageView img_eye) {
        if (isShow) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            img_eye.setBackgroundResource(R.drawable.login_ic_eye_s);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            img_eye.setBackgroundResource(R.drawable.login_ic_eye);
        }
        editText.setSelection(editText.getText().length());
    }



    /**
     * Next is enabled only when a WifiInfo with a non-empty SSID is present; null or "" disables
     * it.
     */
    private void checkWifiEnable() {
        WifiInfo wifiInfo = viewModel.wifiInfo;
        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.ssid)) {
            binding.nextBtn.setEnabled(true);
        } else {
            binding.nextBtn.setEnabled(false);
        }
    }

public static RelayWifiInputFragment newInstance() {
        return new RelayWifiInputFragment();
        }



    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.add_fragment_relay_wifi_input;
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
        sharedViewModel = ((AddevRelayWifiSetupActivity)requireActivity()).getViewModel();
        initView();



    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * Empties both password fields; initView calls it, so a newly created view always starts
     * blank.
     */
    public void clearInputPassword(){
        binding.editKey.setText("");
        binding.edtKeyConfirm.setText("");
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Retries P4P with false only when a current device exists and reports no successful
     * connection.
     */
    public void initViewPage() {
        SoundPoolUtil.getInstance().play(getActivity(), SoundPoolUtil.SOUND_add27_enter_wifi_pw);
        if(sharedViewModel!=null){
            if(sharedViewModel.currDevice!=null) {
                LogUtils.dTag(TAG,",initViewPage retryConnectP4P isSettingWifiFinish="+sharedViewModel.isSettingWifiFinish+",isConnectSuccess="+sharedViewModel.currDevice.isConnectSuccess());
                if (!sharedViewModel.currDevice.isConnectSuccess()) {
                    sharedViewModel.retryConnectP4P(false);
                }
            }
        }

    }

    /**
     * True for null, "" or only whitespace: "  \t" gives true, " a " gives false.
     */
    public boolean isStringEmptyOrAllSpaces(String str) {
        if (str == null || str.isEmpty()) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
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
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The shared WifiInfo replaces the local one only when it is non-null, so an earlier selection
     * stays if the shared one is cleared.
     */
    public void refalshViewState() {
        viewModel.wifiAdmin = new WifiAdmin(getActivity());
        if(sharedViewModel!=null) {
            WifiInfo wifiInfo=sharedViewModel.wifiInfo;
            if (wifiInfo != null) {
                viewModel.wifiInfo = wifiInfo;
            }
        }

        // Reapplies the eye state so both fields match their flags after the view is recreated.
        toggleShowpsd(isShowPassword, binding.editKey, binding.eyeImg);
        toggleShowpsd(isShowConfirmPassword, binding.edtKeyConfirm, binding.eyeImgConfirm);
        WifiInfo wifiInfo = viewModel.wifiInfo;
        if (wifiInfo != null) {
            binding.edtSSID.setText(wifiInfo.ssid);
            LogUtils.iTag(TAG,"checkWifiEnable, wifiInfo.ssid="+viewModel.wifiInfo.ssid);
            binding.edtSSID.setEnabled(false);
        } else {
            // With no WifiInfo the SSID field is emptied, and checkWifiEnable then disables Next.
            binding.edtSSID.setText("");
        }
        checkWifiEnable();

    }
}
