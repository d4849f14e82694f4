/*
 * Backs a cloud-recording list screen: it chooses which device or devices to show, works out the
 * day to query in the matching time zone, and fetches that day's cloud video list plus calendar
 * markers, species filters, service state and promotion data. Results reach the view through the
 * SingleLiveEvent fields of uc and through public shared fields such as cloudFileList, schemes and
 * speciesItems. A typical sequence is getDeviceCloud to pick the device, then getTodayStartTime or
 * getStartTime to set currTime and the date fields, then chooseDate to load that day. RxBus events
 * and onResume re-run parts of this sequence.
 */
package cn.sylato.player.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.DeviceSpeciesItem;
import cn.sylato.bean.FileInfo;
import cn.sylato.bean.SpeciesItem;
import cn.sylato.bean.json.CalendarJsonBean;
import cn.sylato.bean.json.CloudSaveListJsonBeanV2Request;
import cn.sylato.bean.json.CloudSaveListJsonBeanV2Result;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.bean.json.DeviceServiceNewJsonBean;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.CloudVideoFileEvent;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.PlayerEventFrameState;
import cn.sylato.mv.entity.DemoEntity;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.oss.OssService;
import cn.sylato.player.R;
import cn.sylato.player.fragment.LiveCloudListMvFragment;
import cn.sylato.player.adapter.CloudVideoAdapter;
import cn.sylato.util.DateUtil;
import cn.sylato.util.FileUtils;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_AiSearchSuggestionsReplyData;
import com.sylato.serverapi.type.UbiaApiType_AiSearchSuggestionsRequest;
import com.sylato.serverapi.type.UbiaApiType_CloudEventTypeEnum;
import com.sylato.serverapi.type.UbiaApiType_CloudVideoFilterOptionsItem;
import com.sylato.serverapi.type.UbiaApiType_CloudVideoFilterOptionsReplyData;
import com.sylato.serverapi.type.UbiaApiType_CloudVideoFilterOptionsRequest;
import com.sylato.serverapi.type.UbiaApiType_DeleteCloudVideoItem;
import com.sylato.serverapi.type.UbiaApiType_DeleteCloudVideoRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_EventCalendarV2ReplyDataItem;
import com.sylato.serverapi.type.UbiaApiType_EventCalendarV2Request;
import com.sylato.serverapi.type.UbiaApiType_GetResourceTextReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetResourceTextRequest;
import com.sylato.serverapi.type.UbiaApiType_ProductDetailV3;
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableReplyData;
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableRequest;
import com.sylato.serverapi.type.UbiaApiType_ProductV3;
import com.sylato.serverapi.type.UbiaApiType_ServiceV3;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

import org.apache.http.Header;
import org.json.JSONObject;

public class LiveCloudListViewModel extends BaseAbViewModel {

    /**
     * Appends the identity hash in hex to the class name, so log lines from two live instances of
     * this view model can be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    public String mDevUID;
    public Device device;
    public String mBelongs;
    public String uidJson;//设备 uid 列表的 JSON
    /**
     * Year, month and day of the selected date as numbers, parsed from dateStr by
     * getTodayStartTime; getCalendarFlag and getCalendarFlagV2 send mYear and mMonth as the month
     * whose days are marked.
     */
    public int mMonth, mYear, mDay;
    /**
     * 当前选择的日期，格式 年-月-日
     */
    public String dateStr;
    public String pathPic;
    public String pathMp4;
    public long CelTime;

    public boolean isPlayPage; //是否在播放页

    public boolean isCurrentHomePage; //是否是主页

    public boolean isRelayCam;
    public DeviceServiceNewJsonBean.ItemsBean sList;

    /**
     * Days to mark on the calendar, rebuilt from scratch by getCalendarFlag or getCalendarFlagV2
     * on each successful reply before dialogCalendarEvent is posted, so an observer of that event
     * reads the fresh list.
     */
    public List<Calendar> schemes;
    public ArrayList<FileInfo> mJumpCloudFileList = new ArrayList<FileInfo>();
    public long mJumpFileDate;
    public int mJumpPlayIndex;

    public List<String> uids;    //当前列表uid
    public int allCount;
    public int listCount = 0;
    public long initCalendarHighlightTime;//日历高亮日期（当天零点，毫秒）

    public BindingCommand<Boolean> onSelectAllChangedCommand;
    boolean isFirstChooseDate;

    public CloudVideoAdapter mCloudVideoAdapter;
    public ArrayList<String> animalQuery;//点击种类，有值，否则没有
    /**
     * Bounds of the queried day in UTC seconds; chooseDate sets endTime to startTime plus 86400,
     * and getCloudSaveListV2 stores the values it was called with.
     */
    public int endTime;
    public int startTime;
    public boolean is_all = false;
    public boolean isRefreshing = false;
    public boolean isGetLocatViedoSuccess = false;//是否读取手机中缓存过后的视频成功
    public int lastItem;
    public long lastClickTime;
    /**
     * 当前播放的视频在列表中的 index
     */
    public int curPlayingFileIndex;
    /**
     * When above 0 it replaces endTime as the end of the cloud list request; chooseDate resets it
     * to -1 before each fetch so the full day is asked for.
     */
    public int etUtc;
    /**
     * Last purchasable-product reply, kept by loadPurchaseProduct so getLimitedTimeOffer can run
     * again for another service ident without a new request; null until the first successful
     * reply.
     */
    private UbiaApiType_ProductPurchasableReplyData.Data productPurchasableReplyData;
    /**
     * The day's cloud files as shown by mCloudVideoAdapter; indices in the adapter's selection
     * refer to positions in this list. A copy-on-write list lets iteration continue over a
     * snapshot while other code adds or removes entries.
     */
    public CopyOnWriteArrayList<FileInfo> cloudFileList = new CopyOnWriteArrayList();
    /**
     * Local cache files found by checkExistCache; it is filled from a worker thread, and the
     * copy-on-write list lets other threads read it meanwhile.
     */
    public CopyOnWriteArrayList<FileInfo> locatFileList = new CopyOnWriteArrayList<>();

    public Handler aliHandler;
    public NewApiHttpClient httpClient;
    public DeviceDB deviceDB;
    public ObservableField<DemoEntity.ItemsEntity> entity = new ObservableField<>();
    public UIChangeObservable uc = new UIChangeObservable();

    /**
     * Snapshot of the device list taken at construction; registerRxBus compares it with the
     * current list and replaces it only when the uids differ, so a refresh event with unchanged
     * devices triggers no reload.
     */
    public List<Device> oldDeviceList = new ArrayList<>(DeviceManagerment.getDeviceList());
    /**
     * Wall-clock milliseconds of the last getCloudSaveListV2 call; -1 means no list has been
     * requested yet, which keeps onResume from refreshing.
     */
    public Long lastQueryCloudListTime = -1L;
    /**
     * Cleared together with cloudFileList whenever chooseDate starts over or shows an empty state;
     * the list handler reaches it through getDeviceGroup.
     */
    private Map<String, Integer> deviceGroup = new HashMap();
    /**
     * Lets onResume skip its staleness check on the first resume, so the check only runs from the
     * second resume on.
     */
    private boolean mIsFirstOnResume = true;

    public boolean isShowDeviceName = false;
    public String aiQuery;//AI搜索查询词，有值，否则没有
    /**
     * Static, so once one instance has fetched the text every later instance in the same process
     * skips the request in getMarketingText.
     */
    public static String sMarketingText;//云存储推广文案

    public ArrayList<SpeciesItem> speciesItems = new ArrayList<>();
    /**
     * Per-device species options from the last getSpeciesOptions reply; resetSpeciesItems derives
     * speciesItems from it for the current device or for all devices.
     */
    public ArrayList<DeviceSpeciesItem> deviceSpeciesItems;

    /**
     * Bound visibility of the loading indicator; chooseDate shows it, and getCloudSaveListV2 hides
     * it at once when there are no uids to query.
     */
    public ObservableField<Integer> loadingVisibility = new ObservableField<>(View.GONE);
    /**
     * Start of the selected day in UTC seconds, written by getTodayStartTime and getStartTime and
     * reused by chooseDate when a refresh event or onResume reloads the same day.
     */
    public int currTime;

    /**
     * 是否有播放权限
     */
    public boolean hasPlayPermission;

    /**
     * True only when mBelongs names one of the two hosts listed; TextUtils.equals treats a null
     * mBelongs as no match.
     */
    public boolean hasAiSearchBar() {
        return TextUtils.equals(mBelongs, "MainActivity") || TextUtils.equals(mBelongs, "AiSearchPlayerActivity");
    }

    // 以下静态方法供列表回调访问私有成员
    public static String getTag(LiveCloudListViewModel viewModel) {
        return viewModel.TAG;
    }

    /**
     * Returns the live map, not a copy, so changes made through it show up in this view model.
     */
    public static Map<String, Integer> getDeviceGroup(LiveCloudListViewModel viewModel) {
        return viewModel.deviceGroup;
    }

    /**
     * This and sortCloudFileList forward to the private getDeviceService and sortList so code
     * holding only the view model can trigger them.
     */
    public static void requestDeviceService(LiveCloudListViewModel viewModel) {
        viewModel.getDeviceService();
    }

    public static void sortCloudFileList(LiveCloudListViewModel viewModel) {
        viewModel.sortList();
    }

    /**
     * Registers the select-all command, which only logs the new state, and creates the HTTP client
     * and device database that later requests use. isFirstChooseDate starts true so the first
     * chooseDate call can reuse a list handed over from another screen.
     */
    public LiveCloudListViewModel(@NonNull Application application) {
        super(application);
        onSelectAllChangedCommand = new BindingCommand<>((Boolean b) -> {
            LogUtils.dTag(TAG, "onSelectAllChangedCommand b = " + b);
        });
        isFirstChooseDate = true;
        httpClient = new NewApiHttpClient();
        deviceDB = new DeviceDB(getApplication());
    }

    /**
     * 优先从缓存读取图片，没有则下载后缓存
     */
    private Bitmap getBitmapByUrl(Context context, String url, String cacheKey) {
        try {
            // Checks the two-level cache by cacheKey first; on a miss Glide loads the URL
            // synchronously with a 10000 ms timeout and stores the bitmap under the same key.
            // Glide's blocking get must run off the main thread. Any failure, including the
            // timeout, is logged and yields null.
            Bitmap bitmap = CacheDoubleUtils.getInstance().getBitmap(cacheKey);
            if (bitmap == null) {
                Log.d(TAG, "asyncGetImgUrl=" + url);
                bitmap = Glide.with(context).asBitmap().load(url).timeout(10000).submit().get();
                CacheDoubleUtils.getInstance().put(cacheKey, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            LogUtils.eTag(TAG, "getBitmapByUrl " + e.getMessage());
            return null;
        }
    }


    /**
     * Request started by the latest getCloudSaveListV2 call, kept so a newer query can cancel it
     * and only the latest day's request stays active.
     */
    private Call currentCloudCall;

    /**
     * Sends the cloud list query for uids over startTime to endTime in UTC seconds and records the
     * range, the uids and the request time on the view model. CloudSaveListHandler receives this
     * view model and handles the reply.
     */
    @SuppressLint("CheckResult")
    public void getCloudSaveListV2(List<String> uids, int startTime, int endTime) {
        // With no uids nothing is sent: the loader is hidden and the same what 1 message that
        // chooseDate posts after reusing a handed-over list is posted.
        if (uids == null || uids.isEmpty()) {
            loadingVisibility.set(View.GONE);
            Message msg = new Message();
            msg.what = 1;
            uc.setAliHandlerEvent.postValue(msg);
            return;
        }

        // Keeps at most one list request running; an unfinished previous call is cancelled so
        // switching days quickly does not leave older requests active.
        if (currentCloudCall != null && !currentCloudCall.isCanceled()) {
            LogUtils.dTag(TAG, "取消上一个未完成的云视频列表请求");
            currentCloudCall.cancel();
        }
        LogUtils.dTag(TAG, "getCloudSaveListV2() start thread=" + Thread.currentThread().getName() + " startTime=" + startTime + " endTime=" + endTime + " uids.size()=" + uids.size());

        // onResume compares the current time with this value to decide whether the list is stale.
        lastQueryCloudListTime = System.currentTimeMillis();
        this.uids = uids;

        this.startTime = startTime;
        this.endTime = endTime;
        ArrayList<FileInfo> resultList = new ArrayList<>();
        CloudSaveListJsonBeanV2Request save = new CloudSaveListJsonBeanV2Request();
        save.setQuery(aiQuery);
        save.setQuery_animals(animalQuery);
        save.setBegin(startTime);
        // etUtc above 0 overrides the end; for example etUtc -1 with endTime 1700086400 sends
        // 1700086400, while etUtc 1700050000 would send that instead.
        save.setEnd(etUtc > 0 ? etUtc : endTime);
        save.setDevice_uids(new ArrayList<>());
        save.setEvent_types(new ArrayList<>());
        // The empty uid list set just above is replaced by the given uids, and the event type list
        // receives a single "all" entry.
        save.setDevice_uids(uids);
        save.getEvent_types().add("all");
        // The handler receives the range and resultList to collect results. The returned call is kept
        // so the next query can cancel it.
        currentCloudCall = httpClient.getCloudSaveListV2(save, new CloudSaveListHandler(this, CloudSaveListJsonBeanV2Result.class, uids, startTime, endTime, resultList));
    }

    /**
     * Holds one SingleLiveEvent per view request; the view model posts to them from any thread and
     * the fragment observes them, each value going to its observer once.
     */
    public class UIChangeObservable {
        public SingleLiveEvent<Void> showLoginTimeoutDialogEvent = new SingleLiveEvent<>();//显示登录超时对话框

        public SingleLiveEvent<Void> initFileListEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<String> calendarTitleEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<String> setTitleDeviceAllEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<String> setMarketingTextEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> setEditModeEvent = new SingleLiveEvent<>();
        /**
         * Carries a state code for the view: chooseDate and getDeviceCloud post 4 when playback
         * permission is missing, 7 when no_cloud is 1 and 2 when cloud is 0, checked in that
         * order.
         */
        public SingleLiveEvent<Integer> setHandlerEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> dialogCalendarEvent = new SingleLiveEvent<>();
        /**
         * Carries Message objects to the fragment's handler: what 1 after a reused or empty list,
         * and MSG_ASSEMBLE_DATA with the file to scroll to after the cache scan.
         */
        public SingleLiveEvent<Message> setAliHandlerEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> refreshCloudListEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Integer> dialogWaitEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<String> toastEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> canAiSearchEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> showBuyAiSearchDialogSearchEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<List<String>> suggestionSearchWord = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> initServiceEvent = new SingleLiveEvent<>();

        /**
         * 第一个参数 限时优惠差价（大于 0 时才发送）
         * 第二个参数 币种
         */
        public SingleLiveEvent<Pair<Double, String>> limitedTimeOfferEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> hideMarketEvent = new SingleLiveEvent<>();

    }


    /**
     * Requests the cloud free trial for mDevUID with the stored login token; it returns at once
     * when the application context is not yet set.
     */
    public void freeTrial() {
        if (UbiaApplication.context == null) {
            return;
        }
        DeviceServiceJsonBean bean = new DeviceServiceJsonBean();
        DeviceServiceJsonBean.Request request = bean.new Request();
        String token = this.getHelper().getConfig("TOKEN");
        request.setToken(token);
        request.setDevice_uid(mDevUID);
        request.setService_ident("Ucloud");
        httpClient.freeTrial(UbiaApplication.context, request, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                LogUtils.dTag(LiveCloudListViewModel.getTag(LiveCloudListViewModel.this), "freeTrial onFailure:" + error.getMessage());
                uc.toastEvent.postValue(getString(R.string.my_cloud_free_success));
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag(LiveCloudListViewModel.getTag(LiveCloudListViewModel.this), "freeTrial response:" + response.toString());
                int code = response.optInt("code");
                String msg = response.optString("msg");
                // Both outcomes post refreshCloudListEvent; only the toast differs, showing the
                // server message when code is not 0.
                if (code != 0) {
                    uc.refreshCloudListEvent.postCall();
                    uc.toastEvent.postValue(msg);
                } else {
                    uc.refreshCloudListEvent.postCall();
                    uc.toastEvent.postValue(getString(R.string.my_cloud_free_tip));
                }
            }
        });

    }

    /**
     * Asks the server for mDevUID's services. When the first item reports a CloudV2 status other
     * than 0, the local device is marked with cloud 1, the marketing banner is hidden and
     * getDeviceCloud re-evaluates the device. Non-zero codes and request errors are ignored. RxBus
     * calls this after a payment or free trial succeeds.
     */
    @SuppressLint("CheckResult")
    private void getDeviceService() {
        if (mDevUID != null) {
            UbiaApiType_DeviceServicesRequest request = new UbiaApiType_DeviceServicesRequest();
            request.uids = new ArrayList<>();
            request.uids.add(mDevUID);
            ServerApiClient.getApiService()
                    .callGetDeviceServices(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (response == null || response.getCode() != 0) {
                            return;
                        }
                        // Only the first item is read, matching the single uid sent in the
                        // request.
                        if (response.getData().items.get(0).services.CloudV2.status != 0) {
                            Device device = DeviceManagerment.getDevice(mDevUID);
                            if (device != null) {
                                DeviceInfo deviceInfo = device.deviceInfo;
                                if (deviceInfo != null) {
                                    // Updating the cached DeviceInfo lets getDeviceCloud and
                                    // chooseDate see the new service state through
                                    // DeviceManagerment.
                                    deviceInfo.cloud = 1;
                                }
                            }
                            uc.hideMarketEvent.postCall();
                            getDeviceCloud();
                        }
                    }, e -> {
                    });
        }
    }

    /**
     * Deletes the selected cloud files that belong to devices the user owns; files from other
     * devices are left out and cause one toast. The request groups uuids by device uid, and on
     * success the deleted entries are removed from cloudFileList and the adapter is refreshed.
     */
    @SuppressLint("CheckResult")
    public void deleteFiles() {
        UbiaApiType_DeleteCloudVideoRequest request = new UbiaApiType_DeleteCloudVideoRequest();
        request.items = new ArrayList<>();
        List<FileInfo> deleteList = new ArrayList<>();
        boolean share = false;
        for (Integer integer : mCloudVideoAdapter.mSelectList) {
            FileInfo info = cloudFileList.get(integer);
            Device device = DeviceManagerment.getDevice(info.getUid());
            // owner must be 1 for a file to be deleted; any other value, or a device no longer in
            // the local list, marks the selection as containing shared files.
            if (device == null || device.deviceInfo.owner != 1) {
                share = true;
                continue;
            }
            boolean exist = false;
            // Groups uuids per device: selecting files f1 and f2 of device A and f3 of device B
            // builds two items, A with f1 and f2 and B with f3.
            for (UbiaApiType_DeleteCloudVideoItem item : request.items) {
                if (item.device_uid.equals(device.getUid())) {
                    exist = true;
                    item.uuid.add(info.getItemId());
                    deleteList.add(info);
                    break;
                }
            }
            if (!exist) {
                UbiaApiType_DeleteCloudVideoItem item = new UbiaApiType_DeleteCloudVideoItem();
                item.device_uid = device.getUid();
                item.uuid = new ArrayList<>();
                item.uuid.add(info.getItemId());
                deleteList.add(info);
                request.items.add(item);
            }
        }
        if (share) {
            CommToastUtil.showToast(R.string.cloud_tf_delete_file_share_tip);
        }
        // Edit mode is left as soon as the request is built, before the server answers and even
        // when nothing could be deleted.
        uc.setEditModeEvent.postCall();
        if (!request.items.isEmpty()) {
            ServerApiClient.getApiService()
                    .callDeleteCloudVideo(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // Only code 0 removes files locally; deleteList holds exactly the entries
                        // that were sent, so shared files stay in the list.
                        if (response.getCode() == 0) {
                            for (FileInfo fileInfo : deleteList) {
                                cloudFileList.remove(fileInfo);
                            }
                            mCloudVideoAdapter.setData(cloudFileList);
                            mCloudVideoAdapter.notifyDataSetChanged();
                        } else {
                            getHelper().showMessage(response.getMessage());
                        }
                    }, r -> {
                        getHelper().showMessage(getString(R.string.comm_fail));
                    });
        }
    }

    /**
     * 获取AI搜索提示词
     */
    @SuppressLint("CheckResult")
    public void getAISearchSuggestion() {
        // Fetches suggested AI search words and posts the item list; failures and non-zero codes
        // post nothing.
        UbiaApiType_AiSearchSuggestionsRequest request = new UbiaApiType_AiSearchSuggestionsRequest();
        ServerApiClient.getApiService()
                .callAiSearchSuggestions(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result != null && result.getCode() == 0) {
                        UbiaApiType_AiSearchSuggestionsReplyData.Data data = result.getData();
                        uc.suggestionSearchWord.postValue(data.items);
                    }
                }, r -> {
                });
    }

    /*
     * 获取日历事件，用来标记日历
     * */
    @SuppressLint("CheckResult")
    public void getCalendarFlagV2() {
        // Fetches marked days for mYear and mMonth. For a relay camera the uid list is parsed from
        // uidJson; otherwise mDevUID alone is sent when a device is selected, and in the remaining
        // case uids stays null.
        UbiaApiType_EventCalendarV2Request request = new UbiaApiType_EventCalendarV2Request();
        request.month = (long) mMonth;
        request.year = (long) mYear;
        List<String> uids = null;
        if (isRelayCam && uidJson != null) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            uids = new Gson().fromJson(uidJson, type);
        } else if (device != null) {
            uids = new ArrayList<>();
            uids.add(mDevUID);
        }
        request.uids = uids;
        ServerApiClient.getApiService()
                .callEventCalendarV2(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result != null && result.getCode() == 0) {
                        schemes = new ArrayList<>();
                        // Current phone time in UTC seconds; marked days whose start lies later
                        // than this are skipped, so no future day is marked.
                        long currUtcSec = java.util.Calendar.getInstance().getTimeInMillis() / 1000;
                        for (UbiaApiType_EventCalendarV2ReplyDataItem item : result.getData().items) {
                            // item.date is split on dashes and its first two fields are read as
                            // year and month; each listed day completes the string handed to
                            // DateUtil.
                            String year = item.date.split("-")[0];
                            String month = item.date.split("-")[1];
                            if (item.animal_days != null) {
                                for (int day : item.animal_days) {
                                    if (DateUtil.formatToCloudSaveDateStyleMs(year + "-" + month + "-" + day) > currUtcSec) {
                                        continue;
                                    }
                                    Calendar calendar = new Calendar();
                                    calendar.setYear(mYear);
                                    calendar.setMonth(mMonth);
                                    calendar.setDay(day);
                                    schemes.add(calendar);
                                }
                            }
                            if (item.bird_days != null) {
                                for (int day : item.bird_days) {
                                    if (DateUtil.formatToCloudSaveDateStyleMs(year + "-" + month + "-" + day) > currUtcSec) {
                                        continue;
                                    }
                                    Calendar calendar = new Calendar();
                                    calendar.setYear(mYear);
                                    calendar.setMonth(mMonth);
                                    calendar.setDay(day);
                                    schemes.add(calendar);
                                }
                            }
                            // Animal, bird and general days are added in turn, so a day present in
                            // more than one list yields more than one Calendar entry.
                            if (item.days != null) {
                                for (int day : item.days) {
                                    if (DateUtil.formatToCloudSaveDateStyleMs(year + "-" + month + "-" + day) > currUtcSec) {
                                        continue;
                                    }
                                    Calendar calendar = new Calendar();
                                    calendar.setYear(mYear);
                                    calendar.setMonth(mMonth);
                                    calendar.setDay(day);
                                    schemes.add(calendar);
                                }
                            }
                        }
                        // Posted only on a successful reply; on failure schemes keeps its previous
                        // contents.
                        uc.dialogCalendarEvent.postCall();
                    }
                }, r -> {
                });
    }

    /**
     * Older calendar request: sends the token, the month as year-month with a two-digit month, the
     * device uid and its time difference, then rebuilds schemes from the returned day strings. Any
     * exception while building the request, such as one from a null device, is swallowed and
     * nothing is sent.
     */
    public void getCalendarFlag() {
        try {
            CalendarJsonBean calendarJsonBean = new CalendarJsonBean();
            String token = getHelper().getConfig("TOKEN");
            calendarJsonBean.setToken(token);
            String monClo = "";
            // Pads single-digit months: 7 becomes "07", while 11 stays "11".
            if (mMonth < 10) {
                monClo = "0" + mMonth;
            } else {
                monClo = "" + mMonth;
            }
            calendarJsonBean.setDate(mYear + "-" + monClo);
            calendarJsonBean.setDevice_uid(mDevUID);
            calendarJsonBean.setTime_diff(device.deviceInfo.timeDiff);
            httpClient.getCalendarEvent(getApplication(), calendarJsonBean, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtils.dTag(LiveCloudListViewModel.getTag(LiveCloudListViewModel.this), "getCalendarFlag:onFailure=" + error.getMessage());
                    super.onFailure(statusCode, headers, responseBody, error);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String result) {
                    LogUtils.dTag(LiveCloudListViewModel.getTag(LiveCloudListViewModel.this), "getCalendarFlag:response=" + result);
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.optInt("code");
                        if (code == 0) {
                            CalendarJsonBean.Result response = new Gson().fromJson(result, CalendarJsonBean.Result.class);
                            CalendarJsonBean.Result.Data data = response.getData();
                            schemes = new ArrayList<Calendar>();
                            if (data != null) {
                                String year = data.getDate().split("-")[0];
                                String month = data.getDate().split("-")[1];
                                //获取手机当前时间戳
                                java.util.Calendar calendar = java.util.Calendar.getInstance();
                                long currUtcSec = calendar.getTimeInMillis() / 1000;

                                LogUtils.dTag(LiveCloudListViewModel.getTag(LiveCloudListViewModel.this), "deviceTime=" + currUtcSec + ".cal=" + calendar.getTimeInMillis() / 1000);

                                for (String day : data.getDays()) {
                                    if (DateUtil.formatToCloudSaveDateStyleMs(year + "-" + month + "-" + day) > currUtcSec) {
                                        continue;
                                    }
                                    Calendar calendar1 = new Calendar();
                                    calendar1.setYear(mYear);
                                    calendar1.setMonth(mMonth);
                                    // Integer.valueOf throws on a non-numeric day; the surrounding
                                    // catch then drops the rest of the reply, and
                                    // dialogCalendarEvent is not posted.
                                    calendar1.setDay(Integer.valueOf(day));
                                    schemes.add(calendar1);
                                }
                            }
                            uc.dialogCalendarEvent.postCall();
                        } else if (code == 10004) {
                            uc.showLoginTimeoutDialogEvent.call();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Marks entries of list whose downloaded copy already sits in the DemoCamera folder under
     * DCIM. The folder is read once, then each unmarked entry is compared by name, uid and
     * extension with every collected file name. A null list or an unreadable folder leaves all
     * entries unchanged.
     */
    public void checkExistSystemDCIM(List<FileInfo> list) {
        if (list != null) {
            LogUtils.dTag(TAG, "checkExistFile() start cloudFileList.size()=" + list.size());
            File albumDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/DemoCamera");
            File[] tfiles = null;
            tfiles = albumDir.listFiles();
            if (tfiles != null) {
                List<String> systemAlbumNameList = new ArrayList<>();
                for (File file : tfiles) {
                    // Only cloud video or picture downloads are considered, and names containing
                    // "trashed" or "rear" are excluded.
                    if ((file.getName().contains("CLOUDVIDEODOWNLOAD") || file.getName().contains("CLOUDPICDOWNLOAD"))
                            && !file.getName().contains("trashed")
                            && !file.getName().contains("rear")) {
                        systemAlbumNameList.add(file.getName());
                    }
                }

                // 标记列表里面的云视频是否存在于系统相册
                for (FileInfo cloudFileInfo : list) {
                    // Entries already at status 1 are left as they are; a match below sets status
                    // 2.
                    if (cloudFileInfo.getDownloadDCIMStatus() == 1) {
                        continue;
                    }
                    String cloudVideoFileName = com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(cloudFileInfo.getFileName());
                    String cloudVideoExtension = com.blankj.utilcode.util.FileUtils.getFileExtension(cloudFileInfo.getFileName());

                    for (String systemAlbumName : systemAlbumNameList) {
                        String systemAlbumNameExtension = com.blankj.utilcode.util.FileUtils.getFileExtension(systemAlbumName);

                        // A match needs the cloud file's base name and its uid to appear anywhere
                        // in the album name and the extensions to be equal; for example cloud file
                        // clip.mp4 of uid U matches an album file whose name contains clip and U
                        // and ends in .mp4.
                        if (systemAlbumName.contains(cloudVideoFileName) && systemAlbumName.contains(cloudFileInfo.getUid()) && TextUtils.equals(cloudVideoExtension, systemAlbumNameExtension)) {
                            cloudFileInfo.setDownloadDCIMStatus(2);
                            break;
                        }
                    }
                }
            }

            LogUtils.dTag(TAG, "checkExistFile() end cloudFileList.size()=" + list.size());
        }
    }

    /**
     * 遍历本地云视频缓存目录，把现有文件添加到 locatFileList
     */
    public void checkExistCache(final FileInfo scrollFileInfo) {
        LogUtils.dTag(TAG, "checkExistCache()");
        // Cleared before the scan starts so readers can tell it is still running; it is set again
        // once every file has been added.
        isGetLocatViedoSuccess = false;
        // Listing runs on a new plain thread, off the caller's thread; results come back only
        // through locatFileList, the flag and the posted message.
        new Thread() {
            @Override
            public void run() {
                File file = new File(FileUtils.getCacheCloudDir(UbiaApplication.context));
                // Creates the cache folder when missing, so the first scan simply finds no files.
                if (!file.exists()) {
                    file.mkdirs();
                }
                File[] tfiles = file.listFiles();
                if (tfiles != null) {
                    for (File tfile : tfiles) {
                        // 是文件
                        if (!tfile.isDirectory() && tfile.isFile()) {
                            try {
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.setFileName(tfile.getName());
                                fileInfo.setFileLocatPath(tfile.getAbsolutePath());
                                fileInfo.setFileLocatUri("file://" + tfile.getAbsolutePath());
                                locatFileList.add(fileInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                isGetLocatViedoSuccess = true;

                // MSG_ASSEMBLE_DATA carries the file to scroll to. It is sent only after the scan, so
                // the target's local copy can already be found.
                if (scrollFileInfo != null) {
                    Message msg = new Message();
                    msg.what = LiveCloudListMvFragment.MSG_ASSEMBLE_DATA;
                    msg.obj = scrollFileInfo;
                    uc.setAliHandlerEvent.postValue(msg);
                }
            }
        }.start();
    }

    /**
     * Works out the start of today in UTC seconds and sets dateStr, mYear, mMonth, mDay and
     * initCalendarHighlightTime to match, posting dateStr as the calendar title. A selected
     * device's zone is used; otherwise a zone shared by all devices, or the phone's own. On an
     * exception currTime keeps whatever value it had reached.
     */
    public int getTodayStartTime() {
        try {
            if (device != null) {
                long currentTimeMillis = System.currentTimeMillis();
                LogUtils.dTag(TAG, "currentTimeMillis=" + currentTimeMillis);
                // The zone offset in seconds is timeDiff plus 3600 per enableDST; for example
                // timeDiff 28800 with enableDST 1 gives 32400.
                currTime = DateUtil.getTodayStartTimeOfDeviceTimeZone(currentTimeMillis, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600);
                LogUtils.dTag(TAG, "getTodayStartTime() getTodayStartTimeOfDeviceTimeZone currTime=" + currTime);
                LogUtils.dTag(TAG, "getTodayStartTime() currTime=" + currTime);

                dateStr = DateUtil.formatToEventDateStyleForDiff(device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600);

                // The value from formatToCloudSaveDateStyleMs is handled as seconds here and in
                // the calendar methods, so multiplying by 1000 gives the highlight time in
                // milliseconds.
                initCalendarHighlightTime = DateUtil.formatToCloudSaveDateStyleMs(dateStr) * 1000;

                LogUtils.dTag(TAG, "GMT offset=" + (device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));

                // dateStr is read as year-month-day; each field is taken by position after
                // splitting on dashes.
                mMonth = Integer.parseInt(dateStr.split("-")[1]);
                mYear = Integer.parseInt(dateStr.split("-")[0]);
                mDay = Integer.parseInt(dateStr.split("-")[2]);
                uc.calendarTitleEvent.postValue(dateStr);
                LogUtils.dTag(TAG, "currTime=" + currTime);

            } else {

                // No device selected: the devices count as sharing one zone only when every device
                // has the same timeDiff and enableDST as the first.
                List<Device> deviceList = DeviceManagerment.getDeviceList();

                int commonTimeDiff = 0;
                int commonEnableDST = 0;
                boolean isSameTimezone = false;

                if (!deviceList.isEmpty()) {
                    commonTimeDiff = deviceList.get(0).deviceInfo.timeDiff;
                    commonEnableDST = deviceList.get(0).deviceInfo.enableDST;
                    isSameTimezone = true;
                    for (Device d : deviceList) {
                        if (d.deviceInfo.timeDiff != commonTimeDiff || d.deviceInfo.enableDST != commonEnableDST) {
                            isSameTimezone = false;
                            break;
                        }
                    }
                }

                LogUtils.dTag(TAG, "getTodayStartTime() ALL模式 - 选中设备数: " + deviceList.size() + ", 时区是否一致: " + isSameTimezone + ", timeDiff: " + commonTimeDiff + ", enableDST: " + commonEnableDST);

                if (isSameTimezone && !deviceList.isEmpty()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    currTime = DateUtil.getTodayStartTimeOfDeviceTimeZone(currentTimeMillis, commonTimeDiff + commonEnableDST * 3600);
                    // 获取对应时区的日期部分作为高亮日期
                    dateStr = DateUtil.formatToEventDateStyleForDiff(commonTimeDiff + commonEnableDST * 3600);
                    initCalendarHighlightTime = DateUtil.formatToCloudSaveDateStyleMs(dateStr) * 1000;
                    LogUtils.dTag(TAG, "使用设备统一时区 GMT offset=" + (commonTimeDiff + commonEnableDST * 3600));
                } else {
                    dateStr = DateUtil.formatToEventDateStyle(System.currentTimeMillis());
                    initCalendarHighlightTime = DateUtil.formatToCloudSaveDateStyleMs(dateStr) * 1000;
                    LogUtils.dTag(TAG, "使用时区不一致或无设备，使用App默认时区");
                }

                mMonth = Integer.valueOf(dateStr.split("-")[1]);
                mYear = Integer.valueOf(dateStr.split("-")[0]);
                mDay = Integer.valueOf(dateStr.split("-")[2]);
                uc.calendarTitleEvent.postValue(dateStr);


                // Without a shared zone currTime becomes the phone-local midnight of dateStr in
                // seconds; with a shared zone it keeps the value computed above.
                if (!isSameTimezone || deviceList.isEmpty()) {
                    // App默认时区
                    currTime = (int) DateUtil.formatToCloudSaveDateStyleMs(dateStr);
                }

                LogUtils.dTag(TAG, "getTodayStartTime() currTime=" + currTime);

                LogUtils.dTag(TAG, "getTodayStartTime() uids=" + (uids != null ? uids.toString() : ""));
                LogUtils.dTag(TAG, "getTodayStartTime() DeviceManagerment.getDeviceList()=" + DeviceManagerment.getDeviceList());
            }

            LogUtils.dTag(TAG, "getTodayStartTime() UbiaUtil.getUtcTimeMs() / 1000=" + (UbiaUtil.getUtcTimeMs() / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currTime;
    }

    /**
     * Loads the cloud list for the day starting at time in UTC seconds. The first call reuses a
     * handed-over list when one is present; otherwise it checks permission and cloud state for the
     * selected device, or for all devices, and either posts a state code or starts
     * getCloudSaveListV2.
     */
    public void chooseDate(int time) {
        LogUtils.dTag(TAG, "chooseDate time = " + time);

        loadingVisibility.set(View.VISIBLE);

        startTime = time;
        // One day later: time 1700000000 gives endTime 1700086400.
        endTime = time + 86400;
        // isFirstChooseDate is cleared on the first call whatever happens next, so only that first
        // call can take the handed-over list.
        if (isFirstChooseDate) {
            isFirstChooseDate = false;
            if (cloudFileList != null && !cloudFileList.isEmpty()) {
                LogUtils.dTag(TAG, "第1次 并且 云视频列表有数据，说明是预览页跳转带来过的列表数据，此时要刷新列表，并起播指定 mJumpPlayIndex。而不要拉列表接口");
                for (FileInfo file : cloudFileList) {
                    // Handed-over files get an OssService built from their own endpoint, bucket
                    // and cp, each sharing aliHandler for callbacks.
                    OssService ossService = getHelper().initOSS(file.getEnd_point(), file.getBucket(), file.getCp());
                    ossService.setHandler(aliHandler);
                    file.setOss(ossService);
                }
                if (isRelayCam && uidJson != null) {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    uids = new Gson().fromJson(uidJson, type);
                } else {
                    uids = new ArrayList<>();
                    uids.add(mDevUID);
                }
                // The reused list is sorted and checked against the album, and listCount records
                // its size before the what 1 message is posted.
                sortList();

                checkExistSystemDCIM(cloudFileList);

                listCount = cloudFileList.size();
                Message msg = new Message();
                msg.what = 1;
                uc.setAliHandlerEvent.postValue(msg);
                return;
            }
        }

        // Single-device path: falls back to the first device's uid when mDevUID is unset and reads
        // the device again by uid, so the checks use the current DeviceManagerment entry rather
        // than the field.
        if (device != null) {
            if (DeviceManagerment.DeviceList.size() > 0) {
                if (mDevUID == null) {
                    mDevUID = DeviceManagerment.DeviceList.get(0).getUid();
                }
                Device device = DeviceManagerment.getDevice(mDevUID);
                if (device != null) {
                    uc.setTitleDeviceAllEvent.postValue(device.deviceInfo.nickName);

                    // Checks run in a fixed order: missing playback permission posts 4 and leaves
                    // the list as it is, no_cloud 1 posts 7, cloud 0 posts 2, and the last two
                    // clear the list and groups. Only when all pass is the list requested.
                    if (!PermissionUtil.hasUbiaPermission(device.deviceInfo, PermissionUtil.permission_playback)) {
                        uc.setHandlerEvent.postValue(4);
                    } else if (device.deviceInfo.no_cloud == 1) {
                        uc.setHandlerEvent.postValue(7);
                        cloudFileList.clear();
                        deviceGroup.clear();
                    } else if (device.deviceInfo.cloud == 0) {
                        uc.setHandlerEvent.postValue(2);
                        cloudFileList.clear();
                        deviceGroup.clear();
                    } else {
                        etUtc = -1;
                        cloudFileList.clear();
                        deviceGroup.clear();
                        List<String> uids = null;
                        if (isRelayCam && uidJson != null) {
                            Type type = new TypeToken<List<String>>() {
                            }.getType();
                            uids = new Gson().fromJson(uidJson, type);
                        } else {
                            uids = new ArrayList<>();
                            uids.add(mDevUID);
                        }
                        getCloudSaveListV2(uids, startTime, endTime);
                        uc.setTitleDeviceAllEvent.postValue(device.deviceInfo.nickName);
                    }
                }
            }
        } else {
            // All-devices path, taken only when hasPlayPermission is set; without it 4 is posted
            // and nothing is fetched.
            if (hasPlayPermission) {
                // Each flag starts true and is cleared by the first examined device that
                // contradicts it, so a flag stays true only when every examined device shares that
                // state; with no devices all three start false.
                boolean noPermission = !DeviceManagerment.getDeviceList().isEmpty();
                boolean noCloud = !DeviceManagerment.getDeviceList().isEmpty();
                boolean cloudDisabled = !DeviceManagerment.getDeviceList().isEmpty();
                if (isRelayCam && uidJson != null) {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> jsonUids = new Gson().fromJson(uidJson, type);
                    for (String uid : jsonUids) {
                        Device device = DeviceManagerment.getDevice(uid);
                        if (device == null) continue;
                        DeviceInfo info = device.deviceInfo;
                        if (info == null) continue;
                        if (PermissionUtil.hasUbiaPermission(info, PermissionUtil.permission_playback)) {
                            noPermission = false;
                        }
                        if (device.deviceInfo.no_cloud != 1) {
                            noCloud = false;
                        }
                        if (device.deviceInfo.cloud != 0) {
                            cloudDisabled = false;
                        }
                    }
                } else {
                    for (Device device : DeviceManagerment.DeviceList) {
                        DeviceInfo info = device.deviceInfo;
                        if (info == null) continue;
                        if (PermissionUtil.hasUbiaPermission(info, PermissionUtil.permission_playback)) {
                            noPermission = false;
                        }
                        if (device.deviceInfo.no_cloud != 1) {
                            noCloud = false;
                        }
                        if (device.deviceInfo.cloud != 0) {
                            cloudDisabled = false;
                        }
                    }
                }

                // The first flag still true posts its code in the order permission, no_cloud,
                // cloud; when none is true the list is fetched for the relay uids or for every
                // device.
                if (noPermission) {
                    uc.setHandlerEvent.postValue(4);
                    cloudFileList.clear();
                    deviceGroup.clear();
                } else if (noCloud) {
                    uc.setHandlerEvent.postValue(7);
                    cloudFileList.clear();
                    deviceGroup.clear();
                } else if (cloudDisabled) {
                    uc.setHandlerEvent.postValue(2);
                    cloudFileList.clear();
                    deviceGroup.clear();
                } else {
                    List<String> uids = new ArrayList<>();
                    if (isRelayCam && uidJson != null) {
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        uids = new Gson().fromJson(uidJson, type);
                    } else {
                        for (Device device : DeviceManagerment.getDeviceList()) {
                            uids.add(device.getUid());
                        }
                    }
                    etUtc = -1;
                    cloudFileList.clear();
                    deviceGroup.clear();
                    getCloudSaveListV2(uids, startTime, endTime);
                    uc.setTitleDeviceAllEvent.postValue(getString(R.string.event_all));
                }
            } else {
                // 无播放权限
                uc.setHandlerEvent.postValue(4);
            }
        }
    }


    /**
     * 确定当前设备并检查云存储状态
     */
    public void getDeviceCloud() {
        // Chooses the current device, posts initFileListEvent and then a state code when playback
        // or cloud service is not available. A stored mDevUID that no longer matches a device is
        // dropped and the choice is made again.
        try {
            LogUtils.dTag(TAG, "getDeviceCloud()  mDevUID=" + mDevUID);
            if (mDevUID != null) {
                device = DeviceManagerment.getDevice(mDevUID);
                if (device != null) {
                    uc.initFileListEvent.postCall();

                    if (!PermissionUtil.hasUbiaPermission(device.deviceInfo, PermissionUtil.permission_playback)) {
                        uc.setHandlerEvent.postValue(4);
                    } else if (device.deviceInfo.no_cloud == 1) {
                        LogUtils.dTag(TAG, "getDeviceCloud() initFileListEvent.postCall()");
                        uc.setHandlerEvent.postValue(7);
                    } else if (device.deviceInfo.cloud == 0) {
                        uc.setHandlerEvent.postValue(2);
                    }

                } else {
                    // Recursion happens at most once: with mDevUID null the next call takes the
                    // selection branch below.
                    mDevUID = null;
                    getDeviceCloud();
                }
            } else {

                // Selection by device count: none leaves nothing selected; one selects it; two to
                // ten select none, meaning all devices; more than ten select the first device
                // unless this is a relay camera, where device and mDevUID stay as they were.
                if (DeviceManagerment.getDeviceList().size() == 0) {
                    device = null;
                    mDevUID = null;
                } else if (DeviceManagerment.getDeviceList().size() == 1) {
                    device = DeviceManagerment.getDeviceList().get(0);
                    mDevUID = device.getUid();
                } else if (DeviceManagerment.getDeviceList().size() > 1 && DeviceManagerment.getDeviceList().size() <= 10) {
                    device = null;
                    mDevUID = null;
                } else if (DeviceManagerment.getDeviceList().size() > 10) {
                    if (!isRelayCam) {
                        device = DeviceManagerment.getDeviceList().get(0);
                        mDevUID = device.getUid();
                    }
                }
                LogUtils.dTag(TAG, "getDeviceCloud() initFileListEvent.postCall()");
                uc.initFileListEvent.postCall();
                if (mDevUID == null) {
                    // 设备列表为空时三个标志都为 false，不发送提示

                    boolean noPermission = !DeviceManagerment.getDeviceList().isEmpty();
                    boolean noCloud = !DeviceManagerment.getDeviceList().isEmpty();
                    boolean cloudDisabled = !DeviceManagerment.getDeviceList().isEmpty();
                    // Same aggregation as in chooseDate: a flag survives only when no examined
                    // device clears it.
                    if (isRelayCam && uidJson != null) {
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> jsonUids = new Gson().fromJson(uidJson, type);
                        for (String uid : jsonUids) {
                            Device device = DeviceManagerment.getDevice(uid);
                            if (device == null) continue;
                            DeviceInfo info = device.deviceInfo;
                            if (info == null) continue;
                            if (PermissionUtil.hasUbiaPermission(info, PermissionUtil.permission_playback)) {
                                noPermission = false;
                            }
                            if(device.deviceInfo.no_cloud != 1){
                                noCloud = false;
                            }
                            if(device.deviceInfo.cloud != 0){
                                cloudDisabled = false;
                            }
                        }
                    } else {
                        for (Device device : DeviceManagerment.DeviceList) {
                            DeviceInfo info = device.deviceInfo;
                            if (info == null) continue;
                            if (PermissionUtil.hasUbiaPermission(info, PermissionUtil.permission_playback)) {
                                noPermission = false;
                            }
                            if(device.deviceInfo.no_cloud != 1){
                                noCloud = false;
                            }
                            if(device.deviceInfo.cloud != 0){
                                cloudDisabled = false;
                            }
                        }
                    }
                    // Only the first true flag posts its code; this method fetches no list.
                    if (noPermission) {
                        uc.setHandlerEvent.postValue(4);
                    } else if (noCloud) {
                        uc.setHandlerEvent.postValue(7);
                    } else if (cloudDisabled) {
                        uc.setHandlerEvent.postValue(2);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.dTag(TAG, "getDeviceCloud() initFileListEvent.postValue()");
            // Any exception still posts initFileListEvent, so observers of that event are notified
            // either way.
            uc.initFileListEvent.postValue(null);
        }


        // Species options are requested only when isUCon() is true, after the device choice above
        // so getSpeciesOptions can use it.
        if (UbiaAppUtils.isUCon()) {

            // 获取属种选项
            getSpeciesOptions();
        }
    }

    /**
     * Sorts cloudFileList in place by display name, descending and ignoring case; an exception is
     * logged.
     */
    private void sortList() {
        try {
            Collections.sort(cloudFileList, new Comparator<FileInfo>() {
                @Override
                public int compare(FileInfo object1, FileInfo object2) {
                    // Arguments are swapped to reverse the order: names "A" and "b" sort with "b"
                    // first.
                    return object2.getDisplayName().compareToIgnoreCase(object1.getDisplayName());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所选日期 0 点的 UTC 秒数
     * param <String> year，年份
     * param <String> month，月份
     * param <String> day，天
     * return <Int> startTime， 返回开始时间
     */
    public int getStartTime(String year, String month, String day) {
        // Builds dateStr from the three strings and converts that day's midnight in the relevant
        // zone to UTC seconds, stored in currTime and returned. The title is posted with Arabic
        // digits when the locale language is ar.
        try {
            dateStr = year + "-" + month + "-" + day;

            if (device != null) {
                // Subtracting the zone offset moves the parsed date to device-local midnight: with
                // offset 28800 a parsed value X becomes X minus 28800.
                currTime = (int) (DateUtil.parseDateToUtcSeconds(dateStr) - (device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));
            } else {
                List<Device> deviceList = DeviceManagerment.getDeviceList();

                int commonTimeDiff = 0;
                int commonEnableDST = 0;
                boolean isSameTimezone = false;

                if (deviceList != null && !deviceList.isEmpty()) {
                    Device firstDevice = deviceList.get(0);
                    if (firstDevice.deviceInfo != null) {
                        commonTimeDiff = firstDevice.deviceInfo.timeDiff;
                        commonEnableDST = firstDevice.deviceInfo.enableDST;
                        isSameTimezone = true;

                        for (Device d : deviceList) {
                            // Unlike getTodayStartTime, a device without deviceInfo makes the
                            // zones count as different and selects the phone-zone fallback.
                            if (d.deviceInfo == null) {
                                isSameTimezone = false;
                                break;
                            }
                            if (d.deviceInfo.timeDiff != commonTimeDiff || d.deviceInfo.enableDST != commonEnableDST) {
                                isSameTimezone = false;
                                break;
                            }
                        }
                    }
                }

                if (isSameTimezone) {
                    // 统一时区 - 在对应时区计算0点时间
                    currTime = (int) (DateUtil.parseDateToUtcSeconds(dateStr) - (commonTimeDiff + commonEnableDST * 3600));
                    LogUtils.dTag(TAG, "全部设备(时区一致)，换算设备时区 0 点: " + currTime);
                } else {
                    // 时区不一致 - 使用手机时区
                    currTime = (int) DateUtil.formatToCloudSaveDateStyleMs(dateStr);
                    LogUtils.dTag(TAG, "全部设备(时区不一)，使用手机时区 0 点: " + currTime);
                }
            }

            Locale current = Locale.getDefault();
            String language = current.getLanguage();
            // Only the posted title gets Arabic digits; dateStr and currTime were computed from
            // the original strings.
            if (language.equals("ar")) {
                year = UbiaUtil.decimalToArabic(year);
                month = UbiaUtil.decimalToArabic(month);
                day = UbiaUtil.decimalToArabic(day);
            }
            uc.calendarTitleEvent.postValue(year + "-" + month + "-" + day);

            LogUtils.dTag(TAG, "dateStr=" + dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currTime;
    }

    /**
     * Left empty; events are handled by the subscriptions made in registerRxBus.
     */
    @Override
    public void accept(Object integer) {
    }


    /**
     * Subscribes to three RxBus streams, each observed on the main thread and added through
     * addSubscribe: integer refresh codes, cloud file actions and player frame states.
     */
    @Override
    public void registerRxBus() {
        addSubscribe(RxBus.getDefault().toObservable(Integer.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {

            @Override
            public void accept(Integer integer) {
                LogUtils.dTag(TAG, "LIVECLOUDLIST_REFRESH_EVENT " + integer);

                if (ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT == integer.intValue()) {
                    List<Device> newDeviceList = DeviceManagerment.getDeviceList();
                    // Lists differ when sizes differ or any position holds another uid, so a pure
                    // reordering also triggers getDeviceCloud; null entries compare as empty uids.
                    boolean isDifference = newDeviceList.size() != oldDeviceList.size();
                    if (!isDifference) {
                        for (int i = 0; i < newDeviceList.size(); i++) {
                            String oldUid = oldDeviceList.get(i) != null ? oldDeviceList.get(i).getUid() : "";
                            String newUid = newDeviceList.get(i) != null ? newDeviceList.get(i).getUid() : "";
                            if (!TextUtils.equals(oldUid, newUid)) {
                                isDifference = true;
                                break;
                            }
                        }
                    }
                    if (isDifference) {
                        LogUtils.dTag(TAG, "设备列表发生变化，执行大刷新");
                        oldDeviceList = new ArrayList<>(newDeviceList);
                        getDeviceCloud();
                    }
                }

                // After a payment or free trial succeeds, the service state is fetched again so
                // the cloud flag and banner update.
                if (ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS == integer.intValue() || ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_FREE_TRIAL_SUCCESS == integer.intValue()) {
                    LogUtils.dTag(TAG, "LIVECLOUDLIST_REFRESH_EVENT_PAY_SUCCESS " + integer);
                    getDeviceService();
                }

                // Reloads the currently selected day using currTime.
                if (ConstantsEvent.LIVECLOUDLIST_REFRESH_EVENT_FCOUS == integer.intValue()) {
                    chooseDate(currTime);
                }
            }
        }));

        addSubscribe(RxBus.getDefault().toObservable(CloudVideoFileEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CloudVideoFileEvent>() {
            @Override
            public void accept(CloudVideoFileEvent cloudVideoFileEvent) {
                // Cloud file actions are ignored unless this view model is marked active.
                if (!isOnActive) {
                    return;
                }

                LogUtils.dTag(TAG, "RxBus CloudVideoFileEvent " + cloudVideoFileEvent.getAction() + " isOnActive=" + isOnActive);
                if (StringUtils.equals(cloudVideoFileEvent.getAction(), "ACTION_DOWNLOAD_DCIM_FROM_PLAYER_MP4_CLICK")) {
                    if (mDevUID != null) {
                        mCloudVideoAdapter.downloadDCIMForSingle(curPlayingFileIndex);
                    }
                } else if (StringUtils.equals(cloudVideoFileEvent.getAction(), "ACTION_VIDEO_DOWNLOAD_CACHE_SUCCESS")) {
                    // pathMp4 and pathPic are kept mutually exclusive: a cached video clears the
                    // picture path and a cached picture clears the video path.
                    pathMp4 = cloudVideoFileEvent.getFile().getFileLocatPath();
                    pathPic = null;
                } else if (StringUtils.equals(cloudVideoFileEvent.getAction(), "ACTION_PIC_DOWNLOAD_CACHE_SUCCESS")) {
                    pathPic = cloudVideoFileEvent.getFile().getFileLocatPath();
                    pathMp4 = null;
                }
            }
        }));


        addSubscribe(RxBus.getDefault().toObservable(PlayerEventFrameState.class).observeOn(AndroidSchedulers.mainThread()).subscribe(playerEventFrameState -> {
            // Action 0 calls currentStart and 1 calls currentEnd on the adapter; other values are
            // ignored.
            if (playerEventFrameState.getAction() == 0) {
                mCloudVideoAdapter.currentStart();
            } else if (playerEventFrameState.getAction() == 1) {
                mCloudVideoAdapter.currentEnd();
            }
        }));
    }

    /**
     * From the second resume on, reloads the current day when the last list request is older than
     * 10 s; a selected device without playback permission stops the check.
     */
    @Override
    public void onResume() {
        super.onResume();


        if (!mIsFirstOnResume) {


            if (device != null && !PermissionUtil.hasUbiaPermission(device.deviceInfo, PermissionUtil.permission_playback)) {
                LogUtils.dTag(TAG, "onResume() 没有权限，不拉列表，不显示云列表 loading");
                return;
            }

            // For example a query 12000 ms ago triggers chooseDate(currTime), one 5000 ms ago does
            // not, and -1 means no query was made yet.
            if (lastQueryCloudListTime != -1 && System.currentTimeMillis() - lastQueryCloudListTime > 10 * 1000) {
                chooseDate(currTime);
            }
        }
        mIsFirstOnResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the bound entity when the view model is destroyed.
        entity = null;
    }

    /**
     * Tells whether a cloud video download whose name contains fileName exists in the DemoCamera
     * album and is not trashed.
     */
    public boolean isExist(String fileName) {
        String foundFileName = "";
        try {
            File albumDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/DemoCamera");
            File[] tfiles = null;
            tfiles = albumDir.listFiles();
            // listFiles returns null when the folder is missing or unreadable; the resulting
            // NullPointerException is caught and false is returned.
            for (int i = 0; i < tfiles.length; i++) {
                if (tfiles[i].getName().contains("CLOUDVIDEODOWNLOAD") && tfiles[i].getName().contains(fileName) && !tfiles[i].getName().contains("trashed")) {
                    foundFileName = tfiles[i].getName();
                    LogUtils.dTag(TAG, "isExist fileName " + fileName + " fileName2 = " + foundFileName);
                    return true;
                }
            }
        } catch (NullPointerException e) {
        }
        return false;
    }

    /**
     * Runs only while speciesItems is null or empty, so after a load that yields options no more
     * requests are sent.
     */
    @SuppressLint("CheckResult")
    public void getSpeciesOptions() {
        if (speciesItems != null && !speciesItems.isEmpty()) {
            return;
        }
        List<String> uids = new ArrayList<>();
        // Under LiveActivity with a device only that uid is sent; otherwise every known device,
        // and with none the request is skipped.
        if (TextUtils.equals("LiveActivity", mBelongs) && device != null) {
            uids.add(device.getUid());
        } else {
            for (Device d : DeviceManagerment.DeviceList) {
                uids.add(d.getUid());
            }
        }
        if (uids.isEmpty()) return;
        UbiaApiType_CloudVideoFilterOptionsRequest request = new UbiaApiType_CloudVideoFilterOptionsRequest();
        request.device_uids = uids;
        request.begin = 0L;

        // The range runs from 0 to the end of the selected day; while currTime is still 0
        // getTodayStartTime supplies today, which also updates the date fields and title.
        if (currTime != 0) {
            request.end = currTime + 86400L;
        } else {
            request.end = getTodayStartTime() + 86400L;
        }
        // Only animal events are asked for.
        request.event_type = UbiaApiType_CloudEventTypeEnum.CloudEventType_Animal.getValue();
        ServerApiClient.getApiService()
                .callCloudEventFilterOptions(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result != null && result.getCode() == 0) {
                        UbiaApiType_CloudVideoFilterOptionsReplyData.Data data = result.getData();
                        deviceSpeciesItems = new ArrayList<>();
                        for (UbiaApiType_CloudVideoFilterOptionsItem item : data.items) {
                            DeviceSpeciesItem deviceSpeciesItem = new DeviceSpeciesItem();
                            deviceSpeciesItem.uid = item.device_uid;
                            deviceSpeciesItem.animal_items = item.animal_items;
                            deviceSpeciesItems.add(deviceSpeciesItem);
                        }
                        // The parsed options then rebuild speciesItems, which also clears any
                        // current AI or species query.
                        resetSpeciesItems();
                    }
                }, r -> {
                });
    }

    /**
     * Clears aiQuery and animalQuery and rebuilds speciesItems from deviceSpeciesItems; with no
     * options the list stays empty.
     */
    public void resetSpeciesItems() {
        aiQuery = null;
        animalQuery = null;
        speciesItems = new ArrayList<>();
        if (deviceSpeciesItems == null || deviceSpeciesItems.isEmpty()) return;
        //只有一个设备，并且点击，使用该设备的过滤属种
        if (device != null && mDevUID != null) {
            for (DeviceSpeciesItem item : deviceSpeciesItems) {
                if (item.uid.equals(mDevUID)) {
                    if (item.animal_items != null) {
                        for (String animal : item.animal_items) {
                            SpeciesItem speciesItem = new SpeciesItem(animal);
                            speciesItems.add(speciesItem);
                        }
                        break;
                    }
                }
            }
        } else {//全部，使用该用户的所有设备
            // For all devices every list is concatenated, so a species reported by two devices
            // appears twice.
            for (DeviceSpeciesItem item : deviceSpeciesItems) {
                if (item.animal_items != null) {
                    for (String animal : item.animal_items) {
                        SpeciesItem speciesItem = new SpeciesItem(animal);
                        speciesItems.add(speciesItem);
                    }
                }
            }
        }
    }


    /**
     * Requests the subscription products purchasable for mDevUID with the phone's region and
     * language, then checks the Basic service for a limited-time offer.
     */
    @SuppressLint("CheckResult")
    public void loadPurchaseProduct() {
        UbiaApiType_ProductPurchasableRequest request = new UbiaApiType_ProductPurchasableRequest();
        request.uid = mDevUID;
        request.product_type = "subscription";
        request.is_pro_app_service = true;
        request.is_ios = false;
        request.country_region_code = UbiaUtil.getRegionCode();
        request.lang = Locale.getDefault().getLanguage();
        String region = Locale.getDefault().getCountry().toLowerCase();
        // Chinese is split by region: a country code containing tw, hk or hant sends zht, any
        // other sends zhs; other languages are sent unchanged.
        if (request.lang.equals("zh")) {
            if (region.contains("tw") || region.contains("hk") || region.contains("hant")) {
                request.lang = "zht";
            } else {
                request.lang = "zhs";
            }
        }
        ServerApiClient.getApiService()
                .callGetProductPurchasable(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getCode() == 0) {
                        productPurchasableReplyData = result.getData();
                        // The Basic service is checked right after the reply is stored, since
                        // getLimitedTimeOffer reads productPurchasableReplyData.
                        getLimitedTimeOffer("Basic");
                    }
                }, r -> {
                });
    }

    /**
     * Finds the service with ident serviceIden, its first 30-day product and that product's first
     * fitting subscription detail, then posts amount minus amount_can_save_per_dev when that is
     * above 0. Nothing is posted when a step finds no match or before loadPurchaseProduct has
     * succeeded.
     */
    public void getLimitedTimeOffer(String serviceIden) {
        if (productPurchasableReplyData == null) return;
        UbiaApiType_ServiceV3 fullService = null;
        for (UbiaApiType_ServiceV3 item : productPurchasableReplyData.service_list) {
            if (StringUtils.equals(item.ident, serviceIden)) {
                fullService = item;
                break;
            }
        }

        UbiaApiType_ProductV3 freeService = null;
        if (fullService != null) {
            for (UbiaApiType_ProductV3 product : fullService.products) {
                // Only 30-day products are considered; the first one found is used.
                if (product.days != 30) {
                    continue;
                }
                freeService = product;
                break;
            }
        }

        DeviceInfo deviceInfo = device.deviceInfo;
        boolean isBird = deviceInfo.bird >= 1 || deviceInfo.animal >= 1;
        UbiaApiType_ProductDetailV3 detail = null;
        if (freeService != null) {
            for (UbiaApiType_ProductDetailV3 item : freeService.product_details) {
                if (!item.is_subscription) {
                    continue;
                }
                // For the Standard service a detail whose is_standard_bird is set must match
                // whether deviceInfo.bird or deviceInfo.animal is at least 1; a null flag matches
                // any device.
                if (StringUtils.equals(fullService.ident, "Standard")) {
                    if (item.is_standard_bird != null && isBird != item.is_standard_bird) {
                        continue;
                    }
                }
                detail = item;
                break;
            }
        }

        if (detail != null) {
            // For example amount "9.99" and amount_can_save_per_dev "2.00" give 7.99, posted with
            // the detail's currency; equal values give 0 and nothing is posted.
            double value = Double.parseDouble(detail.amount) - Double.parseDouble(detail.amount_can_save_per_dev);
            if (value > 0) {
                uc.limitedTimeOfferEvent.postValue(new Pair<>(value, detail.currency));
            }
        }
    }

    //检查设备服务是否支持AI搜索
    public void getDeviceServiceForAiSearch() {
        // Checks whether the selected device, or every device when none is selected, has a cloud
        // service that allows AI search. A wait dialog covers the request; one eligible device is
        // enough to post canAiSearchEvent, otherwise the buy dialog is requested.
        List<String> deviceUids = new ArrayList<>();
        if (device == null) {
            for (Device d : DeviceManagerment.DeviceList) {
                deviceUids.add(d.getUid());
            }
        } else {
            deviceUids.add(device.getUid());
        }
        showTimeDialog();
        Observable.create(new ObservableOnSubscribe<ResultBase>() {
                    @Override
                    public void subscribe(ObservableEmitter<ResultBase> e) throws IOException {
                        Map map = new LinkedHashMap();
                        map.put("uids", deviceUids);
                        // Runs synchronously on the IO thread chosen by subscribeOn.
                        ResultBase<DeviceServiceNewJsonBean> result = NewApiHttpClient.getInstance().getDevcieServiceList(map);
                        // Only a reply with code 0 is emitted. Any other reply, a null result
                        // or an IOException goes to onError.
                        if (result != null && result.getCode() == 0) {   //返回成功
                            e.onNext(result);
                        } else {
                            e.onError(new IOException("getDevcieServiceList code=" + (result != null ? result.getCode() : null)));
                        }
                    }
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBase>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBase resultBase) {
                        // The wait dialog is dismissed on both the success and error paths.
                        dismissDialog();
                        List<String> serviceList = new ArrayList<>();
                        try {
                            DeviceServiceNewJsonBean service = (DeviceServiceNewJsonBean) resultBase.getData();
                            //把所有有相应服务的设备的设备uid放入serviceList
                            boolean canAiSearch = false;
                            for (DeviceServiceNewJsonBean.ItemsBean item : service.getItems()) {
                                DeviceServiceNewJsonBean.ItemsBean.ServicesBean.UcloudBeanV2 ucloudBeanV2 = item.getServices().getCloudV2();
                                Device device = DeviceManagerment.getDevice(item.getUid());
                                boolean isBird = device != null && device.deviceInfo != null && (device.deviceInfo.bird >= 1 || device.deviceInfo.animal >= 1);
                                // A device qualifies only when its CloudV2 status is 1 and the
                                // ident is Premium, or Standard on a device with neither bird nor
                                // animal at 1 or above; the ident comparison ignores case.
                                if (ucloudBeanV2 == null || ucloudBeanV2.getStatus() != 1
                                        || ucloudBeanV2.getService_ident() == null
                                        || !(ucloudBeanV2.getService_ident().equalsIgnoreCase("Premium")
                                        || (ucloudBeanV2.getService_ident().equalsIgnoreCase("Standard") && !isBird))) {
                                    continue;
                                }
                                serviceList.add(item.getUid());
                                canAiSearch = true;
                            }
                            if (canAiSearch) {
                                uc.canAiSearchEvent.postCall();
                            } else {
                                // call works here because onNext is observed on the main thread.
                                uc.showBuyAiSearchDialogSearchEvent.call();
                            }
                        } catch (Exception e) {
                            // A parsing failure is only logged; the dialog is already dismissed
                            // and neither event is posted.
                            LogUtils.eTag(TAG, "getDeviceService() Exception e=" + e.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.eTag(TAG, "getDeviceService() onError e=" + e.getMessage());
                        dismissDialog();
                        // A failed request or non-zero code ends here with a generic failure
                        // toast.
                        uc.toastEvent.postValue(getString(R.string.comm_fail));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @SuppressLint("CheckResult")
    public void getMarketingText() {
        // Fetches the cloud storage promotion text once per process; after it is stored in
        // sMarketingText, later calls send and post nothing.
        if (StringUtils.isEmpty(sMarketingText)) {
            UbiaApiType_GetResourceTextRequest request = new UbiaApiType_GetResourceTextRequest();
            request.res_key = "app_promotion_cloudstorage_android";
            ServerApiClient.getApiService()
                    .callGetResourceText(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (response == null || response.getCode() != 0) {
                            return;
                        } else {
                            UbiaApiType_GetResourceTextReplyData.Data data = response.getData();
                            sMarketingText = data.text;
                            // setValue must run on the main thread, which observeOn(mainThread)
                            // provides.
                            uc.setMarketingTextEvent.setValue(data.text);
                        }
                    }, e -> {
                    });
        }
    }

}
