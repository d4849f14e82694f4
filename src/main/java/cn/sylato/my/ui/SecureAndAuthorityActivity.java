/*
 * Shows the security and permissions menu: one entry opens a language-specific data policy page in
 * an in-app web view through ARouter, another opens AuthorityActivity, and two quick taps on a
 * hidden target show a build identifier dialog.
 */
package cn.sylato.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.my.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LanguageUtils;

public class SecureAndAuthorityActivity extends BaseSingleActivity {

    /**
     * Time in milliseconds of the tap that opened the current double-tap window; 0 before any tap.
     */
    private long firstClickTime = 0;

    private void initView() {
        setTitle(getString(R.string.my_secure_permissions));
    }

    public void onClickSecureState(View view) {
        // The page path includes the system language code, for example "en", so the policy follows
        // the device language.
        String url = String.format("http://docs.vendor.example/pages/%s/data-policy-%s.html", "demoapp", LanguageUtils.getSystemLanguage().getLanguage());
        ARouter.getInstance().build("/my/WebHelper").withString("url", url).withString("title", getString(cn.sylato.UBell.R.string.my_secure_statement)).withBoolean("is_show_help", false).navigation();
    }

    public void onClickSystemPermission(View view) {
        Intent intent = new Intent(this, AuthorityActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_secure_auth);
        initView();
    }

    /**
     * A tap more than 500 ms after firstClickTime only restarts the window. For taps at 1000 and
     * 1300 ms, the difference is 300, so the dialog shows; firstClickTime stays 1000, so a tap at
     * 1400 shows it again.
     */
    public void showBuildDate(View v) {
        try {
            long secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime > 500) {
                firstClickTime = secondClickTime;
            } else {
                DialogUtil.getInstance().showCommTipDialog(this, "Build:2611271736", this.getString(R.string.comm_ok),null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
