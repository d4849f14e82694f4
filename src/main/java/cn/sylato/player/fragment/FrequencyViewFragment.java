/*
 * Drives a PTZ camera's list of frequently used views (device presets), cruise between them, the
 * guard point and a calibration entry, and shows a one-time guide overlay. A load starts in
 * getPresetListBigRefresh: the preset JSON arrives through a PlayerEventSetPresetData
 * subscription, setPresetData keeps the usable entries and then asks the server for snapshot URLs
 * and the device for its cruise list. Each answer sets its own flag, and
 * checkReceiveAllDataUpdateUI waits for both before filling the adapter, rebuilding cruiseDataList
 * and trying the guide. Adding a preset goes device command, reply event, upload-slot request,
 * HTTP PUT, confirm, reload. Deleting goes device command, reply event, server delete, reload. The
 * static mPresetSetRespType chooses which of the two follow-ups the reply event runs.
 */
package cn.sylato.player.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.PtzCruiseInfo;
import cn.sylato.bean.PtzCruisePresetInfo;
import cn.sylato.bean.PtzPresetResp;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventPresetSetResp;
import cn.sylato.mv.data.busevent.PlayerEventSetCruiseData;
import cn.sylato.mv.data.busevent.PlayerEventSetPresetData;
import cn.sylato.mv.data.busevent.PlayerEventShowLinkCalibrationStart;
import cn.sylato.mv.data.busevent.PlayerEventShowSingleCameraCalibrationStart;
import cn.sylato.mv.data.busevent.PlayerEventWatchStatus;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.adapter.HorizontalPresetAdapter;
import cn.sylato.player.base.BasePlayerFragment;
import cn.sylato.player.databinding.PlayerFragmentFrequencyViewBinding;
import cn.sylato.player.manager.FailedRequest;
import cn.sylato.player.manager.PlayerFailedRequestManager;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.viewmodel.FrequencyViewFragmentViewModel;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.guide.lib.GuideViewBundle;
import com.guide.lib.GuideViewFragment;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_ConfirmPtzSnapRequest;
import com.sylato.serverapi.type.UbiaApiType_ConfirmPtzSnapRequestItem;
import com.sylato.serverapi.type.UbiaApiType_DelPtzSnapRequest;
import com.sylato.serverapi.type.UbiaApiType_DelPtzSnapRequestItem;
import com.sylato.serverapi.type.UbiaApiType_GetPtzSnapRequest;
import com.sylato.serverapi.type.UbiaApiType_PtzSnap;
import com.sylato.serverapi.type.UbiaApiType_PutPtzSnapRequest;
import com.sylato.serverapi.type.UbiaApiType_PutPtzSnapRequestItem;
import com.sylato.util.IOTypeRespHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements HorizontalPresetAdapter.OnSwipeListener, so the adapter reports taps, deletes, adds
 * and cruise toggles to onItemClick, onDelClick, onAddClick and onSelect. The class type
 * parameters are declared here but are not used by the base class, which gets the concrete binding
 * and view model types.
 */
public class FrequencyViewFragment<V extends ViewDataBinding, VM extends FrequencyViewFragmentViewModel> extends BasePlayerFragment<PlayerFragmentFrequencyViewBinding, FrequencyViewFragmentViewModel> implements HorizontalPresetAdapter.OnSwipeListener {

    /**
     * Appending the identity hash in hex lets log lines from two live instances of this fragment
     * be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Kept so that showPresetWatchDialog can return early while this dialog is still on screen,
     * instead of stacking a second one.
     */
    private Dialog showPresetWatchDialog;

    private HorizontalPresetAdapter presetListAdapter;//预置点适配器
    /**
     * Replaced on each setPresetData with the full parsed device list, including entries whose
     * isValid is neither 1 nor 2.
     */
    private List<PtzPresetResp> presetRespList = new ArrayList<>();//预置点服务器数据
    /**
     * Only the entries with isValid 1 or 2. The snapshot URLs and cruise indices are written into
     * this list, and it is the list handed to the adapter. setPresetData clears it in place, so
     * the same object is reused.
     */
    private List<PtzPresetResp> presetDataList = new ArrayList<>();//预置点列表

    /**
     * The cruise entries as the device reported them. An entry's position in this list becomes the
     * cruiseIndex of the preset it names.
     */
    private List<PtzCruisePresetInfo> cruiseRespList = new ArrayList<>();//定点巡航服务器数据
    /**
     * The working cruise order, rebuilt from the adapter list and written to the device by
     * sendCruiseDataListToDevice. startCruise needs at least two entries here before it turns
     * cruising on.
     */
    private List<PtzCruisePresetInfo> cruiseDataList = new ArrayList<>();//定点巡航数据

    private Device device;
    private String mDevUID;
    /**
     * The preset last tapped through onItemClick. It stays null until the first tap, and both
     * branches of onClickSetGuardPoint refuse to act without it.
     */
    private PtzPresetResp mSelectItem;
    /**
     * Stays null until the first successful getPresetSnapFromServer. Server entry i is paired by
     * position with presetDataList entry i, not by ptz_index.
     */
    private List<UbiaApiType_PtzSnap> mServerSnapUrlList;

    private static final int PRESET_SET_RESP_TYPE_ADD = 0;
    private static final int PRESET_SET_RESP_TYPE_DEL = 1;

    /**
     * Static, so every instance of this fragment shares it. addPresetToDevice or delPresetToDevice
     * sets it, and the PlayerEventPresetSetResp handler reads it. It starts at 0, the add value.
     */
    private static int mPresetSetRespType;
    /**
     * The list position of the preset being deleted. delPresetSnapToServer uses it again to choose
     * the server snapshot entry.
     */
    private int mWantDelIndex;
    /**
     * The source of the live monitors for snapshots. getSnapshot dereferences it without a check,
     * so setLiveCalibrationFragment must run before any snapshot is taken.
     */
    private LiveCalibrationFragment liveCalibrationFragment;

    /**
     * Set from the device state in setCruiseData and flipped by startCruise. While it is true,
     * onItemClick, onDelClick and onSelect refuse to act and show the cruising message instead.
     */
    private boolean mIsCruising = false;
    /**
     * getPresetListBigRefresh resets these two flags when it sends a request. setCruiseData sets
     * the first and getPresetSnapFromServer sets the second, and the list is rendered only once
     * both are true.
     */
    private boolean isReceiveCruiseData = false;
    private boolean isReceiveServerSnapUrlList = false;
    private Bitmap newPresetBitMap;
    private String newPresetName;

    /**
     * A single debouncing listener serves every button, and its onDebouncingClick dispatches on
     * the view id.
     */
    private MyOnDebouncingClickListener myOnDebouncingClickListener = new MyOnDebouncingClickListener();
    /**
     * Written from outside this class. Any nonzero value blocks the guide, and onClickCalibration
     * chooses its action from the value.
     */
    public int calibrationStep;

    /**
     * Created with only a Callback, so it is bound to the looper of the thread that constructs the
     * fragment. IOCtrlResultCallback sends messages here, and the OkHttp upload callbacks post
     * failure handling back through it.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return handleCommonMessage(msg);
        }
    });

    /**
     * Read from the fragment arguments. showFrequencyGuideAfterCalibrationComplete clears it so
     * the guide can appear later.
     */
    private boolean skipFrequencyViewGuide;
    private GuideViewFragment frequencyGuideViewFragment;

    @Override
    public int initContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return R.layout.player_fragment_frequency_view;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initParam() {
        super.initParam();
        Bundle arguments = getArguments();
        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // arguments bundle that holds "device_uid".
        mDevUID = arguments.getString("device_uid");
        skipFrequencyViewGuide = arguments.getBoolean("EXTRA_SKIP_FREQUENCY_VIEW_GUIDE", false);
    }

    @Override
    public void initData() {
        // initListener reads device.deviceInfo without a null check, so the UID has to resolve to
        // a known device. initAdapter, which runs next, starts the first preset request.
        device = DeviceManagerment.getDevice(mDevUID);
        initListener();
        initAdapter();
    }

    /**
     * 初始化事件监听
     */
    private void initListener(){
        //根据是否在预置点中守护切换按钮布局
        if (DeviceUtil.isWatchInPreset(device.deviceInfo)){
            // Two alternative button rows exist, and exactly one is shown depending on whether the
            // device watches in a preset. INVISIBLE keeps the hidden row's space in the layout.
            binding.rlButtonsIsWatchInPresetTrue.setVisibility(View.VISIBLE);
            binding.rlButtonsIsWatchInPresetFalse.setVisibility(View.INVISIBLE);
        }else {
            binding.rlButtonsIsWatchInPresetTrue.setVisibility(View.INVISIBLE);
            binding.rlButtonsIsWatchInPresetFalse.setVisibility(View.VISIBLE);
        }
        //隐藏预置点功能
        binding.flPtzPreset.setVisibility(DeviceUtil.isSupportPreset(device.deviceInfo)?View.VISIBLE:View.INVISIBLE);
        //隐藏定点巡航
        binding.llCruise.setVisibility(DeviceUtil.isSupportPreset(device.deviceInfo)?View.VISIBLE:View.INVISIBLE);
        binding.llCruiseIsWatchInPresetFalse.setVisibility(DeviceUtil.isSupportPreset(device.deviceInfo)?View.VISIBLE:View.INVISIBLE);
        //隐藏设置守护点
        binding.llEnableGuard.setVisibility(DeviceUtil.isSupportPreset(device.deviceInfo) && (DeviceUtil.isSupportWatch(device.deviceInfo)) ? View.VISIBLE : View.INVISIBLE);
        binding.llSetGuardPoint.setVisibility(DeviceUtil.isSupportPreset(device.deviceInfo) && (DeviceUtil.isSupportWatch(device.deviceInfo)) ? View.VISIBLE : View.INVISIBLE);
        binding.llSetGuardPointIsWatchInPresetFalse.setVisibility(DeviceUtil.isSupportWatch(device.deviceInfo) ? View.VISIBLE : View.INVISIBLE);

        //隐藏箭头控制
        binding.directionView.setVisibility(DeviceUtil.isSupportPtz(device.deviceInfo)?View.VISIBLE:View.INVISIBLE);
        // The calibration entries are hidden when hide_calibration or split_view is 1. Otherwise
        // their visibility stays as the layout declares it.
        if (device.deviceInfo.hide_calibration==1||device.deviceInfo.split_view==1){//隐藏标定
            binding.llCalibration.setVisibility(View.INVISIBLE);
            binding.llCalibrationIsWatchInPresetFalse.setVisibility(View.INVISIBLE);
        }

        //隐藏自动标定
        binding.llAfCalibration.setVisibility(View.INVISIBLE);

        binding.directionView.setData(device);
        binding.rlRoot.setOnClickListener(view -> {
            //拦截空白区的点击
        });
        // Both rows' cruise, guard and calibration controls go to the same listener, which maps
        // the ids from each row to the same actions.
        binding.cbCruise.setOnClickListener(myOnDebouncingClickListener);
        binding.cbCruiseIsWatchInPresetFalse.setOnClickListener(myOnDebouncingClickListener);
        binding.llCruiseIsWatchInPresetFalse.setOnClickListener(myOnDebouncingClickListener);
        binding.cbEnableGuard.setOnClickListener(myOnDebouncingClickListener);
        binding.cbGuardPointIsWatchInPresetFalse.setOnClickListener(myOnDebouncingClickListener);
        binding.cbSetGuardPoint.setOnClickListener(myOnDebouncingClickListener);
        binding.llCalibration.setOnClickListener(myOnDebouncingClickListener);
        binding.llCalibrationIsWatchInPresetFalse.setOnClickListener(myOnDebouncingClickListener);
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // The spinner stays visible until setCruiseData hides it. If the preset request cannot be
        // sent, nothing here hides it.
        binding.pbLoading.setVisibility(View.VISIBLE);
        if (device != null) {
            // The adapter is given the device and its owner field. This fragment registers itself
            // as the adapter's swipe and click callback.
            presetListAdapter = new HorizontalPresetAdapter(getActivity(), device, device.deviceInfo.owner);
            presetListAdapter.setOnSwipeListener(this);
            binding.lvPtzPreset.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            binding.lvPtzPreset.setAdapter(presetListAdapter);
        }
        getPresetListBigRefresh();
    }

    /**
     * Clicks are dropped while the device is not connected. The id checks are independent ifs, but
     * each id matches only one of them.
     */
    public class MyOnDebouncingClickListener extends ClickUtils.OnDebouncingClickListener {
        @Override
        public void onDebouncingClick(View v) {
            // 如果设备不在线直接return
            if(!device.isConnectSuccess())
                return;
            int id = v.getId();
            if (id == R.id.ll_calibration || id == R.id.ll_calibration_is_watch_in_preset_false) {
                onClickCalibration();
            }
            if (id == R.id.cb_cruise || id == R.id.ll_cruise_is_watch_in_preset_false || id == R.id.cb_cruise_is_watch_in_preset_false) {
                // Toggles against mIsCruising, the last known device state, rather than against
                // the checkbox's own checked state.
                startCruise(!mIsCruising);
            }
            if (id == R.id.cb_enable_guard) {
                onClickEnableGuard();
            }
            if (id == R.id.cb_guard_point_is_watch_in_preset_false) {
                // The checkbox's current checked state is passed on and becomes the initial choice
                // in the dialog.
                showPresetWatchDialog(binding.cbGuardPointIsWatchInPresetFalse.isChecked());
            }
            if (id == R.id.cb_set_guard_point) {
                onClickSetGuardPoint();
            }
        }
    }

    /**
     * 根据 AddButton 的水平中心点位于 rlRoot 的左半或右半，选择对应的提示布局
     *
     * @param view AddButton
     * @return 提示位置配置
     */
    private GuideViewPlacement getAddButtonGuideConfig(View view) {
        // Without a target view or root, the left-hand bottom layout is used as a fallback.
        if (view == null || binding == null || binding.rlRoot == null) {
            return new GuideViewPlacement(R.layout.guideview_bottom_left, 4, 6, 0, 0, 0, 0);
        }

        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int parentCenterX = binding.rlRoot.getWidth() / 2;
        // Compares the button's on-screen center x with half the root width. For example, with a
        // root 1080 wide and a 120-wide button at screen x 500, the center is 560, which is
        // greater than 540, so the right-hand layout is chosen.
        boolean isLeftHalf = viewLocation[0] + view.getWidth() / 2 <= parentCenterX;
        if (isLeftHalf) {
            // 中心在左侧
            return new GuideViewPlacement(R.layout.guideview_bottom_left, 4, 6, 0, 0, 0, 0);
        } else {
            // 中心在右侧
            return new GuideViewPlacement(R.layout.guideview_bottom_right, 1, 6, 0, 0, 0, 0);
        }
    }

    /**
     * Each gate returns false early. The final answer comes from the "GUIDE_FREQUENCY_VIEW"
     * preference, the same key that showFrequencyGuide marks through setGuilded once it shows the
     * guide.
     */
    private boolean canShowFrequencyGuide() {
        LogUtils.dTag(TAG, "canShowFrequencyGuide() skipFrequencyViewGuide=" + skipFrequencyViewGuide + " isPresetGuideDataReady()=" + isPresetGuideDataReady());
        if (skipFrequencyViewGuide) {
            return false;
        }
        // Any calibration step other than 0 means calibration is in progress, and the guide is
        // held back until then.
        if (calibrationStep != 0) {
            return false;
        }
        if (!isAdded() || !isResumed() || getActivity() == null || getActivity().isFinishing()) {
            return false;
        }
        if (viewModel == null || !viewModel.isOnActive) {
            return false;
        }
        // isShown also requires every ancestor to be visible and the view attached, so a root
        // inside a hidden container fails this check.
        if (binding == null || binding.rlRoot == null || binding.rlRoot.getVisibility() != View.VISIBLE || !binding.rlRoot.isShown()) {
            return false;
        }
        // For devices that support presets, this waits until the adapter exists and both the
        // cruise list and the server snapshots have arrived.
        if (!isPresetGuideDataReady()) {
            return false;
        }
        return SharedPreferencesMaganger.isNeedGuile(getContext(), "GUIDE_FREQUENCY_VIEW");
    }

    private void onClickCalibration() {
        // Nothing happens unless the device info grants the PTZ permission.
        if (!PermissionUtil.checkUbiaPermission(device.deviceInfo, PermissionUtil.permission_ptz)) {
            return;
        }
        // For two-camera devices the action depends on calibrationStep. Steps 1, 3 and 5 do
        // nothing. Steps 2, 7 and 8 send link calibration command 2 and disable both calibration
        // buttons. Any other step, including 0, posts the event that opens the link calibration
        // start. Single-camera devices post the single-camera start event every time.
        if (DeviceUtil.is2Camera(device.deviceInfo)) {//双目摄像头
            if (calibrationStep == 1) {
                //不处理
            } else if (calibrationStep == 2 || calibrationStep == 7 || calibrationStep == 8) {
                device.advancedSettings.setPtzLinkCalibration(2);
                binding.llCalibration.setEnabled(false);
                binding.llCalibrationIsWatchInPresetFalse.setEnabled(false);
            } else if (calibrationStep == 3 || calibrationStep == 5) {
                //不处理
            } else {
                RxBus.getDefault().post(new PlayerEventShowLinkCalibrationStart());
            }
        } else {//单目
            RxBus.getDefault().post(new PlayerEventShowSingleCameraCalibrationStart());
        }
    }

    private void onClickEnableGuard() {
        if (!device.isConnectSuccess())
            return;

        // Looks for the guard point, the preset with isValid 2, and sends a watch-on command for
        // it with the preset index plus one (index 0 goes as 1). It then reads the setting back
        // and shows the wait dialog. If no preset has isValid 2, a tip dialog is shown and the
        // toggle stays unchanged.
        if (!binding.cbEnableGuard.isChecked()) {
            boolean found = false;
            for (PtzPresetResp presetResp : presetListAdapter.getDataList()) {
                if (presetResp.getIsValid() == 2) {
                    binding.cbEnableGuard.setChecked(true);
                    device.advancedSettings.setPtzPresetWatch(1, 30, presetResp.getIndex() + 1);
                    device.advancedSettings.getPtzPresetWatch();
                    showWaitDialog(30,false);
                    found = true;
                }
            }
            if (!found) {
                DialogUtil.getInstance().showCommTipDialog(getContext(), getString(R.string.player_frequency_view_dialog_start_watch), getString(R.string.comm_ok), null);
            }
        } else {
            // Sends the watch-off command (0, 0) for each preset with isValid 2, again using its
            // index plus one. If there is none, nothing is sent and no dialog appears.
            for (PtzPresetResp presetResp : presetListAdapter.getDataList()) {
                if (presetResp.getIsValid() == 2) {
                    binding.cbEnableGuard.setChecked(false);
                    device.advancedSettings.setPtzPresetWatch(0, 0, presetResp.getIndex() + 1);
                    device.advancedSettings.getPtzPresetWatch();
                    showWaitDialog(30,false);
                }
            }
        }
    }

    private void onClickSetGuardPoint() {
        if (!device.isConnectSuccess())
            return;

        // The branch follows the checkbox state. onItemClick checks it only when the selected
        // preset has isValid 2, so in the else branch mSelectItem is normally the current guard
        // point.
        if (!binding.cbSetGuardPoint.isChecked()) {//要收藏视角
            if (presetListAdapter.getDataList() == null || presetListAdapter.getDataList().isEmpty()) {//没有预置点
                DialogUtil.getInstance().showCommTipDialog(getContext(), getString(R.string.player_please_add_a_frequently_view), getString(R.string.comm_ok), null);
                return;
            }
            if (mSelectItem == null) {
                DialogUtil.getInstance().showCommTipDialog(getContext(), getString(R.string.player_frequency_view_dialog_set_guard_point), getString(R.string.comm_ok), null);
                return;
            }
            // Setting every preset to 1 and then the selected one to 2 leaves at most one guard
            // point, which is what the isValid == 2 loops in onClickEnableGuard rely on.
            for (PtzPresetResp presetResp : presetListAdapter.getDataList()) {
                presetResp.setIsValid(1);
            }
            mSelectItem.setIsValid(2);

            LogUtils.dTag(TAG, "onClickSetGuardPoint() 要收藏 -> notifyDataSetChanged()");
            presetListAdapter.notifyDataSetChanged();
            binding.cbSetGuardPoint.setChecked(true);
            // The selected preset becomes the watch target either way. The guard toggle decides
            // whether watching is sent as on (1, 30) or off (0, 0).
            if (!binding.cbEnableGuard.isChecked()) {
                device.advancedSettings.setPtzPresetWatch(0, 0, mSelectItem.getIndex() + 1);
            } else {
                device.advancedSettings.setPtzPresetWatch(1, 30, mSelectItem.getIndex() + 1);
            }
            device.advancedSettings.getPtzPresetWatch();
            showWaitDialog(30,false);
        } else {//要反收藏
            if (mSelectItem == null) {
                LogUtils.eTag(TAG, "onClickSetGuardPoint mSelectItem == null");
                return;
            }
            mSelectItem.setIsValid(1);
            LogUtils.dTag(TAG, "onClickSetGuardPoint() 要反收藏 -> notifyDataSetChanged()");
            presetListAdapter.notifyDataSetChanged();
            binding.cbSetGuardPoint.setChecked(false);
            // Both branches send the same 0xFE command. The only difference is that an enabled
            // guard toggle is also cleared.
            if (!binding.cbEnableGuard.isChecked()) {
                device.advancedSettings.setPtzPresetWatch(0, 0, 0XFE);//将预置点值设置为 0xFE 关闭守护
            } else {
                binding.cbEnableGuard.setChecked(false);
                device.advancedSettings.setPtzPresetWatch(0, 0, 0XFE);//同时关闭守护服务
            }
            // Each change is followed at once by a read of the watch setting and a wait dialog.
            device.advancedSettings.getPtzPresetWatch();
            showWaitDialog(30,false);
        }
    }

    /**
     * 处理设备的 IO 控制回复
     *
     * @param sessionId
     * @param channelId
     * @param ioType
     * @param data
     * @param type
     */
    public void IOCtrlResultCallback(int sessionId, int channelId, int ioType, byte[] data, int type) {
        // Only IO type 8473 is acted on. It is wrapped in a Message for uiHandler, whose callback
        // shows a success toast and closes the wait dialog. handleCommonMessage does not read
        // msg.obj.
        LogUtils.dTag(TAG, "IOCtrlResultCallback() =" + String.format("0x%04x", ioType));
        if (ioType == 8473) {
            Message msg = new Message();
            msg.obj = data;
            msg.what = ioType;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Returning true marks the message as consumed. Returning false lets the Handler fall through
     * to its own handleMessage.
     */
    public boolean handleCommonMessage(Message msg) {
        switch (msg.what) {
            case 8473:
                CommToastUtil.showToast(UbiaApplication.context, ResourceUtil.getStr(R.string.comm_success), 0, 2);
                dismissWaitDialog();
                return true;
            default:
                return false;
        }
    }


    /**
     * While not cruising, the tapped preset becomes the single selected item and the camera is
     * sent to its index. The set-guard-point checkbox is then checked only if this preset is the
     * guard point. mode is only logged.
     */
    @Override
    public void onItemClick(PtzPresetResp presetResp, int mode) {
        LogUtils.dTag(TAG, "onItemClick mode=" + mode);
        if (!mIsCruising) {
            mSelectItem = presetResp;
            for (PtzPresetResp item : presetListAdapter.getDataList()) {
                item.setIsSelect(false);
            }
            presetResp.setIsSelect(true);

            LogUtils.dTag(TAG, "onItemClick() -> notifyDataSetChanged()");
            presetListAdapter.notifyDataSetChanged();

            LogUtils.dTag(TAG, String.format("presetDataList.size()=" + presetListAdapter.getDataList().size() + " presetResp.getIndex()=" + presetResp.getIndex() + " CruiseIndex=" + presetResp.getCruiseIndex(), cruiseDataList.size()) + " presetResp.getIsValid()=" + presetResp.getIsValid());
            device.advancedSettings.callPtzPreset(presetResp.getIndex());
            binding.cbSetGuardPoint.setChecked(presetResp.getIsValid() == 2);
        } else {
            getHelper().showMessage(R.string.comm_ptz_cruising);
        }
    }

    @Override
    public void onDelClick(PtzPresetResp presetResp) {
        // Only the device command is sent here. The server snapshot is removed later, when the
        // preset-set reply event arrives with the type set to delete.
        if (!mIsCruising) {
            showWaitDialog(30,false);
            delPresetToDevice(presetResp.getIndex());
        } else {
            getHelper().showMessage(R.string.comm_ptz_cruising);
        }
    }

    /**
     * The new preset takes the next index after the list. For example, with three presets at
     * indices 0 to 2 it is added as 3. Unlike delete and select, this does not check mIsCruising.
     */
    @Override
    public void onAddClick() {
        showWaitDialog(30,false);
        addPresetToDevice(presetListAdapter.getDataList().size(), "");
    }

    public void showPresetWatchDialog(boolean isCheck) {
        if (showPresetWatchDialog != null && showPresetWatchDialog.isShowing())
            return;

        // The snapshot may be null, for example when a multi-lens capture lacks a frame, and it is
        // passed to the dialog as it is.
        Bitmap bitmap= getSnapshot();

        // The callback runs only after the user acts, so the showPresetWatchDialog field has been
        // assigned by then. The callback's isCheck is the dialog's own choice and shadows the
        // method parameter.
        showPresetWatchDialog = DialogUtil.getInstance().showPresetWatchDialog(getActivity(), isCheck,bitmap, new DialogUtil.PresetWatchCallback() {
            @Override
            public void setting(ImageView iv_cb, boolean isCheck) {
                try {
                    showPresetWatchDialog.dismiss();
                    // Marks the current position as the watch position, then sends either watch on
                    // with (0x01, 30, 0x00) or watch off with all zeros, and reads the setting
                    // back. Any exception is printed and the wait dialog is then not shown.
                    device.advancedSettings.setPtzPresetCurrWatch();
                    if (isCheck) {
                        device.advancedSettings.setPtzPresetWatch(0x01, 30, 0x00);
                    } else {
                        device.advancedSettings.setPtzPresetWatch(0, 0, 0);
                    }
                    device.advancedSettings.getPtzPresetWatch();
                    showWaitDialog(30,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the cruise list that will hold once the preset at mWantDelIndex is gone. The
     * parameter shadows the field of the same name. It works on clones so the adapter's items keep
     * their values, and remove(int) throws if the position is outside the adapter list.
     */
    private void updateCruiseDataListFromUIWhenDel(int mWantDelIndex) {
        //复制当前预置点列表
        List<PtzPresetResp> presetRespList = new ArrayList<>();
        for (PtzPresetResp presetResp : presetListAdapter.getDataList()) {
            try {
                presetRespList.add((PtzPresetResp) presetResp.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        //删除预置点,重新生成预置点列表
        presetRespList.remove(mWantDelIndex);
        // After the removal the presets are renumbered 0 to n-2, the indices that the later
        // presets move down to.
        for (int i = 0; i < presetRespList.size(); i++) {
            PtzPresetResp presetResp = presetRespList.get(i);
            presetResp.setIndex(i);
        }

        //先排序
        //不这样排序就无法确定位置
        presetRespList.sort((o1, o2) -> Integer.compare(o1.getCruiseIndex(), o2.getCruiseIndex()));

        cruiseDataList.clear();
        for (PtzPresetResp presetResp : presetRespList) {
            if (presetResp.getCruiseIndex() >= 0) {
                PtzCruisePresetInfo cruiseData = new PtzCruisePresetInfo();
                cruiseData.setUcPreset(presetResp.getIndex());
                cruiseData.setUcEnable(1);
                cruiseData.setUcDelaySec(5);
                cruiseDataList.add(cruiseData);
            }
        }

        for (PtzCruisePresetInfo ptzCruiseInfo1 : cruiseDataList) {
            LogUtils.dTag(TAG, "delPresetToDevice() ->   cruiseData.getUcPreset() = " + ptzCruiseInfo1.getUcPreset());
        }
    }

    /**
     * Rebuilds cruiseDataList from clones of the adapter items, ordered by cruiseIndex, without
     * changing any item. Gaps in the numbering disappear: cruise indices 0 and 2 produce a list of
     * two entries.
     */
    private void updateCruiseDataListFromUI() {
        //复制当前预置点列表
        List<PtzPresetResp> presetRespList = new ArrayList<>();
        for (PtzPresetResp presetResp : presetListAdapter.getDataList()) {
            try {
                presetRespList.add((PtzPresetResp) presetResp.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        //先排序
        //不这样排序就无法确定位置
        presetRespList.sort((o1, o2) -> Integer.compare(o1.getCruiseIndex(), o2.getCruiseIndex()));

        // The delay of 5 and the enable value of 1 stored here are not read when the buffer is
        // built. sendCruiseDataListToDevice writes its own 5 and 1.
        cruiseDataList.clear();
        for (PtzPresetResp presetResp : presetRespList) {
            if (presetResp.getCruiseIndex() >= 0) {
                PtzCruisePresetInfo cruiseData = new PtzCruisePresetInfo();
                cruiseData.setUcPreset(presetResp.getIndex());
                cruiseData.setUcEnable(1);
                cruiseData.setUcDelaySec(5);
                cruiseDataList.add(cruiseData);
            }
        }

        for (PtzCruisePresetInfo ptzCruiseInfo1 : cruiseDataList) {
            LogUtils.dTag(TAG, "setCruiseData() ->   cruiseData.getUcPreset() = " + ptzCruiseInfo1.getUcPreset());
        }
    }

    private void sendCruiseDataListToDevice(boolean isCruise) {
        // Byte 0 holds the switch, bytes 1 to 3 stay zero, and the entries start at offset 4. The
        // 68 bytes hold 4 + 16 × 4, so room for 16 entries. A seventeenth would index past the end
        // of the array.
        byte[] pageBufInfo = new byte[68];
        pageBufInfo[0] = (byte) (isCruise ? 1 : 0);//1.巡航开关

        for (PtzCruisePresetInfo ptzCruiseInfo1 : cruiseDataList) {
            LogUtils.dTag(TAG, "sendCruiseListToDevice() ->   cruiseData.getUcPreset() = " + ptzCruiseInfo1.getUcPreset());
        }

        // 每个巡航点占4字节：预置点索引、停留时间、使能
        for (int i = 0; i < cruiseDataList.size(); i++) {
            // For example, the list [1, 0] fills bytes 4 to 7 with 1, 5, 1, 0 and bytes 8 to 11
            // with 0, 5, 1, 0. The fourth byte of each entry is left at zero.
            pageBufInfo[i * 4 + 4] = (byte) cruiseDataList.get(i).getUcPreset();
            pageBufInfo[i * 4 + 5] = 5;
            pageBufInfo[i * 4 + 6] = 1;
            LogUtils.dTag(TAG, String.format("ucPreset=%s,delay=%s,enable=%s", pageBufInfo[i * 4 + 4], pageBufInfo[i * 4 + 5], pageBufInfo[i * 4 + 6]));
        }
        device.advancedSettings.setPtzPresetCruise(pageBufInfo);
    }

    private void startCruise(boolean isCruise) {
        try {
            LogUtils.dTag(TAG, "startCruise() toCruiseOpen=" + isCruise + " size=" + cruiseDataList.size());

            if (isCruise) { //开启巡航
                // Turning cruise on needs at least two cruise points. With fewer, only a tip is
                // shown and nothing is sent. Turning it off always goes through.
                if (cruiseDataList.size() <= 1) {
                    DialogUtil.getInstance().showCommTipDialog(getContext(), getString(R.string.player_add_check_2_frequently_view), getString(R.string.comm_ok), null);
                    return;
                } else {
                    mIsCruising = true;//巡航
                    binding.cbCruise.setChecked(true);
                    binding.cbCruiseIsWatchInPresetFalse.setChecked(mIsCruising);
                }
            } else {
                mIsCruising = false;
                binding.cbCruise.setChecked(false);
                binding.cbCruiseIsWatchInPresetFalse.setChecked(mIsCruising);
            }
            // The whole cruise list is resent together with the new switch value, so the device's
            // list is replaced, not just toggled.
            sendCruiseDataListToDevice(isCruise);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerRxBus() {
        // Every subscription observes on the main thread and is registered through addSubscribe.
        super.registerRxBus();

        //监听IoCtrl事件
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> IOCtrlResultCallback(result.getSid(), result.getChannel(), result.getCommand(), result.getData(), result.getLen()))
        );

        //监听预置点是否开启守护事件
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventWatchStatus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // A sticky subscription, so the latest watch status is delivered even if it
                    // was posted before this fragment subscribed. Both rows' guard checkboxes
                    // follow it.
                    binding.cbEnableGuard.setChecked(event.isOpen());
                    binding.cbGuardPointIsWatchInPresetFalse.setChecked(event.isOpen());
                })
        );

        //接收预置点json数据
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventSetPresetData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Preset and cruise data events are ignored while the view model is inactive.
                    // Such an event does not set its flag, so the list stays unrendered until
                    // another load.
                    if (!viewModel.isOnActive) {
                        return;
                    }
                    setPresetData(data.getJson());
                })
        );

        //接收定点巡航json数据
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventSetCruiseData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (!viewModel.isOnActive) {
                        return;
                    }
                    setCruiseData(data.getJson());
                })
        );

        //接收预置点设置回复
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventPresetSetResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // The reply's content is not inspected. Any reply runs the follow-up for
                    // whichever operation last set mPresetSetRespType.
                    if (mPresetSetRespType == PRESET_SET_RESP_TYPE_ADD) {
                        //添加预置点成功
                        addPresetSnapToServer();
                    } else if (mPresetSetRespType == PRESET_SET_RESP_TYPE_DEL) {
                        //删除预置点成功
                        delPresetSnapToServer();
                    }
                })
        );


    }

    /**
     * 从服务器删除预置点快照
     */
    @SuppressLint("CheckResult")
    private void delPresetSnapToServer() {
        UbiaApiType_DelPtzSnapRequest request = new UbiaApiType_DelPtzSnapRequest();
        request.del_and_sort = true;

        final UbiaApiType_DelPtzSnapRequestItem requestItem = new UbiaApiType_DelPtzSnapRequestItem();
        // The server index is looked up by the device position being deleted. If that position is
        // past the end of the server list, or getPresetSnapFromServer has not loaded
        // mServerSnapUrlList, ptz_index keeps its default value.
        if (mServerSnapUrlList != null && mWantDelIndex < mServerSnapUrlList.size()) {
            requestItem.ptz_index = mServerSnapUrlList.get(mWantDelIndex).ptz_index;
        }
        LogUtils.dTag(TAG, "delPresetSnap() before   mWantDelIndex=" + mWantDelIndex + " server ptz_index=" + requestItem.ptz_index);
        requestItem.device_uid = mDevUID;

        request.items = new ArrayList<>();
        request.items.add(requestItem);

        // On code 0, a success toast is shown and the list is fully reloaded. Other codes are only
        // logged. A network error stores the request, serialized with Gson, as a failed
        // "callDeletePtzSnap" request in PlayerFailedRequestManager.
        ServerApiClient.getApiService().callDeletePtzSnap(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            if (response == null) {
                                return;
                            }
                            LogUtils.dTag(TAG, "delPresetSnap() response:" + response);
                            if (response.getCode() == 0) {
                                LogUtils.dTag(TAG, "delPresetSnap() success   server ptz_index=" + requestItem.ptz_index);
                                CommToastUtil.showToast(getContext(), ResourceUtil.getStr(R.string.player_frequency_view_toast_del_preset_success), 0, 2);
                                getPresetListBigRefresh();
                            } else {
                                LogUtils.e(TAG, "delPresetSnap error msg=" + response.getMsg());
                            }
                        }
                        , throwable -> {
                            LogUtils.eTag(TAG, "delPresetSnap onFailure:" + throwable.getMessage() + throwable.getCause());
                            //保存删除失败的请求
                            FailedRequest failedRequest = new FailedRequest("callDeletePtzSnap", new Gson().toJson(request));
                            PlayerFailedRequestManager
                                    .getInstance(getContext())
                                    .saveFailedRequest(failedRequest);
                        });
    }

    /**
     * 切换定点巡航
     *
     * @param presetResp
     */
    @Override
    public void onSelect(PtzPresetResp presetResp) {
        // Membership changes are refused while cruising, so the buffer sent below with the switch
        // off matches the current state.
        if (mIsCruising) {
            getHelper().showMessage(R.string.comm_ptz_cruising);
            return;
        }

        // A preset not in cruise is appended, and its cruiseIndex becomes the new last position.
        // That appended entry only serves to compute this index, because
        // updateCruiseDataListFromUI clears and rebuilds cruiseDataList right after.
        if (presetResp.getCruiseIndex() == -1) {
            //添加到巡航
            PtzCruisePresetInfo cruiseData = new PtzCruisePresetInfo();
            cruiseData.setUcPreset(presetResp.getIndex());
            cruiseData.setUcEnable(1);
            cruiseData.setUcDelaySec(5);
            cruiseDataList.add(cruiseData);
            presetResp.setCruiseIndex(cruiseDataList.size() - 1);
        } else {
            // Only the last cruise point can be removed. For example, with a cruise size of 3, a
            // preset at cruiseIndex 1 stays (2 < 3), while one at 2 is set back to -1.
            if (presetResp.getCruiseIndex() + 1 < cruiseDataList.size()) {
                //do nothing
            } else {
                //移除巡航
                presetResp.setCruiseIndex(-1);
            }
        }

        //比对数据,赋值给页面
        updateCruiseDataListFromUI();

        sendCruiseDataListToDevice(false);

        LogUtils.dTag(TAG, "cruiseDataList size=" + cruiseDataList.size());
        presetListAdapter.notifyDataSetChanged();
    }


    /**
     * 接收预置点json数据
     *
     * @param json
     */
    public void setPresetData(String json) {
        LogUtils.dTag(TAG, "setPresetData() viewModel.isOnActive=" + viewModel.isOnActive + " json=" + json);
        // The TypeToken captures the generic List<PtzPresetResp> type that Gson needs to build the
        // element objects.
        Type type = new TypeToken<List<PtzPresetResp>>() {
        }.getType();
        presetRespList = new Gson().fromJson(json, type);
        presetDataList.clear();
        for (PtzPresetResp presetResp : presetRespList) {
            // Only isValid 1 (a normal preset) and 2 (the guard point) are shown. Any other value
            // is dropped from the list.
            if (presetResp.getIsValid() == 1 || presetResp.getIsValid() == 2) {
                presetDataList.add(presetResp);
            }
        }
        // The server snapshot request and the device cruise request run in parallel. Both read
        // presetDataList, so it is filled before either one starts.
        getPresetSnapFromServer();
        getCruiseListFromDevice();
    }

    /**
     * 接收巡航json数据
     *
     * @param json
     */
    public void setCruiseData(String json) {
        LogUtils.dTag(TAG, "setCruiseData() json=" + json);
        // Hides the spinner that initAdapter showed, as soon as cruise data arrives.
        binding.pbLoading.setVisibility(View.GONE);

        PtzCruiseInfo captureResp = new Gson().fromJson(json, PtzCruiseInfo.class);
        cruiseRespList = captureResp.getPtzCruisePresetInfo();
        // Only ucEnable == 1 counts as cruising.
        mIsCruising = captureResp.getUcEnable() == 1;
        //把获取到的数据显示
        for (PtzPresetResp presetResp : presetDataList) {
            for (int i = 0; i < cruiseRespList.size(); i++) {
                PtzCruisePresetInfo cruiseData = cruiseRespList.get(i);
                if (cruiseData.getUcPreset() == presetResp.getIndex() && cruiseData.getUcEnable() == 1) {
                    presetResp.setCruiseIndex(i);
                    break;
                }
            }
        }
        isReceiveCruiseData = true;
        // Runs before the checkboxes are synced. If the server snapshots are already in, this call
        // renders the list.
        checkReceiveAllDataUpdateUI("setCruiseData()");
        binding.cbCruise.setChecked(mIsCruising);
        binding.cbCruiseIsWatchInPresetFalse.setChecked(mIsCruising);
    }

    @Override
    public void onPause() {
        // The guide is dismissed before the base pause runs. On each pause, setPtzLevel is then
        // sent with 0 and the device's stored speed level.
        releaseFrequencyGuide();
        super.onPause();
        device.advancedSettings.setPtzLevel(0, device.deviceInfo.speedLevel);
    }

    @Override
    public void onDestroy() {
        releaseFrequencyGuide();
        super.onDestroy();
        // Removes any queued uiHandler messages and posts, such as the 8473 toast or an upload
        // failure, so they do not run after destroy.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setLiveCalibrationFragment(LiveCalibrationFragment liveCalibrationFragment) {
        this.liveCalibrationFragment = liveCalibrationFragment;
    }

    /**
     * 将预置保存到设备上
     *
     * @param index
     * @param name
     */
    private void addPresetToDevice(int index, String name) {
        // The type is set after the command, but the reply is observed on the main thread through
        // RxBus, so it is handled later and reads the new value.
        device.advancedSettings.setPtzPreset(index, 0, name);
        mPresetSetRespType = PRESET_SET_RESP_TYPE_ADD;
        // Resends the current cruise points with the current cruise switch.
        sendCruiseDataListToDevice(mIsCruising);
    }

    private void delPresetToDevice(int index) {
        // Operation 1 deletes the preset on the device. The position is kept for the server
        // cleanup, and cruise is resent switched off with the deleted preset removed and the
        // others renumbered.
        device.advancedSettings.setPtzPreset(index, 1, "");
        mPresetSetRespType = PRESET_SET_RESP_TYPE_DEL;
        mWantDelIndex = index;//要删除的预置点索引

        //更新定点巡航数据
        updateCruiseDataListFromUIWhenDel(index);
        sendCruiseDataListToDevice(false);
    }


    /**
     * Runs on the device's reply to an add. Without the server list there is no index to build on,
     * so the add ends with a failure toast.
     */
    private void addPresetSnapToServer() {
        if (mServerSnapUrlList == null) {
            LogUtils.dTag(TAG, "addPreset () exception mServerSnapUrlList is null");
            CommToastUtil.showToast(R.string.comm_fail);
            addPresetSnapToServerFailed();
            return;
        }
        //新快照的索引为服务器上最大索引加1
        int maxIndex = 0;
        for (int i = 0; i < mServerSnapUrlList.size(); i++) {
            UbiaApiType_PtzSnap serverPresetSnap = mServerSnapUrlList.get(i);
            if (serverPresetSnap.ptz_index > maxIndex) {
                maxIndex = serverPresetSnap.ptz_index;
            }
        }
        maxIndex++;

        //保存当前截图
        Bitmap mergedBitmap = getSnapshot();
        // A null snapshot, for example when one lens of a multi-lens device has no frame, ends the
        // add with a failure toast before anything is uploaded.
        if (mergedBitmap != null) {
            showWaitDialog();
            putPresetSnap(maxIndex, "", BitmapUtil.bitmapToBytes(mergedBitmap));
        } else {
            LogUtils.dTag(TAG, "addPreset () exception mergedBitmap is null");
            CommToastUtil.showToast(R.string.comm_fail);
            addPresetSnapToServerFailed();
        }
    }

    private void addPresetSnapToServerFailed(){
    }

    /**
     * Reached from the upload callbacks through uiHandler and from a non-zero confirm code. It
     * shows the failure toast and closes the wait dialog opened in addPresetSnapToServer.
     */
    private void onAddPresetSnapFailed() {
        CommToastUtil.showToast(R.string.comm_fail);
        dismissWaitDialog();
        addPresetSnapToServerFailed();
    }

    /**
     * The guide is dismissed only if it is attached, but the reference is cleared in every case,
     * so a later showFrequencyGuide builds a fresh one.
     */
    private void releaseFrequencyGuide() {
        if (frequencyGuideViewFragment != null && frequencyGuideViewFragment.isAdded()) {
            frequencyGuideViewFragment.dismiss();
        }
        frequencyGuideViewFragment = null;
    }

    /**
     * Builds one guide from separate steps. Each step is added only when its target view is
     * visible and has a size, and hasGuide records whether any step was added. Preset-related
     * steps are added only when the device supports presets.
     */
    private void showFrequencyGuide() {
        if (!canShowFrequencyGuide()) {
            LogUtils.dTag(TAG, "tryShowFrequencyGuide() return because canShowFrequencyGuide() return false");
            return;
        }

        GuideViewFragment.Builder builder = new GuideViewFragment.Builder();
        boolean hasGuide = false;
        hasGuide |= addFrequencyGuideBundle(builder, binding.directionView, R.string.player_guide_click_the_pantilt_unit_to_control,
                new GuideViewPlacement(R.layout.guideview_top_left, 3, 5, 0, 0, 0, 0));

        if (isPresetGuideSupported() && presetListAdapter != null) {
            View addButton = presetListAdapter
                    .findVisibleItemChildView(binding.lvPtzPreset, presetListAdapter.getAddButtonPosition(), R.id.addButton);
            // The add button can be partly scrolled off the horizontal list, so it gets a step
            // only when fully on screen. Its hint side comes from getAddButtonGuideConfig.
            if (isAddButtonFullyVisible(addButton)) {
                hasGuide |= addFrequencyGuideBundle(builder, addButton, R.string.player_guide_click_to_add_a_preset_position,
                        getAddButtonGuideConfig(addButton));
            }

            // The image and cruise circle steps point at the first list item, if that item is
            // currently laid out.
            View presetImg = presetListAdapter.findVisibleItemChildView(binding.lvPtzPreset, 0, R.id.preset_img);
            hasGuide |= addFrequencyGuideBundle(builder, presetImg, R.string.player_guide_click_a_preset_position_to_move,
                    new GuideViewPlacement(R.layout.guideview_bottom_left, 4, 6, 0, 0, 0, 0));

            View cruiseCountView = presetListAdapter.findVisibleItemChildView(binding.lvPtzPreset, 0, R.id.cruise_count_rl);
            hasGuide |= addFrequencyGuideBundle(builder, cruiseCountView, R.string.player_guide_click_the_circle_below_a_preset_position,
                    new GuideViewPlacement(R.layout.guideview_bottom_left, 4, 6, 0, 0, 0, 0));
        }

        // The first-row control is preferred, with the alternate row as the fallback. Each uses
        // its own hint layout, and with neither visible the step is left out.
        View cruiseView = getVisibleView(binding.llCruise, binding.llCruiseIsWatchInPresetFalse);
        if (cruiseView == binding.llCruise) {
            hasGuide |= addFrequencyGuideBundle(builder, cruiseView, R.string.player_guide_click_cruise_to_move,
                    new GuideViewPlacement(R.layout.guideview_bottom_left, 4, 6, 0, 0, 0, 0));
        } else if (cruiseView == binding.llCruiseIsWatchInPresetFalse) {
            hasGuide |= addFrequencyGuideBundle(builder, cruiseView, R.string.player_guide_click_cruise_to_move,
                    new GuideViewPlacement(R.layout.guideview_top_left, 3, 5, 0, 0, 0, 0));
        }

        // The two guard-point views get different texts: the first row explains the guard point,
        // the alternate row explains enabling guard.
        View guardPointView = getVisibleView(binding.llSetGuardPoint, binding.llSetGuardPointIsWatchInPresetFalse);
        if (guardPointView == binding.llSetGuardPoint) {
            hasGuide |= addFrequencyGuideBundle(builder, guardPointView, R.string.player_guide_after_clicking_a_preset_position,
                    new GuideViewPlacement(R.layout.guideview_top_right, 2, 5, 0, 0, 0, 0));
        } else if (guardPointView == binding.llSetGuardPointIsWatchInPresetFalse) {
            hasGuide |= addFrequencyGuideBundle(builder, guardPointView, R.string.player_guide_click_to_enable_guard,
                    new GuideViewPlacement(R.layout.guideview_top_right, 2, 5, 0, 0, 0, 0));
        }
        hasGuide |= addFrequencyGuideBundle(builder, binding.llEnableGuard, R.string.player_guide_click_to_enable_guard,
                new GuideViewPlacement(R.layout.guideview_bottom_right, 1, 6, 0, 0, 0, 0));

        View calibrationView = getVisibleView(binding.llCalibration, binding.llCalibrationIsWatchInPresetFalse);
        if (calibrationView == binding.llCalibration) {
            hasGuide |= addFrequencyGuideBundle(builder, calibrationView, R.string.player_guide_calibrate_the_pantilt_unit,
                    new GuideViewPlacement(R.layout.guideview_top_left, 3, 5, 0, 0, 0, 0));
        } else if (calibrationView == binding.llCalibrationIsWatchInPresetFalse) {
            hasGuide |= addFrequencyGuideBundle(builder, calibrationView, R.string.player_guide_calibrate_the_pantilt_unit,
                    new GuideViewPlacement(R.layout.guideview_top_left, 3, 5, 0, 0, 0, 0));
        }

        // When no step is added, the preference is not marked, so the guide can still appear on a
        // later attempt.
        if (!hasGuide) {
            return;
        }
        LogUtils.dTag(TAG, "tryShowFrequencyGuide() real show");
        // Marks the guide as shown before showing it. The builder is set non-cancelable, and the
        // guide is shown through the activity's support fragment manager.
        SharedPreferencesMaganger.setGuilded(getContext(), "GUIDE_FREQUENCY_VIEW");
        builder.setCancelable(false);
        frequencyGuideViewFragment = builder.build();
        frequencyGuideViewFragment.show(getActivity().getSupportFragmentManager(), "frequency_view_guide");
    }

    private void tryShowFrequencyGuide() {
        LogUtils.dTag(TAG, "tryShowFrequencyGuide()");
        if (binding == null || binding.rlRoot == null) {
            return;
        }
        // isViewVisible needs a nonzero width and height, so the check runs 300 ms later on
        // rlRoot's queue instead of at once. canShowFrequencyGuide is checked again when it runs.
        binding.rlRoot.postDelayed(() -> showFrequencyGuide(), 300);
    }

    public void showFrequencyGuideAfterCalibrationComplete() {
        LogUtils.dTag(TAG, "showFrequencyGuideAfterCalibrationComplete()");
        // Clearing the skip flag is not enough on its own: calibrationStep must also be 0 for
        // canShowFrequencyGuide to pass.
        skipFrequencyViewGuide = false;
        tryShowFrequencyGuide();
    }

    private boolean isPresetGuideSupported() {
        return device != null && DeviceUtil.isSupportPreset(device.deviceInfo);
    }

    private boolean isPresetGuideDataReady() {
        // Devices without preset support count as ready at once. The others also need the adapter
        // and both load flags.
        return !isPresetGuideSupported() || (presetListAdapter != null && isReceiveCruiseData && isReceiveServerSnapUrlList);
    }

    private boolean addFrequencyGuideBundle(GuideViewFragment.Builder builder, View targetView, int contentTextRes, GuideViewPlacement placement) {
        if (!isViewVisible(targetView)) {
            return false;
        }
        // Each step inflates its own hint layout and uses an 8dp transparent gap around the
        // target. The arrow margin puts half the target width on the start side for left layouts
        // and on the end side for right layouts. For example, a 200-wide target with a left layout
        // gets start 100 and end 0.
        View hintView = View.inflate(getContext(), placement.layoutRes, null);
        int padding = (int) getResources().getDimension(R.dimen.dp_8);
        builder.addGuidViewBundle(new GuideViewBundle.Builder()
                .setTargetView(targetView)
                .setOutlineType(2)
                .setHintView(hintView, hintView.findViewById(R.id.textView), getString(contentTextRes))
                .setDismissOnClicked(true)
                .setTransparentSpace(padding, padding, padding, padding)
                .setHintViewDirection(placement.hintDirection)
                .setHintViewMargin(placement.hintMarginStart, placement.hintMarginTop, placement.hintMarginEnd, placement.hintMarginBottom)
                .setImageViewMargin(placement.isRightAligned() ? 0 : targetView.getWidth() / 2, 0, placement.isRightAligned() ? targetView.getWidth() / 2 : 0, 0)
                .setSkipBtnPosition(placement.skipBtnPosition)
                .build());
        return true;
    }

    /**
     * Returns the preferred view if visible, otherwise the fallback, otherwise null. A null result
     * matches neither branch in showFrequencyGuide.
     */
    private View getVisibleView(View preferredView, View fallbackView) {
        if (isViewVisible(preferredView)) {
            return preferredView;
        }
        if (isViewVisible(fallbackView)) {
            return fallbackView;
        }
        return null;
    }

    private boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    private boolean isAddButtonFullyVisible(View addButton) {
        if (!isViewVisible(addButton)) {
            return false;
        }
        Rect rect = new Rect();
        // getGlobalVisibleRect gives only the clipped on-screen part. For example, a 120-wide
        // button with 40 scrolled off yields a width of 80, which is less than 120, so it is not
        // fully visible.
        return addButton.getGlobalVisibleRect(rect) && rect.width() >= addButton.getWidth() && rect.height() >= addButton.getHeight();
    }

    /**
     * An immutable set of hint settings for one guide step. All four margins are 0 at every call
     * site here.
     */
    public static class GuideViewPlacement {
        public final int layoutRes;
        public final int hintDirection;
        public final int skipBtnPosition;
        public final int hintMarginStart;
        public final int hintMarginTop;
        public final int hintMarginEnd;
        public final int hintMarginBottom;

        public GuideViewPlacement(int layoutRes, int hintDirection, int skipBtnPosition, int hintMarginStart, int hintMarginTop, int hintMarginEnd, int hintMarginBottom) {
            this.layoutRes = layoutRes;
            this.hintDirection = hintDirection;
            this.skipBtnPosition = skipBtnPosition;
            this.hintMarginStart = hintMarginStart;
            this.hintMarginTop = hintMarginTop;
            this.hintMarginEnd = hintMarginEnd;
            this.hintMarginBottom = hintMarginBottom;
        }

        /**
         * The side is decided by the layout resource, and only the two right-hand layouts count as
         * right-aligned.
         */
        public boolean isRightAligned() {
            return layoutRes == R.layout.guideview_top_right || layoutRes == R.layout.guideview_bottom_right;
        }
    }

    @SuppressLint("CheckResult")
    private void getPresetSnapFromServer() {
        UbiaApiType_GetPtzSnapRequest request = new UbiaApiType_GetPtzSnapRequest();
        request.device_uid = mDevUID;

        ServerApiClient.getApiService().callGetPtzSnap(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            if (response == null) {
                                return;
                            }

                            try {
                                if (response.getCode() == 0) {
                                    // The list is replaced only on code 0. An error code keeps the
                                    // previous list, or null.
                                    mServerSnapUrlList = response.getData().ptz_snaps;

                                    LogUtils.dTag(TAG, "getPresetSnapFromServer presetDataList.size()=" + presetDataList.size() + " mServerSnapUrlList.size()=" + mServerSnapUrlList.size());

                                    for (PtzPresetResp ptzPresetResp : presetDataList) {
                                        LogUtils.dTag(TAG, "getPresetSnapFromServer() ptzPresetResp.getIndex()=" + ptzPresetResp.getIndex() + " ptzPresetResp.getUrl()=" + ptzPresetResp.getUrl() + " ptzPresetResp.getCruiseIndex()=" + ptzPresetResp.getCruiseIndex());
                                    }
                                    for (UbiaApiType_PtzSnap serverPresetSnap : mServerSnapUrlList) {
                                        LogUtils.dTag(TAG, "getPresetSnapFromServer() serverPresetSnap.ptz_index=" + serverPresetSnap.ptz_index + " serverPresetSnap.snap_url=" + serverPresetSnap.snap_url);
                                    }
                                    // Snapshot URLs are matched by position, not by ptz_index.
                                    // Server entries beyond the preset count are ignored, and
                                    // presets beyond the server count keep their current URL.
                                    for (int i = 0; i < mServerSnapUrlList.size(); i++) {
                                        UbiaApiType_PtzSnap serverPresetSnap = mServerSnapUrlList.get(i);
                                        if (i <= presetDataList.size() - 1) {
                                            PtzPresetResp ptzPresetResp = presetDataList.get(i);
                                            ptzPresetResp.setUrl(serverPresetSnap.snap_url);
                                        }
                                    }
                                    // 设备上没有预置点而服务器上还有快照时，清理服务器上的快照
                                    if (presetDataList.isEmpty() && !mServerSnapUrlList.isEmpty()) {
                                        PlayerUtils.deleteAllPresetToServer(mDevUID);
                                    }
                                } else {
                                    LogUtils.e(TAG, "getPresetSnapFromServer error msg=" + response.getMsg());
                                }
                                // The flag is set on code 0, on other codes and on a network
                                // error. A null response, or an exception inside this try, returns
                                // without setting it, and the list then stays unrendered.
                                isReceiveServerSnapUrlList = true;
                                checkReceiveAllDataUpdateUI("getPresetSnapFromServer()");
                            } catch (Exception exception) {
                                LogUtils.eTag(TAG, "getPresetSnapFromServer Exception:" + exception.getMessage() + exception.getCause());
                                exception.printStackTrace();
                            }

                        }
                        , throwable -> {
                            LogUtils.eTag(TAG, "getPresetSnapFromServer onFailure:" + throwable.getMessage() + throwable.getCause());
                            isReceiveServerSnapUrlList = true;
                            checkReceiveAllDataUpdateUI("getPresetSnapFromServer()");
                        });
    }

    @SuppressLint("CheckResult")
    private void putPresetSnap(int index, String name, byte[] jpgData) {
        UbiaApiType_PutPtzSnapRequest request = new UbiaApiType_PutPtzSnapRequest();

        final UbiaApiType_PutPtzSnapRequestItem requestItem = new UbiaApiType_PutPtzSnapRequestItem();
        requestItem.name = name;
        requestItem.ptz_index = index;
        requestItem.device_uid = mDevUID;

        request.items = new ArrayList<>();
        request.items.add(requestItem);

        // 先向服务器请求一个上传路径，然后将file上传至该路径
        ServerApiClient.getApiService().callPutPtzSnap(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            if (response == null) {
                                return;
                            }

                            LogUtils.dTag(TAG, "putPresetSnap() response:" + response.getCode());
                            if (response.getCode() == 0) {
                                final UbiaApiType_PtzSnap serverPresetSnap = response.getData().ptz_snaps.get(0);
                                uploadSnap(serverPresetSnap.snap_url, serverPresetSnap.bucket, serverPresetSnap.cloud_provider, index, name, jpgData);
                            } else {
                                LogUtils.e(TAG, "putPresetSnap error msg=" + response.getMsg());
                            }
                        }
                        , throwable -> {
                            LogUtils.eTag(TAG, "putPresetSnap onFailure:" + throwable.getMessage() + throwable.getCause());
                        });
    }

    private void uploadSnap(String uploadUrl, String bucketName, String cloudProvider, int index, String name, byte[] jpgData) {
        LogUtils.dTag(TAG, "uploadSnap url:" + uploadUrl);
        // A new client is built for each upload, and the bytes are PUT with no media type. OkHttp
        // runs both callbacks on its own background thread, so failure handling is posted to
        // uiHandler.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(uploadUrl)
                .put(RequestBody.create(null, jpgData))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                uiHandler.post(FrequencyViewFragment.this::onAddPresetSnapFailed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    LogUtils.eTag(TAG, "uploadSnap http code=" + response.code());
                    response.close();
                    uiHandler.post(FrequencyViewFragment.this::onAddPresetSnapFailed);
                    return;
                }
                // string() reads and closes the body. confirmPresetSnap is called from the
                // background thread, but its request runs on io and its result is observed on the
                // main thread.
                LogUtils.dTag(TAG, response.body().string());
                confirmPresetSnap(index, name, bucketName, cloudProvider, jpgData);
            }
        });
    }

    /**
     * 上传完成后向服务器确认预置点快照
     *
     * @param index         预置点索引
     * @param name          预置点名称
     * @param bucket        服务器返回的 bucket
     * @param cloudProvider 服务器返回的 cloud_provider
     * @param jpgData       快照数据
     */
    @SuppressLint("CheckResult")
    private void confirmPresetSnap(final int index, String name, String bucket, String cloudProvider, byte[] jpgData) {
        // The bucket and cloud provider returned by putPresetSnap are sent back with the same
        // index and name. jpgData is not used in this request.
        UbiaApiType_ConfirmPtzSnapRequestItem item = new UbiaApiType_ConfirmPtzSnapRequestItem();
        item.name = name;
        item.ptz_index = index;
        item.device_uid = mDevUID;
        item.bucket = bucket;
        item.cloud_provider = cloudProvider;
        UbiaApiType_ConfirmPtzSnapRequest request = new UbiaApiType_ConfirmPtzSnapRequest();
        request.items = new ArrayList<>();
        request.items.add(item);
        ServerApiClient.getApiService().callConfirmPtzSnap(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            if (response == null) {
                                return;
                            }
                            if (response.getCode() != 0) {
                                LogUtils.e(TAG, "confirmPresetSnap error msg=" + response.getMsg());
                                onAddPresetSnapFailed();
                                return;
                            }
                            // A response with code 0 leads to the success toast and a full reload.
                            CommToastUtil.showToast(getContext(), ResourceUtil.getStr(R.string.player_frequency_view_toast_add_preset_success), 0, 2);
                            getPresetListBigRefresh();
                        }
                        , throwable -> {
                            // A network error here is only logged. The failure toast and the wait
                            // dialog dismissal happen only for a non-zero code.
                            LogUtils.eTag(TAG, "confirmPresetSnap onFailure:" + throwable.getMessage() + throwable.getCause());

                        });
    }

    /**
     * 触发预置点请求
     */
    private void getPresetListBigRefresh() {
        LogUtils.dTag(TAG, "getPresetListBigRefresh()");
        // The wait dialog and the flag reset happen only when IOTypeRespHelper reports the request
        // as sent. Otherwise the previous state and spinner stay as they are.
        if (IOTypeRespHelper.getPresetList(device)) {
            //超时处理
            showWaitDialog(30,false);

            isReceiveCruiseData = false;
            isReceiveServerSnapUrlList = false;
        }
    }

    private void checkReceiveAllDataUpdateUI(String callFrom) {
        LogUtils.dTag(TAG, "checkCountDownUpdateUI() callFrom=" + callFrom + " isReceiveCruiseData=" + isReceiveCruiseData + " isReceiveServerSnapUrlList=" + isReceiveServerSnapUrlList);
        // Called once by each of the two loaders, and only the second call gets past this check.
        // The flags stay true until the next refresh, so a later cruise or snapshot answer renders
        // the list again.
        if (isReceiveCruiseData && isReceiveServerSnapUrlList) {
            if (presetListAdapter != null) {
                LogUtils.dTag(TAG, "checkCountDownUpdateUI() -> notifyDataSetChanged()");
                // setData must come before updateCruiseDataListFromUI, which rebuilds the cruise
                // order from the adapter's data list.
                presetListAdapter.setData(presetDataList);
            }
            dismissWaitDialog();

            updateCruiseDataListFromUI();
            tryShowFrequencyGuide();
        }
    }

    /**
     * 获取定点巡航列表(请求设备)
     */
    private void getCruiseListFromDevice() {
        LogUtils.dTag(TAG, "getCruiseList() -> advancedSettings.getPtzPresetCruise()");
        // Sends only the read request. The answer is handled in setCruiseData, which matches its
        // entries against the presetDataList that setPresetData has just filtered.
        device.advancedSettings.getPtzPresetCruise();
    }

    @Nullable
    private Bitmap getSnapshot() {
        Bitmap bitmap = null;
        LivePlayerManager monitorManager= liveCalibrationFragment.getLivePlayerManager();
        // Two- and three-lens devices join one frame per monitor and return null if any frame is
        // missing. All other devices, and a null device, use monitor 1 alone.
        if (device != null && DeviceUtil.is2Camera(device.deviceInfo)) { //双镜头
            Bitmap bitmap1 = monitorManager.snapshotAtIndex(liveCalibrationFragment.getMonitor1().getViewId());
            Bitmap bitmap2 = monitorManager.snapshotAtIndex(liveCalibrationFragment.getMonitor2().getViewId());
            LogUtils.dTag(TAG, "getSnapshot() ->   bitmap1=" + bitmap1 + " bitmap2=" + bitmap2);
            if (bitmap1 != null && bitmap2 != null) {
                bitmap = BitmapUtil.joinBitmaps(bitmap1, bitmap2);
            }
        } else if (device != null && DeviceUtil.is3CameraSensor(device.deviceInfo)) {//三镜头
            Bitmap bitmap1 = monitorManager.snapshotAtIndex(liveCalibrationFragment.getMonitor1().getViewId());
            Bitmap bitmap2 = monitorManager.snapshotAtIndex(liveCalibrationFragment.getMonitor2().getViewId());
            Bitmap bitmap3 = monitorManager.snapshotAtIndex(liveCalibrationFragment.getMonitor3().getViewId());
            LogUtils.dTag(TAG, "getSnapshot() ->   bitmap1=" + bitmap1 + " bitmap2=" + bitmap2 + " bitmap3=" + bitmap3);
            if (bitmap1 != null && bitmap2 != null && bitmap3 != null) {
                bitmap = BitmapUtil.joinThreeBitmaps(bitmap1, bitmap2, bitmap3);
            }
        } else {//单镜头
            bitmap = monitorManager.snapshotAtIndex(liveCalibrationFragment.getMonitor1().getViewId());
        }
        return bitmap;
    }
}
