/*
 * Shows the basic settings screen for one device that is offline, opened with a device uid and an
 * ICCID. Row visibility is set from the device record when the screen is created, and the work
 * mode fields are normalised there. Further rows and labels are filled in as the view model's
 * LiveData results arrive. User taps either route to payment, SIM, flow, sharing and GPS pages
 * through ARouter, or start view model actions: removing the device, switching the SIM, changing
 * the work mode or linking Alexa. Every confirmation goes through the single dialog slot
 * showComfirmDialog, and each new dialog first dismisses the one that is showing.
 */
package cn.sylato.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.json.DeviceServiceNewJsonBean;
import cn.sylato.home.R;
import cn.sylato.home.activity.share.ShareMainActivity;
import cn.sylato.home.repository.HomeViewModelFactory;
import cn.sylato.home.viewmodel.OfflineSettingViewModel;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.DeleteDeviceEvent;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.pay.utils.PayTrackUtil;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.DateUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.view.PayTagType;
import cn.sylato.view.PayTagView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.activity.ViewOfSettingSelect;
import com.cysatec.database.DeviceDB;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.alexa.alexaoauth2.AlexaUtil;
import com.sylato.alexa.alexaoauth2.Util;
import com.eldania.uboxpro.databinding.ActivityDeviceSettingBinding;

/**
 * Activity reached through the ARouter path "/main/offline"; it expects the extras "device_uid"
 * and "iccid" and takes its state from OfflineSettingViewModel.
 */
@Route(path = "/main/offline")
public class OfflineSettingActivity extends BaseCommActivity<ActivityDeviceSettingBinding, OfflineSettingViewModel> {
    /**
     * Log tag used by every LogUtils call in this activity.
     */
    private final String TAG = "OfflineSettingAct";

    /**
     * View references copied from the binding in initView; the service and work-mode observers
     * write to these fields later, so initView must run first.
     */
    public TextView cloudTv;
    public TextView dateTv;
    public PayTagView payTagView;
    public LinearLayout settingWorkModeRl;
    public TextView settingWorkModeTv;
    public ImageView settingWorkSwitchIv;
    /**
     * Single shared slot for the dialog on screen; most show methods dismiss the current dialog
     * before storing a new one here, and the button callbacks dismiss it through this field.
     */
    private Dialog showComfirmDialog;
    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_device_setting;
    }

    @Override
    public int initVariableId() {
        return 18;
    }

    @Override
    public OfflineSettingViewModel initViewModel() {
        // Builds the view model through HomeViewModelFactory so it receives the Application;
        // ViewModelProviders keeps one instance per activity across configuration changes.
        return ViewModelProviders.of(this, HomeViewModelFactory.getInstance(getApplication())).get(OfflineSettingViewModel.class);
    }

    /*跳转选择相关*/
    private void gotoSelectList(String titleStr, String[] item, String defItem, int code) {
        Intent mIntent = new Intent();
        mIntent.setClass(this, ViewOfSettingSelect.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("code", code);
        mBundle.putStringArray("item", item);
        mBundle.putString("text", defItem);
        mBundle.putString("title", titleStr);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, code);
    }

    /**
     * Opens the share page for the selected uid; the row is shown only to owners (see initView).
     */
    private void gotoShare(){
        Intent intent = new Intent(this, ShareMainActivity.class);
        intent.putExtra("uid",viewModel.sellectUid);
        startActivity(intent);
    }

    private void gotoSimCardInfo(){
        // With no devices in DeviceManagerment.DeviceList, shows a no-device message; otherwise
        // opens the AI cloud page with type 4.
        if(DeviceManagerment.DeviceList.isEmpty()){
            getHelper().showMessage(R.string.comm_no_device);
        } else {
            ARouter.getInstance()
                    .build("/pay/main/ai_cloud").withInt("type", 4)
                    .navigation();
        }

        // Opens the data plan page with PAY_TYPE 1, reading uid, ICCID and nickname from
        // currDevice, so currDevice and its deviceInfo must be set by this point.
        ARouter.getInstance().build("/pay/main/data_plan")
                .withString("uid", viewModel.currDevice.getUid())
                .withString("iccid", viewModel.currDevice.deviceInfo.iccid)
                .withString("name", viewModel.currDevice.deviceInfo.nickName)
                .withInt("PAY_TYPE", 1).navigation();
    }

    /**
     * Reached from the continue button of the low-traffic dialog in the flow observer.
     */
    private void gotoSimCardService(){
        if(DeviceManagerment.DeviceList.isEmpty()){
            getHelper().showMessage(R.string.comm_no_device);
        } else {
            ARouter.getInstance().build("/pay/main/ai_cloud").navigation();
        }

        // Opens the AI cloud page with the current device's uid, ICCID and nickname; this needs
        // currDevice and deviceInfo to be non-null.
        ARouter.getInstance().build("/pay/main/ai_cloud")
                .withString("uid", viewModel.currDevice.getUid())
                .withString("iccid", viewModel.currDevice.deviceInfo.iccid)
                .withString("name", viewModel.currDevice.deviceInfo.nickName).navigation();
    }

    private void initDeviceData() {
        // Reads the launch extras into the view model and shows them at once; initView may later
        // replace the ICCID text with the eSIM EID or with the device record's ICCID.
        viewModel.sellectUid = getIntent().getStringExtra("device_uid");
        viewModel.iccid = getIntent().getStringExtra("iccid");
        binding.tvShowIccid.setText(viewModel.iccid);
        binding.uidTv.setText(viewModel.sellectUid);

        LogUtils.dTag(TAG,"uid="+viewModel.sellectUid+","+ UbiaApplication.isOppo()+".."+UbiaApplication.isInitOPPOPush);

        // Called before initView in onCreate, so the device lookup has run before initView checks
        // currDevice.
        viewModel.initDeviceInfo();
    }

    private void initView(){
        // Sets row visibility from currDevice.deviceInfo. If currDevice or deviceInfo is null,
        // only the title, the cached views and the hidden Alexa row are set, and every row keeps
        // its layout default.
        binding.detailTitle.title.setText(getString(R.string.setting_basic));

        cloudTv = binding.cloudTv;
        dateTv = binding.dateTv;
        payTagView = binding.payTag;
        settingWorkModeRl = binding.settingWorkmodeOfflineRl;
        settingWorkModeTv = binding.settingWorkmodeOfflineTv;
        settingWorkSwitchIv = binding.settingWorkmodeSwitchIv;
        // The Alexa row starts hidden; the service observer makes it visible only for devices with
        // alexaSupport 1.
        binding.settingAlexaRl.setVisibility(View.GONE);
        if(null != viewModel.currDevice && null != viewModel.currDevice.deviceInfo){
            DeviceInfo device = viewModel.currDevice.deviceInfo;
            try {
                // The Alexa link row is shown only to the owner (owner 1) when alexaStatus is
                // non-zero.
                if(device.owner == 1 && device.alexaStatus != 0){
                    binding.rlAlexa.setVisibility(View.VISIBLE);
                } else {
                    binding.rlAlexa.setVisibility(View.GONE);
                }
                // Without an ICCID the 4G row is hidden; nothing here sets it back to visible.
                if(StringUtils.isEmpty(device.iccid)) {
                    binding.setting4gRl.setVisibility(View.GONE);
                }

                if(device.owner == 0) {
                    binding.settingShareRl.setVisibility(View.GONE);
                }else{
                    binding.settingShareRl.setVisibility(View.VISIBLE);
                }

                // With no_cloud set to 1, the cloud and storage-purchase rows and their dividers
                // are removed. The GPS calibration row then gets a dp_24 top margin, but only if
                // its layout params are margin params.
                if (device.no_cloud == 1) {
                    binding.settingCloudRl.setVisibility(View.GONE);
                    binding.settingCloudRlDivider.setVisibility(View.GONE);

                    binding.rlPurchaseStorage.setVisibility(View.GONE);
                    binding.rlPurchaseStorageDivider.setVisibility(View.GONE);

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.rlGpsCalibration.getLayoutParams();
                    if (null != layoutParams){
                        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_24);
                        binding.rlGpsCalibration.setLayoutParams(layoutParams);
                    }
                }
                // An eSIM with a non-empty EID shows the EID under the EID title, overriding the
                // ICCID set in initDeviceData. Otherwise the ICCID title is used, and the flow row
                // is hidden when there is no ICCID.
                boolean isEsim = device.using_card_is_esim;
                String eid = device.esim_eid;
                LogUtils.dTag(TAG,"....  initView isEsim="+isEsim+"， eid="+eid+",iccid="+device.iccid+",is_owner="+device.owner);
                if(isEsim && !StringUtils.isEmpty(eid)){
                    binding.settingFlowRl.setVisibility(View.VISIBLE);
                    binding.tvShowIccid.setText(eid);
                    binding.tvTitleIccid.setText(getString(R.string.pay_eid));
                } else {
                    binding.tvTitleIccid.setText(getString(R.string.main_iccid));
                    if(StringUtils.isEmpty(device.iccid)){
                        binding.settingFlowRl.setVisibility(View.GONE);
                    } else {
                        binding.tvShowIccid.setText(device.iccid);
                    }
                }
                // The switch-SIM row stays only when the device can take a SIM card and also has
                // an EID; failing either check hides it.
                if(!device.can_insert_sim_card || StringUtils.isEmpty(device.esim_eid)){
                    binding.settingSwitchSimRl.setVisibility(View.GONE);
                }

                //工作模式大于1时归为0或1（129归为1）
                int mode = device.uConWorkModeCur;
                // The values are written back into deviceInfo, so later readers see only 0 or 1
                // for any value above 1. For example, 129 becomes 1, 5 becomes 0, and 0 or 1 stay
                // as they are.
                if(mode > 1){
                    device.uConWorkModeCur = mode == 129 ? 1 : 0;
                }

                int modeNew = device.uConWorkModeNew;
                if(modeNew > 1){
                    device.uConWorkModeNew = modeNew == 129 ? 1 : 0;
                }

                // Only devices with an ICCID can show the work mode row, and even then workMode 0
                // or noWorkMode 1 hides it. The label and switch still update when the row is
                // hidden.
                if(!StringUtils.isEmpty(device.iccid)){
                    if( device.workMode == 0 || device.noWorkMode == 1){
                        settingWorkModeRl.setVisibility(View.GONE);
                    }
                    int currMode = device.uConWorkModeCur;
                    // Cur 1 with New 0 means a change is pending: the text label shows and the
                    // switch is invisible. Cur 0 hides both. Cur 1 with New 1 falls to the else
                    // branch, which shows the switch with the off image.
                    if(currMode == 1 && currMode != device.uConWorkModeNew){
                        settingWorkModeTv.setVisibility(View.VISIBLE);
                        settingWorkSwitchIv.setVisibility(View.INVISIBLE);
                    } else if(currMode == 0){
                        settingWorkModeTv.setVisibility(View.GONE);
                        settingWorkSwitchIv.setVisibility(View.INVISIBLE);
                    } else {
                        settingWorkModeTv.setVisibility(View.GONE);
                        settingWorkSwitchIv.setVisibility(View.VISIBLE);
                        settingWorkSwitchIv.setImageResource(R.drawable.switch_off);
                    }
                } else {
                    settingWorkModeRl.setVisibility(View.GONE);
                }

                // For device type 35, an owner always sees the delete row. A non-owner loses it
                // only when the router found for this UID also has owner 0. If no router is found,
                // the row is shown.
                if(device.deviceType == 35){
                    if(device.owner == 0){
                        /** 非拥有者：所属中继站的owner也是0时隐藏删除 */
                        Device router = viewModel.getRouterFromCamera(device.UID);
                        if(null != router && router.deviceInfo.owner == 0){
                            binding.settingDeleteRl.setVisibility(View.GONE);
                        }else {
                            binding.settingDeleteRl.setVisibility(View.VISIBLE);
                        }
                    }else{
                        binding.settingDeleteRl.setVisibility(View.VISIBLE);
                    }
                }

                // The GPS calibration row becomes visible whenever deviceInfo exists, including
                // after the no_cloud margin change.
                binding.rlGpsCalibration.setVisibility(View.VISIBLE);
                LogUtils.dTag(TAG,"initView  deviceType ="+device.deviceType+"，is_owner="+device.owner+",iccid="+device.iccid+",uConWorkModeCur="+device.uConWorkModeCur);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //<editor-fold desc="Methods: private">
    /**
     * 是否显示V1云服务
     * @param cloud 云服务V1
     * @param aiCloud 云服务V2
     * @return false 显示V2云服务，true显示V1
     */
    private boolean isShowV1Cloud(DeviceServiceNewJsonBean.ItemsBean.ServicesBean.UcloudBean cloud, DeviceServiceNewJsonBean.ItemsBean.ServicesBean.UcloudBeanV2 aiCloud){
        // A missing V1 bean always selects V2, and a missing V2 bean with V1 present selects V1.
        if(null == cloud && null == aiCloud) return false;
        if(null == cloud) return false;
        if(null == aiCloud) return true;
        int statusV1 = cloud.getStatus();
        int statusV2 = aiCloud.getStatus();

        // Checked in order: V1 active (1) against V2 inactive or expired selects V1, and any
        // active V2 wins next. For example, V1=1 and V2=1 gives false, so V2 is shown, while V1=1
        // and V2=2 gives true.
        if(statusV1 == 1 && (statusV2 == 0 || statusV2 == 2)) return true;
        if(statusV2 == 1) return false;

        // After those checks, an expired plan wins over a plan never activated. Cases not matched
        // here, such as both at 0 or any other status value, end in the final false.
        if(statusV1 == 2 && statusV2 == 0) return true;
        if(statusV2 == 2 && statusV1 == 0) return false;

        // A null end time becomes the empty string, which sorts before any non-empty string.
        // compareTo compares strings lexicographically, so the result follows time order only when
        // both use the same fixed-width format. Equal end times select V1.
        if(statusV1 == 2 && statusV2 == 2){ //都已过期时比较结束时间
            String endTimeV1 = "";
            if(null != cloud.getService_end()){
                endTimeV1 = cloud.getService_end();
            }
            String endTimeV2 = "";
            if(null != aiCloud.getService_end()){
                endTimeV2 = aiCloud.getService_end();
            }
            return endTimeV1.compareTo(endTimeV2) >= 0;
        }

        return false;
    }

    /**
     * Tells the user the camera belongs to a relay station and cannot be removed; the single OK
     * button only closes the dialog.
     */
    private void showCameraCannotRemoveDialog(){
        if(null != showComfirmDialog && showComfirmDialog.isShowing()){
            showComfirmDialog.dismiss();
        }
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null,getString(R.string.add_relay_the_camera_in_the_relay_station), null,
                getString(R.string.comm_ok), null, view -> {
                    showComfirmDialog.dismiss();
                });
    }

    /**
     * Confirms a work mode change before applying it. The switch button stores mode as
     * uConWorkModeNew before calling setUConWorkMode, so the local record matches the request.
     * Callers pass 0 from the row tap and from the picker result.
     */
    private void showConWorkModeDialog(final int mode){
        if(null != showComfirmDialog && showComfirmDialog.isShowing()){
            showComfirmDialog.dismiss();
        }
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.main_increase_power_consumption),
                getString(R.string.comm_cancel),getString(R.string.comm_switch), view -> {
                    showComfirmDialog.dismiss();
                }, view -> {
                    showComfirmDialog.dismiss();
                    viewModel.currDevice.deviceInfo.uConWorkModeNew = mode;
                    viewModel.setUConWorkMode(mode);
                });
    }

    /**
     * Closes the wait dialog before showing the failure message. Cancel clears
     * isSwitchSimCardConnecting, so a later remove result is no longer held back. Retry shows the
     * wait dialog again and calls reConnect.
     */
    private void showConnectFailedDialog(String msg){
        dismissWaitDialog();
        if(null != showComfirmDialog && showComfirmDialog.isShowing()){
            showComfirmDialog.dismiss();
        }
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null, msg,
                getString(R.string.comm_cancel),getString(R.string.comm_retry), view -> {
                    if (viewModel.isSwitchSimCardConnecting){
                        viewModel.isSwitchSimCardConnecting = false;
                    }
                }, view -> {
                    showWaitDialog();
                    viewModel.reConnect();
                    showComfirmDialog.dismiss();
                });
    }

    private void setShowComfirmDialog(String title, String msg){
        // Removal dialog with a check option (setting_remove_tip_msg); the checked state goes to
        // checkRemoveCamera. The previous dialog is not dismissed here, and onClickDelete does
        // that before calling this.
        showComfirmDialog = DialogUtil.getInstance().showCommCheckDialog(this, title, msg, getString(R.string.setting_remove_tip_msg),
                getString(R.string.comm_cancel),getString(R.string.setting_remove), ischeck ->{
                    showComfirmDialog.dismiss();
                    viewModel.checkRemoveCamera(ischeck);
                }, null,3);
    }

    /**
     * Also closes the view model's own dialog, so only this tip stays on screen.
     */
    private void showTipDialog(String msg) {
        if(null != showComfirmDialog && showComfirmDialog.isShowing()){
            showComfirmDialog.dismiss();
        }
        viewModel.dismissDialog();
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, msg, getString(R.string.comm_got_it), null);
    }
    //</editor-fold>

    public void gotoSwitchSimCard() {
        // Closes both the activity's wait dialog and the view model's dialog before opening the
        // switch-SIM page for the selected uid.
        dismissWaitDialog();
        viewModel.dismissDialog();
        ARouter.getInstance().build("/settings/switch_sim")
                .withString("uid", viewModel.sellectUid).navigation();
    }

    @Override
    public void initViewObservable() {
        viewModel.getFlowResultData.observe(this, data->{
            if (data != null){
                // Only the part before the first space of expired_at is parsed, and the result is
                // compared with the current time in seconds. For example, 3 days left is 259200,
                // which is below 604800 (7 × 86400) and shows the top-up prompt. A data_left below
                // 200 shows it too.
                double data1 = data.getData_left();
                long Expired_at =DateUtil.formatToCloudSaveDateStyleMs(data.getExpired_at().split(" ")[0]);
                long o = Expired_at - (System.currentTimeMillis()/1000);
                if(data1<200 ||(o < 86400*7)){ //流量不足或剩余不到7天
                    if(null != showComfirmDialog && showComfirmDialog.isShowing()){
                        showComfirmDialog.dismiss();
                    }
                    showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.comm_top_up_your_traffic_first),
                            getString(R.string.comm_cancel),getString(R.string.comm_continue), null, view -> {
                                gotoSimCardService();
                            });
                }else {
                    // Enough traffic and time, or null data, goes straight to gotoSimCardInfo
                    // without a prompt.
                    gotoSimCardInfo();
                }
            }else {
                gotoSimCardInfo();
            }

        });

        //云服务查询成功
        viewModel.getDeviceServiceData.observe(this, result->{
            if(null != result){
                // isShowV1Cloud chooses which plan fills the cloud row; the chosen plan's
                // service_ident is kept in serverIdent and later sent with the cloud tap tracking.
                if(isShowV1Cloud(result.getServices().getUcloud(), result.getServices().getCloudV2())){ //云接口V1
                    viewModel.serverIdent = result.getServices().getUcloud().getService_ident();
                    cloudTv.setText(R.string.pay_cloud);
                    if(result.getServices().getUcloud().getStatus() == 0){ //status 0 未激活
                        dateTv.setText(R.string.setting_not_activated);
                    } else if(result.getServices().getUcloud().getStatus() == 2){ //status 2 过期
                        dateTv.setText(R.string.pay_deactived);
                    } else if(!result.getServices().getUcloud().getAuto_subscribe().isEmpty() &&
                            result.getServices().getUcloud().getAuto_subscribe().get(0).getState().contains("3_")){
                        dateTv.setText(R.string.comm_device_subscription_in_progress); //只显示订阅进度
                        dateTv.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                    } else {
                        // The range is shown only when a start date exists; '-' becomes '/' in
                        // both ends. For example, "a-b" and "c-d" show as "a/b - c/d".
                        if(!StringUtils.isEmpty(result.getServices().getUcloud().getService_start())){
                            String cloudStart = result.getServices().getUcloud().getService_start().replace("-", "/");
                            String cloudEnd = result.getServices().getUcloud().getService_end().replace("-", "/");
                            String date = cloudStart + " - " + cloudEnd;
                            dateTv.setText(date);
                        }

                    }
                }else { //云接口V2
                    viewModel.serverIdent = result.getServices().getCloudV2().getService_ident();

                    cloudTv.setText(R.string.pay_ai_cloud_plan);
                    if(result.getServices().getCloudV2().getStatus() == 0){ //status 0 未激活
                        dateTv.setText(R.string.setting_not_activated);
                    } else {
                        // isActived is true exactly when status is 2. A service_ident outside the
                        // four known plan names leaves the tag None, so the tag view keeps its
                        // visibility and the date text is not cleared, but setPayType still
                        // receives None.
                        PayTagType payTag = PayTagType.None;
                        boolean isActived = result.getServices().getCloudV2().getStatus() == 2;
                        String serviceIdent = result.getServices().getCloudV2().getService_ident();
                        switch (serviceIdent) {
                            case "Standard": payTag = PayTagType.Standard; break;
                            case "Premium": payTag = PayTagType.Premium; break;
                            case "Basic": payTag = PayTagType.Basic; break;
                            case "Lite": payTag = PayTagType.Lite; break;
                            default:break;
                        }
                        if(PayTagType.None != payTag){
                            payTagView.setVisibility(View.VISIBLE);
                            dateTv.setText("");
                        }
                        payTagView.setPayType(payTag, isActived);
                    }
                }

                // For devices with alexaSupport 1, the Alexa row shows a date range when a start
                // date exists, greyed when expired, or otherwise a not-available text in grey. The
                // row is then made visible.
                if(viewModel.currDevice.deviceInfo.alexaSupport == 1){ //支持Alexa语音功能
                    if(!StringUtils.isEmpty(result.getServices().getAlexa().getService_start())){
                        String alexaStart = result.getServices().getAlexa().getService_start().replace("-", "/");
                        String alexaEnd = result.getServices().getAlexa().getService_end().replace("-", "/");
                        String date = alexaStart + " - " + alexaEnd;
                        binding.alexaDateTv.setText(date);
                        if(result.getServices().getAlexa().getStatus() == 2){ //过期
                            binding.alexaDateTv.setTextColor(getResources().getColor(R.color.black_99_or_white));
                        }
                    } else { //未购买
                        binding.alexaDateTv.setText(R.string.pay_services_not_available);
                        binding.alexaDateTv.setTextColor(getResources().getColor(R.color.black_99_or_white));
                    }
                    binding.settingAlexaRl.setVisibility(View.VISIBLE);
                }
            }
        });

        //设置工作模式成功
        viewModel.workmodeSuccessData.observe(this, data->{
            if(null != showComfirmDialog && showComfirmDialog.isShowing()){
                showComfirmDialog.dismiss();
            }
            // Result 1 stores 1 as both the current and the new mode, in the database and in all
            // three deviceInfo fields. Any other result stores current 1 with new equal to data,
            // and the label shows the waiting text.
            if(data == 1){
                showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.setting_workmode_success),
                        getString(R.string.add_back_to_home_page), view -> {
                            showComfirmDialog.dismiss();
                            //更新数据库new值
                            new DeviceDB(this).updateUConWorkMode(viewModel.sellectUid, data, data);
                            if(null != viewModel.currDevice && null != viewModel.currDevice.deviceInfo){
                                viewModel.currDevice.deviceInfo.uConWorkModeCur = data;
                                viewModel.currDevice.deviceInfo.uConWorkMode = data;
                                viewModel.currDevice.deviceInfo.uConWorkModeNew = data;
                                settingWorkModeTv.setText(viewModel.getUconWorkModeName(viewModel.currDevice.deviceInfo.uConWorkModeNew));
                            }
                            RxBus.getDefault().postSticky(ConstantsEvent.DEVICELIST_REFRESH_EVENT);
                            ActivityManager.getAppManager().finishActivity();
                        });
            } else {
                showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.setting_workmode_success),
                        getString(R.string.add_back_to_home_page), view -> {
                            showComfirmDialog.dismiss();
                            settingWorkModeTv.setText(R.string.setting_workmode_wait);
                            if(null != viewModel.currDevice && null != viewModel.currDevice.deviceInfo){
                                viewModel.currDevice.deviceInfo.uConWorkModeCur = 1;
                            }
                            //更新数据库
                            new DeviceDB(this).updateUConWorkMode(viewModel.sellectUid, 1, data);
                            RxBus.getDefault().postSticky(ConstantsEvent.DEVICELIST_REFRESH_EVENT);
                            ActivityManager.getAppManager().finishActivity();
                        });
            }
        });

        //连接成功
        viewModel.connectSuccessStatusData.observe(this,data->{});

        //连接失败
        viewModel.connectFailedStatusData.observe(this,this::showConnectFailedDialog);

        //弹窗提示
        viewModel.showTipDialogData.observe(this,this::showTipDialog);
        //中继站属性摄像机，不允许删除
        viewModel.showCannotRemoveData.observe(this,data->{
            if (data){
                showCameraCannotRemoveDialog();
            }
        });

        //登录到摄像机
        viewModel.isFinishLoginP4PData.observe(this,isFinishLoginP4P->{
            if(null != viewModel.currDevice && viewModel.currDevice.deviceInfo.deviceType != 35){ //非中继站
                if(isFinishLoginP4P){ //登录并连接到设备成功
                    // Owner devices that support reset are reset first, and the remove result is
                    // posted 3000 ms later on the view model's handler. Other devices post it at
                    // once.
                    if(viewModel.currDevice.deviceInfo.isSupportReset == 1 &&
                            viewModel.currDevice.deviceInfo.owner == 1){ //摄像机支持恢复出厂设置，拥有者账号
                        viewModel.resetCamera();
                        //延迟3s后再移除
                        viewModel.myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewModel.isRemoveCameraFinishData.postValue(true);
                            }
                        }, 3000);
                    } else { //直接移除
                        viewModel.isRemoveCameraFinishData.postValue(true);
                    }
                } else { //登录失败或连接中继站或摄像机超时
                    // When login or connection fails, removal is still reported as successful with
                    // the extra note, and the screen closes.
                    RxBus.getDefault().postSticky(new DeleteDeviceEvent(getString(R.string.setting_remove_successfully) + getString(R.string.setting_remove_tip_msg3)));
                    ActivityManager.getAppManager().finishActivity();
                }
            } else if(null != viewModel.boxDevice) { //URouter
                viewModel.isRemoveResetCameraFinishData.postValue(true);
            }
        });

        //移除摄像机，运行在UI线程
        viewModel.isRemoveCameraFinishData.observe(this,result->{
            // While a SIM switch is connecting, a successful result is absorbed and the screen
            // stays open; false shows a failure message instead.
            dismissWaitDialog();
            dismissDialog();
            if(result){
                //当前更换SIM卡不移除摄像机
                if (!viewModel.isSwitchSimCardConnecting){
                    RxBus.getDefault().postSticky(new DeleteDeviceEvent(getString(R.string.setting_remove_successfully) + getString(R.string.setting_remove_tip_msg3)));
                    ActivityManager.getAppManager().finishActivity();
                }
            } else {
                getHelper().showMessage(getString(R.string.comm_fail),3);
            }
        });

        //移除中继站、hmurouter
        viewModel.isRemoveResetCameraFinishData.observe(this,result->{
            dismissWaitDialog();
            dismissDialog();
            getHelper().showMessage(getString(R.string.setting_remove_successfully),2);
            ActivityManager.getAppManager().finishActivity();
        });

        //前往更换SIM卡界面
        viewModel.gotoSwitchSimCardData.observe(this,data->{
            gotoSwitchSimCard();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getAppManager().addActivity(this);
        initDeviceData();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            int result = data.getIntExtra("result", 0);
            LogUtils.dTag(TAG,"onActivityResult result="+result);
            int mode = result == 0 ? 1 : 0;
            if (requestCode == 14) {
                LogUtils.dTag(TAG,"onActivityResult requestCode = WORKMODE_CODE");
                if(viewModel.currDevice.deviceInfo.uConWorkModeNew != mode){  //状态不同
                    if(mode == 0){
                        showConWorkModeDialog(mode);
                    } else {
                        viewModel.currDevice.deviceInfo.uConWorkModeNew = mode;
                        viewModel.setUConWorkMode(mode);
                    }
                }
            }
        }
    }

    /**
     * The view model decides the next step; the switch-SIM page opens through
     * gotoSwitchSimCardData.
     */
    public void onClickSwitchSimCard(View view){
        viewModel.switchSimCard();
    }

    public void onClickSettingShare(View view) {
        gotoShare();
    }

    /**
     * With devices present, records a pay entry click tagged with uid and serverIdent, then opens
     * the AI cloud page with PAY_TYPE 4.
     */
    public void onClickSettingCloud(View view) {

        if(DeviceManagerment.DeviceList.isEmpty()){
            getHelper().showMessage(R.string.comm_no_device);
        } else {
            //点击事件埋点
            PayTrackUtil.INSTANCE.trackPayEntryClick("cloud", "device_setting", "device_basic_setting_cloud", "pay_service_select", viewModel.sellectUid, null, viewModel.serverIdent, null);
            ARouter.getInstance().build("/pay/main/ai_cloud")
                    .withString("uid", viewModel.sellectUid)
                    .withString("iccid", viewModel.iccid)
                    .withString("name", viewModel.currDevice.deviceInfo.nickName)
                    .withInt("PAY_TYPE", 4).navigation();
        }
    }

    /**
     * A non-owner gets a plain confirmation that removes the device from the server only, through
     * deleteServerDevice(false). An owner, or a missing currDevice, goes to the checked removal
     * dialog.
     */
    public void onClickDelete(View view) {
        if(null != showComfirmDialog && showComfirmDialog.isShowing()){
            showComfirmDialog.dismiss();
        }
        if(null != viewModel.currDevice && null != viewModel.currDevice.deviceInfo && viewModel.currDevice.deviceInfo.owner != 1){ //非拥有者账号，直接从服务器移除
            showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.setting_remove_tip_title),
                    getString(R.string.comm_cancel), getString(R.string.setting_remove), null, view1 -> {
                        showComfirmDialog.dismiss();
                        showWaitDialog();
                        viewModel.deleteServerDevice(false);
                    }, 3);
        } else {
            // A type 35 device attached to a factory router cannot be removed, and the method
            // returns after showing the notice.
            if(null != viewModel.currDevice && null != viewModel.currDevice.deviceInfo && viewModel.currDevice.deviceInfo.deviceType == 35){
                boolean isFactory = viewModel.isCameraBelongFactoryRouter();
                LogUtils.iTag(TAG,"onClickDelete Uid:"+viewModel.sellectUid+
                        " ，camera.deviceInfo.belong="+viewModel.currDevice.deviceInfo.belong+",hasFinishLoginP4P="+viewModel.hasFinishLoginP4P+"，isFactory="+isFactory);
                if(isFactory){
                    showCameraCannotRemoveDialog();
                    return;
                }
            }

            // When a package is bound to the user, an extra warning message is added to the
            // removal dialog.
            if(null != viewModel.currDevice && null != viewModel.currDevice.deviceInfo && viewModel.currDevice.deviceInfo.is_pkg_bound_on_user){
                setShowComfirmDialog(getString(R.string.setting_remove_tip_title),getString(R.string.setting_remove_tip_msg4));
            }else {
                setShowComfirmDialog(getString(R.string.setting_remove_tip_title), null);
            }
        }
    }

    public void onClickSettingAlexaLl(View view){
        // The wait dialog stays up until a result arrives. The network login runs on a new thread,
        // and both outcomes are posted back with runOnUiThread because they touch the UI.
        showWaitDialog();
        new Thread() {
            public final void showAlexaResult (final String result) {
                // Any result other than "success" is shown to the user as text; the wait dialog
                // closes either way.
                if (!(result.equals("success"))) {
                    getHelper().showMessage(result);
                }

                dismissWaitDialog();
            }

            public final void showAlexaFailure () {
                getHelper().showMessage(getString(R.string.comm_fail));
                dismissWaitDialog();
            }

            @Override
            public void run() {
                AlexaUtil alexaUtil = new AlexaUtil();
                // Logs in with the stored user name and password; a null token URL is treated as
                // failure.
                String tokenUrl = alexaUtil.loginByPost(getHelper().getConfig("USER_NAME"), getHelper().getConfig("USER_PASSWORD"), "ALEXA_CLIENT_ID");

                LogUtils.dTag(TAG,"result:" + tokenUrl);
                if (tokenUrl != null) {
                    Util util = new Util();
                    final String result = util.toAlexaService(OfflineSettingActivity.this, alexaUtil.doesAlexaAppSupportAppToApp(OfflineSettingActivity.this), tokenUrl);
                    runOnUiThread(() -> showAlexaResult(result));
                } else {
                    runOnUiThread(() -> showAlexaFailure());
                }
                super.run();
            }

        }.start();
    }

    public void onClickSettingBirdCloud(View view) {
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        // Nothing happens while sList has not been loaded.
        if(null == viewModel.sList){
            return;
        }
        // Devices that ask for traffic sync, outside the simplified Chinese locale, first query
        // traffic; getFlowResultData then chooses between the top-up prompt and the data plan
        // page.
        if(null != viewModel.currDevice && viewModel.currDevice.deviceInfo.policy_suggest_sync_traffic && !UbiaUtil.isLanguageCns()){ //需要同步流量 且非简体中文
            viewModel.getFlowInfo();  //查询流量
        } else {
            if(null != viewModel.currDevice){
                if(viewModel.currDevice.deviceInfo.no_cloud == 1){
                    DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.player_cloud_video_not_supported_according_local), getString(R.string.comm_ok), null);
                    return;
                }
                viewModel.sList.setName(viewModel.currDevice.deviceInfo.nickName);
                if(DeviceManagerment.DeviceList.isEmpty()){
                    getHelper().showMessage(R.string.comm_no_device);
                } else {
                    // PAY_TYPE is 3 when animal is 1 or more, otherwise 2; the nickname is also
                    // copied into sList before navigating.
                    int payType = viewModel.currDevice.deviceInfo.animal >= 1 ? 3 : 2;
                    ARouter.getInstance()
                            .build("/pay/main/ai_cloud")
                            .withString("uid", viewModel.sellectUid)
                            .withString("name", viewModel.currDevice.deviceInfo.nickName)
                            .withString("iccid", viewModel.iccid)
                            .withInt("PAY_TYPE", payType)
                            .navigation();
                }
            } else {
                getHelper().showMessage(R.string.comm_fail);
                return;
            }
        }
    }

    /**
     * Opens the traffic query page for the selected uid and ICCID, or shows the no-device message
     * when the device list is empty.
     */
    public void onClickSettingFlow(View view) {
        if(DeviceManagerment.DeviceList.isEmpty()){
            getHelper().showMessage(R.string.comm_no_device);
        } else {
            ARouter.getInstance()
                    .build("/pay/query/flow")
                    .withString("uid", viewModel.sellectUid)
                    .withString("iccid", viewModel.iccid)
                    .navigation();
        }
    }

    /**
     * A tap always asks to switch to mode 0 through the confirmation dialog.
     */
    public void onClickSettingWorkMode(View view) {
        showConWorkModeDialog(0);
    }

    /**
     * Opens GPS calibration with uid, ICCID and the current device's nickname; currDevice must be
     * set.
     */
    public void onClickGPSCalibration(View view) {
        boolean isGoogle = UbiaAppUtils.isSupportGoogle(getApplication());
        ARouter.getInstance()
                .build("/settings/map/gps_calibration")
                .withString("uid",viewModel.sellectUid)
                .withString("iccid",viewModel.iccid)
                .withString("name",viewModel.currDevice.deviceInfo.nickName)
                .navigation();
    }

}
