/*
 * The dialog that GlobalNoNetworkManager adds under the tag "NoNetworkDialog". It has no title,
 * and back or an outside touch cannot close it, so its button is the user's only control. The
 * button depends on the host's simple class name: for names containing AddevConnectFourActivity or
 * AddevQrCodeActivity it navigates to "/main/home/main" with home_page_index 0, and elsewhere it
 * dismisses the dialog. Every dismissal notifies the manager so that its showing flag resets.
 */
package cn.sylato.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.sylato.UBell.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;

public class NoNetworkDialog extends SafeDialogFragment {
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        dialog.setCancelable(false); // 不允许返回键关闭
        dialog.setCanceledOnTouchOutside(false); // 不允许点击外部关闭
        return dialog;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_no_network, container, false);
        TextView btnOk = view.findViewById(R.id.ok_btn);

        Activity activity = getActivity();
        LogUtils.dTag(TAG, "activity=" + activity);

        // Matching uses contains on the simple name, so subclasses or other classes whose names
        // include these strings get the same button.
        if(activity != null && (activity.getClass().getSimpleName().contains("AddevConnectFourActivity")
            || activity.getClass().getSimpleName().contains("AddevQrCodeActivity")))
        {
            btnOk.setText(R.string.add_back_to_home_page);
            // This click only navigates; the dialog itself is not dismissed here.
            btnOk.setOnClickListener(v -> {
                ARouter.getInstance()
                        .build("/main/home/main")
                        .withInt("home_page_index", 0)
                        .navigation(activity);
            });
        }else {
            btnOk.setText(R.string.comm_ok);
            btnOk.setOnClickListener(v -> dismiss());
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Keeps the manager's flag in step for dismissals it did not start itself, such as the OK
        // button.
        GlobalNoNetworkManager.getInstance().onDialogDismissed();
    }
}
