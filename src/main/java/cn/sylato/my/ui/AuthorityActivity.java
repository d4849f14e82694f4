/*
 * Lists the app's permissions, shows whether each one is granted and sends the user to the
 * matching system screen when a row is tapped. Click listeners are attached in initViewObservable.
 * onResume re-reads every permission state, so the labels update when the user comes back from
 * system settings. The notification row opens notification settings, the Bluetooth row requests
 * runtime permissions and then opens settings, and the other rows open the app settings page.
 * onResume also decides which rows are visible, based on the platform version.
 */
package cn.sylato.my.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import cn.sylato.activity.BaseMvvmActivity;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.PermissionManagement;
import cn.sylato.mvvm.base.BaseViewModel;
import cn.sylato.my.R;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;

import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.AuthorityBinding;

public class AuthorityActivity extends BaseMvvmActivity<AuthorityBinding, BaseViewModel> implements View.OnClickListener {
    /**
     * The hex hash code tells apart log lines from separate instances of this screen.
     */
    private final String TAG = "AuthorityAct@"+Integer.toHexString(hashCode());

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_authority;
    }

    @Override
    public int initVariableId() {
        return 0;
    }

    @Override
    public void initData() {
        super.initData();
        binding.titleBar.title.setText(R.string.my_secure_permission);

    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
        binding.titleBar.leftLl.setOnClickListener(v -> finish());
        binding.titleBar.back.setOnClickListener(v -> finish());
        binding.llLoc.setOnClickListener(this);
        binding.llMic.setOnClickListener(this);
        binding.llNotification.setOnClickListener(this);
        binding.llShoot.setOnClickListener(this);
        binding.llStorage.setOnClickListener(this);
        binding.llBle.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Rapid repeated taps are ignored, so a settings screen is not launched twice.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        if (binding.llNotification == view) {
            PermissionManagement.goToNotification(this);
        }else if (binding.llBle == view) {
            requestBluetoothPermission();
        }else
            PermissionManagement.goToSetting(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        String allow = getResources().getString(R.string.my_authority_allow);
        String notAllow = getResources().getString(R.string.my_authority_not_allow);
        // Only hasNotification_fix_hw drives the notification label; the argument-free check is
        // just logged.
        boolean hasNotification = PermissionManagement.isNotificationGranted();
        boolean hasShoot = PermissionManagement.isShootGranted();
        boolean hasMic = PermissionManagement.isMicGranted();
        boolean hasStorage = PermissionManagement.isStorageGranted();
        boolean hasLocation = PermissionManagement.isLocationGranted();
        boolean hasBle = PermissionManagement.isBluetoothGranted();
        boolean hasNotification_fix_hw = PermissionManagement.isNotificationGranted(this);
        LogUtils.dTag(TAG,"onResume PermissionManagement.hasLocation="+hasLocation+",hasStorage="+hasStorage+",hasBle="+hasBle
                +",hasNotification="+hasNotification+",hasNotification_fix_hw="+ hasNotification_fix_hw
        );
        binding.tvLoc.setText(hasLocation? allow :notAllow);
        binding.tvMic.setText(hasMic? allow : notAllow);
        binding.tvNotification.setText(hasNotification_fix_hw ? allow : notAllow);
        binding.tvShoot.setText(hasShoot ? allow : notAllow);
        binding.tvStorage.setText(hasStorage ? allow  : notAllow);
        binding.tvBle.setText(hasBle ? allow  : notAllow);
        // The Bluetooth row appears only on API 31 and later, where scan, advertise and connect
        // are runtime permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//android S
            binding.llBle.setVisibility(View.VISIBLE);
        } else {
            binding.llBle.setVisibility(View.GONE);
        }
        // The storage row is hidden from API 30 upward and shown on API 29 and below.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            binding.llStorage.setVisibility(View.GONE);
        } else {
            binding.llStorage.setVisibility(View.VISIBLE);
        }

    }

    public void requestBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //android12
            // Asks for all three Bluetooth runtime permissions in one system dialog, tagged with
            // CODE_FOR_BLUETOOTH_PERMISSION as the request code.
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT"},
                    PermissionConstant.CODE_FOR_BLUETOOTH_PERMISSION);
        } else {
            CommToastUtil.showToast(getString(R.string.main_please_enable_location_services_to_ensure_bluetooth));
        }
        // This runs after either branch, so the app settings page opens on every platform version.
        PermissionManagement.goToSetting(this);
    }


}
