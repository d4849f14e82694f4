/*
 * Shows a SIM card's data-usage screen and hands its work to QueryFlowViewModel. initData reads
 * the uid and iccid extras and looks up the device to decide whether the QR code encodes an eSIM
 * EID or the ICCID. It then starts the flow and card-service queries. Observers turn view-model
 * events into a permission-gated image save, a toast and a wait dialog, and a bus subscription
 * repeats both queries after a payment-success event.
 */
package cn.sylato.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.base.BaseSingleActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.pay.BR;
import cn.sylato.pay.R;
import cn.sylato.pay.databinding.ActivityFlowQueryBinding;
import cn.sylato.pay.viewmodel.QueryFlowViewModel;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

@Route(path = "/pay/query/flow")
public class QueryFlowActivity extends BaseCommActivity<ActivityFlowQueryBinding, QueryFlowViewModel> {
    /**
     * The hex hash code is added so log lines from separate instances of this screen can be told
     * apart.
     */
    private final String TAG = "QueryFlowActivity@" + Integer.toHexString(hashCode());

    private void initView() {
        // Only when isUcon returns true are the content background and the save button restyled;
        // otherwise the layout's own styling stays.
        if (UbiaAppUtils.isUcon()) {
            findViewById(R.id.rl_content).setBackgroundResource(R.color.skin_color_title_bar_bg);
            Button button = findViewById(R.id.btn_save);
            button.setBackgroundResource(R.drawable.comm_btn_blue);
            button.setTextColor(getColor(R.color.white));
        }
    }


    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_flow_query;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void initViewObservable() {
        viewModel.uc.saveImgEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void saveImg) {
                // saveImage runs only when requestPermissionGroup returns true, so an event that
                // arrives without the write permission saves nothing.
                if (requestPermissionGroup(BaseSingleActivity.CODE_FOR_WRITE_PERMISSION)) {
                    viewModel.saveImage();
                }
            }
        });

        viewModel.uc.saveImgToastEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void save_img_toast) {
                showToast(R.string.simcard_save_album, 2);
            }
        });

        viewModel.uc.showWaitDialog.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean b) {
                if (b) {
                    showWaitDialog();
                } else {
                    dismissWaitDialog();
                }
            }
        });
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(RxBus.getDefault().toObservable(Integer.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(type -> {
                    // Every Integer posted on the default bus reaches this subscriber on the main
                    // thread, but only the payment-success constant refreshes both queries; other
                    // values are ignored.
                    if (type == ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS) {
                        viewModel.queryFlow();
                        viewModel.queryCardService();
                    }
                }));
    }

    /**
     * 注册ViewModel与View的契约UI回调事件
     */
    @Override
    public void registorUIChangeLiveDataCallBack() {
        super.registorUIChangeLiveDataCallBack();
    }

    @Override
    public void initData() {
        super.initData();
        binding.detailTitle.title.setText(R.string.simcard_data);
        // The "data" extra is only logged here and is not passed to the view model.
        LogUtils.dTag(TAG, "json = " + getIntent().getStringExtra("data"));
        viewModel.uid = getIntent().getStringExtra("uid");
        viewModel.iccid = getIntent().getStringExtra("iccid");
        // If no device matches the uid, or it has no deviceInfo, isEsim and eid keep whatever
        // values the view model already holds.
        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);
        if (viewModel.device != null && viewModel.device.deviceInfo != null) {
            DeviceInfo deviceInfo = viewModel.device.deviceInfo;
            // Both flags must be true; for example, a card that uses eSIM but has is_ubia_esim
            // false is treated as a plain SIM, so its ICCID goes into the QR code.
            viewModel.isEsim = deviceInfo.using_card_is_esim && deviceInfo.is_ubia_esim;
            viewModel.eid = deviceInfo.esim_eid;
        }
        viewModel.reflashIccidShow();
        viewModel.queryFlow();
        viewModel.queryCardService();
        // The QR code is built after the queries are started, from the eid when isEsim is true and
        // from the iccid otherwise.
        if (viewModel.isEsim) {
            viewModel.createQrCode(viewModel.eid);
        } else {
            viewModel.createQrCode(viewModel.iccid);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_charge).setOnClickListener((v) -> viewModel.jumpToPay());
    }

}
