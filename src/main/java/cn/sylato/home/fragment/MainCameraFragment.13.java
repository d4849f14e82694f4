package cn.sylato.home.fragment;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.home.R;
import cn.sylato.home.activity.MainActivity;
import cn.sylato.home.adapter.DeviceListAdapter;
import cn.sylato.home.viewmodel.MainCameraViewModel;
import cn.sylato.home.viewmodel.MainViewModel;
import cn.sylato.interfaceManager.PopupFinishCallback;
import cn.sylato.interfaceManager.PopupQueueManager;
import cn.sylato.interfaceManager.PopupTask;
import cn.sylato.mv.data.busevent.RedTeaCardPullEvent;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.util.SharedPreferencesMaganger;
import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.interfaceManager.RefreshListCallBackInterface;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.guide.lib.GuideViewBundle;
import com.guide.lib.GuideViewFragment;
import com.eldania.uboxpro.databinding.CameraListBinding;
import io.reactivex.disposables.Disposable;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainCameraFragment extends BaseCommFragment<CameraListBinding, MainCameraViewModel> implements RefreshListCallBackInterface {
    private Disposable mSubscripBleFind;
    /**
     * The hash suffix separates log lines from different instances of this fragment.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    private DeviceListAdapter mDevListAdapter;
    private Dialog bleListDialog;
    private Dialog tipsDialog;

    private MainViewModel mShareViewModel;

    private boolean waitForShowBleDialog;

    /**
     * Entering the list page dismisses any BLE dialog, clears the three BLE lists and restarts the
     * scan. Leaving it stops the scan messages. All exceptions are swallowed.
     */
    public void onTabShown(boolean isOnListPage) {
        LogUtils.dTag(TAG, "onTabShown()= " + isOnListPage + ",mShareViewModel==null?" + (mShareViewModel == null));
        try {
            if (viewModel == null) {
                return;
            }
            // The flag is stored before the activity check, so resetDeviceListAndTabBar sees the
            // current page even when the fragment is detached.
            viewModel.isOnListPage = isOnListPage;
            if (!isOnListPage) {
                // Pending BLE info messages are removed before the activity check, so leaving the
                // list page always cancels them.
                viewModel.removeBleGetInfoMsg();
            }
            MainActivity main = (MainActivity) getActivity();
            if (null == main) {
                return;
            }
            if (isOnListPage) {
                // The shared view model is taken from MainActivity lazily, once, and only on the
                // list page.
                if (mShareViewModel == null) {
                    mShareViewModel = main.getViewModel();
                }
                //开始蓝牙搜索
                if (bleListDialog != null && bleListDialog.isShowing()) {
                    bleListDialog.dismiss();
                }
                // The lists are cleared before initBleAndScan, so results from an earlier scan do
                // not mix with the new one.
                viewModel.clearBleDeviceList();
                viewModel.clearBleDeviceRepairList();
                viewModel.clearSaveBleDeviceRepairList();
                main.initBleAndScan(false);
            } else {
                main.removeMessagesScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        onViewInit();
    }

    /**
     * initViewId runs before setupView. getActivity() must be non-null here, which holds when this
     * is called from onViewCreated.
     */
    public void onViewInit() {
        initViewId(binding.getRoot());
        LogUtils.dTag(TAG, "onViewInit..");
        // The value is false when the activity intent has no "isFormLogin" extra.
        viewModel.isFormLogin = getActivity().getIntent().getBooleanExtra("isFormLogin", false);
        viewModel.deviceDB = new DeviceDB(getActivity());
        setPermission();
        setupView(binding.getRoot());
        //最新提示 更新
        viewModel.getNotice();
        viewModel.getHttpToken();
        // Both wait flags are reset on every view creation, so state from an earlier view does not
        // carry over.
        viewModel.isWaittingForDeleteTips = false;
        waitForShowBleDialog = false;
    }

    public void releaseGuide() {
        if (getActivity() == null)
            return;
        // The tag is the one showGuideAr passes to show(), and the guide is dismissed only while
        // it is visible.
        GuideViewFragment oldFragment = (GuideViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("hit_camera");
        if (null == oldFragment || !oldFragment.isVisible()) return;
        else {
            oldFragment.dismiss();
            LogUtils.dTag(TAG, "releaseGuide maincamerafragment 释放向导资源  ");
        }
    }

    /**
     * 释放资源
     */
    public void removeBleListDialog(boolean needReset) {
        if (bleListDialog != null && bleListDialog.isShowing()) {
            bleListDialog.dismiss();
            if (needReset) {
                bleListDialog = null;
            }
        }
    }

    public void removeRxBusBleDialog() {
        RxSubscriptions.remove(mSubscripBleFind);
    }

    public void resetDeviceListAndTabBar() {
        if (null == getActivity()) {
            return;
        }
        // The adapter is refreshed with the sorted list only on the list page while the activity
        // is running. The tab bar is shown in every case that has an activity.
        if (viewModel.isOnListPage && ((MainActivity) getActivity()).isActivityRunning) {
            if (null != mDevListAdapter) {

                //自动给设备排序功能
                mDevListAdapter.setData(DeviceManagerment.sortDeviceList);
            }
        }
        ((MainActivity) getActivity()).showTabBar(true);
    }

    public void selectNoticeTimeOnClick(View view) {
        if (null == view) {
            return;
        }
        // The handler receives both the view the listener was set on and the clicked view.
        view.setOnClickListener(v -> {
            onSelectNoticeTimeClick(view, v);
        });
    }

    /**
     * 提示跟新设备 apn 重新下发
     */
    public void showAPNDialog(Device device) {
        // This dialog is not stored in tipsDialog, so the other tip dialogs do not dismiss it.
        DialogUtil.getInstance().showCommTipDialog(getActivity(), null
                , getString(R.string.add_an_issue_has_been_detected_with_the_sim_cards_network_connection),
                getString(R.string.comm_cancel), getString(R.string.comm_notify_tip_yes),
                (View view) -> {
                    onApnCancelClick(view);
                }, (View view) -> {
                    onApnConfirmClick(device, view);
                });
    }


    public void showDeviceOnConnectingDialog() {
        // tipsDialog is shared with showEsimUpdataDialog, so showing either dialog dismisses the
        // other. At most one of them is referenced at a time.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null, getString(R.string.account_device_is_starting_up),
                null, getString(R.string.comm_ok),
                null, (View view) -> {
                    onConnectingOkClick(view);
                });
    }

    /**
     * 提示ESIM  apn 重新下发
     */
    public void showEsimAPNDialog(Device device) {
        // Not stored in tipsDialog. The left button uses the comm_ok text and calls
        // onEsimApnCancelClick; the right button opens APN setup through onEsimApnConfirmClick.
        DialogUtil.getInstance().showCommTipDialog(getActivity(), R.drawable.comm_ic_warning,
                getString(R.string.player_ptz_ai_track_dialog_title), getString(R.string.add_device_your_sim_failed_confirm_pin),
                getString(R.string.comm_ok), getString(R.string.add_setup_apn), (View view) -> {
                    onEsimApnCancelClick(device, view);
                }, (View view) -> {
                    onEsimApnConfirmClick(device, view);
                });
    }

    public void showEsimUpdataDialog(RedTeaCardPullEvent event, Device device, int type) {
        // Any shown tipsDialog is dismissed and replaced, as in showDeviceOnConnectingDialog.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        // device.deviceInfo must not be null, because the log line dereferences it.
        LogUtils.iTag(TAG, "show EsimUpdataDialog , mode=" + type + ",deviceInfo.status=" + device.deviceInfo.status);
        tipsDialog = DialogUtil.getInstance().showCommTipDialog(getActivity(), null, getString(R.string.main_the_esim_service_number_has_expired2),
                getString(R.string.comm_cancel), getString(R.string.main_update), (View v) -> {
                    onEsimUpdateCancelClick(type, device, v);
                }, (View v) -> {
                    onEsimUpdateConfirmClick(type, device, event, v);
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.dTag(TAG, "setUserVisibleHint()=========isVisibleToUser=" + isVisibleToUser);
    }

    /**
     * 添加引导
     */
    public void showGuide() {
        if (getActivity() == null) {
            LogUtils.dTag(TAG, "show Guide return, getActivity() ==null");
            return;
        }

        // The guide is offered only while the "GUIDE_MAIN" preference still says it is needed.
        if (!SharedPreferencesMaganger.isNeedGuile(getActivity(), "GUIDE_MAIN")) {
            LogUtils.dTag(TAG, "show Guide return, !isNeedGuile");
            return;
        }
        // The guide runs through the popup queue, so it waits its turn behind other popups. The
        // queue is released only when the task's finishCallback fires.
        PopupQueueManager.get().enqueue(new PopupTask("showGuide", 3, (activity, finishCallback) -> {
            onShowGuideStart(activity, finishCallback);
        }));
    }

    /**
     * Builds the multi-step guide in the order the bundles are added. Each step gets its own
     * inflated hint view, so the same layout is inflated several times. Any exception, including a
     * null or non-MainActivity host, is only logged.
     */
    public void showGuideAr(PopupFinishCallback finishCallback) {
        try {
            MainActivity mainActivity = (MainActivity) getActivity();
            View guidBottomRightView = View.inflate(getActivity(), R.layout.guideview_bottom_right, null);
            View guidBottomLeftView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View guidBottomLeft1View = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View guidBottomLeft2View = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View guidTopRightView = View.inflate(getActivity(), R.layout.guideview_top_right, null);
            View guidTopRight1View = View.inflate(getActivity(), R.layout.guideview_top_right, null);
            View guidTopRight2View = View.inflate(getActivity(), R.layout.guideview_top_right, null);
            View guidTopLeftView = View.inflate(getActivity(), R.layout.guideview_top_left, null);
            View guidTopLeft1View = View.inflate(getActivity(), R.layout.guideview_top_left, null);
            // These tab views belong to MainActivity's layout, not to this fragment's binding.
            TextView v1 = mainActivity.findViewById(R.id.tab_1);
            TextView v2 = mainActivity.findViewById(R.id.tab_2);
            TextView v3 = mainActivity.findViewById(R.id.tab_3);
            TextView v4 = mainActivity.findViewById(R.id.tab_4);
            TextView v5 = mainActivity.findViewById(R.id.tab_5);
            GuideViewFragment.Builder builder = new GuideViewFragment.Builder();
            builder
                    .addGuidViewBundle(//------------add home address
                            new GuideViewBundle.Builder()
                                    .setTargetView(binding.detailTitleDev.llHomeAddr)
                                    .setOutlineType(2)
                                    .setHintView(guidBottomRightView, guidBottomRightView.findViewById(R.id.textView), this.getString(R.string.main_guide_set_device_locations))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace(0, (int) getResources().getDimension(R.dimen.dp_6), 0,
                                            (int) getResources().getDimension(R.dimen.dp_8))
                                    .setHintViewDirection(1)
                                    .setHintViewMargin(0, 0, (int) getResources()
                                                    .getDimension(R.dimen.dp_240),
                                            0)
                                    .setSkipBtnPosition(6)
                                    .build()
                    );
            builder
                    .addGuidViewBundle(//------------add search device
                            new GuideViewBundle.Builder()
                                    .setTargetView(binding.detailTitleDev.ivSearch)
                                    .setOutlineType(2)
                                    .setHintView(guidBottomLeftView, guidBottomLeftView.findViewById(R.id.textView), this.getString(R.string.main_guide_search_device) +
                                            this.getString(R.string.main_guide_search_device) +
                                            this.getString(R.string.main_guide_search_device))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_16))
                                    .setHintViewDirection(4)
                                    .setHintViewMargin(0, 0, 0, 0)
                                    .setSkipBtnPosition(6)
                                    .build()
                    );
            builder
                    .addGuidViewBundle(//------------ message center
                            new GuideViewBundle.Builder()
                                    .setTargetView(binding.detailTitleDev.ivHomeMessage)
                                    .setOutlineType(2)
                                    .setHintView(guidBottomLeft1View, guidBottomLeft1View.findViewById(R.id.textView), this.getString(R.string.main_guide_view_the_message_center))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_16))
                                    .setHintViewDirection(4)
                                    .setHintViewMargin(0, 0, 0, 0)
                                    .setSkipBtnPosition(6)
                                    .build()
                    );
            builder
                    .addGuidViewBundle(//------------add device sort
                            new GuideViewBundle.Builder()
                                    .setTargetView(binding.detailTitleDev.rightLl)
                                    .setOutlineType(2)
                                    .setHintView(guidBottomLeft2View, guidBottomLeft2View.findViewById(R.id.textView), this.getString(R.string.main_guide_add_device_sort))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace((int) getResources().getDimension(R.dimen._dp_6), 0, (int) getResources().getDimension(R.dimen._dp_6), 0)
                                    .setHintViewDirection(4)
                                    .setHintViewMargin(0, 0, 0, 0)
                                    .setSkipBtnPosition(6)
                                    .build()
                    );
            // The four tab steps use the same insets: dp_8 at the top and minus dp_8 at the
            // bottom.
            builder
                    .addGuidViewBundle(//------------ 新增-添加设备
                            new GuideViewBundle.Builder()
                                    .setTargetView(v1)
                                    .setOutlineType(2)
                                    .setHintView(guidTopRightView, guidTopRightView.findViewById(R.id.textView), this.getString(R.string.main_guide_view_add_device))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace(0//left
                                            , (int) this.getResources().getDimension(R.dimen.dp_8)//top
                                            , 0//right
                                            , -(int) this.getResources().getDimension(R.dimen.dp_8))//bottom
                                    .setHintViewDirection(2)
                                    .setHintViewMargin(0, 0, 0, (int) this.getResources().getDimension(R.dimen.dp_12))
                                    .setSkipBtnPosition(5)
                                    .build()
                    );
            builder
                    .addGuidViewBundle(//------------ 新增-event
                            new GuideViewBundle.Builder()
                                    .setTargetView(v2)
                                    .setOutlineType(2)
                                    .setHintView(guidTopRight1View, guidTopRight1View.findViewById(R.id.textView), this.getString(R.string.main_guide_view_event))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace(0//left
                                            , (int) this.getResources().getDimension(R.dimen.dp_8)//top
                                            , 0//right
                                            , -(int) this.getResources().getDimension(R.dimen.dp_8))//bottom
                                    .setHintViewDirection(2)
                                    .setHintViewMargin(0, 0, 0, (int) this.getResources().getDimension(R.dimen.dp_12))
                                    .setSkipBtnPosition(5)
                                    .build()
                    )
            ;

            // The third tab gets a guide step only when isUCon() is true. It is made visible first
            // so the step has a shown target.
            if (UbiaAppUtils.isUCon()) {
                v3.setVisibility(View.VISIBLE);
                builder.addGuidViewBundle(//------------ AI观测
                        new GuideViewBundle.Builder()
                                .setTargetView(v3)
                                .setOutlineType(2)
                                .setHintView(guidTopRight2View, guidTopRight2View.findViewById(R.id.textView), this.getString(R.string.my_guide_observation))
                                .setDismissOnClicked(true)
                                .setTransparentSpace(0//left
                                        , (int) this.getResources().getDimension(R.dimen.dp_8)//top
                                        , 0//right
                                        , -(int) this.getResources().getDimension(R.dimen.dp_8))//bottom
                                .setHintViewDirection(2)
                                .setHintViewMargin((int) this.getResources().getDimension(R.dimen.dp_80), 0, 0, (int) this.getResources().getDimension(R.dimen.dp_12))
                                .setSkipBtnPosition(5)
                                .build()
                );
            }
            builder.addGuidViewBundle(//------------ 新增-客服
                    new GuideViewBundle.Builder()
                            .setTargetView(v4)
                            .setOutlineType(2)
                            .setHintView(guidTopLeftView, guidTopLeftView.findViewById(R.id.textView), this.getString(R.string.main_guide_view_customer))
                            .setDismissOnClicked(true)
                            .setTransparentSpace(0//left
                                    , (int) this.getResources().getDimension(R.dimen.dp_8)//top
                                    , 0//right
                                    , -(int) this.getResources().getDimension(R.dimen.dp_8))//bottom
                            .setHintViewDirection(3)
                            .setHintViewMargin(0, 0, 0, (int) this.getResources().getDimension(R.dimen.dp_12))
                            .setSkipBtnPosition(5)
                            .build()
            );
            // Unlike the other tab steps, the last tab also has a negative right inset.
            builder
                    .addGuidViewBundle(//------------ 新增-云存储
                            new GuideViewBundle.Builder()
                                    .setTargetView(v5)
                                    .setOutlineType(2)
                                    .setHintView(guidTopLeft1View, guidTopLeft1View.findViewById(R.id.textView), this.getString(R.string.main_guide_view_cloud_storage))
                                    .setDismissOnClicked(true)
                                    .setTransparentSpace(0//left
                                            , (int) this.getResources().getDimension(R.dimen.dp_8)//top
                                            , -(int) this.getResources().getDimension(R.dimen.dp_8)//right
                                            , -(int) this.getResources().getDimension(R.dimen.dp_8))//bottom
                                    .setHintViewDirection(3)
                                    .setHintViewMargin(0,
                                            0,
                                            0, (int) this.getResources().getDimension(R.dimen.dp_12))
                                    .setSkipBtnPosition(5)
                                    .build()
                    )
            ;
            // The guide cannot be cancelled, so it ends only through onDismiss or onGuideViewSkip,
            // and both of those reach finishOnce to release the popup queue.
            builder.setCancelable(false);
            // The listener is an anonymous class, so it can only capture effectively final locals;
            // the AtomicBoolean is a final holder whose value it can still change.
            final AtomicBoolean finished = new AtomicBoolean(false);
            builder.setGuideViewClickListener(new GuideViewFragment.GuideViewClickListener() {
                // finishes the popup task only once, whether dismissed or skipped
                private void finishOnce() {
                    if (finished.compareAndSet(false, true)) {
                        LogUtils.iTag(TAG, "PopupQueueManager GuideView onFinish");
                        // The callback may be null, for example when the guide is shown outside
                        // the popup queue.
                        if (finishCallback != null) finishCallback.onFinish();
                    }
                }

                // Step clicks do nothing here; finishing the popup task depends only on dismiss or
                // skip.
                @Override
                public void onGuideViewOnclick() {

                }

                @Override
                public void onDismiss() {
                    LogUtils.iTag(TAG, "PopupQueueManager GuideView dismiss");
                    finishOnce();
                }

                @Override
                public void onGuideViewSkip() {
                    LogUtils.iTag(TAG, "PopupQueueManager GuideView skip");
                    finishOnce();
                }
            });
            // The tag "hit_camera" must match the tag that releaseGuide looks up, or that method
            // will never find and dismiss this guide.
            builder.build().show(mainActivity.getSupportFragmentManager(), "hit_camera");
        } catch (Exception e) {
            LogUtils.eTag(TAG, "show Guide:" + e.getMessage());
        }
    }
}
