/*
 * Base class for player fragments built on BaseCommFragment. It creates an ActivityHelper only
 * when first asked for one, answers orientation checks from the current resource configuration,
 * and shows a permission tip dialog whose confirm button opens the app's permission page.
 */
package cn.sylato.player.base;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.sylato.base.BaseCommFragment;
import cn.sylato.mvvm.base.BaseViewModel;
import cn.sylato.player.R;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.IntentUtils;

import com.cysatec.widget.DialogUtil;

import java.util.Timer;

public abstract class BasePlayerFragment<V extends ViewDataBinding, VM extends BaseViewModel> extends BaseCommFragment<V, VM> {
    public Timer timer;
    private ActivityHelper mHelper;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public ActivityHelper getHelper() {
        // The helper is built from whatever getActivity() returns on the first call and is reused
        // after that.
        if (mHelper == null) {
            mHelper = new ActivityHelper(getActivity());
        }
        return mHelper;
    }

    /**
     * This and isPortrait both return false for any other orientation value, so they are not exact
     * opposites.
     */
    public boolean isLand() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public void showPermissionTip(String msg) {
        // Cancel has no listener and only closes the dialog; confirm opens the permission page.
        DialogUtil.getInstance().showCommTipDialog(getActivity(), null, msg, getString(R.string.comm_cancel), getString(R.string.comm_notify_tip_yes), null, v -> {
            new IntentUtils(getActivity()).jumpPermissionPage();
        });
    }

    private ProgressDialog progressDialog;
}
