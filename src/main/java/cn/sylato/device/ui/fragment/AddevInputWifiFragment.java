/*
 * Collects the Wi-Fi name and password, entered twice, that the hosting AddevWifiPasswordActivity
 * uses for device setup. fillSsid asks WifiAdmin for the connected SSID through reflashSSIDInfo
 * and locks the name field when that SSID is usable. Otherwise it falls back to a saved SSID and
 * may warn about location access. Each path ends in checkSSIDAndPasswordState, which sets the
 * delete button and focus and fills both password fields from PreferenceUtil, keyed by the SSID.
 * initView reruns this whole pass whenever the view is created or the fragment is shown again.
 */
package cn.sylato.device.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import cn.sylato.device.ui.config.AddevWifiPasswordActivity;
import cn.sylato.device.ui.config.AddevWifiPasswordViewModel;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.WifiAdmin;

import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AddevFragmentInputWifiBinding;

import java.lang.reflect.Method;

/**
 * 输入Wifi名称和密码
 */
public class AddevInputWifiFragment extends BaseCommFragment<AddevFragmentInputWifiBinding, AddevInputWifiViewModel> {
    /**
     * The hash suffix keeps log lines from separate instances of this fragment apart.
     */
    private final String TAG = "InputWifiFragment@" + Integer.toHexString(this.hashCode());
    private AddevWifiPasswordViewModel sharedViewModel;
    private boolean isShowPassword = false;
    private boolean isShowConfirmPassword = false;
    /**
     * Holds the SSID last read from WifiAdmin or passed to setWifiSSID, with any surrounding
     * quotes removed; it is the key for the stored password.
     */
    private String mUserSelectedWifiSsid;
    /**
     * Remembers the password last filled in automatically, so a later SSID change can tell that
     * text from text the user typed. Example: "abc" is filled for network A, then B is selected;
     * the field still equals "abc", so B's stored password replaces it.
     */
    private String mFilledPassword;

    public AddevInputWifiFragment() {
    }

    public static AddevInputWifiFragment newInstance() {
        return new AddevInputWifiFragment();
    }

    public boolean hasLocationPermission() {
        boolean result;
        // On API 33+ only NEARBY_WIFI_DEVICES is checked. On API 29-32 fine location is required,
        // and below that either fine or coarse location counts as granted.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.NEARBY_WIFI_DEVICES) == PackageManager.PERMISSION_GRANTED;
        } else {
            result = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                    (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    public boolean isLocationEnabled() {
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                // Below API 28 the secure LOCATION_MODE setting is read, and a missing value
                // counts as off.
                int i = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE,
                        Settings.Secure.LOCATION_MODE_OFF);
                return i != Settings.Secure.LOCATION_MODE_OFF;
            } else {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    return locationManager.isLocationEnabled();
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only reached after an exception in either branch, so a failed check reports location as
        // on and fillSsid shows no warning.
        return true;
    }

    /**
     * 检查是否打开热点
     */
    public boolean isWifiApEnabled() {
        boolean enabled = false;
        try {
            WifiManager manager = (WifiManager) getActivity().getApplication()
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The hotspot query is looked up by name through reflection, because it is not part of
            // the public WifiManager API.
            Method method = manager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            enabled = (Boolean) method.invoke(manager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays false if the lookup or the call throws; fillSsid only logs this value.
        return enabled;
    }

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.addev_fragment_input_wifi;
    }

    @Override
    public int initVariableId() {
        return BR.inputWifiVM;
    }

    //检查输入框
    private void checkSSIDAndPasswordState() {
        // A detected SSID locks the field, which then cannot take focus: its delete button shows
        // anyway, as it is what unlocks the field.
        if ((binding.edtSSID.hasFocus() || !binding.edtSSID.isEnabled()) && !TextUtils.isEmpty(binding.edtSSID.getText().toString())) {
            binding.ivDeleteSsid.setVisibility(View.VISIBLE);
        } else {
            binding.ivDeleteSsid.setVisibility(View.GONE);
        }
        // An empty name field takes focus; otherwise the cursor moves on to the password.
        if (TextUtils.isEmpty(binding.edtSSID.getText())) {
            binding.edtSSID.requestFocus();
        } else {
            binding.editKey.requestFocus();
        }
        // Both password fields get the password stored under this SSID, unless the user typed
        // one of their own.
        String typed = binding.editKey.getText().toString();
        if (!TextUtils.isEmpty(mUserSelectedWifiSsid) && (TextUtils.isEmpty(typed) || typed.equals(mFilledPassword))) {
            mFilledPassword = PreferenceUtil.getInstance().getString(mUserSelectedWifiSsid);
            binding.editKey.setText(mFilledPassword);
            binding.edtKeyConfirm.setText(mFilledPassword);
        }
    }

    @Override
    public void initData() {
        super.initData();

    }

    private void initView() {
        // The view model needs a WifiAdmin before fillSsid runs; reflashSSIDInfo then builds a
        // fresh one on each refresh.
        viewModel.wifiAdmin = new WifiAdmin(getActivity());
        LogUtils.dTag(TAG, "initView()=== fillSsid");
        fillSsid();
        binding.eyeImgConfirm.setOnClickListener(eyeConfirmOnClickListener);
        binding.eyeImg.setOnClickListener(eyeOnClickListener);
        binding.ivDeleteSsid.setOnClickListener(deletenClickListener);
        // Applies the current visibility flags, so the user's show or hide choice survives when
        // initView runs again on unhide.
        toggleShowpsd(isShowPassword, binding.editKey, binding.eyeImg);
        toggleShowpsd(isShowConfirmPassword, binding.edtKeyConfirm, binding.eyeImgConfirm);
        // On losing focus the delete button is hidden only while the field is editable, because a
        // locked field keeps it as its unlock control.
        binding.edtSSID.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (!TextUtils.isEmpty(binding.edtSSID.getText())) {
                    binding.ivDeleteSsid.setVisibility(View.VISIBLE);
                }
            } else if (binding.edtSSID.isEnabled()) {
                binding.ivDeleteSsid.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
    }

    View.OnClickListener eyeOnClickListener = view -> {
        isShowPassword = !isShowPassword;
        toggleShowpsd(isShowPassword, binding.editKey, binding.eyeImg);
    };
    View.OnClickListener eyeConfirmOnClickListener = view -> {
        isShowConfirmPassword = !isShowConfirmPassword;
        toggleShowpsd(isShowConfirmPassword, binding.edtKeyConfirm, binding.eyeImgConfirm);
    };
    /**
     * Clears the name and unlocks the field for typing by hand.
     */
    View.OnClickListener deletenClickListener = view -> {
        binding.edtSSID.setText("");
        binding.edtSSID.setEnabled(true);
    };

    private void toggleShowpsd(boolean isShowPassword, EditText editText, ImageView imageView) {
        if (isShowPassword) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageView.setBackgroundResource(R.drawable.login_ic_eye_s);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageView.setBackgroundResource(R.drawable.login_ic_eye);
        }

        // Moves the cursor to the end of the text after the transformation change, so typing keeps
        // appending.
        editText.setSelection(editText.getText().length());
    }

    public void fillSsid() {
        //获取父Activity里全局的ViewModel
        if (sharedViewModel == null) {
            sharedViewModel = ((AddevWifiPasswordActivity)requireActivity()).getViewModel();
        }
        // The hotspot and Wi-Fi states are only logged; the branch below depends on the SSID and
        // the location checks.
        boolean isApEnable = isWifiApEnabled();
        boolean isWifiOpen = viewModel.wifiAdmin.isWiFiActive(getActivity());
        boolean isLocationOpen     = isLocationEnabled();
        boolean hasLocationPermission = hasLocationPermission();
        // Must run before the test below, since it sets mUserSelectedWifiSsid and already fills
        // and locks the field for a usable SSID.
        reflashSSIDInfo();
        LogUtils.dTag(TAG,"fillSsid WifiSsid =" + mUserSelectedWifiSsid
                + ",isApEnable="+isApEnable
                +",isWifiOpen"+isWifiOpen
                +",curFragmentMode=" + sharedViewModel.curFragmentMode
                +",isLocationOpen=" +isLocationOpen
                +",hasLocationPermission=" +hasLocationPermission
        );
        // Uses the same four rejects as reflashSSIDInfo: empty, containing "unknown ssid", "NULL"
        // in any case, or a single space.
        if (TextUtils.isEmpty(mUserSelectedWifiSsid)
                || mUserSelectedWifiSsid.contains("unknown ssid")
                || mUserSelectedWifiSsid.equalsIgnoreCase("NULL")
                || mUserSelectedWifiSsid.equals(" ")
        ) {
            // Falls back to the SSID saved in the helper config under SAVE_INPUT_WIFI_SSID; if
            // there is none, an empty field shows the name hint.
            String ssid = getHelper().getConfig("SAVE_INPUT_WIFI_SSID");
            if(!TextUtils.isEmpty(ssid)) {
                binding.edtSSID.setText(ssid);
            } else {
                binding.edtSSID.setText("");
                binding.edtSSID.setHint(R.string.add_sonic_setupwifi_name);
            }
            // 保持可编辑状态，以便手动填写
            binding.edtSSID.setEnabled(true);
            // 提示用户需要打开定位+定位权限
            if (sharedViewModel.curFragmentMode == 1
                    && (!isLocationOpen || ! hasLocationPermission)
            ) {
                getHelper().showMessage(R.string.comm_wifi_location_tip);
            }
        } else {
            // Locks the field to the detected network, so the SSID cannot be edited unless the
            // delete button is used.
            binding.edtSSID.setText(mUserSelectedWifiSsid);
            binding.edtSSID.setEnabled(false);
            LogUtils.dTag(TAG, "fillSsid " + "edtSSID.setEnabled(false) ");
        }
        checkSSIDAndPasswordState();
    }

    /**
     * These accessors give callers the live input fields, for example to read the entered name and
     * passwords.
     */
    public EditText getEdtSSID() {
        return this.binding.edtSSID;
    }

    public EditText getEdtPw() {
        return this.binding.editKey;
    }

    public EditText getEdtConfirm() {
        return this.binding.edtKeyConfirm;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException unless the host is AddevWifiPasswordActivity;
        // sharedViewModel must be set before initView calls fillSsid.
        if(getActivity()!=null) {
            sharedViewModel = ((AddevWifiPasswordActivity)requireActivity()).getViewModel();
        }
        initView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.dTag(TAG, "setUserVisibleHint(),isVisibleToUser=" + isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.dTag(TAG, "onHiddenChanged()" + hidden);
        // Each time the fragment is shown again, the connected network is read afresh, so a
        // network change made while hidden appears in the form.
        if(!hidden) {
            initView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void reflashSSIDInfo() {
        viewModel.wifiAdmin = new WifiAdmin(getActivity());
        mUserSelectedWifiSsid = viewModel.wifiAdmin.getSSID();
        viewModel.wifiAdmin.getConfiguration();
        // Removes the surrounding double quotes WifiManager puts on UTF-8 names, so "\"Home\""
        // becomes Home. The length check leaves a bare pair of quotes unchanged, and only the
        // first character is checked before the last is dropped.
        if( mUserSelectedWifiSsid!= null && mUserSelectedWifiSsid.startsWith("\"") && mUserSelectedWifiSsid.length() > 2) {
            mUserSelectedWifiSsid =  mUserSelectedWifiSsid.substring(1, mUserSelectedWifiSsid.length() - 1);
        }
        if (!TextUtils.isEmpty(mUserSelectedWifiSsid)
                && !mUserSelectedWifiSsid.contains("unknown ssid")
                && !mUserSelectedWifiSsid.equalsIgnoreCase("NULL")
                && !mUserSelectedWifiSsid.equals(" ")
        ) {
            // A usable SSID is shown and locked here; an unusable one unlocks the field but leaves
            // its text for fillSsid to replace.
            binding.edtSSID.setText(mUserSelectedWifiSsid);
            binding.edtSSID.setEnabled(false);
            LogUtils.dTag(TAG, "reflashSSIDInfo ssid= " + mUserSelectedWifiSsid) ;
        } else {
            LogUtils.iTag(TAG, "reflashSSIDInfo 无效wifi = " + mUserSelectedWifiSsid) ;
            binding.edtSSID.setEnabled(true);
        }
        checkSSIDAndPasswordState();
    }

    public void setWifiSSID(String ssid) {
        // Does nothing until the view binding exists.
        if(binding!=null) {
            binding.edtSSID.setText(ssid);
            // A non-empty SSID leaves the field's lock state as it was; only an empty one unlocks
            // it.
            if (TextUtils.isEmpty(ssid)) {
                binding.edtSSID.setEnabled(true);
            }
            // Updating the key here lets checkSSIDAndPasswordState load the password stored for
            // the new network.
            mUserSelectedWifiSsid = ssid;
            LogUtils.dTag(TAG, "setWifiSSID "  + " ssid= " + ssid);
            checkSSIDAndPasswordState();
        }
    }
}
