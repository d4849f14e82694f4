package cn.sylato.home.fragment;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.home.R;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.interfaceManager.PopupFinishCallback;
import cn.sylato.interfaceManager.PopupQueueManager;
import cn.sylato.interfaceManager.PopupTask;
import cn.sylato.mv.utils.UbiaAppUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.guide.lib.GuideViewBundle;
import com.guide.lib.GuideViewFragment;
import com.eldania.uboxpro.databinding.CameraListBinding;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel> implements RefreshListCallBackInterface {

    /**
     * The identity hash in the tag tells log lines from different instances of this fragment
     * apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());


    /**
     * 显示新手引导
     */
    public void showGuideDoing(final PopupFinishCallback finishCallback) {
        try {
            MainActivity activity = (MainActivity) getActivity();

            View guideView1 = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View guideView2 = View.inflate(getActivity(), R.layout.guideview_bottom_right, null);
            View guideView3 = View.inflate(getActivity(), R.layout.guideview_bottom_right, null);
            View guideView4 = View.inflate(getActivity(), R.layout.guideview_bottom_right, null);
            View guideView5 = View.inflate(getActivity(), R.layout.guideview_top_left, null);
            View guideView6 = View.inflate(getActivity(), R.layout.guideview_top_left, null);
            View guideView7 = View.inflate(getActivity(), R.layout.guideview_top_left, null);
            View guideView8 = View.inflate(getActivity(), R.layout.guideview_top_right, null);
            View guideView9 = View.inflate(getActivity(), R.layout.guideview_top_right, null);

            TextView tab1 = activity.findViewById(R.id.tab_1);
            TextView tab2 = activity.findViewById(R.id.tab_2);
            TextView tab3 = activity.findViewById(R.id.tab_3);
            TextView tab4 = activity.findViewById(R.id.tab_4);
            TextView tab5 = activity.findViewById(R.id.tab_5);
            GuideViewFragment.Builder guideBuilder = new GuideViewFragment.Builder();

            // Bundles are added one by one, four for the title bar and then one per bottom tab.
            // Title-bar steps use skip position 6 and tab steps use 5.
            guideBuilder
                    .addGuidViewBundle(new GuideViewBundle.Builder()
                            .setTargetView(binding.detailTitleDev.llHomeAddr)
                            .setOutlineType(2)
                            .setHintView(guideView1, guideView1.findViewById(R.id.textView), getString(R.string.main_guide_set_device_locations))
                            .setDismissOnClicked(true)
                            .setTransparentSpace(0, 0, 0, 0)
                            .setHintViewDirection(4)
                            .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_36), 0, 0, 0)
                            .setSkipBtnPosition(6)
                            .build());

            guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(binding.detailTitleDev.ivSearch)
                    .setOutlineType(2)
                    .setHintView(guideView2, guideView2.findViewById(R.id.textView), getString(R.string.main_guide_search_device))
                    .setDismissOnClicked(true)
                    .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_16))
                    .setHintViewDirection(1)
                    .setHintViewMargin(0, 0, (int) getResources().getDimension(R.dimen.dp_40), 0)
                    .setSkipBtnPosition(6)
                    .build()
            );
            guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(binding.detailTitleDev.ivHomeMessage)
                    .setOutlineType(2)
                    .setHintView(guideView3, guideView3.findViewById(R.id.textView), getString(R.string.main_guide_view_the_message_center))
                    .setDismissOnClicked(true)
                    .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_16))
                    .setHintViewDirection(1)
                    .setHintViewMargin(0, 0, (int) getResources().getDimension(R.dimen.dp_40), 0)
                    .setSkipBtnPosition(6)
                    .build()
            );

            guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(binding.detailTitleDev.rightLl)
                    .setOutlineType(2)
                    .setHintView(guideView4, guideView4.findViewById(R.id.textView), getString(R.string.main_guide_add_device_sort))
                    .setDismissOnClicked(true)
                    .setTransparentSpace((int) getResources().getDimension(R.dimen._dp_6), 0, (int) getResources().getDimension(R.dimen._dp_6), 0)
                    .setHintViewDirection(1)
                    .setHintViewMargin(0, 0, (int) getResources().getDimension(R.dimen.dp_50), 0)
                    .setSkipBtnPosition(6)
                    .build()
            );


            guideBuilder
                    .addGuidViewBundle(new GuideViewBundle.Builder()
                            .setTargetView(tab1)
                            .setOutlineType(2)
                            .setHintView(guideView5, guideView5.findViewById(R.id.textView), getString(R.string.main_guide_view_add_device))
                            .setDismissOnClicked(true)
                            .setTransparentSpace(0, (int) getResources().getDimension(R.dimen.dp_8), 0, -(int) getResources().getDimension(R.dimen.dp_8))
                            .setHintViewDirection(3)
                            .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_80), 0, 0, (int) getResources().getDimension(R.dimen.dp_8))
                            .setSkipBtnPosition(5)
                            .build());

            guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(tab2)
                    .setOutlineType(2)
                    .setHintView(guideView6, guideView6.findViewById(R.id.textView), getString(R.string.main_guide_view_event))
                    .setDismissOnClicked(true)
                    .setTransparentSpace(0, (int) getResources().getDimension(R.dimen.dp_8), 0, -(int) getResources().getDimension(R.dimen.dp_8))
                    .setHintViewDirection(3)
                    .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_80), 0, 0, (int) getResources().getDimension(R.dimen.dp_8))
                    .setSkipBtnPosition(5)
                    .build()
            );

            // The third tab is made visible and given a guide step only in this branch. Otherwise
            // the guide has eight steps, and guideView7 is inflated but never attached.
            if (UbiaAppUtils.isUCon()) {
                tab3.setVisibility(View.VISIBLE);
                guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                        .setTargetView(tab3)
                        .setOutlineType(2)
                        .setHintView(guideView7, guideView7.findViewById(R.id.textView), getString(R.string.my_guide_observation))
                        .setDismissOnClicked(true)
                        .setTransparentSpace(0, (int) getResources().getDimension(R.dimen.dp_8), 0, -(int) getResources().getDimension(R.dimen.dp_8))
                        .setHintViewDirection(3)
                        .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_80), 0, 0, (int) getResources().getDimension(R.dimen.dp_8))
                        .setSkipBtnPosition(5)
                        .build()
                );
            }

            guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(tab4)
                    .setOutlineType(2)
                    .setHintView(guideView8, guideView8.findViewById(R.id.textView), getString(R.string.main_guide_view_customer))
                    .setDismissOnClicked(true)
                    .setTransparentSpace(0, (int) getResources().getDimension(R.dimen.dp_8), 0, -(int) getResources().getDimension(R.dimen.dp_8))
                    .setHintViewDirection(2)
                    .setHintViewMargin(0, 0, (int) getResources().getDimension(R.dimen.dp_80), (int) getResources().getDimension(R.dimen.dp_8))
                    .setSkipBtnPosition(5)
                    .build()
            );

            guideBuilder.addGuidViewBundle(new GuideViewBundle.Builder()
                    .setTargetView(tab5)
                    .setOutlineType(2)
                    .setHintView(guideView9, guideView9.findViewById(R.id.textView), getString(R.string.main_guide_view_cloud_storage))
                    .setDismissOnClicked(true)
                    .setTransparentSpace(0, (int) getResources().getDimension(R.dimen.dp_8), -(int) getResources().getDimension(R.dimen.dp_8), -(int) getResources().getDimension(R.dimen.dp_8))
                    .setHintViewDirection(2)
                    .setHintViewMargin(0, 0, (int) getResources().getDimension(R.dimen.dp_80), (int) getResources().getDimension(R.dimen.dp_8))
                    .setSkipBtnPosition(5)
                    .build()
            );

            // Back and outside taps do not close the guide, so dismiss or skip are the paths that
            // end it.
            guideBuilder.setCancelable(false);

            // ensures the finish callback is delivered only once, whether dismissed or skipped
            final AtomicBoolean guideFinished = new AtomicBoolean(false);
            guideBuilder.setGuideViewClickListener(new GuideViewFragment.GuideViewClickListener() {
                @Override
                public void onGuideViewOnclick() {
                }

                @Override
                public void onDismiss() {
                    LogUtils.iTag(MainCameraFragment.getTag(MainCameraFragment.this), "PopupQueueManager GuideView dismiss");
                    finishOnce();
                }

                @Override
                public void onGuideViewSkip() {
                    LogUtils.iTag(MainCameraFragment.getTag(MainCameraFragment.this), "PopupQueueManager GuideView skip");
                    finishOnce();
                }

                private void finishOnce() {
                    // onDismiss and onGuideViewSkip can both reach this. Only the first caller
                    // flips the flag, and a null finishCallback is tolerated.
                    if (guideFinished.compareAndSet(false, true)) {
                        LogUtils.iTag(MainCameraFragment.getTag(MainCameraFragment.this), "PopupQueueManager GuideView onFinish");
                        if (finishCallback != null) {
                            finishCallback.onFinish();
                        }
                    }
                }
            });
            guideBuilder.build().show(activity.getSupportFragmentManager(), "hit");
        } catch (Exception e) {
            // If anything above throws, the guide is not shown and finishCallback is not called.
            // This includes a host that is not a MainActivity, a null activity or a missing tab
            // view. A queue waiting on the callback then gets no finish signal from here.
            LogUtils.eTag(TAG, "show Guide:" + e.getMessage());
        }
    }

    /**
     * These fields keep the latest dialogs so they can be closed later. Each show call replaces
     * the previous reference.
     */
    private Dialog bottomTimeSelectDialog;
    private Dialog tipsOfflineDialog;

    /**
     * Each call inflates and builds a new dialog. All six rows, including close and cancel, share
     * the click handling in selectNoticeTimeOnClick.
     */
    public void showNoticeTimeSelectDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_noti_time, null);
        selectNoticeTimeOnClick(view.findViewById(R.id.time_rl_30));
        selectNoticeTimeOnClick(view.findViewById(R.id.time_rl_120));
        selectNoticeTimeOnClick(view.findViewById(R.id.time_rl_240));
        selectNoticeTimeOnClick(view.findViewById(R.id.time_rl_720));
        selectNoticeTimeOnClick(view.findViewById(R.id.time_rl_close));
        selectNoticeTimeOnClick(view.findViewById(R.id.time_rl_cancel));

        bottomTimeSelectDialog = new Dialog(getContext());
        bottomTimeSelectDialog.setContentView(view);
        bottomTimeSelectDialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = bottomTimeSelectDialog.getWindow();
        // getWindow can return null, and then the dialog shows with default window styling.
        if (null != dialogWindow) {
            // Clearing both the window and decor backgrounds leaves only the inflated layout
            // drawing a background.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);

            // Bottom gravity with full width and wrapped height docks the dialog to the bottom
            // edge.
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        bottomTimeSelectDialog.show();
    }

    public void showOfflineEsimUpdatingDialog(Device device, String message) { // 设备原因_更新ESIM
        // Every offline-reason dialog first removes the pending BLE info message and closes the
        // previous offline dialog. That way tipsOfflineDialog refers to at most one open dialog.
        viewModel.removeBleGetInfoMsg();
        dismissOfflineReasonDialog();

        // A null or empty message falls back to the default ESIM-updating text. The other offline
        // dialogs pass message through unchanged.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.main_the_esim_is_currently_being_updated);
        }
        // Title and the first button are null, leaving a single "got it" action.
        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null, message, null, getString(R.string.comm_got_it), null, view -> onEsimUpdatingDialogGotIt(view));
    }

    public void showOfflineRepairWifiDialog(Device device, String message) { // 设备原因_wifi重连
        viewModel.removeBleGetInfoMsg();
        dismissOfflineReasonDialog();
        // Two buttons: OK, and a configure action that receives the device.
        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.comm_offline_reason), message, getString(R.string.comm_ok), getString(R.string.ad_dev_configure_), view -> onRepairWifiDialogOk(view), view -> onRepairWifiDialogConfigure(device, view));
    }

    public void showOfflineRepairEsimDialog(Device device, String message) { // 设备原因_esim修复
        viewModel.removeBleGetInfoMsg();
        dismissOfflineReasonDialog();
        // Two buttons: OK, and a customer-service action that receives the device.
        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.comm_offline_reason), message, getString(R.string.comm_ok), getString(R.string.help_customer_service), view -> onRepairEsimDialogOk(view), view -> onRepairEsimDialogCustomerService(device, view));
    }

    public void showOfflineRepairReasonDialog(String message) { // 设备原因_待检查(修复)
        viewModel.removeBleGetInfoMsg();
        dismissOfflineReasonDialog();
        // Single OK button, and no device is passed.
        tipsOfflineDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), getString(R.string.comm_offline_reason), message, null, getString(R.string.comm_ok), null, view -> onRepairReasonDialogOk(view));
    }

    /**
     * The span is an inner class so a click can reach this fragment instance.
     */
    public class ActionLinkSpan extends ClickableSpan {
        public ActionLinkSpan() {}

        @Override
        public void onClick(@NonNull View widget) {
            MainCameraFragment.invokeInitTopHint(MainCameraFragment.this);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // This colour replaces the default link colour, and the underline is turned off.
            int textActionTop = ContextCompat.getColor(getActivity(), R.color.skin_color_primary_blue_00c2f3);
            ds.setColor(textActionTop);
            ds.setUnderlineText(false);
        }
    }

    public void showVerifyShareDeviceDialog(String deviceName, String userName, String shareSender, String masterAccount) {
        // deviceName must be non-null when masterAccount is non-empty. For masterAccount "home"
        // and deviceName "cam" the result is "home/cam". An empty masterAccount, or one equal to
        // deviceName, leaves just "cam".
        final String deviceDisplayName = !TextUtils.isEmpty(masterAccount) && !deviceName.equals(masterAccount)
                ? masterAccount + "/" + deviceName
                : deviceName;
        // The format takes userName first, then the display name.
        final String dialogMsg = String.format(getString(R.string.main_received_device_shared_by), userName, deviceDisplayName);
        LogUtils.dTag(TAG, "show VerifyShareDeviceDialog  \uff1a" + dialogMsg);

        // The dialog is not shown here but queued. The message is built before enqueueing, so the
        // strings are resolved while this fragment is attached. The queue later supplies the
        // current activity and the callback to the popup.
        PopupQueueManager.get().enqueue(new PopupTask(
                "showVerifyShareDeviceDialog",
                2,
                (currentActivity, finishCallback) -> showVerifyShareDevicePopup(dialogMsg, shareSender, currentActivity, finishCallback)
        ));
    }

    public class ProtocolSpan extends ClickableSpan {
        public ProtocolSpan() {}

        @Override
        public void onClick(@NonNull View widget) {
            // "xegapro" fills the placeholder in the terms-of-service URL format.
            String url = String.format(getString(R.string.comm_term_service_url), "xegapro");
            ARouter.getInstance().build("/my/WebHelper").withString("url", url).withString("title", getString(R.string.login_register_protocol_title_1)).navigation();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Unlike ActionLinkSpan, this link keeps the underline and uses plain blue.
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(true);
        }

    }
}
