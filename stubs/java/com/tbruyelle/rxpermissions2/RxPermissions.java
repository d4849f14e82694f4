// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, not served here): request emits
// whether all the permissions are granted now; it does not put up the system dialog.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

public class RxPermissions {
    private final ContextSource source;

    private interface ContextSource {
        Context get();
    }

    public RxPermissions(FragmentActivity activity) {
        source = () -> activity;
    }

    public RxPermissions(Fragment fragment) {
        source = fragment::requireContext;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.fromCallable(() -> {
            Context context = source.get();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        });
    }
}
