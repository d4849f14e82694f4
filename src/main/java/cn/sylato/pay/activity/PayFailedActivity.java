package cn.sylato.pay.activity;

import android.os.Bundle;
import android.view.View;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.pay.R;

/**
 * The page the web payment opens when it reports failure (ucloud://ucloud/1): it tells the
 * payment failed and posts the failure on the RxBus, like the other payment channels; "Try again"
 * and "Back" both close it and return to the plans.
 */
public class PayFailedActivity extends BaseSingleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_result);
        super.onCreate(savedInstanceState);
        findViewById(R.id.pay_fail_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.continue_btn).setOnClickListener(v -> finish());
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        RxBus.getDefault().post(ConstantsEvent.PAY_RESULT_FAILED);
    }
}
