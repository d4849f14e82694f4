/*
 * Shows the about screen with the app version, links to the privacy policy and terms of service,
 * and two hidden tap gestures. Tapping the logo five times in quick succession opens
 * DebugActivity. A double tap on the view wired to showBuildDate shows the build string. Both
 * legal links go through the same ARouter route with a different URL and title. onCreate inflates
 * the layout before initView, because initView looks views up by id.
 */
package cn.sylato.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylato.activity.DebugActivity;
import cn.sylato.base.BaseSingleActivity;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.my.R;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.LogUtils;

public class AboutActivity extends BaseSingleActivity {

    private final String TAG = "AboutActivity";

    /**
     * Time of the tap that opened the current double-tap window for showBuildDate; zero means no
     * tap yet.
     */
    private long firstClickTime = 0;


    private String getVersionName() {
        return "v"+ UbiaUtil.getLocalVersionName(this);
    }

    private void initView() {
        setTitle(getString(R.string.my_about));
        TextView mTxtVersion = findViewById(R.id.txtVersion);
        // The suffix is appended as literal text, so a local version name of 1.2.0 is shown as
        // v1.2.0.2611271736.
        String app_version = getVersionName()+".2611271736";
        mTxtVersion.setText(app_version);
        LogUtils.iTag(TAG,"initView app version: "+app_version);
        if(UbiaAppUtils.isXegaPro()) {//Xega Pro
            ImageView ivLogo = findViewById(R.id.ivLogo);
            // The cast assumes the logo sits in a LinearLayout; only its top margin and its square
            // size change.
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) ivLogo.getLayoutParams();
            layoutParams.setMargins(0,getResources().getDimensionPixelSize(R.dimen.dp_37),0,0);
            layoutParams.width=getResources().getDimensionPixelSize(R.dimen.dp_180);
            layoutParams.height=getResources().getDimensionPixelSize(R.dimen.dp_180);
            ivLogo.setLayoutParams(layoutParams);
        }
        // ClickUtils counts taps spaced no more than 500 ms apart and calls onTriggerClick on the
        // fifth one; earlier taps only reach onBeforeTriggerClick.
        findViewById(R.id.ivLogo).setOnClickListener(new ClickUtils.OnMultiClickListener(5,500) {
            @Override
            public void onBeforeTriggerClick(View v, int count) {
                LogUtils.iTag(TAG,"count == "+ count);
            }

            @Override
            public void onTriggerClick(View v) {
                LogUtils.iTag(TAG,"onTriggerClick");
                Intent intent = new Intent(AboutActivity.this, DebugActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    public void showBuildDate(View v) {
        try {
            long cutTime = System.currentTimeMillis();
            // Taps at 1000 ms and 1300 ms: the first is more than 500 ms after zero, so it stores
            // 1000. The second is 300 ms later, so it shows the dialog. That branch does not
            // refresh the stored time, so further quick taps keep showing it.
            if(cutTime - firstClickTime > 500) {
                firstClickTime = cutTime;
            } else {
                DialogUtil.getInstance().showCommTipDialog(this, "Build:2611271736", getString(R.string.comm_ok),  null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void showPrivacy(View view) {
        // The string resource is a format template, and the fixed identifier fills its
        // placeholder.
        String url = String.format(getString(R.string.comm_privacy_url),"xegapro");
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.register_protocol_title_2))
                .withBoolean("is_show_help", false)
                .navigation();
    }

    public void showTermService(View view) {
        String url = String.format(getString(R.string.comm_term_service_url),"xegapro");
        ARouter.getInstance().build("/my/WebHelper")
                .withString("url", url)
                .withString("title", getString(R.string.register_protocol_title_1))
                .withBoolean("is_show_help", false)
                .navigation();
    }

}
