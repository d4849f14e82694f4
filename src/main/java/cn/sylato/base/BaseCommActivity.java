package cn.sylato.base;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.databinding.ViewDataBinding;

import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;

import cn.sylato.constant.HomeConstant;
import cn.sylato.interfaceManager.TouchOutsideListener;
import cn.sylato.interfaceManager.TouchOutsideManager;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.PermissionManagement;
import cn.sylato.mvvm.base.BaseActivity;
import cn.sylato.mvvm.base.BaseViewModel;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.ActivityManager;

/**
 * Base of the app's common MVVM pages (home, login, settings, sharing, ...): adds saved settings
 * and toasts (getHelper), permission checks, the Bluetooth settings, keyboard hiding and the way
 * back home to the MVVM page base.
 */
public abstract class BaseCommActivity<V extends ViewDataBinding, VM extends BaseViewModel> extends BaseActivity<V, VM> {
    private ActivityHelper mHelper;

    /**
     * Created on first use and kept for the life of the page.
     */
    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(this);
        }
        return mHelper;
    }

    public void showToast(String msg) {
        getHelper().showMessage(msg);
    }

    /**
     * @param type the toast style ActivityHelper.showMessage takes
     */
    public void showToast(String msg, int type) {
        getHelper().showMessage(msg, type);
    }

    public void showToast(int resId) {
        getHelper().showMessage(resId);
    }

    public void showToast(int resId, int type) {
        getHelper().showMessage(resId, type);
    }

    /**
     * True when every permission is granted (also for an empty array).
     */
    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * From Android 12 the scan, advertise and connect permissions; before that fine location.
     */
    public boolean isHasBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return hasPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT});
        } else {
            return hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        }
    }

    /**
     * Below Android 12 this asks for location, so the answer comes back under
     * CODE_FOR_LOCATION_PERMISSION.
     */
    public void requestBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT},
                    PermissionConstant.CODE_FOR_BLUETOOTH_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PermissionConstant.CODE_FOR_LOCATION_PERMISSION);
        }
    }

    /**
     * True when the permission group is already granted (write storage always from Android 10).
     * Otherwise it starts the system request and returns false; the answer comes to
     * onRequestPermissionsResult with the same code. Unknown codes return false.
     */
    public boolean requestPermissionGroup(int request) {
        String[] permissions;
        if (request == PermissionConstant.CODE_FOR_RECORD_AUDIO_PERMISSION) {
            permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        } else if (request == PermissionConstant.CODE_FOR_WRITE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return true;
            }
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else if (request == PermissionConstant.CODE_FOR_CAMREA_PERMISSION) {
            permissions = new String[]{Manifest.permission.CAMERA};
        } else if (request == PermissionConstant.CODE_FOR_LOCATION_PERMISSION) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        } else if (request == PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
        } else {
            return false;
        }
        if (hasPermissions(permissions)) {
            return true;
        }
        ActivityCompat.requestPermissions(this, permissions, request);
        return false;
    }

    /**
     * Opens the app's settings page when the Bluetooth permission is missing, else the system
     * Bluetooth settings (to switch Bluetooth on).
     */
    public void gotoBlueSettings(boolean forPermission) {
        if (forPermission) {
            PermissionManagement.goToSetting(this);
        } else {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    /**
     * Closes the pages above home, or opens home on its first tab when it is not open.
     */
    public void gotoMain() {
        runOnUiThread(() -> {
            if (!ActivityManager.getAppManager().finishAllActivityAbout(HomeConstant.ACTICITY_FULL_NAME_HOME)) {
                ARouter.getInstance()
                        .build("/main/home/main")
                        .withInt("home_page_index", 0)
                        .navigation(getApplication());
            }
        });
    }

    /**
     * A touch outside the focused input field hides the keyboard and clears the field's focus.
     */
    public void setupTouchOutsideHideKeyboard() {
        TouchOutsideManager.setupTouchOutsideListener(this, findViewById(android.R.id.content), new TouchOutsideListener() {
            @Override
            public void onTouchOutside(View v, MotionEvent event) {
                TouchOutsideManager.hideKeyboard(BaseCommActivity.this);
                v.clearFocus();
            }
        });
    }
}
