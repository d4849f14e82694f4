/*
 * DialogFragment base whose showAllowingStateLoss adds the fragment in a transaction committed
 * with commitAllowingStateLoss, so showing after the host has saved its state does not throw. Any
 * exception during the transaction is logged, and the fragment is then not shown.
 */
package cn.sylato.network;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.blankj.utilcode.util.LogUtils;

public class SafeDialogFragment extends DialogFragment {
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    @Override
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.eTag(TAG, "showAllowingStateLoss error", e);
        }
    }
}
