/*
 * Offers to show the app's feature guides again. Tapping the guide_more_rl row opens a
 * confirmation dialog. Its listener stores true for eight guide keys through
 * SharedPreferencesMaganger, sets result code 100 for the caller and closes the screen.
 */
package cn.sylato.my.ui;

import android.os.Bundle;
import android.view.View;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.my.R;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.widget.DialogUtil;

/**
 * Description: 功能引导
 */

public class MyGuideActivity extends BaseSingleActivity implements View.OnClickListener {


    @Override
    public void onClick(View v) {

        // onClick is registered only on guide_more_rl, so any click that arrives here comes from
        // that row.
        showDialog();
    }

    private void showDialog() {
        String content = null;
        content=getString(R.string.my_the_application_guide_will_open_again);
        DialogUtil.getInstance().showCommTipDialog(this, null, content, getString(R.string.comm_cancel),null,null,(View v2)->{
            //重置引导
            SharedPreferencesMaganger.setGuilded(MyGuideActivity.this, "GUIDE_MAIN", true);
            SharedPreferencesMaganger.setGuilded(MyGuideActivity.this, "GUIDE_CLOUD", true);
            SharedPreferencesMaganger.setGuilded(MyGuideActivity.this, "GUIDE_PHOTO", true);
            SharedPreferencesMaganger.setGuilded(MyGuideActivity.this, "GUIDE_MY", true);
            SharedPreferencesMaganger.setGuilded(MyGuideActivity.this, "GUIDE_LIVE", true);
            SharedPreferencesMaganger.setGuilded(MyGuideActivity.this, "GUIDE_LIVE_EXT", true);
            SharedPreferencesMaganger.setGuilded(MyGuideActivity.this, "GUIDE_OBSERVATION", true);
            SharedPreferencesMaganger.setGuilded(MyGuideActivity.this, "GUIDE_FREQUENCY_VIEW", true);
            // Result code 100 tells the launching screen that the guide flags were rewritten; it
            // is set before finish so the caller receives it.
            setResult(100);
            finish();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_guide);
        super.onCreate(savedInstanceState);
        // This is the only click listener the screen registers.
        findViewById(R.id.guide_more_rl).setOnClickListener(this);
        setTitle(getString(R.string.my_application_guide));


    }

}
