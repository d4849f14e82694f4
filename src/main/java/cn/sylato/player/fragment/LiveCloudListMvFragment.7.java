package cn.sylato.player.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.json.DeviceServiceNewJsonBean;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.player.R;
import cn.sylato.player.adapter.CloudVideoAdapter;
import cn.sylato.player.viewmodel.LiveCloudListViewModel;
import cn.sylato.ubox.databinding.FragmentLiveCloudListMvBinding;
import cn.sylato.util.DateUtil;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.QRcodeUtil;
import cn.sylato.util.ScreenUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.widget.DeviceSelAdapter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LiveCloudListMvFragment extends BaseCommFragment<FragmentLiveCloudListMvBinding, LiveCloudListViewModel> implements
        CloudVideoAdapter.OnAdapterListener, AdapterView.OnItemClickListener {
    /**
     * The identity hash tells apart log lines from several live instances.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public TextView calendarTitle;
    public TextView topSelectTv, topDelTv;
    public Dialog deviceDialog2;
    /**
     * Overwritten by each getDeviceService call, so it holds only the latest subscription.
     */
    Disposable  disposable;

    /**
     * Fetches the service list for viewModel.mDevUID off the main thread, then sets birdService
     * and loads a date. Only one date is chosen per successful response; isRefresh is only logged.
     */
    public void getDeviceService(final boolean isRefresh) {
        LogUtils.dTag(TAG, "getDeviceService isRefresh = "+isRefresh);
        Observable.create(new ObservableOnSubscribe<ResultBase<DeviceServiceNewJsonBean>>() {
            @Override
            public void subscribe(ObservableEmitter<ResultBase<DeviceServiceNewJsonBean>> emitter) throws IOException {
                Map<String, Object> termMap = new LinkedHashMap<>();
                termMap.put("uids", viewModel.mDevUID);
                ResultBase<DeviceServiceNewJsonBean> jsonInfo = NewApiHttpClient.getInstance().getDevcieServiceList(termMap);
                // Only a non-null result with code 0 is emitted. Any other result emits nothing,
                // so no date is loaded and the top bar is not shown.
                if(jsonInfo != null && jsonInfo.getCode()==0) {
                    emitter.onNext(jsonInfo);
                }
            }
        }).j0(Schedulers.b())
                .U(AndroidSchedulers.mainThread())
                .a(new Observer<ResultBase<DeviceServiceNewJsonBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResultBase<DeviceServiceNewJsonBean> jsonBean) {

                        try {
                            // Only the first item is read. An empty items list or a null step
                            // throws, which the catch below logs, skipping the date load and
                            // showTopRl.
                            if (jsonBean.getData().getItems().get(0).getServices().getBirdDetection() != null
                                    && !StringUtils.isEmpty(jsonBean.getData().getItems().get(0).getServices().getBirdDetection().getService_start())
                            ) {
                                // Set to 1 only when bird detection exists and has a non-empty
                                // service start; any other case resets it to 0.
                                viewModel.device.deviceInfo.birdService = 1;
                            } else {
                                viewModel.device.deviceInfo.birdService = 0;
                            }
                            // The date is chosen by priority: an already chosen currTime, then the
                            // jump file date, then today's start.
                            if (viewModel.currTime != 0) {
                                if (TextUtils.equals("MainActivity", viewModel.mBelongs) && !binding.searchEdit.getText().toString().isEmpty()) {
                                    callDoAiSearch(LiveCloudListMvFragment.this);
                                } else {
                                    viewModel.chooseDate(viewModel.currTime);
                                }
                            } else if (viewModel.mJumpFileDate != 0) {
                                viewModel.dateStr = DateUtil.formatToEventDateStyle(viewModel.mJumpFileDate);
                                calendarTitle.setText(viewModel.dateStr);
                                // mJumpFileDate is in milliseconds while chooseDate takes seconds,
                                // so 1700000000000 becomes 1700000000.
                                viewModel.chooseDate((int) (viewModel.mJumpFileDate / 1000));
                            } else {
                                viewModel.chooseDate(viewModel.getTodayStartTime());
                            }
                            showTopRl();
                        }catch (Exception e){
                            LogUtils.eTag(getLogTag(LiveCloudListMvFragment.this),"getDeviceService() Exception e="+e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @SuppressLint({"RxSubscribeOnError"})
    public void getIMGroup(Activity mContext, String device_sn, String contact_id, String group_type) {
        LogUtils.dTag(TAG, "getIMGroup()");
        if (!TextUtils.isEmpty(device_sn)) {
            if (device_sn.length() > 2 && "89".equals(device_sn.substring(0, 2))) {
                ToastUtils.showLong(R.string.add_qrcode_scan_alarm_photo);
                return;
            }
        }
        UbiaApiType_GetAppUserGroupRequest request = new UbiaApiType_GetAppUserGroupRequest();
        if (QRcodeUtil.isSN(device_sn)) {
            request.device_sn = device_sn;
        } else {
            request.device_uid = device_sn;
        }
        request.group_type = group_type;
        ServerApiClient.getApiService().callGetIMGroup(request)
                .j0(Schedulers.b())
                .U(AndroidSchedulers.mainThread())
                .g0(
                        response ->handleIMGroupResponse(mContext, contact_id, response),
                        throwable ->handleIMGroupError(throwable)
                );
    }

    public void hiddenTopRl() {
        LogUtils.dTag(TAG, "hiddenTopRl()");
        // Posted through handler rather than run inline, so the visibility changes happen in the
        // handler's queue order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                binding.aiSearchMainRl.setVisibility(View.GONE);
                getTopRl(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                topSelectTv.setVisibility(View.GONE);
                topDelTv.setVisibility(View.GONE);
            }
        });
    }

    public void initBubbleDialog2() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.player_dialog_device_sel, null);
        ListView lv = (ListView) view.findViewById(R.id.device_sel_lv);
        final DeviceSelAdapter adapter = new DeviceSelAdapter(getActivity());
        lv.setAdapter(adapter);
        final List<Device> list = new ArrayList<Device>();
        // The null entry is the "all devices" row handled in the click listener. It is added only
        // when there are at most ten devices and not exactly one, so with zero devices it is added
        // too.
        if (DeviceManagerment.getDeviceList().size() <= 10 && DeviceManagerment.getDeviceList().size() != 1) {
            list.add(null);
        }
        //开始排序过的list
        List<Device> sortedDevices = DeviceManagerment.sortDeviceList;
        for (int i = 0; i < sortedDevices.size(); i++) {
            // Null entries and relay routers are left out, so list positions do not match
            // sortDeviceList indexes.
            if (sortedDevices.get(i) != null && !DeviceUtil.isRelayRouter(sortedDevices.get(i).deviceInfo.deviceType)){
                list.add(sortedDevices.get(i));
            }
        }
        LogUtils.dTag(TAG, "initBubbleDialog2 list size:" + list.size()+",旧DeviceList.size="+DeviceManagerment.DeviceList.size());
        if (viewModel.device != null) {
            adapter.setData(list, viewModel.device.getUid());
        }else {
            adapter.setData(list, null);
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                                    long id) {

                //1.选中设备  日期不改变.
                //2.云存未打开   显示 云存未打开
                //3.无云存    显示 无云存

                if (viewModel.mCloudVideoAdapter.isEditing) {
                    invokeSetEditMode(LiveCloudListMvFragment.this);
                }
                viewModel.loadingVisibility.set(View.GONE);
                if (list.get(position) != null) {//当前选中设备
                    String currDate = viewModel.dateStr;
                    viewModel.mDevUID = list.get(position).deviceInfo.UID;
                    viewModel.device = DeviceManagerment.getDevice(list.get(position).deviceInfo.UID);
                    setTitleDeviceALL(list.get(position).deviceInfo.nickName);
                    if (viewModel.device != null) {
                        DeviceInfo device = viewModel.device.deviceInfo;
                        // Permission is checked before the cloud flags, so a device without
                        // playback permission sends message 4 whatever its cloud state.
                        if (!PermissionUtil.hasUbiaPermission(device, PermissionUtil.permission_playback)) {
                            handler.sendEmptyMessage(4);
                        } else {
                            if (viewModel.device.deviceInfo.no_cloud == 1) {//无云存
                                viewModel.cloudFileList.clear();
                                handler.sendEmptyMessage(7);
                            } else if (viewModel.device.deviceInfo.cloud == 0) {//云存未开启
                                viewModel.cloudFileList.clear();
                                handler.sendEmptyMessage(2);
                            } else {
                                // With no date held yet, getDeviceService picks the date itself.
                                if (currDate == null || currDate.isEmpty()) {
                                    getDeviceService(false);
                                } else {
                                    // 切换设备，保持日期不变，并重新计算时间
                                    long timeInSeconds = DateUtil.parseDateToUtcSeconds(currDate);

                                    // 当前设备时区
                                    int tz = device.timeDiff + device.enableDST*3600;

                                    //根据保持日期计算当天0点
                                    int thisStartDayTime = (int)(timeInSeconds - tz);
                                    // 防检测到未来时间，重置日期为当天
                                    int today = DateUtil.getTodayStartTimeOfDeviceTimeZone(System.currentTimeMillis()/1000*1000, tz);
                                    // The kept date can be ahead of the device's own day. For
                                    // example, a device at UTC-10 may still be on yesterday. In
                                    // that case the date and title fall back to the device's
                                    // today.
                                    if (thisStartDayTime > today) {
                                        currDate = DateUtil.formatToEventDateStyle(today * 1000L);
                                        viewModel.dateStr = currDate;
                                        calendarTitle.setText(currDate);
                                        LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "检测到未来日期(跨时区)，自动回退一天. 修正后日期: " + currDate + ", startTime: " + today);
                                        thisStartDayTime = today;
                                    }

                                    // currTime is seconds at the device's local midnight. With tz
                                    // 28800 (UTC+8), the UTC-midnight value T of the date becomes
                                    // T - 28800.
                                    viewModel.currTime = thisStartDayTime;
                                    calendarTitle.setText(currDate);
                                    LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "切换设备 - 保持日期: " + currDate + ", 新设备时区偏移: " + (viewModel.device.deviceInfo.timeDiff +  viewModel.device.deviceInfo.enableDST*3600) + ", 新startTime: " + thisStartDayTime);
                                    // In MainActivity with search text entered, the AI search
                                    // replaces a plain date load. The same rule is applied at
                                    // every date change.
                                    if (TextUtils.equals("MainActivity", viewModel.mBelongs) && !binding.searchEdit.getText().toString().isEmpty()) {
                                        callDoAiSearch(LiveCloudListMvFragment.this);
                                    } else {
                                        viewModel.chooseDate(viewModel.currTime);
                                    }
                                    showTopRl();
                                }
                            }
                        }
                    }
                } else {//选中全部设备
                    String currDate = viewModel.dateStr;
                    setTitleDeviceALL(getString(R.string.event_all));
                    LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "选中一个设备，左上角显示 全部");
                    viewModel.device = null;
                    viewModel.mDevUID = null;

                    List<Device> deviceList = DeviceManagerment.getDeviceList();
                    //全部设备权限检查
                    boolean hasAnyDevice = !deviceList.isEmpty();
                    boolean noPermissionAll = hasAnyDevice;
                    boolean noCloudAll = hasAnyDevice;
                    boolean noCloudOffAll = hasAnyDevice;
                    for (Device dev : DeviceManagerment.DeviceList) {
                        // Devices without deviceInfo clear no flag, so they neither block nor
                        // allow the states below.
                        if (dev.deviceInfo == null) {
                            continue;
                        }
                        if (PermissionUtil.hasUbiaPermission(dev.deviceInfo, PermissionUtil.permission_playback)) {
                            noPermissionAll = false;
                        }
                        if (dev.deviceInfo.no_cloud != 1) {
                            noCloudAll = false;
                        }
                        if (dev.deviceInfo.cloud != 0) {
                            noCloudOffAll = false;
                        }
                    }
                    // The order decides which state shows when several apply: no permission, then
                    // no cloud, then cloud off.
                    if (noPermissionAll) {
                        handler.sendEmptyMessage(4);
                    } else if (noCloudAll) {
                        viewModel.cloudFileList.clear();
                        handler.sendEmptyMessage(7);
                    } else if (noCloudOffAll) {
                        viewModel.cloudFileList.clear();
                        handler.sendEmptyMessage(2);
                    } else {
                        // With no date held, the jump file date is used first, then today's start.
                        if (currDate == null || currDate.isEmpty()) {
                            if(viewModel.mJumpFileDate!=0){
                                viewModel.dateStr = DateUtil.formatToEventDateStyle(viewModel.mJumpFileDate);
                                calendarTitle.setText(viewModel.dateStr);
                                viewModel.chooseDate((int) (viewModel.mJumpFileDate / 1000));
                            }else {
                                viewModel.chooseDate(viewModel.getTodayStartTime());
                            }
                        } else {
                            // 切换到全部，根据各设备时区重新计算startTime
                            int tz;
                            int newStartTime;
                            boolean allSameTimezone = true;
                            int commonTimeDiff = 0;
                            int commonEnableDST = 0;

                            if (!deviceList.isEmpty()) {
                                commonTimeDiff = deviceList.get(0).deviceInfo.timeDiff;
                                commonEnableDST = deviceList.get(0).deviceInfo.enableDST;
                                for (Device dev : deviceList) {
                                    // Both timeDiff and enableDST must match the first device for
                                    // the shared device timezone to be used.
                                    if (dev.deviceInfo.timeDiff != commonTimeDiff || dev.deviceInfo.enableDST != commonEnableDST) {
                                        allSameTimezone = false;
                                        break;
                                    }
                                }
                            }

                            long timeInSeconds = DateUtil.parseDateToUtcSeconds(currDate);

                            if (allSameTimezone && !deviceList.isEmpty()) {
                                // 所有设备时区一致，使用设备时区
                                tz = commonTimeDiff + commonEnableDST * 3600;
                                // A single shared offset lets the start of day follow the devices'
                                // clock. With mixed offsets no one device's midnight fits all, so
                                // the app timezone is used.
                                newStartTime = DateUtil.getTodayStartTimeOfDeviceTimeZone(timeInSeconds * 1000L, tz);
                                LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "切换到全部(时区一致) - 日期: " + currDate + ", 设备时区偏移: " + tz + ", 新startTime: " + newStartTime);
                            } else {
                                // 时区不一致，使用App本地时区
                                newStartTime = (int)(timeInSeconds - DateUtil.getAppTimeDiff());
                                LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "切换到全部(时区不一致) - 日期: " + currDate + ", 使用App时区, 新startTime: " + newStartTime);
                            }

                            viewModel.currTime = newStartTime;
                            calendarTitle.setText(currDate);
                            if (TextUtils.equals("MainActivity", viewModel.mBelongs) && !binding.searchEdit.getText().toString().isEmpty()) {
                                callDoAiSearch(LiveCloudListMvFragment.this);
                            } else {
                                viewModel.chooseDate(viewModel.currTime);
                            }
                        }
                        showTopRl();
                    }
                }
                // Species items are reset after every selection, including ones that only show a
                // state message.
                viewModel.resetSpeciesItems();
                deviceDialog2.dismiss();
            }

        });
        Dialog dialog2 = new Dialog(getActivity(), R.style.Theme_Transparent);
        Window window = dialog2.getWindow();
        // Stored so the click listener can dismiss it. A click can only happen after show, so the
        // field is set by then.
        deviceDialog2 = dialog2;
        dialog2.setContentView(view);
        dialog2.show();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 对话框位于左上角，RTL 布局时位于右上角
        if(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL){
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        }else{
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        }
        layoutParams.x = (int) getResources().getDimension(R.dimen.dp_32);
        // The dp_56 offset is reduced by the status bar height.
        layoutParams.y = (int) getResources().getDimension(R.dimen.dp_56)-ScreenUtil.getStatusBarHeight(getContext());
        window.setAttributes(layoutParams);
    }

}
