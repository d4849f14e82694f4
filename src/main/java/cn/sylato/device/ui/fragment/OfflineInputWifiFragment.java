/*
 * Collects the Wi-Fi name and password, entered twice, for an offline device setup screen. When
 * the view is created, and again each time the fragment is shown, it reads the phone's current
 * SSID through WifiAdmin, strips its quotes and puts it in the SSID field.
 * checkSSIDAndPasswordState then restores the password saved in PreferenceUtil under that SSID and
 * moves focus to the right field. The host must be an OfflineWifiPasswordActivity, whose view
 * model's curFragmentMode decides whether Wi-Fi and location prompts appear when no usable SSID is
 * found.
 */
package cn.sylato.device.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.device.BR;
import cn.sylato.device.R;
import cn.sylato.device.ui.config.OfflineWifiPasswordActivity;
import cn.sylato.device.ui.config.OfflineWifiPasswordViewModel;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.WifiAdmin;

import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.util.MobileInfoUtils;
import com.eldania.uboxpro.databinding.AddevFragmentInputWifiBinding;

import java.lang.reflect.Method;

public class OfflineInputWifiFragment extends BaseCommFragment<AddevFragmentInputWifiBinding, AddevInputWifiViewModel> {
    /**
     * The hex hash code is added so that log lines from different instances can be told apart.
     */
    private final String TAG = "InputWifiFragment@" + Integer.toHexString(hashCode());
    /**
     * Taken from the host activity in onViewCreated, and again lazily in fillSsid; the cast throws
     * if the host is any other activity.
     */
    private OfflineWifiPasswordViewModel sharedViewModel;
    private Drawable showpsdOn, showpsdOff;
    /**
     * Both show-password flags are kept across initView calls, so a re-shown fragment keeps the
     * state the user chose.
     */
    private boolean isShowPassword = false;
    private boolean isShowConfirmPassword = false;
    private String mUserSelectedWifiSsid;
    /**
     * Holds the last password auto-filled from preferences, so a later fill can tell an untouched
     * auto-filled value from text the user typed.
     */
    private String mFilledPassword;



    /**
     * Sets the delete icon and focus, then fills both password fields; it runs after every SSID
     * change made in code.
     */
    private void checkSSIDAndPasswordState() {
        if (binding.edtSSID.hasFocus() && !TextUtils.isEmpty(binding.edtSSID.getText().toString())) {
            binding.ivDeleteSsid.setVisibility(View.VISIBLE);
        } else {
            binding.ivDeleteSsid.setVisibility(View.GONE);
        }

        // Focus goes to the SSID field when it is empty, otherwise to the password field.
        if (TextUtils.isEmpty(binding.edtSSID.getText())) {
            binding.edtSSID.requestFocus();
        } else {
            binding.editKey.requestFocus();
        }

        //fill password
        final String ssid = binding.edtSSID.getText().toString();
        final String typed = binding.editKey.getText().toString();
        // Example: with SSID "Home" and an empty password field, the stored value for "Home" is
        // loaded into both fields. If the field still holds the earlier auto-filled "abc", it is
        // replaced too. If the user typed "xyz", it is left alone.
        if (!TextUtils.isEmpty(ssid) && (TextUtils.isEmpty(typed) || typed.equals(mFilledPassword))) {
            mFilledPassword = PreferenceUtil.getInstance().getString(ssid);
            binding.editKey.setText(mFilledPassword);
            binding.edtKeyConfirm.setText(mFilledPassword);
        }
    }

    /**
     * Runs from onViewCreated and each time onHiddenChanged reports the fragment visible, so the
     * SSID is read again and the listeners and eye states are set again.
     */
    @SuppressLint("NewApi")
    private void initView() {
        // Must be created before fillSsid, which calls isWiFiActive on it; reflashSSIDInfo
        // replaces it again.
        viewModel.wifiAdmin = new WifiAdmin(getActivity());

        LogUtils.dTag(TAG, "initView()=== fillSsid");
        fillSsid();


        binding.eyeImgConfirm.setOnClickListener(eyeConfirmOnClickListener);
        binding.eyeImg.setOnClickListener(eyeOnClickListener);

        binding.ivDeleteSsid.setOnClickListener(deletenClickListener);


        // Reapplies the stored flags so the fields and eye icons match after the fragment is
        // re-shown.
        toggleShowpsd(isShowPassword, binding.editKey, binding.eyeImg);
        toggleShowpsd(isShowConfirmPassword, binding.edtKeyConfirm, binding.eyeImgConfirm);

        //check focus
        binding.edtSSID.setOnFocusChangeListener((v, hasFocus) -> {
            // The delete icon shows only while the SSID field has focus and holds text;
            // checkSSIDAndPasswordState sets the same rule when the text changes in code.
            if (hasFocus) {
                if (!TextUtils.isEmpty(binding.edtSSID.getText())) {
                    binding.ivDeleteSsid.setVisibility(View.VISIBLE);
                }
            } else {
                binding.ivDeleteSsid.setVisibility(View.GONE);
            }
        });
    }

    public static OfflineInputWifiFragment newInstance() {
        return new OfflineInputWifiFragment();
    }


    /**
     * The parameter shadows the field of the same name; callers pass the flag that belongs to the
     * given field and icon pair.
     */
    private void toggleShowpsd(boolean isShowPassword, EditText edittext, ImageView eyeImageView) {
        if (isShowPassword) {
            edittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeImageView.setBackgroundResource(R.drawable.login_ic_eye_s);
        } else {
            edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeImageView.setBackgroundResource(R.drawable.login_ic_eye);
        }

        // Moves the cursor to the end of the text after the transformation method is swapped.
        edittext.setSelection(edittext.getText().length());
    }

    public void fillSsid() {
//        将WifiSsid填入到输入框
        if (sharedViewModel == null) {
            sharedViewModel = ((OfflineWifiPasswordActivity) requireActivity()).getViewModel();
        }
        // All four states are read before reflashSSIDInfo runs; isApEnable is used only in the log
        // line.
        boolean isApEnable = isWifiApEnabled();
        boolean isWifiOpen = viewModel.wifiAdmin.isWiFiActive(getActivity());
        boolean isLocationOpen = isLocationEnabled();
        boolean isPermissionLocation = hasLocationPermission();
        reflashSSIDInfo();

        LogUtils.dTag(TAG
                , "fillSsid WifiSsid =" + mUserSelectedWifiSsid
                        + ",isApEnable=" + isApEnable
                        + ",isWifiOpen" + isWifiOpen
                        + ",curFragmentMode=" + sharedViewModel.curFragmentMode
                        + ",isLocationOpen=" + isLocationOpen);
        // An empty SSID, or one of these placeholder values, means no usable network, so the field
        // is cleared and enabled for manual entry.
        if (TextUtils.isEmpty(mUserSelectedWifiSsid) || mUserSelectedWifiSsid.equals("<unknown ssid>")
                || mUserSelectedWifiSsid.equalsIgnoreCase("NULL") || mUserSelectedWifiSsid.equals(" ")) {
            binding.edtSSID.setText("");
            binding.edtSSID.setHint(R.string.add_sonic_setupwifi_name);
            binding.edtSSID.setEnabled(true);
            // Prompts appear only in mode 1. If Wi-Fi is on but location is off or the permission
            // is missing, a message is shown. If Wi-Fi is off, a dialog is shown whose confirm
            // button opens Wi-Fi settings.
            if(sharedViewModel.curFragmentMode == 1) {
                if (isWifiOpen) {
                    if (!isLocationOpen || !isPermissionLocation){
                        getHelper().showMessage(R.string.comm_wifi_location_tip);
                    }
                } else {
                    DialogUtil.getInstance().showCommTipDialog(getActivity(), null, getString(R.string.add_wifi_disconnect),
                            getString(R.string.comm_cancel), getString(R.string.comm_notify_tip_yes),
                            null, v -> MobileInfoUtils.openWifiSettings(getActivity()));

                }
            }
        }
        // Runs again after the field may have been cleared, so focus and password fill follow the
        // final SSID text.
        checkSSIDAndPasswordState();
    }

    /**
     * These getters read the binding, so they work only while the view exists.
     */
    public EditText getEdtConfirm() {
        return binding.edtKeyConfirm;
    }

    public EditText getEdtPw() {
        return binding.editKey;
    }

    public EditText getEdtSSID() {
        return binding.edtSSID;
    }

    //检查定位权限是否开启
    public boolean hasLocationPermission(){
        // From Android 13 the nearby Wi-Fi devices permission counts. Android 10 to 12 need fine
        // location; earlier versions accept either fine or coarse location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.NEARBY_WIFI_DEVICES)
                    == PackageManager.PERMISSION_GRANTED;
        }

        boolean accessFineLocation = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean accessCoarseLocation = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // Example: on Android 11 with only coarse location granted this returns false; on Android
        // 9 it returns true.
        return accessFineLocation || (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && accessCoarseLocation);
    }

    @Override
    public int initContentView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return R.layout.addev_fragment_input_wifi;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public int initVariableId() {
        return BR.inputWifiVM;
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
    }

    /**
     * @Title: isLocationEnabled
     * @Description:位置信息是否开启
     */
    public boolean isLocationEnabled() {
        // Before Android P the LOCATION_MODE secure setting is read, with a missing value counting
        // as off. From P on, LocationManager is asked. Any exception returns true, so an error
        // never triggers the location prompt.
        try {
            int locationMode = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } else {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                return locationManager != null && locationManager.isLocationEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Calls isWifiApEnabled on WifiManager by reflection because the method is not in the public
     * API; any failure, including a missing method, gives false.
     */
    public boolean isWifiApEnabled() {
        try {
            WifiManager manager = (WifiManager) getActivity().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Method method = manager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(manager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        LogUtils.dTag(TAG, "onHiddenChanged()" + hidden);
        // Shown again, the fragment rereads the SSID, so a network change made while it was hidden
        // shows up.
        if (!hidden) {
            initView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // The getActivity guard skips the lookup when the fragment is detached; fillSsid
            // fetches the view model later if needed.
            sharedViewModel = ((OfflineWifiPasswordActivity) requireActivity()).getViewModel();
        }
        initView();
    }
    /**
     * Reads the connected SSID from a fresh WifiAdmin. A valid name is written to the field; an
     * invalid one leaves the field text unchanged but enabled for typing.
     */
    public void reflashSSIDInfo() {
        viewModel.wifiAdmin = new WifiAdmin(getActivity());
        mUserSelectedWifiSsid = viewModel.wifiAdmin.getSSID();
        viewModel.wifiAdmin.getConfiguration();
        // Android reports SSIDs in double quotes: "\"Home\"" (length 6) becomes "Home" by dropping
        // the first and last characters.
        if (mUserSelectedWifiSsid != null && mUserSelectedWifiSsid.startsWith("\"") && mUserSelectedWifiSsid.length() > 2) {
            mUserSelectedWifiSsid = mUserSelectedWifiSsid.substring(1, mUserSelectedWifiSsid.length() - 1);
        }
        if(TextUtils.isEmpty(mUserSelectedWifiSsid) || mUserSelectedWifiSsid.contains("unknown ssid")
                || mUserSelectedWifiSsid.equalsIgnoreCase("NULL") || mUserSelectedWifiSsid.equals(" ")){
            LogUtils.iTag(TAG, "reflashSSIDInfo 无效wifi = " + mUserSelectedWifiSsid);
            binding.edtSSID.setEnabled(true);
        }else{
            binding.edtSSID.setText(mUserSelectedWifiSsid);
            LogUtils.dTag(TAG, "reflashSSIDInfo  setText ssid= " + mUserSelectedWifiSsid);
        }
        checkSSIDAndPasswordState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        LogUtils.dTag(TAG, "setUserVisibleHint(),isVisibleToUser=" + isVisibleToUser);
    }

    /**
     * Lets other code supply an SSID; does nothing before the binding exists. An empty value
     * enables the field for typing, and the state check may then load the saved password for the
     * new name.
     */
    public void setWifiSSID(String wifiSSID) {
        if (this.binding != null) {
            binding.edtSSID.setText(wifiSSID);
            if (TextUtils.isEmpty(wifiSSID)) {
                binding.edtSSID.setEnabled(true);
            }
            LogUtils.dTag(TAG, "setWifiSSID  ssid= " + wifiSSID);
            checkSSIDAndPasswordState();
        }
    }

    /**
     * Each tap flips the flag and restyles only the main password field.
     */
    View.OnClickListener eyeOnClickListener = v -> {
        isShowPassword = !isShowPassword;
        toggleShowpsd(isShowPassword, binding.editKey, binding.eyeImg);
    };

    View.OnClickListener eyeConfirmOnClickListener = v -> {
        isShowConfirmPassword = !isShowConfirmPassword;
        toggleShowpsd(isShowConfirmPassword, binding.edtKeyConfirm, binding.eyeImgConfirm);
    };

    /**
     * Clears the SSID and enables the field for manual entry; the password fields keep their text.
     */
    View.OnClickListener deletenClickListener = v -> {
        binding.edtSSID.setText("");
        binding.edtSSID.setEnabled(true);
    };
}
