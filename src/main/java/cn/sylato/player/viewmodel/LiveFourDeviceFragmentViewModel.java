/*
 * Backs a multi-device live view in which each tile's state is a LiveData looked up by device uid,
 * with connections and rendering done by injected connect managers and a player manager. initData
 * turns a JSON uid list into deviceList, and the setters inject the managers; both must come
 * before onResume, which starts the clients that onPause, onDestroy and the background event stop.
 * Client status and login events arrive over RxBus on the main thread and become uiHandler
 * messages that switch tiles between loading, reconnect and diagnosis. Devices whose 4G relay does
 * not list them are kept out of preview and shown the relay data-plan dialog instead.
 */
package cn.sylato.player.viewmodel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.AppOnBackgroundEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.data.busevent.PlayerEventShowPermissionEvent;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.player.R;
import cn.sylato.player.bean.DeviceLoginData;
import cn.sylato.player.bean.OfflineReason;
import cn.sylato.player.repository.PlayerRepository;
import cn.sylato.player.util.ReportUtils;
import cn.sylato.util.MD5Util;
import cn.sylato.util.QRcodeUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.RelayDeviceConnectManager;
import com.cysatec.deviceHandle.RelayLivePlayerManager;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_DeviceUpdateRequest;
import com.sylato.serverapi.type.UbiaApiType_DiagHelpDoc;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceBindingInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceBindingInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceDiagnoseHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceDiagnoseHelpDocRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * <p>描述：多设备播放界面VM
 */
public class LiveFourDeviceFragmentViewModel extends BaseAbViewModel<PlayerRepository> {

    /**
     * The identity hash in the tag lets log lines from several live instances of this view model
     * be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    //客户端
    private Map<String, RelayDeviceConnectManager> connectManagers;

    /**
     * Filled by initData from currentDevice; mDevUID also prefixes the per-device config keys read
     * and written in the login callback.
     */
    public DeviceInfo mDevice = null;
    public String mDevUID;//设备的UID

    /**
     * Null until initData runs, so every method that walks or indexes it needs initData first. Its
     * order follows the JSON uid list, minus uids that DeviceManagerment cannot find.
     */
    public List<Device> deviceList;

    /**
     * 是否收到过设备登录回调
     */
    protected boolean isDeviceLoginCallbackToUiInterface = false;

    /**
     * Read from preferences only on the first resume, per user name.
     */
    private boolean defaultMute;
    /**
     * While true, onPause leaves the clients running. It is set from the permission RxBus event
     * and cleared on every onResume.
     */
    public boolean isShowPermission;

    public boolean isCharge = false;    //是否正在充电

    public int battery;                //电池容量

    public int sdStatus;                //sd卡状态

    public int tempture = Integer.MIN_VALUE;//电池温度

    public int onlineNum;

    private int OFFLINE_TIME = 30 * 1000;//无心跳多久算离线

    private int viewTimeOutMs = 5 * 1000;//登录设备超时
    public boolean isSettingBack;

    private boolean defaultPlaybackMute;//回放中是否默认静音
    /**
     * Message code for uiHandler, kept apart from the other codes it handles (7, 6, -2005 and
     * -2010).
     */
    public static final int CHECK_ICCID = 0xe0;


    //视频ui渲染层
    private RelayLivePlayerManager playerManager;
    //清晰视频
    private int streamType = 0;

    /**
     * Holds the fallback state for wrong view passwords, shared by all tiles: empty, then
     * defaultPwdA, then defaultPwdB, then a dialog. A non-empty value also sends checkPassword
     * down the binding-info path.
     */
    private String defaultPwd = "";//本地保存的默认密码
    /**
     * The two fallback view passwords, tried in this order by the -2005 branch of uiHandler.
     */
    private String defaultPwdA = "iotCam31";
    private String defaultPwdB = "admin";

    /**
     * Cleared at the end of onResume, so the stored default-mute preference is applied only once
     * per view model.
     */
    public boolean isFirstResume = true; //true 表示第一次onResume，需要加载默认静音设置

    /**
     * Each of these maps is keyed by device uid. The uiHandler cases call get(did) without a null
     * check, so a uid missing from a map throws there, and the enclosing catch only prints it.
     */
    public Map<String, MutableLiveData<Integer>> reconnectBtnVisibilityMap = new HashMap<>();

    public Map<String, MutableLiveData<Integer>> tvDiagnosisVisibilityMap = new HashMap<>();

    public Map<String, MutableLiveData<Integer>> playLoadingViewVisibilityMap = new HashMap<>();

    public Map<String, MutableLiveData<Integer>> ReconnectFourLayoutMap = new HashMap<>();

    /**
     * reconnect finds a uid by searching this map for the command's value, so each uid needs its
     * own command instance.
     */
    public Map<String, BindingCommand> bindingCommandsMap = new HashMap<>();

    public List<MutableLiveData<Integer>> reconnectBtnVisibilityList = new ArrayList<>();

    public List<MutableLiveData<Integer>> tvDiagnosisVisibilityList = new ArrayList<>();

    public List<MutableLiveData<Integer>> playLoadingViewVisibilityList = new ArrayList<>();

    public List<MutableLiveData<Integer>> ReconnectFourLayoutList = new ArrayList<>();

    public List<BindingCommand> bindingCommandsList = new ArrayList<>();

    /**
     * Per-tile visibility fields for tiles 1 to 4. Reconnect buttons and diagnosis text start
     * hidden, while loading views and the reconnect layout start visible.
     */
    public MutableLiveData<Integer> reconnectBtnVisibility1 = new MutableLiveData<>(View.GONE);
    public MutableLiveData<Integer> reconnectBtnVisibility2 = new MutableLiveData<>(View.GONE);
    public MutableLiveData<Integer> reconnectBtnVisibility3 = new MutableLiveData<>(View.GONE);
    public MutableLiveData<Integer> reconnectBtnVisibility4 = new MutableLiveData<>(View.GONE);


    public MutableLiveData<Integer> tvDiagnosisVisibility1 = new MutableLiveData<>(View.GONE);
    public MutableLiveData<Integer> tvDiagnosisVisibility2 = new MutableLiveData<>(View.GONE);
    public MutableLiveData<Integer> tvDiagnosisVisibility3 = new MutableLiveData<>(View.GONE);
    public MutableLiveData<Integer> tvDiagnosisVisibility4 = new MutableLiveData<>(View.GONE);

    //全屏
    public MutableLiveData<Integer> ReconnectFourLayoutView1 = new MutableLiveData<>(View.VISIBLE);
    public MutableLiveData<Integer> ReconnectFourLayoutView2 = new MutableLiveData<>(View.VISIBLE);
    public MutableLiveData<Integer> ReconnectFourLayoutView3 = new MutableLiveData<>(View.VISIBLE);
    public MutableLiveData<Integer> ReconnectFourLayoutView4 = new MutableLiveData<>(View.VISIBLE);

    public MutableLiveData<Integer> playLoadingViewVisibility1 = new MutableLiveData<>(View.VISIBLE);
    public MutableLiveData<Integer> playLoadingViewVisibility2 = new MutableLiveData<>(View.VISIBLE);
    public MutableLiveData<Integer> playLoadingViewVisibility3 = new MutableLiveData<>(View.VISIBLE);
    public MutableLiveData<Integer> playLoadingViewVisibility4 = new MutableLiveData<>(View.VISIBLE);

    public MutableLiveData<Integer> landModeBtnVisibility = new MutableLiveData<>(View.GONE);


    public Device currentDevice;

    public ObservableField<Integer> btn3EyeMode = new ObservableField<>(3);
    public ObservableField<Integer> btn4EyeMode = new ObservableField<>(4);

    /**
     * Starts muted. refreshMuteStatus keeps it in sync, and setCurrentDevice applies it to the
     * newly selected device.
     */
    public ObservableField<Boolean> isMute = new ObservableField<>(true);


    //封装一个界面发生改变的观察者
    public UIChangeObservable uc = new UIChangeObservable();

    /**
     * Toggles based on the current device's own live-audio flag, not on isMute.
     */
    public BindingCommand audioBtnClickCommand = new BindingCommand<>(() -> {
        onClickMute();
    });

    /**
     * These commands only fire single events; the observing view does the work.
     */
    public BindingCommand photoBtnClickCommand = new BindingCommand<>(() -> {
        uc.savePhotoClickLiveData.call();
    });

    public BindingCommand btn3EyeClickCommand = new BindingCommand<>(() -> {
        uc.btn3EyeClickLiveData.call();
    });

    public BindingCommand btn4EyeClickCommand = new BindingCommand<>(() -> {
        uc.btn4EyeClickLiveData.call();
    });


    /**
     * An anonymous class is used because a lambda in a field initializer may not refer to the
     * field it initializes by simple name. Each command passes itself so reconnect can look up its
     * uid in bindingCommandsMap.
     */
    public BindingCommand reconnectBtnClickCommand1 = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            reconnect(reconnectBtnClickCommand1);
        }
    });

    public BindingCommand reconnectBtnClickCommand2 = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            reconnect(reconnectBtnClickCommand2);
        }
    });

    public BindingCommand reconnectBtnClickCommand3 = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            reconnect(reconnectBtnClickCommand3);
        }
    });

    public BindingCommand reconnectBtnClickCommand4 = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            reconnect(reconnectBtnClickCommand4);
        }
    });


    /**
     * Tiles are matched to devices by position, so tile N needs deviceList to have at least N
     * entries, or get throws.
     */
    public BindingCommand diagnosisBtnClickCommand1 = new BindingCommand<>(() -> {
        getDiagDoc(deviceList.get(0));
    });

    public BindingCommand diagnosisBtnClickCommand2 = new BindingCommand<>(() -> {
        getDiagDoc(deviceList.get(1));
    });

    public BindingCommand diagnosisBtnClickCommand3 = new BindingCommand<>(() -> {
        getDiagDoc(deviceList.get(2));
    });
    public BindingCommand diagnosisBtnClickCommand4 = new BindingCommand<>(() -> {
        getDiagDoc(deviceList.get(3));
    });


    public BindingCommand fullBtnClickCommand = new BindingCommand<>(() -> {
        uc.fullBtnClickLiveData.call();
    });



    /**
     * Handler(Callback) binds to the looper of the creating thread, so every message below is
     * handled on that thread, in the order sent.
     */
    public LiveFourDeviceFragmentViewModel(@NonNull Application application) {
        super(application);

        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // The codes are the ones DeviceStateCallbackToUiInterface posts; msg.obj carries
                // the device uid where a case reads it.
                switch (msg.what) {
                    case 7: // 会话关闭
                        try {
                            // Tiles are not updated while the screen is inactive, and blocked
                            // devices are left showing their unauthorized state.
                            if (isOnActive) {
                                String did = (String) msg.obj;
                                if (isPreviewAuthorized(did)) {
                                    // This local shadows the field, which is why the log line
                                    // reaches the selected device through the qualified this.
                                    Device currentDevice = getSingleDevice(did);
                                    LogUtils.dTag(TAG, "uihandler CLI SESSION CLOSE 会话关闭 =========,isOnActive=" + isOnActive + ",sid=" + LiveFourDeviceFragmentViewModel.this.currentDevice.getSid() + " uid=" + did);
                                    if (currentDevice != null) {
                                        // A device still at status 0 has never been marked online
                                        // by a login callback, so the diagnosis link is offered as
                                        // well as reconnect.
                                        if (currentDevice.deviceInfo.status == 0) {
                                            tvDiagnosisVisibilityMap.get(did).setValue(View.VISIBLE);

                                        }
                                    }
                                    // Turns the tile from loading to a reconnect button after its
                                    // session closes.
                                    playLoadingViewVisibilityMap.get(did).setValue(View.GONE);
                                    reconnectBtnVisibilityMap.get(did).setValue(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 6: // 重连设备

                        try {
                            String did = (String) msg.obj;
                            // Reconnects through the Device itself, not through a connect manager.
                            Device tempDevice = getSingleDevice(did);
                            if (tempDevice != null) {
                                tempDevice.reConnect(true, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case -2005: // 查看密码错误
                        LogUtils.dTag(TAG, "case CLI_WRONG_VIEWACCPWD: 连接设备 密码错误      先试A，再试B，都不行，就弹窗");
                        try {
                            String did = (String) msg.obj;
                            if (isPreviewAuthorized(did)) {
                                // Scans the whole map for the manager whose key equals did; with
                                // unique keys at most one entry matches.
                                RelayDeviceConnectManager temConnectManager = null;
                                if (connectManagers != null) {
                                    for (Map.Entry<String, RelayDeviceConnectManager> entry : connectManagers.entrySet()) {
                                        if (entry.getKey().equals(did)) {
                                            temConnectManager = entry.getValue();
                                        }
                                    }
                                }

                                // Trace: on the first -2005, defaultPwd goes from empty to A and
                                // the client restarts with A. On the next it goes from A to B.
                                // After that, further -2005s only post the wrong-password dialog,
                                // because defaultPwd is never reset here.
                                if (defaultPwd.equals("")) {
                                    defaultPwd = defaultPwdA;
                                    if (temConnectManager != null) {
                                        temConnectManager.stopClient();
                                        // The client is stopped before restarting, so the new
                                        // password is used on a fresh session bound to the tile's
                                        // view id.
                                        temConnectManager.startClient(defaultPwd, getViewId(did), 1);
                                    }
                                } else {
                                    if (defaultPwd.equals(defaultPwdA)) {
                                        defaultPwd = defaultPwdB;
                                        if (temConnectManager != null) {
                                            temConnectManager.stopClient();
                                            temConnectManager.startClient(defaultPwd, getViewId(did), 1);
                                        }
                                    } else {
                                        uc.showWrongViewAccPwdDialogLiveData.postCall();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case -2010: // 连接数达到上限
                        uc.showMaxLimitDialogLiveData.postCall();
                        break;
                    case CHECK_ICCID:
                        break;
                    default:
                        break;
                }
                // Returning false also lets Handler.handleMessage run after this callback.
                return false;
            }
        });
        LogUtils.dTag(TAG, "initViewObservableSubLiveData this=" + this);

    }

    /**
     * Public entry point for tile selection; it routes audio to the chosen device.
     */
    public void selectDevice(Device device) {
        // 设置当前设备
        setCurrentDevice(device);
    }

    /***
     * 设置当前选中设备
     */
    private void setCurrentDevice(Device device) {
        // Every device is muted first, then only the selected one gets the isMute setting, so at
        // most one tile is audible. The player manager is told which device owns audio output.
        currentDevice = device;

        // 静音音频
        for (Device tempDevice : deviceList) {
            tempDevice.setLiveAudioMute(true);
        }

        if (currentDevice != null) {
            currentDevice.setLiveAudioMute(isMute.get());
        }
        if (playerManager != null) {
            playerManager.updateActiveAudioDevice(currentDevice);
        }


    }

    /**
     * A device may preview unless its relay box explicitly leaves it out.
     */
    public boolean isPreviewAuthorized(String did) {
        return getUnauthorizedRelay(did) == null;
    }

    /**
     * Returns true after switching the tile to its unauthorized state and asking the view to show
     * the data-plan dialog for the relay. Callers return early on true.
     */
    public boolean interceptUnauthorizedPreview(String did) {
        Device relayToAuth = getUnauthorizedRelay(did);
        if (relayToAuth == null) {
            return false;
        }
        showUnauthorizedPreview(did);
        uc.showRelayDataPlanDialog.setValue(relayToAuth);
        return true;
    }

    /**
     * The relay is the box device named by the source device's belong field. A device is blocked
     * only when that relay exists, is a 4G device, and has an allowed-upload list that does not
     * contain did. For example, with allowed ids [X] and did Y, the relay is returned; any missing
     * relay, info, zjInfo or list gives null, which counts as authorized.
     */
    private Device getUnauthorizedRelay(String did) {
        Device sourceDevice = getSingleDevice(did);
        Device relayDevice = (sourceDevice == null || sourceDevice.deviceInfo == null)
                ? null
                : DeviceManagerment.getBoxDevice(sourceDevice.deviceInfo.belong);
        if (relayDevice == null
                || relayDevice.deviceInfo == null
                || !relayDevice.deviceInfo.is4GDevice
                || relayDevice.zjInfo == null
                || relayDevice.zjInfo.getAllowed_upload_device_ids() == null) {
            return null;
        }
        return relayDevice.zjInfo.getAllowed_upload_device_ids().contains(did)
                ? null
                : relayDevice;
    }

    /**
     * Rebuilds the authorized set from scratch, so the player manager gets exactly the uids that
     * may preview now, and blocked tiles are switched to their unauthorized state.
     */
    private void updatePreviewPlaybackDevices() {
        Set<String> authorizedPreviewDids = new HashSet<>();
        for (Device device : deviceList) {
            if (isPreviewAuthorized(device.getUid())) {
                authorizedPreviewDids.add(device.getUid());
            } else {
                showUnauthorizedPreview(device.getUid());
            }
        }
        if (playerManager != null) {
            playerManager.setPreviewDeviceUids(authorizedPreviewDids);
        }
    }

    /**
     * A null-checked version of the session-close tile update that also always shows the diagnosis
     * link. Uids with no LiveData in a map are skipped for that map.
     */
    public void showUnauthorizedPreview(String did) {
        MutableLiveData<Integer> playLoadingViewVisibility = playLoadingViewVisibilityMap.get(did);
        MutableLiveData<Integer> reconnectBtnVisibility = reconnectBtnVisibilityMap.get(did);
        MutableLiveData<Integer> tvDiagnosisVisibility = tvDiagnosisVisibilityMap.get(did);
        if (playLoadingViewVisibility != null) {
            playLoadingViewVisibility.setValue(View.GONE);
        }
        if (reconnectBtnVisibility != null) {
            reconnectBtnVisibility.setValue(View.VISIBLE);
        }
        if (tvDiagnosisVisibility != null) {
            tvDiagnosisVisibility.setValue(View.VISIBLE);
        }
    }

    /**
     * Created in the constructor and cleared of pending messages in onDestroy.
     */
    private Handler uiHandler;

    /**
     * 封装一个界面发生改变的观察者
     */
    public class UIChangeObservable {
        //弹窗显示或隐藏
        public SingleLiveEvent showMaxLimitDialogLiveData = new SingleLiveEvent();

        //弹窗显示或隐藏
        public SingleLiveEvent showWrongViewAccPwdDialogLiveData = new SingleLiveEvent();

        /**
         * Carries the relay device whose allowed list shuts out the tile's device.
         */
        public SingleLiveEvent<Device> showRelayDataPlanDialog = new SingleLiveEvent<>();

        /**
         * Both loading events carry a uid; reconnect posts hide before show for the same uid.
         */
        public SingleLiveEvent<String> showPlayLoadingViewLiveData = new SingleLiveEvent<>();

        public SingleLiveEvent<String> hideAllLoadingViewLiveData = new SingleLiveEvent<>();

        ////ui层是否允许处理并处理万该回调
        public MutableLiveData<DeviceLoginData> LoginCallbackToUiLiveData = new MutableLiveData<>();

        /**
         * The reason code is 3 when a diagnosis status mentions cell data running out, and 1
         * otherwise (see getDiagDoc).
         */
        public SingleLiveEvent<OfflineReason> showOfflineReasonLiveData = new SingleLiveEvent<>();

        public SingleLiveEvent savePhotoClickLiveData = new SingleLiveEvent();

        public SingleLiveEvent fullBtnClickLiveData = new SingleLiveEvent();

        public SingleLiveEvent btn3EyeClickLiveData = new SingleLiveEvent();

        public SingleLiveEvent btn4EyeClickLiveData = new SingleLiveEvent();

        public SingleLiveEvent landFourModeLiveData = new SingleLiveEvent();

        public SingleLiveEvent<Integer> selectDeviceLiveData = new SingleLiveEvent();

        public SingleLiveEvent<String> gotoToSingleModeLiveData = new SingleLiveEvent();


    }


    /**
     * Throws if initData has not built deviceList yet.
     */
    public int getDeviceCount() {
        return deviceList.size();
    }


    /**
     * Does nothing beyond logging; set-up happens in initData and the injected setters.
     */
    @Override
    public void onCreate() {
        LogUtils.dTag(TAG, "onCreate()");

    }


    /**
     * Clients stop first, then queued uiHandler messages are dropped, so no pending session-close
     * or password retry touches the tiles or restarts a client after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.dTag(TAG, "onDestroy()");

        stopAllClient("onDestroy()");
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clients keep running while a permission prompt is showing. Exceptions are caught so
     * super.onPause still runs.
     */
    @Override
    public void onPause() {
        LogUtils.dTag(TAG, "onPause()");
        if (!isShowPermission) {
            try {
                stopAllClient("onPause()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * Pairs with onPause: every resume restarts all authorized clients. The three flags are reset
     * afterwards so the next pause behaves normally.
     */
    @Override
    public void onResume() {
        LogUtils.dTag(TAG, "onResume()");
        super.onResume();
        if (isFirstResume) {
            // 第一次进入时按用户设置决定是否默认静音
            defaultMute = SharedPreferencesMaganger.getDefaultMuteLive(UbiaApplication.getInstance().getApplicationContext(), getHelper().getConfig("USER_NAME"));
            // The stored preference becomes both isMute and the player's voice state on first
            // entry. Later resumes keep whatever the user toggled.
            if (defaultMute) {
                refreshMuteStatus(true);
            } else {
                refreshMuteStatus(false);
            }
            LogUtils.dTag(TAG, "onResume() isMute=" + isMute.get());
        }
        startAllClient();
        isFirstResume = false;
        isShowPermission = false;
        isSettingBack = false;
    }


    /**
     * 重连命令对应设备的客户端
     */
    public void reconnect(BindingCommand command) {
        LogUtils.dTag(TAG, "reconnect()");
        // Resolves which tile's command fired; a command not found in the map gives null and
        // nothing happens.
        String did = getKeyByBindingCommandValue(bindingCommandsMap, command);
        if (TextUtils.isEmpty(did)) return;
        // Blocked devices get the data-plan dialog instead of a reconnect attempt.
        if (interceptUnauthorizedPreview(did)) return;


        uc.hideAllLoadingViewLiveData.postValue(did);
        uc.showPlayLoadingViewLiveData.postValue(did);

        // Refreshing authorization first means a device that became allowed or blocked since the
        // last start is handled correctly before its client restarts.
        updatePreviewPlaybackDevices();
        if (connectManagers != null) {
            for (Map.Entry<String, RelayDeviceConnectManager> entry : connectManagers.entrySet()) {
                if (entry.getKey().equals(did)) {
                    RelayDeviceConnectManager tempManager = entry.getValue();
                    if (tempManager != null) {
                        int connectId = getViewId(did);
                        // Stopping before starting gives the tile a fresh session bound to its
                        // current view id, which is -1 when no player manager is set.
                        tempManager.stopClient();
                        LogUtils.dTag(TAG, "startClient() - UID: " + entry.getKey() + " viewId=" + connectId);
                        tempManager.startClient(connectId, 1);
                    }
                }
            }
        }

        if (playerManager != null) {
            // Video is restarted through the player manager after the client restart.
            playerManager.startVideo(streamType, "reconnect()");
        }

    }


    /**
     * 客户端开始播放
     */
    private void startAllClient() {
        // Blocked uids are skipped here as well as left out of the player's preview set, so no
        // client is started for them.
        updatePreviewPlaybackDevices();
        if (connectManagers != null) {
            for (Map.Entry<String, RelayDeviceConnectManager> entry : connectManagers.entrySet()) {
                if (!isPreviewAuthorized(entry.getKey())) continue;
                RelayDeviceConnectManager tempManager = entry.getValue();
                if (tempManager != null) {
                    int connectId = getViewId(entry.getKey());
                    LogUtils.dTag(TAG, "startClient() - UID: " + entry.getKey() + " viewId=" + connectId);
                    tempManager.startClient( connectId, 1);
                }
            }
        }

        if (playerManager != null) {
            playerManager.startVideo(streamType, "startAllClient()");
        }
    }

    /**
     * Linear scan that returns the key of the first entry whose value matches, compared with
     * Objects.equals so null values do not throw.
     */
    public String getKeyByBindingCommandValue(Map<String, BindingCommand> map, BindingCommand value) {
        for (Map.Entry<String, BindingCommand> entry : map.entrySet()) {
            if (Objects.equals(entry.getValue(), value)) {
                return entry.getKey(); // 返回匹配的键
            }
        }
        return null; // 没有找到匹配的键
    }

    /**
     * Returns -1 when no player manager is set.
     */
    public int getViewId(String uid) {
        return playerManager == null ? -1 : playerManager.getViewIdForDevice(uid);
    }

    /**
     * Must be set before onResume; while it is null, start, stop and reconnect skip all connect
     * managers.
     */
    public void setConnectManager(Map<String, RelayDeviceConnectManager> connectManagers) {
        this.connectManagers = connectManagers;
    }

    /**
     * Also used for view ids, audio routing and preview filtering; every use is skipped while it
     * is null.
     */
    public void setLivePlayerManager(RelayLivePlayerManager playerManager) {
        this.playerManager = playerManager;
    }

    /**
     * 停止所有客户端播放
     */
    public void stopAllClient(String s) {
        // Video rendering stops before the connect managers. The caller string is used only for
        // logs and the stopVideo call.
        if (playerManager != null) {
            playerManager.stopVideo(s);
        }
        if (connectManagers != null) {
            for (Map.Entry<String, RelayDeviceConnectManager> entry : connectManagers.entrySet()) {
                RelayDeviceConnectManager tempManager = entry.getValue();
                if (tempManager != null) {
                    LogUtils.dTag(TAG, "stopAllClient()  callFrom=" + s + " UID: " + entry.getKey());
                    tempManager.stopClient();
                }
            }
        }
    }

    /**
     * 只停止所有客户端播放视频 不停止播放语音
     */
    public void stopAllVideo() {
        // Leaves connections, and so audio, running; only rendering stops.
        if (playerManager != null) {
            playerManager.stopVideo("stopAllVideo()");
        }
    }

    /**
     * Expects a JSON string array of uids, e.g. ["A","X","B"]. If X is unknown, the list holds A
     * and B, but B's deviceIndex is 2, its JSON position, not its list position of 1.
     */
    public void initData(String deviceList) {
        LogUtils.dTag(TAG, "initData()  uidsJson=" + deviceList + " currentDevice=" + currentDevice);
        if (deviceList != null) {
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            List<String>deviceLists  = new Gson().fromJson(deviceList, listType);
            this.deviceList = new ArrayList<>();
            for (int i = 0; i < deviceLists.size(); i++) {
                Device  tempDevice = DeviceManagerment.getDevice(deviceLists.get(i));
                if (tempDevice != null){
                    tempDevice.deviceInfo.deviceIndex = i;
                    this.deviceList.add(tempDevice);
                }
            }
            // The first found device becomes current. If none was found, the first JSON uid is
            // loaded from the local database; that device is not added to deviceList, and an empty
            // JSON array makes get(0) throw.
            if (!this.deviceList.isEmpty()) {
                currentDevice = this.deviceList.get(0);
            }
            LogUtils.dTag(TAG, "initData() 111  currentDevice=" + currentDevice);

            if (currentDevice == null) {
                DeviceDB mDeviceDB = new DeviceDB(UbiaApplication.getInstance().getApplicationContext());
                currentDevice = mDeviceDB.getLocalDevice(deviceLists.get(0));
                LogUtils.dTag(TAG, "initData() 333  new db currentDevice=" + currentDevice);
            }

            // Throws if neither DeviceManagerment nor the database knows the device.
            mDevice = currentDevice.deviceInfo;
            mDevUID = mDevice.UID;
        }
    }

    //注册RxBus
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        LogUtils.dTag(TAG, "registerRxBus()");

        // All four subscriptions deliver on the main thread, so the flags and callbacks they touch
        // are updated on that thread.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventShowPermissionEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    isShowPermission = event.getShowPermission();
                }));

        addSubscribe(RxBus.getDefault().toObservable(AppOnBackgroundEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    LogUtils.dTag(TAG, " 收到 PlayerEventAppOnBackground stopMultiClient()");
                    // Going to the background stops all clients even while a permission prompt is
                    // showing.
                    stopAllClient("AppOnBackgroundEvent");
                }));


        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    String did = event.getDid();
                    int session = event.getSid();
                    int status = event.getState();
                    // Status changes go through the authorization check and the uiHandler
                    // dispatch.
                    DeviceStateCallbackToUiInterface(did, session, status);

                }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    String did = event.getDid();
                    byte[] data = event.getFunction();
                    byte[] zoneid_data = event.getEx_function_1();
                    String iccid = event.getIccid();
                    // The function and zone byte arrays are passed on unread, apart from function,
                    // which goes into the login LiveData.
                    DeviceLoginCallbackToUiInterface(did, data, zoneid_data, iccid);
                }));



    }

    /**
     * Ignored while the screen is inactive. When active, every device's login is published to the
     * view, but status, ICCID checks and advanced settings apply only when did is the current
     * device. checkPassword runs for every callback and works on currentDevice.
     */
    public void DeviceLoginCallbackToUiInterface(String did, byte[] data, byte[] zoneid_data, String iccid) {

        LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface() " + "isOnActive=" + isOnActive + ",did=" + did);
        if (!isOnActive) return;//界面不是活跃可见状态就不更新会话状态

        // Records that at least one login callback arrived while active.
        isDeviceLoginCallbackToUiInterface = true;

        uc.LoginCallbackToUiLiveData.setValue(new DeviceLoginData(did, data));

        // Only a login callback for the current device marks it online. The uid check below also
        // limits the ICCID work to the current device.
        if (currentDevice.getUid().equals(did) && currentDevice.deviceInfo.status == 0) {
            currentDevice.deviceInfo.status = 1;
        }
        boolean  condition = currentDevice.getUid().equals(did);
        if(condition) {
            // The inner check needs a stored ICCID, so a 4G device without one does no ICCID work
            // here.
            if (currentDevice.deviceInfo.is4GDevice || !StringUtils.isEmpty(currentDevice.deviceInfo.iccid)) {
                // 记录上次卡后台校验时间
                if (!StringUtils.isEmpty(currentDevice.deviceInfo.iccid)) {

                    // Takes the part before the first dot of the full 4G version, e.g. "12.3.4"
                    // gives 12. It is only logged, and a non-numeric part throws.
                    int modelNum4G = Integer.valueOf(currentDevice.advancedSettings.getFullVersion(UbiaApplication.getInstance().getApplicationContext(), currentDevice.deviceInfo.fwVer4G, false, null).split("\\.")[0]);
                    LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface() import=" + currentDevice.deviceInfo.isImport + ".modelNum4G=" + modelNum4G);
                    // A device that is not imported, or whose stored ICCID differs from the one
                    // just reported, gets a CHECK_ICCID message carrying the reported ICCID.
                    if (!currentDevice.deviceInfo.isImport || !currentDevice.deviceInfo.iccid.equals(iccid)) {
                        Message message = new Message();
                        message.obj = iccid;
                        message.what = CHECK_ICCID;
                        uiHandler.sendMessage(message);
                    } else if (currentDevice.deviceInfo.policy_hint_use_ubia) {
                        String preTimeKey = mDevUID + "EURO_CARD_TIME";
                        String preCountKey = mDevUID + "EURO_CARD_COUNT";

                        int preTime = getHelper().getIntConfig(preTimeKey);
                        // Epoch seconds are kept as an int so they fit the integer config store.
                        int curTime = (int) (System.currentTimeMillis() / 1000);
                        int preCount = getHelper().getIntConfig(preCountKey);
                        if (curTime - preTime > 24 * 60 * 60 && preCount < 3) {

                            getHelper().saveConfig(preCountKey, preCount + 1);
                            getHelper().saveConfig(preTimeKey, curTime);
                            uiHandler.sendEmptyMessage(CHECK_ICCID);

                            Message message = new Message();
                            message.obj = iccid;
                            message.what = CHECK_ICCID;
                            uiHandler.sendMessage(message);
                        }
                    }
                }
            }

            LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface() live-getFwRedFlag=" + (SharedPreferencesMaganger.getFwRedFlag(UbiaApplication.getInstance().getApplicationContext(), mDevUID)));

            // Advanced settings are requested only after the current device has logged in.
            currentDevice.advancedSettings.getAdvancedSettings();

        }
        //检查默认密码
        checkPassword();
    }


    public void DeviceStateCallbackToUiInterface(String did, int sid, final int state) {
        // Blocked devices are ignored entirely: no tile change and no report.
        if (!isPreviewAuthorized(did)) return;
        // Pending session-close UI messages for this did are dropped before the new state is
        // handled. did is interned so the identity match in removeMessages finds messages queued
        // for the same tile.
        did = did == null ? null : did.intern();
        uiHandler.removeMessages(7, did);
        Device tempDevice = getSingleDevice(did);
        switch (state) {
            // The connection-limit dialog is shown through the handler and needs no uid.
            case -2010:
                uiHandler.sendEmptyMessage(-2010);
                break;
            case -2005:
                Message wrong_pwd_msg = new Message();
                wrong_pwd_msg.what = -2005;
                wrong_pwd_msg.obj = did;
                uiHandler.sendMessage(wrong_pwd_msg);
                break;
            // State 6 is posted as session close (7) whether or not the screen is active; the
            // handler still checks isOnActive before changing tiles.
            case 6:
                Message timeoutMessage = new Message();
                timeoutMessage.what = 7;
                timeoutMessage.obj = did;
                uiHandler.sendMessage(timeoutMessage);
                break;
            case 7:
                LogUtils.dTag(TAG, " CLI SESSION CLOSE ,isOnActive=" + isOnActive + ",did=" + did + ",so_sid=" + sid + ",now_sid=" + currentDevice.getSid());
                if (isOnActive) {
                    Message message = new Message();
                    message.what = 7;
                    message.obj = did;
                    uiHandler.sendMessage(message);
                }
                break;
            // These two states post session close while active, then fall through so the default
            // log also runs.
            case -2013:
            case -2004:
                LogUtils.dTag(TAG, " CLI -2004 -2013 ,isOnActive=" + isOnActive + ",did=" + did + ",so_sid=" + sid + ",now_sid=" + currentDevice.getSid());
                if (!isOnActive) {
                    break;
                }
                Message closeMessage = new Message();
                closeMessage.what = 7;
                closeMessage.obj = did;
                uiHandler.sendMessage(closeMessage);
                // 继续执行 default 的日志
            default:
                LogUtils.dTag(TAG, " CLI default ,isOnActive=" + isOnActive + ",did=" + did + ",so_sid=" + sid + ",now_sid=" + currentDevice.getSid());
                break;
        }

        // Every state except 3, 4 and 5, including those handled above, is reported. tempDevice
        // must be in deviceList or the field reads throw.
        if (state != 5
                && state != 3
                && state != 4) {
            String errorTxt = state + "";
            String networkType = tempDevice.deviceInfo.is4GDevice ? "4g" : "wifi";
            String firmwareVersion = tempDevice.advancedSettings.firmwareVersion == null ? "" : tempDevice.advancedSettings.firmwareVersion;
            String versionParam = String.valueOf(tempDevice.deviceInfo.modelNum);
            // For 4G devices both version parameters get the same 4G firmware string, and for
            // others both are empty.
            String fwaferVersion = tempDevice.deviceInfo.is4GDevice ? tempDevice.advancedSettings.firmwareVersion4G : "";
            String fw4Gvertion = tempDevice.deviceInfo.is4GDevice ? tempDevice.advancedSettings.firmwareVersion4G : "";
            String hardwarepkg = String.valueOf(tempDevice.deviceInfo.hardware_pkg);

            ReportUtils.reportP4PException(tempDevice, errorTxt, networkType, firmwareVersion, versionParam, fwaferVersion, fw4Gvertion, hardwarepkg);

        }
    }

    /**
     * Returns the first device whose uid equals uid, or null if none does, including when uid is
     * null.
     */
    public Device getSingleDevice(String uid) {
        for (Device tempDevice : deviceList) {
            if (tempDevice.getUid().equals(uid)) {
                return tempDevice;
            }
        }
        return null;
    }

    /**
     * Same lookup by session id; the first match wins if two devices share a sid.
     */
    public Device getSingleDevice(int sid) {
        for (Device tempDevice : deviceList) {
            if (tempDevice.getSid() == sid) {
                return tempDevice;
            }
        }
        return null;
    }



    /**
     * A non-empty defaultPwd means a fallback password was used to log in, so binding info is
     * fetched with an environment id chosen from the zone. Zones outside 0 to 4 leave it at 0.
     * Otherwise, if the stored view password still equals one of the two fallback literals, a
     * random password is pushed to the server.
     */
    private void checkPassword() {
        LogUtils.dTag(TAG, "checkPassword() defaultPwd=" + defaultPwd);
        if (currentDevice != null && currentDevice.deviceInfo != null) {
            LogUtils.dTag(TAG, "device.deviceInfo.viewPassword=" + currentDevice.deviceInfo.viewPassword);
        }
        if (!defaultPwd.equals("")) {
            short envId = 0;
            switch (currentDevice.deviceInfo.zoneid) {
                case 0:
                    envId = 45;
                    break;
                case 1:
                    envId = 226;
                    break;
                case 2:
                    envId = 81;
                    break;
                case 3:
                    envId = 107;
                    break;
                case 4:
                    envId = 45;
                    break;
            }
            getBindInfo(envId);
        } else {
            if (currentDevice.deviceInfo.viewPassword.equals("admin")
                    || currentDevice.deviceInfo.viewPassword.equals("iotCam31")) {
                //仍是默认密码时改为随机密码
                updateDeviceInfo(null, true);
            }
        }
    }


    /**
     * 获取用户绑定信息
     */
    @SuppressLint({})
    private void getBindInfo(short envId) {
        // On success, the first two server_context values become the AI context, then the device
        // is set up with defaultPwd as the password it logged in with and viewPassword as the one
        // to use. Failures of either step are only logged, and a missing or short list throws
        // inside its own try.
        LogUtils.dTag(TAG, "getBindInfo()");
        UbiaApiType_GetDeviceBindingInfoRequest request = new UbiaApiType_GetDeviceBindingInfoRequest();
        request.uid = currentDevice.getUid();
        ServerApiClient.getApiService().callGetDeviceBindingInfo(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        LogUtils.dTag(TAG, "getDeviceBindingInfo() response:" + response.toString());
                        if (response.getCode() == 0) {
                            UbiaApiType_GetDeviceBindingInfoReplyData.Data data = (UbiaApiType_GetDeviceBindingInfoReplyData.Data) response.getData();
                            try {
                                List<Integer> serverContext = data.server_context;
                                currentDevice.advancedSettings.setAiContext(serverContext.get(0), serverContext.get(1));
                                LogUtils.dTag(TAG, "getDeviceBindingInfo() serverContext:" + serverContext);
                            } catch (Exception exception) {
                                LogUtils.dTag(TAG, "getDeviceBindingInfo exception=" + exception.getMessage());
                            }

                            try {
                                long kuid = data.owner_kuid;
                                AdvancedSettings advancedSettings = currentDevice.advancedSettings;
                                DeviceInfo deviceInfo = currentDevice.deviceInfo;
                                advancedSettings.setupDevice(deviceInfo.nickName, defaultPwd,
                                        deviceInfo.viewPassword,
                                        deviceInfo.workMode,
                                        envId, (short) deviceInfo.zoneid, String.valueOf(kuid));
                                LogUtils.dTag(TAG, "getDeviceBindingInfo() kuid:" + kuid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even if setup threw, so later -2005 handling continues from the
                            // view password rather than from an empty value.
                            defaultPwd = currentDevice.deviceInfo.viewPassword;
                        } else {
                            LogUtils.e(TAG, "getDeviceBindingInfo error msg=" + response.getMsg());
                        }
                    }

                }, throwable -> LogUtils.eTag(TAG, "getDeviceBindingInfo onFailure:" + throwable.getMessage() + throwable.getCause()));
    }

    /**
     * 更新设备信息
     */
    @SuppressLint({})
    public void updateDeviceInfo(String iccid, boolean isNeedRandomPassword) {
        LogUtils.dTag(TAG, "updateDeviceInfo() iccid=" + iccid + " isNeedRandomPassword=" + isNeedRandomPassword);
        UbiaApiType_DeviceUpdateRequest request = new UbiaApiType_DeviceUpdateRequest();
        request.device_uid = currentDevice.getUid();
        if (!StringUtils.isEmpty(iccid)) {
            request.icc_id = iccid;
        } else if (isNeedRandomPassword) {
            // Trace: the user name plus a random long is hashed with MD5, and chars 8 to 23 of the
            // 32-character hex digest give a 16-character password. The old password is kept in
            // defaultPwd first, so the checkPassword after a successful update takes the
            // binding-info path with old and new passwords.
            String pwd = getHelper().getConfig("USER_NAME") + new SecureRandom().nextLong();
            defaultPwd = currentDevice.deviceInfo.viewPassword;
            currentDevice.deviceInfo.viewPassword = MD5Util.string2MD5(pwd).substring(8, 24);
            request.login_pwd = currentDevice.deviceInfo.viewPassword;

            request.login_id = "admin";

        } else {
            // iccid is null or empty here, because the first branch took any non-empty value.
            request.icc_id = iccid;
            request.name = currentDevice.deviceInfo.nickName;
            request.enable_dst = UbiaUtil.isDaylightTime() ? 1 : 0;
            //设备有指定的登录名，必须传原先的设备登录名
            request.login_id = "admin";

            // Sent as a string of seconds, as computed by UbiaUtil.
            int timeZoneDiffSec = UbiaUtil.getTimeZoneDiffSec();
            request.time_diff = String.valueOf(timeZoneDiffSec);
        }

        ServerApiClient.getApiService().callDeviceUpdate(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        LogUtils.dTag(TAG, "updateDeviceInfo() response:" + response.getCode());
                        if (response.getCode() == 0) {
                            // Only the random-password request calls checkPassword on success; the
                            // local viewPassword was already changed before the request was sent.
                            if (isNeedRandomPassword) {
                                checkPassword();
                            }
                        }
                    }
                }, throwable -> LogUtils.eTag(TAG, "updateDeviceInfo onFailure:" + throwable.getMessage() + throwable.getCause()));
    }


    /**
     * 更改音频播放状态
     */
    private void onClickMute() {
        //声音可以分开
        LogUtils.dTag(TAG, "setMute()");
        // Throws if no current device is set; the new state is the opposite of that device's
        // live-audio flag.
        if (!currentDevice.isLiveAudioMute()) {
            //声音可以分开的，这里设置的是直播的现在静音
            refreshMuteStatus(true);
        } else {
            refreshMuteStatus(false);
        }
    }


    /**
     * 刷新设备的静音状态
     *
     * @param isMute
     */
    public void refreshMuteStatus(boolean isMute) {
        // Same muting order as setCurrentDevice: everything muted, then only the current device
        // follows the flag. The player's voice output is opened or closed to match.
        LogUtils.dTag(TAG, "refreshMuteStatus() isMute=" + isMute);

        this.isMute.set(isMute);

        for (Device tempDevice : deviceList) {
            tempDevice.setLiveAudioMute(true);
        }

        if (currentDevice != null) {
            currentDevice.setLiveAudioMute(isMute);
        }

        if (playerManager != null) {
            if (isMute) {
                playerManager.closeVoice();
            } else {
                playerManager.openVoice();
            }
        }
    }




    public void onBufferEnd() {//缓冲结束;

    }

    /**
     * 获取该设备日志文档提示信息
     */
    @SuppressLint({})
    private void getDiagDoc(Device device) {
        // Blocked devices get the data-plan dialog, not diagnosis.
        if (interceptUnauthorizedPreview(device.getUid())) return;
        LogUtils.dTag(TAG, "getDiagDoc()");

        UbiaApiType_GetDeviceDiagnoseHelpDocRequest request = new UbiaApiType_GetDeviceDiagnoseHelpDocRequest();
        request.model_num = String.valueOf(device.deviceInfo.modelNum);
        request.uid = device.getUid();
        ServerApiClient.getApiService().callGetDeviceDiagnoseHelpDoc(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The dialog is dismissed for any response, even a null one, before parsing.
                    dismissDialog();

                    if (response != null) {
                        try {
                            response.getMsg();
                            LogUtils.dTag(TAG, "callGetDeviceDiagnoseHelpDoc() response:" + response);
                            if (response.getCode() == 0) {
                                StringBuffer sb = new StringBuffer();
                                UbiaApiType_GetDeviceDiagnoseHelpDocReplyData.Data data
                                        = ((UbiaApiType_GetDeviceDiagnoseHelpDocReplyData.Data) response.getData());
                                String status = "";
                                // Joins tips as star-prefixed lines with no trailing newline, e.g.
                                // tips a and b give "*a\n*b". The last status that mentions
                                // cell_data_out is kept.
                                for (int i = 0; i < data.diag_help_docs.size(); i++) {
                                    UbiaApiType_DiagHelpDoc diagHelpDoc = data.diag_help_docs.get(i);
                                    sb.append("*").append(diagHelpDoc.tip);
                                    if (diagHelpDoc.status.contains("cell_data_out")) {
                                        status = diagHelpDoc.status;
                                    }
                                    if (i != data.diag_help_docs.size() - 1) {
                                        sb.append("\n");
                                    }
                                }

                                // Reason 3 marks a cell-data-out diagnosis and 1 any other; the
                                // uid comes from the request so the view knows which tile it
                                // belongs to.
                                if (status.contains("cell_data_out")) {
                                    uc.showOfflineReasonLiveData.setValue(new OfflineReason(3, sb.toString(), request.uid, null, null));
                                } else {
                                    uc.showOfflineReasonLiveData.setValue(new OfflineReason(1, sb.toString(), request.uid, null, null));
                                }
                            } else {
                                LogUtils.eTag(TAG, "callGetDeviceDiagnoseHelpDoc error msg=" + response.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "callGetDeviceDiagnoseHelpDoc Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                }, throwable -> LogUtils.eTag(TAG, "callGetDeviceDiagnoseHelpDoc onFailure:" + throwable.getMessage() + throwable.getCause()));
    }


    /**
     * 获取群聊
     */
    @SuppressLint({})
    public void getIMGroup(Activity activity, String sn, String deviceType, String group_type) {
        LogUtils.dTag(TAG, "getIMGroup()");
        // Only values longer than two characters are checked, so a two-character "89" goes on to
        // the request.
        if (!TextUtils.isEmpty(sn) && sn.length() > 2) {
            if ("89".equals(sn.substring(0, 2))) {
                getHelper().showMessage(R.string.add_qrcode_scan_alarm_photo);
                return;
            }
        }
        UbiaApiType_GetAppUserGroupRequest request = new UbiaApiType_GetAppUserGroupRequest();
        // The value is sent as a serial number when QRcodeUtil recognises it as one, otherwise as
        // a device uid.
        if (QRcodeUtil.isSN(sn)) {
            request.device_sn = sn;
        } else {
            request.device_uid = sn;
        }
        request.group_type = group_type;
        ServerApiClient.getApiService().callGetIMGroup(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        LogUtils.dTag(TAG, "getIMGroup() response:" + response.toString());
                        // Opens the chat for the returned group. The flag passed is the negation
                        // of is_submitted_issue, and the last argument is whether the group type
                        // is InvitationComment.
                        IMUtil.goToChat(activity, ((UbiaApiType_GetAppUserGroupReplyData.Data) response.getData()).ubia_group_info.device_uid,
                                ((UbiaApiType_GetAppUserGroupReplyData.Data) response.getData()).ubia_group_info.openim_group_id,
                                deviceType,
                                !((UbiaApiType_GetAppUserGroupReplyData.Data) response.getData()).ubia_group_info.is_submitted_issue,
                                "InvitationComment".equals(((UbiaApiType_GetAppUserGroupReplyData.Data) response.getData()).ubia_group_info.group_type));
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "getIMGroup onFailure:" + throwable.getMessage() + throwable.getCause());
                    // Only the failure path dismisses the dialog here.
                    dismissDialog();
                });
    }




}
