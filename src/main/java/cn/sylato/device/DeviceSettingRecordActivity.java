/*
 * Backs the recording-settings screen for one device, found through the "device_uid" intent extra.
 * initData copies the device's advanced settings and storage sizes into the view model. onCreate
 * then calls initView, which builds four single-choice lists (recording duration, record mode,
 * capture mode, AOV event timeout) and hides rows the device cannot use. initView reads the device
 * that initData stores in the view model. Afterwards, view-model events open dialogs and move each
 * list's selected label, indexing the string arrays kept in this activity's fields.
 */
package cn.sylato.device;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.settings.databinding.ActivitySettingRecordBinding;
import cn.sylato.util.ActivityManager;
import cn.sylato.widget.ListViewUtil;
import cn.sylato.widget.SelectListAdapter;

import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.heytap.mcssdk.utils.LogUtil;

public class DeviceSettingRecordActivity extends BaseCommActivity<ActivitySettingRecordBinding, DeviceSettingRecordViewModel> {
    /**
     * Appends this instance's hash code in hex, so log lines from separate instances of the screen
     * can be told apart.
     */
    private final String TAG = "DeviceSettingRecordActivity@" + Integer.toHexString(hashCode());

    /**
     * Each adapter is paired with the array stored in the matching field below; observers turn a
     * position from the view model into a label by indexing that array.
     */
    private SelectListAdapter captureModeListAdapter;
    private SelectListAdapter aovEventTimeListAdapter;
    private SelectListAdapter listAdapter;
    private SelectListAdapter recordListAdapter;
    /**
     * Holds whichever duration array initDtHunterList or initDTList picked last, so
     * notifyDataSetChangedEvent positions index the list that is actually shown.
     */
    private String[] items;
    private String[] captureItem;
    private String[] aovTimeItem;
    private String[] recordItem;


    @Override
    public int initVariableId() {
        return cn.sylato.settings.BR.viewModel;
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return cn.sylato.settings.R.layout.activity_setting_record;
    }

    @Override
    public void initData() {
        super.initData();
        // Every later lookup depends on this uid; the device and its advancedSettings are read
        // from the manager by it.
        viewModel.uid = getIntent().getStringExtra("device_uid");
        LogUtil.d(TAG, "initData uid = " + viewModel.uid);
        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);
        LogUtil.d(TAG, "initData device = " + viewModel.device);
        // The view model keeps a reference to the device's own settings object, so changes made
        // through viewModel.advancedSettings, such as the clamp in initDTList, are made on the
        // device's settings.
        viewModel.advancedSettings = viewModel.device.advancedSettings;
        viewModel.sdMemoryDisplay = viewModel.advancedSettings.sdMemoryDisplay;
        // Seeds the observable storage sizes; initView later checks them against zero to decide
        // whether the AOV timeout row is shown.
        viewModel.total.set(viewModel.advancedSettings.totalSize);
        viewModel.available.set(viewModel.advancedSettings.freeSize);
        viewModel.showDeviceInfo();
    }

    @Override
    public void initParam() {
        super.initParam();
    }

    @Override
    public void initViewObservable() {
                //弹框的方法
        viewModel.uc.showFormatDialogEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {

                // Confirmation dialog before formatting; the cancel action is passed as null and
                // only the format button has a listener.
                DialogUtil.getInstance().showCommTipDialog(DeviceSettingRecordActivity.this, getString(cn.sylato.UBell.R.string.setting_storage_format_confirm),
                        getString(cn.sylato.UBell.R.string.setting_storage_format_tip),
                        getString(cn.sylato.settings.R.string.comm_cancel),
                        getString(cn.sylato.settings.R.string.setting_format),
                        null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Formatting starts on the settings object and a wait dialog
                                // opens; the dismissWaitDialogEvent observer below is what closes
                                // it.
                                viewModel.advancedSettings.formatSdStorage();
                                showWaitDialog(90);
                            }
                        });
            }
        });
        viewModel.uc.dismissWaitDialogEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {
                dismissWaitDialog();
            }
        });
        viewModel.uc.notifyDataSetChangedEvent.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                // The value 255 is not used as an index; the selected name is set empty instead,
                // the same label initDTList passes when dormancyTime is 255.
                if (position == 255) {
                    listAdapter.name = "";
                } else {
                    listAdapter.name = items[position];
                }
                listAdapter.notifyDataSetChanged();
            }
        });
        viewModel.uc.notifyRecordDataSetChangedEvent.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                // Positions at or beyond the record array's length are ignored, so the previous
                // selection stays in place.
                if (position < recordItem.length) {
                    recordListAdapter.name = recordItem[position];
                    recordListAdapter.notifyDataSetChanged();
                }
            }
        });
        viewModel.uc.aovEventTimeoutDataSetChangedEvent.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                // Sets the shown selection from the position sent by the view model; the label
                // comes from aovTimeItem as loaded in initAovTimeList.
                aovEventTimeListAdapter.name = aovTimeItem[position];
                aovEventTimeListAdapter.notifyDataSetChanged();
            }
        });
        viewModel.uc.captureModeDataSetChangedEvent.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                captureModeListAdapter.name = captureItem[position];
                captureModeListAdapter.notifyDataSetChanged();
            }
        });
        viewModel.uc.showNoSdCardDialogEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {
                DeviceSettingRecordActivity.this.showNoSdCardDialog();
            }
        });
        viewModel.uc.showCloseSdCardDialogEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {
                // AOV devices must confirm through a dialog before recording is closed; any other
                // device closes it right away.
                if (DeviceUtil.isAovDevice(viewModel.device.deviceInfo)){
                    DeviceSettingRecordActivity.this.showCloseSdCardDialog();
                }else {
                    viewModel.closeRecordUI();
                }

            }
        });
    }

    /**
     * Holds the most recent dialog so the click lambdas can dismiss it; each show call replaces
     * the previous reference.
     */
    Dialog showComfirmDialog;

    /**
     * 提示用户未检测到存储卡
     */
    private void showNoSdCardDialog() {
        // Single-button notice: the OK button only dismisses the dialog and changes no state.
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, null, getString(cn.sylato.UBell.R.string.setting_not_detect_storage_card), null,
                getString(cn.sylato.settings.R.string.comm_ok), null, view -> {
                    showComfirmDialog.dismiss();
                });
    }

    /**
     * 提示用户支持关闭存储卡
     */
    private void showCloseSdCardDialog(){
        // Cancel writes 0 back into sdStorage, undoing the toggle; OK calls closeRecordUI. Both
        // buttons then dismiss the dialog.
        showComfirmDialog = DialogUtil.getInstance().showCommTipDialog(this, cn.sylato.settings.R.drawable.comm_ic_warning, getString(cn.sylato.settings.R.string.player_ptz_ai_track_dialog_title), getString(cn.sylato.settings.R.string.setting_aov_recording_is_not_supported),
                getString(cn.sylato.settings.R.string.comm_cancel), getString(cn.sylato.settings.R.string.comm_ok), view -> {
                    //拒绝
                    viewModel.sdStorage.set(0);
                    showComfirmDialog.dismiss();
                }, view -> {
                    //确定
                    viewModel.closeRecordUI();
                    showComfirmDialog.dismiss();
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is registered with the app-wide manager before the base class runs its
        // creation logic.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // The lists and visibility rules are built only after super.onCreate returns.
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


    @SuppressLint({"WrongConstant"})
    private void initView() {
        binding.detailTitle.title.setText(getString(cn.sylato.settings.R.string.setting_record));
        // Order matters: initRecordTime can set isIpcFullTimeRecord through initDTList, and
        // initRecordMode and the visibility checks below read that flag.
        initRecordTime();
        initRecordMode();
        initCaptureMode();
        initAovTimeList();
        //隐藏项
        if (viewModel.device != null) {
            /**
             * 隐藏sd卡选择项
             */
            if (viewModel.device.deviceInfo.newMagic == 0){
                //不支持录像存储选项
                viewModel.sdVisibility.set(View.GONE);
            }
            // With videoToSd equal to 1, the schedule row is always hidden, and the record-mode
            // row is hidden unless full-time recording is on. Otherwise the schedule row is shown
            // only when both defence and long_power are 1.
            if (viewModel.device.advancedSettings.videoToSd==1){
                if (!viewModel.isIpcFullTimeRecord){
                //使能录像存储选项
                viewModel.recordModeVisibility.set(View.GONE);
                }
            viewModel.scheduleVisibility.set(View.GONE);
           }else {
                if (!(viewModel.device.deviceInfo.defence == 1 && viewModel.device.deviceInfo.long_power == 1)) {
                    //不使能录像存储选项 的事件触发设定，只支持LongPower
                    viewModel.scheduleVisibility.set(View.GONE);
                }
            }
            // no_cloud hides both cloud rows, while a providerCloud of 0 on its own hides only the
            // cloud duration row.
            if (viewModel.device.deviceInfo.no_cloud == 1) {
                //不支持云录
                viewModel.cloudVisibility.set(View.GONE);
                viewModel.cloudDurationVisibility.set(View.GONE);
            }
            if (viewModel.device.advancedSettings.providerCloud == 0){
                viewModel.cloudDurationVisibility.set(View.GONE);
            }
            if (DeviceUtil.isQjAovDevice(viewModel.device.deviceInfo)){
                viewModel.sdTitleText.set(getString(cn.sylato.settings.R.string.setting_sd_card_storageaov));
                viewModel.sdTipVisibility.set(View.VISIBLE);
            }else {
                viewModel.sdTitleText.set(getString(cn.sylato.settings.R.string.setting_record_sd));
                viewModel.sdTipVisibility.set(View.GONE);
            }
            // && binds tighter than ||, so the row is hidden for any QJ AOV device, or for a
            // device that is neither T31LNew nor T40L and has no full-time recording. For example,
            // a T40L device that is not QJ AOV keeps the row.
            if (DeviceUtil.isQjAovDevice(viewModel.device.deviceInfo) || !DeviceUtil.isT31LNew(viewModel.device.deviceInfo) && !DeviceUtil.isT40L(viewModel.device.deviceInfo) && !viewModel.isIpcFullTimeRecord) {
                viewModel.recordModeVisibility.set(View.GONE);
            }
            // In AOV work mode 1, record mode is always hidden. The timeout row is also hidden
            // when total or available storage is 0, or when sdStorage is 1. In any other mode the
            // timeout row is hidden.
            if (viewModel.device.deviceInfo.aov_workmode == 1) {
                viewModel.recordModeVisibility.set(View.GONE);
                if (viewModel.total.get() == 0|| viewModel.available.get() == 0 || viewModel.sdStorage.get() == 1){
                    viewModel.aovTimeoutVisibility.set(View.GONE);
                }
            } else {
                viewModel.aovTimeoutVisibility.set(View.GONE);
            }
            int dt = viewModel.device.deviceInfo.deviceType;
            // The capture-mode row stays visible only for the eight deviceType values listed here.
            if (dt!= 12 && dt!= 10&& dt!= 28&& dt!= 29&& dt!= 39&& dt!=60 && dt!=59&&dt!=64) {
                viewModel.captureModeVisibility.set(View.GONE);
            }
            if (viewModel.device.deviceInfo.record_plan == 1) {
                viewModel.recordModeTitle.set(getString(cn.sylato.settings.R.string.comm_video_record_settings));
            } else {
                viewModel.recordModeTitle.set(getString(cn.sylato.settings.R.string.setting_page10_txtRecordSetting));
            }
            // The AOV title is built by joining two string resources with no separator.
            viewModel.aovTimeTitle.set(getString(cn.sylato.settings.R.string.setting_seconds_of_no_activity_to) + getString(cn.sylato.settings.R.string.setting_the_longer_the_delayed_recording_duration));
        }
    }

    private void initRecordTime() {
        // A workMode of 1 uses the hunter duration list; every other value goes through
        // initDTList.
        int dtm = viewModel.device.deviceInfo.workMode;
        if (dtm == 1) {
            initDtHunterList();
        }else {
            initDTList();
        }
        // Non-4G long-power devices keep whatever durationTip already holds. Non-4G devices
        // without long power get tip 3. 4G devices get tip 2 with long power and the plain tip
        // without it.
        if (!DeviceUtil.is4GDevice(viewModel.device.deviceInfo.deviceType)) {
            if (!viewModel.device.deviceInfo.isLongPowerDevice) {
                viewModel.durationTip.set(getString(cn.sylato.settings.R.string.setting_as_the_recording_duration_increases3));
            }
        } else {
            if (viewModel.device.deviceInfo.isLongPowerDevice) {
            viewModel.durationTip.set(getString(cn.sylato.settings.R.string.setting_as_the_recording_duration_increases2));
             }else {
               viewModel.durationTip.set(getString(cn.sylato.settings.R.string.setting_as_the_recording_duration_increases));
           }
        }
    }

    /**
     * aov延伸时间设置
     */
    private void initAovTimeList() {
        //列表选项
        aovTimeItem = getResources().getStringArray(cn.sylato.settings.R.array.aov_event_time);
        // Maps seconds to a list index: 3, 5 and 10 give indexes 1, 2 and 3, and any other value
        // gives 0. For example, an aovEventTimeout of 5 selects aovTimeItem[2], so the array needs
        // at least four entries.
        int sec = viewModel.device.advancedSettings.aovEventTimeout;
        int i = 0;
        switch (sec) {
            case 3:
                i = 1;
                break;
            case 5:
                i = 2;
                break;
            case 10:
                i = 3;
                break;
            default:
                i = 0;
        }
        // The adapter receives the selected label text, not an index.
        aovEventTimeListAdapter = new SelectListAdapter(this, aovTimeItem, aovTimeItem[i]);
        binding.lvAovTimeout.setAdapter(aovEventTimeListAdapter);
        ListViewUtil.setListViewHeightBasedOnChildren( binding.lvAovTimeout);
    }

    /**
     * aov延伸时间设置
     */
    private void initAovTime() {

    }

    /**
     * 拍摄模式设置
     */
    private void initCaptureMode() {
        //列表选项
        captureItem = getResources().getStringArray(cn.sylato.settings.R.array.capture_mode);
        // A uconmode of 1 selects the first capture item; every other value selects the second.
        int i = viewModel.device.deviceInfo.uconmode == 1 ? 0 : 1;
        captureModeListAdapter = new SelectListAdapter(this, captureItem, captureItem[i]);
        binding.listViewMode.setAdapter(captureModeListAdapter);

        ListViewUtil.setListViewHeightBasedOnChildren( binding.listViewMode);
    }

    /**
     * 录像模式
     */
    private void initRecordMode() {

        // With full-time recording, the selection is the second item when dormancyTime is 255 and
        // the first otherwise. Without it, recordMode is used directly as an index, so it must
        // fall within the chosen array.
        if (viewModel.isIpcFullTimeRecord){
            recordItem = getResources().getStringArray(cn.sylato.settings.R.array.ipc_recording_mode);
            recordListAdapter = new SelectListAdapter(this, recordItem, recordItem[viewModel.advancedSettings.dormancyTime == 255?1:0]);
        }else {
            if (viewModel.device.deviceInfo.record_plan == 1) {
                recordItem = getResources().getStringArray(cn.sylato.settings.R.array.recording_settings);
            } else {
                recordItem = getResources().getStringArray(cn.sylato.settings.R.array.recording_mode);
            }
            recordListAdapter = new SelectListAdapter(this, recordItem, recordItem[viewModel.advancedSettings.recordMode]);
        }
        binding.lvRecordMode.setAdapter(recordListAdapter);
        ListViewUtil.setListViewHeightBasedOnChildren( binding.lvRecordMode);
    }

    private void initDtHunterList() {
        viewModel.durationTitle.set(getString(cn.sylato.UBell.R.string.setting_record_cloud_duration));
        items = getResources().getStringArray(cn.sylato.UBell.R.array.dormancytime_hunter_now);
        // The third dot-separated part of firmwareVersion is read as an integer, so "7.53.11"
        // gives 11 and selects the newer array. A missing version, fewer than three parts or a
        // non-numeric part keeps the default array.
        try {
            String[] verSplit = viewModel.device.advancedSettings.firmwareVersion.split("\\.");
            int cdTime = Integer.parseInt(verSplit[2]);
            if (cdTime >= 11) {
                items = getResources().getStringArray(cn.sylato.UBell.R.array.dormancytime_hunter_now_new);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Maps dormancyTime to an index: 1, 15 and 30 give 0, 1 and 2, and 60 gives the last
        // entry. Any other value stays at 0. For example, 60 with a five-entry array selects
        // items[4].
        int dt = viewModel.device.advancedSettings.dormancyTime;
        int i = 0;
        switch (dt) {
            case 1:
                i = 0;
                break;
            case 15:
                i = 1;
                break;
            case 30:
                i = 2;
                break;
            case 60:
                i = items.length - 1;
                break;
        }
        listAdapter = new SelectListAdapter(this, items, items[i]);
        binding.listView.setAdapter(listAdapter);
        ListViewUtil.setListViewHeightBasedOnChildren( binding.listView);
        // Clicks forward only the row position; the view model decides what that position means.
        binding.listView.setOnItemClickListener((parent, view, i1, id) -> viewModel.timeListOnItemClick(i1));
    }

    private void initDTList() {
        int i = 0;
        items = getResources().getStringArray(cn.sylato.UBell.R.array.dormancytime_new);
        if (viewModel != null) {
            if (viewModel.device != null) {
                // A null firmwareVersion returns before any adapter or click listener is attached,
                // leaving binding.listView without an adapter.
                if (viewModel.device.advancedSettings.firmwareVersion == null) {
                    return;
                }
                // T31LNew and T40L devices use record_time indexed by recduration: 5 gives 0, 10
                // gives 1, and both 20 and 30 give 2. Any other value gives 0.
                if (DeviceUtil.isT31LNew(viewModel.device.deviceInfo) || DeviceUtil.isT40L(viewModel.device.deviceInfo)) {
                    viewModel.durationTitle.set(getString(cn.sylato.UBell.R.string.setting_record_cloud_duration));
                    items = getResources().getStringArray(cn.sylato.UBell.R.array.record_time);
                    switch (viewModel.device.deviceInfo.recduration) {
                        case 5:
                            i = 0;
                            break;
                        case 10:
                            i = 1;
                            break;
                        case 20:
                            i = 2;
                            break;
                        case 30:
                            i = 2;
                            break;
                        default:
                            i = 0;
                            break;

                    }
                }else {
                    viewModel.durationTitle.set(getString(cn.sylato.UBell.R.string.setting_record_sleep_delay));
                    // The third dot-separated part of the firmware version picks the branch. Here
                    // the parse is not inside a try block, so this path needs at least three
                    // numeric parts.
                    String[] verSplit = viewModel.advancedSettings.firmwareVersion.split("\\.");
                    int cdTime = Integer.parseInt(verSplit[2]);
                    // On patch 12, Wi-Fi devices switch to the Wi-Fi array and turn on full-time
                    // recording, while 4G devices keep dormancytime_new. The values 15, 30 and 60
                    // map to 0, 1 and 2, and 255 maps to the last entry.
                    if (cdTime == 12) {
                        //录像时长列表
                        //根据是否为4G设备
                        if (!viewModel.device.deviceInfo.is4GDevice){
                            //WIFI
                            items = getResources().getStringArray(cn.sylato.UBell.R.array.dormancytime_new_wifi);
                            viewModel.isIpcFullTimeRecord = true;
                        }
                        switch (viewModel.advancedSettings.dormancyTime) {
                            case 15:
                                i = 0;
                                break;
                            case 30:
                                i = 1;
                                break;
                            case 60:
                                i = 2;
                                break;
                            case 255:
                                i = items.length - 1;
                                break;
                        }
                    } else {
                        // The newer arrays are used only when compareVer(firmwareVersion, "7.53")
                        // is false and either the device is 4G, or deviceType is at least 3 and
                        // compareVer(firmwareVersion4G, "1.29") is false.
                        if ((viewModel.device.deviceInfo.is4GDevice
                                && !viewModel.advancedSettings.compareVer(viewModel.advancedSettings.firmwareVersion,"7.53"))
                                || (!viewModel.advancedSettings.compareVer(viewModel.advancedSettings.firmwareVersion,"7.53")
                                && viewModel.device.deviceInfo.deviceType >= 3
                                && !viewModel.advancedSettings.compareVer(viewModel.advancedSettings.firmwareVersion4G,"1.29"))){
                            items = getResources().getStringArray(cn.sylato.UBell.R.array.dormancytime_now);
                            try {
                                String[] verSplit1 = viewModel.advancedSettings.firmwareVersion.split("\\.");
                                int cdTime1 = Integer.parseInt(verSplit1[2]);
                                // From patch 11 on, the later checks overwrite one another in
                                // order. An in-car type (30, 46 or 63) first gets
                                // record_time_incar with the flag off. If that device is not 4G,
                                // the Wi-Fi check then replaces it with the Wi-Fi array and turns
                                // the flag back on.
                                if (cdTime1 >= 11){
                                    viewModel.durationTitle.set(getString(cn.sylato.UBell.R.string.setting_record_cloud_duration));
                                    items = getResources().getStringArray(cn.sylato.UBell.R.array.dormancytime_new_now);
                                    viewModel.isIpcFullTimeRecord = true;
                                    if (viewModel.device.deviceInfo.deviceType == 30 || viewModel.device.deviceInfo.deviceType == 46 || viewModel.device.deviceInfo.deviceType == 63 ){
                                        //车载设备
                                        if (viewModel.advancedSettings.dormancyTime > 15){
                                            // This clamp writes to the shared settings object, so
                                            // a stored value of 30 becomes 15 before the index is
                                            // chosen.
                                            viewModel.advancedSettings.dormancyTime = 15;
                                        }
                                        items = getResources().getStringArray(cn.sylato.UBell.R.array.record_time_incar);
                                        viewModel.isIpcFullTimeRecord = false;
                                    }
                                    if (!viewModel.device.deviceInfo.is4GDevice){
                                        //WIFI
                                        items = getResources().getStringArray(cn.sylato.UBell.R.array.dormancytime_new_now_wifi);
                                        viewModel.isIpcFullTimeRecord = true;
                                    }else {
                                        //4G
                                        if (DeviceUtil.isPetRecorder(viewModel.device.deviceInfo.deviceType)||viewModel.device.deviceInfo.deviceType == 19){
                                            //宠物录像设备
                                            items = getResources().getStringArray(cn.sylato.UBell.R.array.record_time);
                                            viewModel.isIpcFullTimeRecord = false;
                                        }
                                    }
                                }
                                // The same mapping runs whether or not the patch was at least 11:
                                // 1, 15, 30 and 60 give 0 to 3, and 255 gives the last entry. Any
                                // other value, or a version that fails to parse, gives index 0.
                                switch (viewModel.advancedSettings.dormancyTime) {
                                    case 1:
                                        i = 0;
                                        break;
                                    case 15:
                                        i = 1;
                                        break;
                                    case 30:
                                        i = 2;
                                        break;
                                    case 60:
                                        i = 3;
                                        break;
                                    case 255:
                                        i = items.length - 1;
                                        break;
                                    default:
                                        i = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                i = 0;
                            }
                        }else {
                            // Older firmware uses the base array. Values other than 15, 30, 60 and
                            // 255 leave the index at 0.
                            items = getResources().getStringArray(cn.sylato.UBell.R.array.dormancytime);
                            switch (viewModel.advancedSettings.dormancyTime) {
                                case 15:
                                    i = 0;
                                    break;
                                case 30:
                                    i = 1;
                                    break;
                                case 60:
                                    i = 2;
                                    break;
                                case 255:
                                    i = items.length - 1;
                                    break;
                            }
                        }
                    }

                }
                // When dormancyTime is 255, an empty label is passed instead of items[i], matching
                // the empty name the notify observer sets for position 255.
                listAdapter = new SelectListAdapter(this, items, viewModel.advancedSettings.dormancyTime == 255 ? "" : items[i]);
                binding.listView.setAdapter(listAdapter);
                ListViewUtil.setListViewHeightBasedOnChildren( binding.listView);
                // For full-time devices, a click first posts 0 to the record event, which the
                // observer above turns into the first record-mode label, and only then forwards
                // the position to the view model.
                binding.listView.setOnItemClickListener((parent, view, i1, id) -> {
                    if (viewModel.isIpcFullTimeRecord){
                        viewModel.uc.notifyRecordDataSetChangedEvent.setValue(0);
                    }
                    viewModel.timeListOnItemClick(i1);
                });
            }
        }
    }
}
