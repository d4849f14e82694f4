/*
 * Shows the result screen for a WeChat payment response. onCreate sets the layout, wires the views
 * in initView, then hands the intent to the shared WxModule.api, which calls onResp; onNewIntent
 * repeats this for later intents. Only type-5 responses are acted on. They report -1 or 0 to the
 * pay-result callback manager and reveal the failure or success panel, and success also posts a
 * refresh event on RxBus. Back and OK report completion through payCompleteCallback before
 * finishing, while continue finishes without reporting.
 */
package cn.sylato.my.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.my.R;

import com.cysatec.interfaceManager.PayResultCallbackInterface_Manager;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseSingleActivity implements IWXAPIEventHandler {

    private final static String TAG = "WXPayEntryAct";

    /**
     * Assigned in onCreate so that onNewIntent can reuse the same instance for later intents.
     */
    private IWXAPI api;
    public Button backBtn;
    public LinearLayout successLL;
    public LinearLayout failLL;
    public Button okBtn;
    public Button continueBtn;

    private void initView() {
        backBtn = findViewById(R.id.back_btn);
        successLL = findViewById(R.id.pay_success_ll);
        failLL = findViewById(R.id.pay_fail_ll);
        okBtn = findViewById(R.id.ok_btn);
        continueBtn = findViewById(R.id.continue_btn);
        // Back and OK both call payCompleteCallback before finishing; continue skips that call.
        backBtn.setOnClickListener(v -> {
            PayResultCallbackInterface_Manager.getInstance().payCompleteCallback();
            finish();
        });
        continueBtn.setOnClickListener(v -> finish());
        okBtn.setOnClickListener(v -> {
            PayResultCallbackInterface_Manager.getInstance().payCompleteCallback();
            finish();
        });

        // Until a pay response arrives, neither panel is shown and no refresh event is posted.
        successLL.setVisibility(View.GONE);
        failLL.setVisibility(View.GONE);
    }

    private void showPayResult(boolean success) {
        if (success) {
            // The refresh event is posted only in the success branch, and each successful response
            // posts it once more.
            RxBus.getDefault().postSticky(
                    ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS);

            successLL.setVisibility(View.VISIBLE);
            failLL.setVisibility(View.GONE);
        } else {
            successLL.setVisibility(View.GONE);
            failLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before initView, because initView looks up every view with
        // findViewById.
        setContentView(R.layout.activity_pay_result);
        super.onCreate(savedInstanceState);

        initView();
        WxModule.getInstance();
        api = WxModule.api;
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Later intents go through the same handler, so a second pay response updates the panels
        // that are already shown.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.dTag(TAG, "onPayFinish, errCode = " + resp.errCode+",Type="+resp.getType());

        // Responses of any other type leave both panels hidden and invoke no callback.
        if (resp.getType() == 5) {
            if (resp.errCode != 0) {
                //支付失败
                PayResultCallbackInterface_Manager.getInstance().payResultCallback(-1);
                showPayResult(false);
            } else {
                //支付成功
                PayResultCallbackInterface_Manager.getInstance().payResultCallback(0);
                showPayResult(true);
            }
        }
    }

}
