/*
 * Builds a dialog fragment with no title and a transparent window that the user cannot cancel with
 * the back key or by touching outside it. Its only exit is the OK button, which dismisses the
 * dialog and routes to the "/main/home/main" page with home_page_index set to 0.
 */
package cn.sylato.manager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.network.SafeDialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;

public class PetLowPowerBackDialog extends SafeDialogFragment {

    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Blocks back-key cancellation; together with the next line, the OK button is the only way
        // to close the dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the inflated layout's own shape show instead of
            // the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.dialog_pet_low_power_back, container, false);

        TextView tvOk = (TextView) view.findViewById(R.id.ok_btn);
        // Captured before any click because getActivity returns null once the fragment is
        // detached, which can happen after dismiss on the next line.
        final Activity activity = getActivity();

        LogUtils.dTag(TAG,  "activity=" + activity);

        tvOk.setOnClickListener(v -> {
            dismiss();

            //跳回首页
            ARouter.getInstance().build("/main/home/main")
                    .withInt("home_page_index",0) // 设置返回首页, 首页tab位置为 0
                    .navigation(activity);

        });

        return view;
    }



}
