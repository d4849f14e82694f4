/*
 * Shows a camera's pan-tilt-zoom (PTZ) presets in a swipeable list, built from three asynchronous
 * sources. Sticky bus events carry the device's preset JSON and cruise JSON, and a server request
 * returns snapshot URLs. onResume clears two arrival flags and asks the device for presets.
 * setPresetData filters the presets, starts the server snapshot request, then asks the device for
 * the cruise list. The adapter gets the list only once both the cruise reply and the snapshot
 * reply have set their flags. Adapter callbacks then set the watch preset or move the camera.
 * setDeviceUid has to run before the view is created, so that a device exists when the adapter is
 * built.
 */
package cn.sylato.player.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import cn.sylato.base.BaseSingleFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.PtzCruiseInfo;
import cn.sylato.bean.PtzCruisePresetInfo;
import cn.sylato.bean.PtzPresetResp;
import cn.sylato.mv.data.busevent.PlayerEventSetCruiseData;
import cn.sylato.mv.data.busevent.PlayerEventSetPresetData;
import cn.sylato.mv.data.busevent.PlayerEventWatchStatus;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.adapter.VerticalPresetAdapter;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.BitmapUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_GetPtzSnapReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetPtzSnapRequest;
import com.sylato.serverapi.type.UbiaApiType_PtzSnap;
import com.sylato.util.IOTypeRespHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives the adapter's swipe callbacks: onDel, onSelect and onItemClick.
 */
public class PresetFragment extends BaseSingleFragment implements VerticalPresetAdapter.onSwipeListener {
    /**
     * Adding the instance hash to the tag keeps log lines from separate fragment instances apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" +
            Integer.toHexString(this.hashCode());

    /**
     * Set by setDeviceUid; initDevice replaces it with a "device_uid" fragment argument when one
     * is present.
     */
    private String                 mDevUID;
    private DeviceInfo             deviceInfo;
    private Device                 device;

    private View  rootView;
    private ListView lvPtzPreset;
    private View llEdit,mPbLoading;
    private ImageView btnPtzPresetHide;

    /**
     * 存储获取到的不同类型预置点数据
     *
     * 这里分两种列表:
     * presetRespList 是获取到的所有预置点
     * presetDataList 是需要展示的点(IsValid为1或2)
     */
    private List<PtzPresetResp> presetRespList = new ArrayList<>();
    /**
     * Holds the same objects as presetRespList, not copies, so setUrl, setCruiseIndex, setIsValid
     * and setBitmap change both lists. It is cleared and refilled on each setPresetData call.
     */
    private List<PtzPresetResp> presetDataList = new ArrayList<>();
    /**
     * Replaced on every setCruiseData call; a slot's position in this list becomes a preset's
     * cruise index.
     */
    private List<PtzCruisePresetInfo> cruiseRespList = new ArrayList<>();
    private List<PtzCruisePresetInfo> cruiseDataList = new ArrayList<>();

    /**
     * onItemClick refuses to move the camera while this equals 1.
     */
    private int cruiseEnable;//是否正在巡航中,1巡航中

    private VerticalPresetAdapter presetListAdapter;
    /**
     * Reset in onResume. The list is pushed to the adapter only when this flag and
     * isReceiveServerSnapUrlList are both true.
     */
    private boolean isReceiveCruiseData = false;//是否收到巡航数据
    private boolean isReceiveServerSnapUrlList = false;//是否收到服务器的snap_url数据
    /**
     * Entries are matched to presetDataList by position, not by preset index.
     */
    private List<UbiaApiType_PtzSnap> mServerSnapUrlList;//服务器返回的预置点快照地址列表
    /**
     * These static accessors give the anonymous listener and callback classes below access to
     * private state.
     */
    public static String getLogTag(PresetFragment presetFragment) {
        return presetFragment.TAG;
    }

    public static DeviceInfo getDeviceInfo(PresetFragment presetFragment) {
        return presetFragment.deviceInfo;
    }

    public static List getPresetDataList(PresetFragment presetFragment) {
        return presetFragment.presetDataList;
    }

    public static VerticalPresetAdapter getPresetListAdapter(PresetFragment presetFragment) {
        return presetFragment.presetListAdapter;
    }

    /**
     * Forwards to setSnapToList, which switches to the UI thread itself, so callers may run on any
     * thread.
     */
    public static void pushSnapToList(PresetFragment presetFragment, int imgIndex, Bitmap bitmap) {
        presetFragment.setSnapToList(imgIndex, bitmap);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.dTag(TAG, "onAttach()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.dTag(TAG, "onDetach()");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.dTag(TAG, "onCreate()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.dTag(TAG, "onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.dTag(TAG, "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.dTag(TAG, "onStop()");
    }

    /**
     * The inflated root is cached. When the view is recreated, the cached root is detached from
     * its old parent and returned, so initView and initAdapter run only once per fragment
     * instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.player_fragment_preset, null);
            LogUtils.dTag(TAG, "onCreateView.");
            initView();
            initAdapter();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.dTag(TAG, "onViewCreated()");
    }

    /**
     * Clearing both flags makes the list wait for a fresh cruise reply and a fresh snapshot reply
     * before it changes. The preset request then starts the chain that ends in setPresetData.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.dTag(TAG, "onResume()");
        isReceiveCruiseData = false;
        isReceiveServerSnapUrlList = false;
        IOTypeRespHelper.getPresetList(device);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.dTag(TAG, "onPause()");
    }

    /**
     * Sticky subscriptions deliver the latest event even if it was posted before subscribing.
     * Preset and cruise events are dropped while isOnActive is false, but watch status is always
     * tracked, so mWatchStatusIsOpen stays current.
     */
    @Override
    public void registerRxBus() {
        //获取设备信息-预置点,巡航数据
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventWatchStatus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventWatchStatus -> {
                    mWatchStatusIsOpen = playerEventWatchStatus.isOpen();
                }));
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventSetPresetData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventSetPresetData -> {
                    if (!isOnActive)
                        return;
                    setPresetData(playerEventSetPresetData.getJson());

                }));
        addSubscribe(RxBus.getDefault().toObservableSticky(PlayerEventSetCruiseData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventSetCruiseData -> {
                    if (!isOnActive)
                        return;
                    setCruiseData(playerEventSetCruiseData.getJson());
                }));
    }

    /**
     * The spinner shown here is hidden in setCruiseData. Without a device, no adapter is created
     * and presetListAdapter stays null.
     */
    private void initAdapter() {
        mPbLoading.setVisibility(View.VISIBLE);
        if (this.device != null) {
            presetListAdapter = new VerticalPresetAdapter(getActivity(), device, this.device.deviceInfo.owner, DeviceUtil.isWatchInPreset(this.device.deviceInfo));
            presetListAdapter.setOnSwipeListener(this);
            lvPtzPreset.setAdapter(presetListAdapter);
        }
    }

    /**
     * Looks up the device by UID and reads its deviceInfo directly, so the UID must resolve to a
     * device.
     */
    private void initDevice() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDevUID = bundle.getString("device_uid", mDevUID);
        }
        device = DeviceManagerment.getDevice(mDevUID);
        deviceInfo = device.deviceInfo;
    }

    @Override
    public void onDel(int position) {

    }

    /**
     * The hide button, the quit area and the bottom blank area all pop the back stack. The empty
     * listener on the root consumes clicks so they do not reach views underneath.
     */
    private void initView() {
        btnPtzPresetHide = rootView.findViewById(R.id.btn_ptz_preset_hide);
        llEdit = rootView.findViewById(R.id.ll_edit);
        mPbLoading = rootView.findViewById(R.id.pb_loading);
        lvPtzPreset = rootView.findViewById(R.id.lv_ptz_preset);
        btnPtzPresetHide.setOnClickListener(view -> getActivity().getSupportFragmentManager().popBackStack());
        rootView.findViewById(R.id.fl_quit).setOnClickListener(view -> getActivity().getSupportFragmentManager().popBackStack());
        rootView.findViewById(R.id.bottom_blank).setOnClickListener(view -> getActivity().getSupportFragmentManager().popBackStack());
        llEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is set before navigating to the frequency view in mode 0 for
                // this device's UID.
                LiveSingleFragmentViewModel.isToFrequncyViewActivity = true;
                ARouter.getInstance().build("/player/live/activity/frequency_view")
                        .withString("device_uid", getDeviceInfo(PresetFragment.this).UID)
                        .withInt("frequency_view_mode", 0)
                        .navigation();
            }
        });
        rootView.setOnClickListener(view -> {
        });
    }

    private boolean mWatchStatusIsOpen = false;

    /**
     * Gson parses the JSON into a list, and only entries with IsValid 1 or 2 are kept. For
     * example, entries with IsValid 0, 1 and 2 leave two displayed presets. Both follow-up
     * requests answer asynchronously and may arrive in either order; the UI waits for both flags.
     */
    public void setPresetData(String json) {
        LogUtils.dTag(TAG, "setPresetData() json="+json);
        Type type = new TypeToken<List<PtzPresetResp>>() {
        }.getType();
        presetRespList = new Gson().fromJson(json, type);
        presetDataList.clear();
        LogUtils.dTag(TAG, "setPresetData() presetRespList="+presetRespList);
        for (PtzPresetResp ptzPreset : presetRespList) {//只保留IsValid为1或2的预置点
            if (ptzPreset.getIsValid() == 0x01 || ptzPreset.getIsValid() == 0x02) {
                presetDataList.add(ptzPreset);
            }
        }
        getPresetSnapFromServer();//先从服务端获取快照数据
        getCruiseListFromDevice();//再获取巡航列表
    }

    /**
     * For each displayed preset, the loop finds the first cruise slot whose preset number equals
     * that preset's index and whose enable value is 1, then stores that slot's position. For
     * example, with slots {preset 3, disabled} and {preset 3, enabled}, preset 3 gets cruise index
     * 1. Presets with no match keep their previous cruise index. Because the loop runs over the
     * current presetDataList, it depends on setPresetData having filled that list first.
     */
    public void setCruiseData(String json) {
        LogUtils.dTag(TAG, "setCruiseData() json="+json);
        mPbLoading.setVisibility(View.GONE);
        PtzCruiseInfo cruiseInfo = new Gson().fromJson(json, PtzCruiseInfo.class);
        cruiseRespList = cruiseInfo.getPtzCruisePresetInfo();
        cruiseEnable = cruiseInfo.getUcEnable();

        for (PtzPresetResp ptzPresetResp : presetDataList) {
            for (int i = 0; i < cruiseRespList.size(); i++) {
                PtzCruisePresetInfo item = cruiseRespList.get(i);
                if (item.getUcPreset() == ptzPresetResp.getIndex() && item.getUcEnable() == 1) {
                    ptzPresetResp.setCruiseIndex(i);
                    break;
                }
            }
        }

        isReceiveCruiseData = true;
        checkReceiveAllDataUpdateUI("setCruiseData()");
    }

    /**
     * 从设备获取巡航列表
     */
    private void getCruiseListFromDevice() {
        LogUtils.dTag(TAG, "getCruiseList() -> advancedSettings.getPtzPresetCruise()");
        device.advancedSettings.getPtzPresetCruise();
    }

    /**
     * 确认已收到相关数据后再更新UI
     */
    private void checkReceiveAllDataUpdateUI(String callFrom) {
        LogUtils.dTag(TAG, "checkCountDownUpdateUI() callFrom="+callFrom+" isReceiveCruiseData="+isReceiveCruiseData+" isReceiveServerSnapUrlList="+isReceiveServerSnapUrlList);
        if (isReceiveCruiseData && isReceiveServerSnapUrlList) {
            dismissWaitDialog();
            if (null != presetListAdapter) {
                LogUtils.dTag(TAG, "checkCountDownUpdateUI() -> notifyDataSetChanged()");
                presetListAdapter.setData(presetDataList);
            }
        }
    }

    /**
     * 从服务器获取预置点截图
     */
    private void getPresetSnapFromServer() {
        // The snapshot request carries just the device UID, is sent on the IO scheduler, and is
        // handled on the main thread.
        UbiaApiType_GetPtzSnapRequest getPtzSnapRequest = new UbiaApiType_GetPtzSnapRequest();
        getPtzSnapRequest.device_uid = mDevUID;

        ServerApiClient.getApiService().callGetPtzSnap(getPtzSnapRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (null != response) {
                        try {
                            LogUtils.dTag(TAG, "getPresetSnap() response:" + response.getCode());
                            if (response.getCode() == 0) {
                                mServerSnapUrlList = ((UbiaApiType_GetPtzSnapReplyData.Data) response.getData()).ptz_snaps;
                                // URLs are assigned by position, so the i-th snapshot goes to the
                                // i-th displayed preset. For example, three URLs and two presets
                                // leave the third URL unused.
                                for (int i = 0; i < mServerSnapUrlList.size(); i++) {
                                    UbiaApiType_PtzSnap ptzSnap = mServerSnapUrlList.get(i);
                                    if (i <= presetDataList.size() - 1) {
                                        presetDataList.get(i).setUrl(ptzSnap.snap_url);
                                    }
                                }
                                // If the device has no displayed presets but the server still
                                // lists snapshots, every server snapshot for this UID is deleted.
                                if(presetDataList.isEmpty() && !mServerSnapUrlList.isEmpty()){
                                    PlayerUtils.deleteAllPresetToServer(mDevUID);
                                }
                            } else {
                                LogUtils.e(TAG, "getPresetSnap error msg="+response.getMsg());
                            }
                            // The flag is set on code 0, on an error code and on a request
                            // failure. After an exception it stays false, so the list is not
                            // refreshed until the next resume.
                            isReceiveServerSnapUrlList = true;
                            checkReceiveAllDataUpdateUI("getPresetSnapFromServer()");
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "getPresetSnap Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                }, e -> {
                    LogUtils.eTag(TAG, "getPresetSnap onFailure:" + e.getMessage() + e.getCause());
                    // A failed request still counts as a reply, so the list can be shown without
                    // snapshot URLs.
                    isReceiveServerSnapUrlList = true;
                    checkReceiveAllDataUpdateUI("getPresetSnapFromServer()");
                });
    }

    /**
     * OkHttp delivers the response on a background thread. The body is read fully in 2048-byte
     * chunks, decoded to a bitmap and handed to setSnapToList with the preset index. Failures are
     * only logged.
     */
    private void downloadSnap(final String url, final int index) {
        LogUtils.dTag(TAG,"downloadSnap() url="+url+" index="+index);
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.dTag(TAG,"downloadSnap() onFailure url="+url+" index="+index);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtils.dTag(TAG,"downloadSnap() onResponse url="+url+" index="+index);

                // Any status below 300 is accepted except 203.
                if (response.code() != 203 && response.code() < 300) {
                    InputStream is = response.body().byteStream();
                    ByteArrayOutputStream bops = new ByteArrayOutputStream();
                    byte[] bytes1 = new byte[2048];
                    int leng = 0;
                    while ((leng = is.read(bytes1)) != -1) {
                        bops.write(bytes1, 0, leng);
                        bops.flush();
                    }
                    //把数组转成bitmap,回到主线程刷新UI
                    Bitmap bitmap = BitmapUtil.byteToBitmap(bops.toByteArray());
                    pushSnapToList(PresetFragment.this, index, bitmap);
                } else {
                    LogUtils.dTag(TAG, "fail");
                    LogUtils.dTag(TAG, response.body().string());
                }
            }
        });
    }

    /**
     * Runs on the UI thread and matches presets by index, not by list position. Each matching
     * entry gets the bitmap, and the adapter is refreshed and the wait dialog dismissed once per
     * match.
     */
    private void setSnapToList(int imgIndex, Bitmap bitmap) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (PtzPresetResp presetResp : presetDataList) {
                    if (presetResp.getIndex() == imgIndex) {
                        LogUtils.dTag(TAG, "setSnapToList:imgIndex=" + imgIndex + ".getIndex=" + presetResp.getIndex());
                        presetResp.setBitmap(bitmap);
                        LogUtils.dTag(TAG, "setSnapToList end");
                        BaseAdapter baseAdapter = getPresetListAdapter(PresetFragment.this);
                        if (null != baseAdapter) {
                            baseAdapter.notifyDataSetChanged();
                        }
                        PresetFragment.this.dismissWaitDialog();
                    }
                }
            }
        });
    }

    /**
     * Here index is a list position. When lock is false, every displayed preset is set back to 1
     * and the chosen one to 2, so only one preset is marked as the watch preset. The device then
     * gets preset number index+1, for example preset index 4 sends 5. With watch status open, the
     * first two arguments are 0x01 and 0x1e; otherwise they are both 0x00. Either way, the watch
     * setting is read back right after.
     */
    @Override
    public void onSelect(int index, boolean lock) {
        PtzPresetResp presetResp = presetDataList.get(index);

        if (!lock) {

            for (PtzPresetResp dataResp : presetDataList){
                dataResp.setIsValid(1);
            }

            presetResp.setIsValid(2);
            presetListAdapter.notifyDataSetChanged();
            if (!mWatchStatusIsOpen) {
                device.advancedSettings.setPtzPresetWatch(0x00, 0x00, presetResp.getIndex()+1);
            } else {
                device.advancedSettings.setPtzPresetWatch(0x01, 0x1e, presetResp.getIndex()+1);
            }
            device.advancedSettings.getPtzPresetWatch();
        } else {
            presetResp.setIsValid(1);//更改数据
            presetListAdapter.notifyDataSetChanged();
            if (!mWatchStatusIsOpen) {
                device.advancedSettings.setPtzPresetWatch(0x00, 0x00, 254);
            } else {
                device.advancedSettings.setPtzPresetWatch(0x00, 0x00, 254);
            }
            device.advancedSettings.getPtzPresetWatch();
        }
    }

    @Override
    public void onItemClick(int position, int mode) {
        LogUtils.dTag(TAG,"onItemClick position="+position+",mode="+mode);
        // While a cruise is running, the user gets a message and the camera is not moved.
        if (cruiseEnable == 1) {
            getHelper().showMessage(R.string.comm_ptz_cruising);
            return;
        }
        LogUtils.dTag(TAG, String.format("CruiseIndex=%s,size=%s", presetDataList.get(position).getCruiseIndex(), cruiseDataList.size()));
        // Unlike the watch command in onSelect, this calls the preset by its raw index without
        // adding 1.
        device.advancedSettings.callPtzPreset(presetDataList.get(position).getIndex());
    }

    /**
     * Call this before the view is created: initAdapter builds the adapter only when a device
     * exists, and onResume requests presets from that device.
     */
    public void setDeviceUid(String devUID) {
        mDevUID = devUID;
        initDevice();
    }
}
