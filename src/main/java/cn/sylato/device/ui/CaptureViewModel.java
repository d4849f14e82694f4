/*
 * Backs a QR-code scan screen that turns scanned text into server lookups and streams the outcomes
 * to the screen through its MutableLiveData fields. getSnInfo, getIMGroup, getApnInfo and
 * acceptShareQRcode each send one request on the io scheduler and handle the reply on the main
 * thread. Their failure paths post a message to showdDialogAndRestartData. The class also keeps a
 * list of nearby BLE devices, merged by uid prefix. It runs a phone-location chain: a cached fix,
 * then Google fused location with a 3 second AMap fallback, then savePhoneLocation and a
 * background Geocoder lookup for the country code. onStop and onDestroy stop that chain and drop
 * pending handler work.
 */
package cn.sylato.device.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleAdvertisingModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.ui.apn.ApnInfoActivity;
import cn.sylato.device.util.AppLocationStore;
import cn.sylato.device.util.PhoneLocationCache;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.QRcodeUtil;
import cn.sylato.util.StringUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_AddSharedDeviceReply;
import com.sylato.serverapi.type.UbiaApiType_AddSharedDeviceRequest;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupRequest;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;
import com.sylato.serverapi.type.UbiaApiType_QueryDeviceBindIssueRequest;
import com.sylato.serverapi.type.UbiaApiType_UbiaGroupInfo;
import com.sylato.util.MapUtils;
import com.zbar.lib.bitmap.RGBLuminanceSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CaptureViewModel extends BaseAbViewModel<DeviceRepository> implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        AMapLocationListener {
    /**
     * Appending the hex identity hash lets log lines from two live instances of this view model be
     * told apart.
     */
    private final String TAG = "CaptureVM@" + Integer.toHexString(hashCode());
    /**
     * Raw scanned text; only read when a failed getSnInfo reply is reported, and reset to empty by
     * initScanData.
     */
    public String scanResultString = "";
    /**
     * First holds the uid passed to getSnInfo, then is overwritten by the uid the server returns
     * on success.
     */
    public String scanResultUid = "";
    public int selDeviceMode = 0;
    public boolean isOpenLight = false;
    public boolean isJustReturn = false;
    /**
     * Mirrors isOpenLight each time onClickOpenLight flips it, so the screen can switch the torch.
     */
    public final MutableLiveData<Boolean> backgroundOpenLight = new MutableLiveData<>();
    public final MutableLiveData<Boolean> shareFinishOkData = new MutableLiveData<>();
    /**
     * Text of a message for the screen to show; every failure branch of the server calls posts
     * here.
     */
    public final MutableLiveData<String> showdDialogAndRestartData = new MutableLiveData<>();
    /**
     * Posted true by taskHandler once a delay queued by restartScanCheckDelay runs out.
     */
    public final MutableLiveData<Boolean> restartScanData = new MutableLiveData<>();

    /**
     * Filled by getSnInfo with the reply data only when the server answers with code 0 and
     * non-null data.
     */
    public MutableLiveData<UbiaApiType_GetInfoForDeviceAddReplyData.Data> mInfoForAddData = new MutableLiveData<>();

    /**
     * Flips isOpenLight and posts the new value; postValue lets the command run from any thread.
     */
    public BindingCommand onClickOpenLight = new BindingCommand<>(() -> {
        LogUtils.dTag(TAG, "Capture onClickOpenLight isOpenLight=" + isOpenLight);
        if (isOpenLight) {
            isOpenLight = false;
            backgroundOpenLight.postValue(false);
        } else {
            isOpenLight = true;
            backgroundOpenLight.postValue(true);
        }
    });
    public long lastClickTime = 0;
    public final int SPACE_TIME = 2000;
    /**
     * Holds the last bitmap decoded by scanningImage, or null when the file could not be decoded.
     */
    public Bitmap scanBitmap;
    public String serialNumber;
    public DeviceImageBean imageAppearance;
    /**
     * Subscription of the running getSnInfo request, kept so cancelSnInfo can dispose it.
     */
    private Disposable snInfoRequest;

    public CaptureViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application, repository);
    }

    @SuppressLint({"NewApi", "CheckResult"})
    public void getSnInfo(String sn,String uid, String qrcodeData) {
        // Disposing the earlier request first stops an older reply from overwriting scanResultUid
        // or mInfoForAddData after a newer scan.
        cancelSnInfo();
        UbiaApiType_GetInfoForDeviceAddRequest infoForDeviceAddRequest = new UbiaApiType_GetInfoForDeviceAddRequest();
        // A serial number wins over a uid. If both are empty, the request goes out with neither
        // field set, and isScanSerial keeps its old value.
        if (!TextUtils.isEmpty(sn)) {
            isScanSerial = true;
            serialNumber = sn;
            infoForDeviceAddRequest.sn = serialNumber;
        } else if (!TextUtils.isEmpty(uid)) {
            isScanSerial = false;
            infoForDeviceAddRequest.uid = uid;
            scanResultUid = uid;
        }
        // The bind method is fixed to "qrcode". The region code comes from AppLocationStore
        // through getCountryRegionCode, not from the live location fields.
        infoForDeviceAddRequest.bind_method= "qrcode";
        infoForDeviceAddRequest.country_region_code = getCountryRegionCode();
        // The success branch returns before dismissDialog, so after a good reply the dialog stays
        // up; every other branch dismisses it.
        showDialog();
        LogUtils.iTag(TAG, "getSnInfo request country=" + infoForDeviceAddRequest.country_region_code);
        snInfoRequest= ServerApiClient.getApiService().callGetInfoForDeviceAdd(infoForDeviceAddRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getInfoForDeviceAddReplyBodyBaseResponse -> {
                    // A null reply, a non-zero code, null data or an exception all fall through to
                    // the generic scan-failed message below. Only code 0 with data returns early.
                    if (getInfoForDeviceAddReplyBodyBaseResponse != null) {
                        try {
                            if (getInfoForDeviceAddReplyBodyBaseResponse.getCode() == 0) {
                                UbiaApiType_GetInfoForDeviceAddReplyData.Data infoData = getInfoForDeviceAddReplyBodyBaseResponse.getData();
                                if (infoData != null) {
                                    scanResultUid = infoData.uid;
                                    // A missing model_type maps to -1, the same value initScanData
                                    // uses for "unknown".
                                    scanSnDevType = (null == infoData.model_type) ? -1 : infoData.model_type;
                                    LogUtils.dTag(TAG, "getSnInfo  uid：" + infoData.uid + ",net_type=" + infoData.net_type + ",model_type=" + infoData.model_type);
                                    // An empty tip keeps the tip from an earlier scan, because
                                    // scanQrTipe is not reset anywhere here.
                                    if (!TextUtils.isEmpty(infoData.scan_qr_tip)) {
                                        scanQrTipe = infoData.scan_qr_tip;
                                    }
                                    // setValue rather than postValue is allowed because observeOn
                                    // moved this consumer to the main thread.
                                    mInfoForAddData.setValue(infoData);
                                    return;
                                }
                            } else {
                                // A rejected lookup is reported with the raw scan text, the uid
                                // and the server code and messages before the generic message is
                                // shown.
                                ReportAliUtil.getInstance().reportScanQrResult(scanResultString, scanResultUid, false, true, true, getInfoForDeviceAddReplyBodyBaseResponse.getCode(), getInfoForDeviceAddReplyBodyBaseResponse.getMsg(), false, getInfoForDeviceAddReplyBodyBaseResponse.getMessage());
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                    dismissDialog();
                    showdDialogAndRestartData.postValue(getString(R.string.add_qrcode_scan_alarm_photo));
                }, throwable -> {
                    LogUtils.eTag(TAG, "getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();
                    showdDialogAndRestartData.postValue(getString(R.string.login_neterror));
                });
    }

    /**
     * Clearing the field after dispose makes a second call do nothing.
     */
    public void cancelSnInfo() {
        if (snInfoRequest != null) {
            snInfoRequest.dispose();
            snInfoRequest = null;
        }
    }
    @SuppressLint({"NewApi", "CheckResult"})
    public void getIMGroup(String sn, String imTitle,String groupType) {
        UbiaApiType_GetAppUserGroupRequest userGroupRequest = new UbiaApiType_GetAppUserGroupRequest();
        if(QRcodeUtil.isSN(sn)){
            userGroupRequest.device_sn =sn;
        }else{
            userGroupRequest.device_uid = sn ;
        }
        userGroupRequest.group_type =groupType;
        showDialog();
        ServerApiClient.getApiService().callGetIMGroup(userGroupRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userGroupReplyBodyBaseResponse -> {
                    // Unlike getSnInfo, the dialog is dismissed before the reply is examined, so
                    // every outcome clears it.
                    dismissDialog();
                    if (userGroupReplyBodyBaseResponse!=null && null!=userGroupReplyBodyBaseResponse.getData()) {
                        LogUtils.iTag(TAG, "getIMGroup onSuccess");
                        try {
                            UbiaApiType_GetAppUserGroupReplyData.Data userGroupReplyBodyData = userGroupReplyBodyBaseResponse.getData();
                            UbiaApiType_UbiaGroupInfo APIType_UbiaGroupInfo = userGroupReplyBodyData.ubia_group_info;
                            if (APIType_UbiaGroupInfo != null) {
                                ResultImGroupsItem imGroupsItem =new ResultImGroupsItem();
                                imGroupsItem.setDevice_uid(APIType_UbiaGroupInfo.device_uid);
                                imGroupsItem.setOpenim_group_id(APIType_UbiaGroupInfo.openim_group_id);
                                imGroupsItem.setIs_submitted_issue(APIType_UbiaGroupInfo.is_submitted_issue);
                                // The title comes from the caller, not from the server, and is
                                // bundled with the group fields for the observer.
                                imGroupsItem.setImTitle(imTitle);
                                imGroupLiveData.postValue(imGroupsItem);
                                return;
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "callGetIMGroup onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                    // A null reply, null data, missing ubia_group_info or an exception while
                    // copying all end in the scan-failed message.
                    showdDialogAndRestartData.postValue(getString(R.string.add_qrcode_scan_alarm_photo));
                }, throwable -> {
                    LogUtils.eTag(TAG, "callGetIMGroup onFailure throwable:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();
                    showdDialogAndRestartData.postValue(getString(R.string.login_neterror));
                });
    }
    @SuppressLint({"NewApi", "CheckResult"})
    public void getApnInfo(String uid) {
        UbiaApiType_QueryDeviceBindIssueRequest queryDeviceBindIssueRequest = new UbiaApiType_QueryDeviceBindIssueRequest();
        queryDeviceBindIssueRequest.uid = uid;
        ServerApiClient.getApiService().callQueryDeviceBindIssue(queryDeviceBindIssueRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBodyBaseResponse -> {
                    // An exception thrown in this consumer is routed by RxJava to the error
                    // consumer below, which falls back to getSnInfo. This covers null data,
                    // apn_info that is not JSON, or both keys missing.
                    String apn_info = responseBodyBaseResponse.getData().apn_info;
                    JSONObject jsonObject = new JSONObject(apn_info);
                    // The "apn" key is tried first; when it is absent getString throws, and
                    // "apn_ctnet" is read instead.
                    try {
                        apn = jsonObject.getString("apn");
                        issues = "apn";
                    } catch (Exception e) {
                        apn = jsonObject.getString("apn_ctnet");
                        issues = "apn_ctnet";
                    }
                    // Only the "apn" case opens the APN screen. For "apn_ctnet" the value is
                    // stored in apn, but the flow goes on to getSnInfo by uid.
                    if ("apn".equals(issues)) {
                        gotoApnInfo(uid, apn);
                    } else {
                        getSnInfo(null,uid, null);
                    }
                }, throwable -> {
                    // A failed bind-issue query still lets the normal lookup by uid go ahead.
                    getSnInfo(null,uid, null);
                });
    }

    /**
     * Hands the uid and APN to ApnInfoActivity with fixed user and password values and pkg 26,
     * then closes the current screen with finish.
     */
    public void gotoApnInfo(String uid, String apn) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("devpwd", "admin");
        bundle.putString("user", "admin");
        bundle.putString("apn", apn);
        bundle.putInt("pkg", 26);
        startActivity(ApnInfoActivity.class, bundle);
        finish();
    }

    public String apn;
    public String issues;
    /**
     * True when the last getSnInfo call used a serial number, false when it used a uid.
     */
    public boolean isScanSerial = false;
    public int fromPage = 0;
    /**
     * -1 means unknown: set by initScanData and by getSnInfo when the server gives no model type.
     */
    public int scanSnDevType = 0;
    public String scanQRcodeDeviceType = "";
    public String scanQrTipe = "";
    public MutableLiveData<ResultImGroupsItem> imGroupLiveData = new MutableLiveData<>();
    public boolean isRelayWifi = false;
    public boolean isRelay4G = false;
    public boolean isRelayCamera = false;
    public long devShapeID = 0;
    /**
     * 初始化扫码数据
     */
    public void initScanData(){
        // Resets per-scan flags before a new scan. scanQrTipe, isScanSerial, serialNumber and the
        // BLE list are left as they are.
        scanSnDevType=-1;
        isRelayWifi =false;
        isRelayCamera = false;
        isRelay4G = false;
        isNeedRunBleAdd = false;
        bleCurrDevice = null;
        is5gWifiDevice = false;
        scanResultUid = "";//重置uid
        scanResultString = "";
        devShapeID = 0;
    }

    /**
     * 对扫码结果进行处理
     */
    public String dealData(String result) {
        // Texts of 20 characters or fewer keep every character; only the replaceStr step below is
        // applied to them. A null input returns null.
        if (null != result) {
            //长度超过20时只保留大写字母和数字
            if (result.length() > 20) {
                // Example: "AB-12cd-34EF-5678-9012-XY" has 26 characters, so only upper-case
                // letters and digits are kept, giving "AB1234EF56789012XY".
                String res = "";
                for (int i = 0; i < result.length(); i++) {
                    // Each single-character substring is tested against the regex, and the result
                    // is built by string concatenation.
                    if (result.substring(i, i + 1).matches("[A-Z0-9]{1}")) {
                        res += result.substring(i, i + 1);
                    }
                }
                result = res;
            }
            // StringUtils.replaceStr is called with "-" and "" on the result of either branch.
            return StringUtils.replaceStr(result, "-", "");
        }
        return null;
    }


    /**
     * Reset to false by initScanData and initBleData.
     */
    public boolean isNeedRunBleAdd = false;//是否需要重新-添加蓝牙设备
    /*
     * 二维码图片解析
     */
    public Result scanningImage(String path) {
        // An empty path returns null at once, the same value as a failed decode.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new HashMap<>();
        // PURE_BARCODE tells ZXing the image holds only the code, so it skips searching the
        // picture for a code region.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        // 解码图片的*压缩率*
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns
        // null, so scanBitmap is null after this call.
        options.inJustDecodeBounds = true;
        scanBitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // The sample size scales the width down to about 200 px. Example: 1080 px gives 5,
        // decoding about 216 px wide; any width under 400 gives 1.
        int sampleSize = (int) (options.outWidth / (float) 200);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(path, options);
        // A path that is not a readable image leaves scanBitmap null and returns null.
        if (scanBitmap == null) {
            return null;
        }
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        // 进行解码
        try {
            // No code found, a checksum error or a format error are each printed and end in a null
            // return.
            return reader.decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 停止搜索蓝牙设备
     */
    public void releaseBle() {
        LogUtils.iTag(TAG, "releaseBle==================");
        BleManager.stopScanBle();
        BleAdvertisingModel.getInstance().releseBlueToothScanner();
    }

    public void startScanBle() {
        // Skips starting again when BleAdvertisingModel's settings already report a running scan.
        if (BleAdvertisingModel.getInstance().getBleAvertisingSettings().isScan())
            return;

        BleManager.startScanBle();
    }

    /**
     * Empties the BLE result list, then initializes or reuses BLE and starts scanning without
     * forcing a new init.
     */
    public void initBleData() {
        if (null == bleDeviceList) {
            bleDeviceList = new ArrayList<>();
        }
        bleDeviceList.clear();
        initBleAndScan(false);
        isNeedRunBleAdd = false;
    }

    public void initBleAndScan(boolean isForceInit) {
        // Without Bluetooth permission nothing starts; isHasBluePermission defaults to true until
        // the screen sets it.
        if (!isHasBluePermission) {
            LogUtils.eTag(TAG, "initBleAndScan return, isHasBluePermission=" + isHasBluePermission);
            return;
        }
        // When BLE is already initialized and no re-init is forced, scanning starts at once.
        // Otherwise initBle runs and the scan is posted 100 ms later on myHandler.
        if (BleManager.isInitBle && !isForceInit) {
            startScanBle();
            LogUtils.iTag(TAG, "initBleAndScan startScanBle isForceInit=" + isForceInit);
            return;
        } else {
            BleManager.initBle(getApplication());
            myHandler.postDelayed(() -> startScanBle(), 100);
        }
    }

    public boolean is5gWifiDevice = false;//是否存在设备的配网为WiFi,且为5G的设备
    public boolean isAddRouterCamera = false;
    public String routerUid = "";
    public ArrayList<Device> bleDeviceList = new ArrayList<>();
    public Device bleCurrDevice = null;
    public boolean isHasCameraPermission = false;
    public boolean isHasBluePermission = true;
    public boolean isHasLocationPermission = true;
    /**
     * True only if BleManager knows the uid and last saw it less than 20 s ago. Example: seen at
     * elapsed time 100000 ms and checked at 115000 ms gives 15000, so true. A scan time of 0
     * counts as never seen.
     */
    public boolean isDeviceInPublicList(String uid) {
        if (uid != null && BleManager.getBluetoothDevice(uid) != null) {
            long bleScanTime = BleManager.getBluetoothDeviceScanTime(uid);
            long vtime = SystemClock.elapsedRealtime() - bleScanTime;
            LogUtils.iTag(TAG, "isDeviceInPublicList uid =" + uid + ",isBleList=false,vtime=" + vtime);
            return bleScanTime != 0 && vtime < 1000 * 20;
        }
        return false;
    }

    /**
     * Merges a scanned device into bleDeviceList by uid prefix. It returns true only when the
     * device was appended, and false when it replaced an entry or had no uid.
     */
    public boolean addDeviceToList(Device newDevice) {
        if (newDevice == null || newDevice.getUid() == null) {
            return false;
        }

        if (bleDeviceList == null) {
            bleDeviceList = new ArrayList<>();

        }
        String newDeviceUid = newDevice.getUid();
        String uid = newDeviceUid;

        //按uid前6位过滤
        if (newDeviceUid.length() > 6) {
            uid = uid.substring(0, 6);
        }

        for (int i = 0; i < bleDeviceList.size(); i++) {
            Device bleListDevice = bleDeviceList.get(i);
            // contains is used, so the prefix may sit anywhere in a listed uid. Only the first
            // matching entry is replaced.
            if (bleListDevice != null && null != bleListDevice.getUid() && bleListDevice.getUid().contains(uid)) {
                //这里的i就是要替换数据的索引
                bleDeviceList.set(i, newDevice);
                return false;
            }
        }
        //没有相同编号的BLE设备就添加到结果列表中
        bleDeviceList.add(newDevice);
        return true;

    }

    /**
     * Its callback handles no message codes. Here the handler only carries posted runnables: the
     * delayed startScanBle and countryLocationFallback.
     */
    private final Handler myHandler = new Handler(message -> {
        switch (message.what) {
        }
        return false;
    });
    /**
     * Guards startLocation against re-entry and is checked by every location callback. It is
     * cleared by failures and by stopLocation so a later start can run.
     */
    private boolean locationStarted;
    /**
     * Makes the AMap fallback run at most once per startLocation, even though the timer, Google
     * failures and Geocoder misses can all trigger it.
     */
    private boolean countryFallbackStarted;
    private GoogleApiClient googleApiClient;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private AMapLocationClient aMapLocationClient;
    private boolean isSupportGoogle;
    /**
     * These three are volatile because resolveCountryCode reads and writes them from a pool
     * thread.
     */
    private volatile boolean hasPhoneLocation;
    private volatile LatLng phoneGpsLatLng = null;
    private volatile String locationCountryRegionCode;

    /**
     * A single Runnable instance lets stopLocation cancel the pending 3 s fallback with
     * removeCallbacks.
     */
    private final Runnable countryLocationFallback = this::fallbackToAmap;

    public List<Device> relayDeviceLists = new ArrayList<>();
    public List<Device> relayDeviceListsOnline = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void startLocation() {
        if (locationStarted) {
            return;
        }
        if (!hasLocationPermission()) {
            return;
        }
        // The per-run flags are reset here, so the results of an earlier run do not short-circuit
        // this one.
        locationStarted = true;
        countryFallbackStarted = false;
        hasPhoneLocation = false;
        locationCountryRegionCode = null;

        Location cachedLocation = PhoneLocationCache.read(getApplication());
        // A usable cached fix is applied only while no country is stored yet. It gives coordinates
        // and starts geocoding before any live fix arrives.
        if (PhoneLocationCache.isUsable(cachedLocation) && AppLocationStore.read(getApplication()).countryIso.isEmpty()) {
            savePhoneLocation(cachedLocation.getLatitude(), cachedLocation.getLongitude(), null);
        }

        try {
            isSupportGoogle = UbiaAppUtils.isSupportGoogle(getApplication());
            LogUtils.iTag(TAG, "startLocation supportGoogle=" + isSupportGoogle);
            // On the Google path the fallback is armed for 3 s. fallbackToAmap then returns early
            // if a country was stored in the meantime.
            if (isSupportGoogle) {
                startGoogleLocation();
                myHandler.postDelayed(countryLocationFallback, 3000);
            } else {
                startAmapLocation();
            }
        } catch (Exception e) {
            // Clearing the flag lets a later startLocation call try again after a startup
            // exception.
            locationStarted = false;
            LogUtils.eTag(TAG, "startLocation failed: " + e.getMessage());
        }
    }

    private boolean hasLocationPermission() {
        // Either fine or coarse location permission is enough to proceed.
        return ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void startGoogleLocation() {
        // The client is built once and reused. A connected client requests at once, an idle one
        // connects and onConnected requests later, and a connecting one is left to finish.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getApplication())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (googleApiClient.isConnected()) {
            requestGoogleLocation();
        } else if (!googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    private void requestGoogleLocation() {
        // This is also reached from onConnected, so it checks connection and permission itself.
        if (googleApiClient == null || !googleApiClient.isConnected() || !hasLocationPermission()) {
            return;
        }
        LocationRequest request = LocationRequest.create();
        request.setPriority(100);
        request.setInterval(1000);
        request.setFastestInterval(500);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplication());
        try {
            // The last known location serves as a quick fix, unless a fix was already saved or the
            // run was stopped before the task finished.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
                if (!locationStarted || !hasLocationPermission() || hasPhoneLocation || !PhoneLocationCache.isUsable(location)) {
                    return;
                }
                PhoneLocationCache.save(getApplication(), location);
                savePhoneLocation(location.getLatitude(), location.getLongitude(), null);
            });
            // If registering for updates fails, the code falls back to AMap at once instead of
            // waiting for the 3 s timer.
            fusedLocationProviderClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
                    .addOnFailureListener(e -> fallbackToAmap());
        } catch (SecurityException e) {
            // The permission can be revoked between the check above and these calls. The flag is
            // cleared so a later start can retry.
            locationStarted = false;
            LogUtils.eTag(TAG, "Google location permission changed: " + e.getMessage());
        }
    }

    /**
     * Saves the first usable update and then removes itself, so the live request yields at most
     * one saved fix. It does not check hasPhoneLocation, so it can replace a cached fix.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            Location location = result.getLastLocation();
            if (!locationStarted || !hasLocationPermission() || !PhoneLocationCache.isUsable(location)) {
                return;
            }
            PhoneLocationCache.save(getApplication(), location);
            savePhoneLocation(location.getLatitude(), location.getLongitude(), null);
            stopGoogleLocationUpdates();
        }
    };

    private void fallbackToAmap() {
        // Skips the fallback when location was stopped, when it already ran in this run, or when
        // permission is gone.
        if (!locationStarted || countryFallbackStarted || !hasLocationPermission()) {
            return;
        }
        // A country already stored by AppLocationStore makes AMap unnecessary.
        if (!AppLocationStore.read(getApplication()).countryIso.isEmpty()) {
            return;
        }
        countryFallbackStarted = true;
        // Google updates are removed first so both providers do not report into savePhoneLocation
        // at once.
        stopGoogleLocationUpdates();
        LogUtils.iTag(TAG, "country still unavailable, fallback to AMap");
        try {
            startAmapLocation();
        } catch (Exception e) {
            locationStarted = false;
            LogUtils.eTag(TAG, "country fallback failed", e);
        }
    }

    private void stopGoogleLocationUpdates() {
        if (fusedLocationProviderClient != null) {
            try {
                fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            } catch (SecurityException e) {
                LogUtils.wTag(TAG, "Google location permission revoked");
            }
        }
    }

    private void startAmapLocation() throws Exception {
        // The privacy flags are set before the client is built. startAmapLocation declares
        // Exception, which its callers catch and answer by clearing locationStarted.
        AMapLocationClient.updatePrivacyShow(getApplication(), true, true);
        AMapLocationClient.updatePrivacyAgree(getApplication(), true);
        if (aMapLocationClient == null) {
            aMapLocationClient = new AMapLocationClient(getApplication());
            aMapLocationClient.setLocationListener(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One fix only, with an address so the country name is available, and no cached
            // result.
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            option.setLocationCacheEnable(false);
            aMapLocationClient.setLocationOption(option);
        }
        if (hasLocationPermission()) {
            aMapLocationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Callbacks that arrive after stopLocation, after a permission loss, or with no location
        // are ignored.
        if (!locationStarted || !hasLocationPermission() || location == null) {
            return;
        }
        // A non-zero AMap error ends the run without a retry, since locationStarted is cleared.
        if (location.getErrorCode() != 0) {
            locationStarted = false;
            LogUtils.eTag(TAG, "AMap location failed: " + location.getErrorCode() + ", " + location.getErrorInfo());
            return;
        }
        if (!PhoneLocationCache.isValid(location.getLatitude(), location.getLongitude())) {
            return;
        }
        // When isOffset is true, MapUtils converts the AMap coordinates back, so the stored point
        // uses the same frame as the Google fixes.
        LatLng gpsLatLng = location.isOffset()
                ? MapUtils.getGpsFromAmap(location.getLatitude(), location.getLongitude())
                : new LatLng(location.getLatitude(), location.getLongitude());
        // AppLocationStore.countryFromName maps AMap's country name to a code; a null or unmatched
        // result makes savePhoneLocation geocode instead.
        savePhoneLocation(gpsLatLng.latitude, gpsLatLng.longitude,
                AppLocationStore.countryFromName(getApplication(), location.getCountry()));
        stopAmapLocation();
    }

    private void savePhoneLocation(double lat, double lng, @Nullable String countryRegionCode) {
        // Rejects NaN, out-of-range and exactly (0, 0) coordinates. Example: (91, 10) or (0, 0)
        // are dropped, while (0, 10) is kept.
        if (Double.isNaN(lat) || Double.isNaN(lng) || lat < -90 || lat > 90 || lng < -180 || lng > 180 || (lat == 0 && lng == 0)) {
            return;
        }
        // 清除旧的国家码
        AddevConfig.get().locationCountryRegionCode = null;
        phoneGpsLatLng = new LatLng(lat, lng);
        AddevConfig.get().phoneLastGpsLatLng = phoneGpsLatLng;
        AppLocationStore.saveCoordinates(getApplication(), lat, lng);
        hasPhoneLocation = true;
        String normalizedCountry = normalizeCountryCode(countryRegionCode);
        // A valid provider country is stored straight away and geocoding is skipped.
        // saveCountryIfCurrent receives the coordinates too.
        if (!TextUtils.isEmpty(normalizedCountry)) {
            locationCountryRegionCode = normalizedCountry;
            AddevConfig.get().locationCountryRegionCode = normalizedCountry;
            AppLocationStore.saveCountryIfCurrent(getApplication(), lat, lng, normalizedCountry);
            LogUtils.iTag(TAG, "缓存 gps 国家码, country=" + normalizedCountry);
            return;
        }
        // 清除旧的国家码，等待本次 resolveCountryCode 异步完成
        locationCountryRegionCode = null;
        resolveCountryCode(lat, lng);
    }

    private void resolveCountryCode(double lat, double lng) {
        // Runs on a pool thread because Geocoder lookups block. Each miss posts the fallback to
        // myHandler, where fallbackToAmap applies its own checks.
        ThreadUtil.startInPool(() -> {
            try {
                if (!Geocoder.isPresent()) {
                    myHandler.post(countryLocationFallback);
                    return;
                }
                // Asks for at most one address for the point; only its country code is used.
                List<Address> addresses = new Geocoder(getApplication(), Locale.getDefault()).getFromLocation(lat, lng, 1);
                if (addresses == null || addresses.isEmpty()) {
                    myHandler.post(countryLocationFallback);
                    return;
                }
                String countryCode = normalizeCountryCode(addresses.get(0).getCountryCode());
                if (countryCode.isEmpty()) {
                    myHandler.post(countryLocationFallback);
                    return;
                }
                // 验证当前地址数据是否仍然是最新值（防止异步回调覆盖新位置）
                LatLng currentGps = AddevConfig.get().phoneLastGpsLatLng;
                // If another savePhoneLocation changed the coordinates while this lookup ran, this
                // result is dropped instead of attaching a country to the newer point.
                if (phoneGpsLatLng == null || phoneGpsLatLng.latitude != lat || phoneGpsLatLng.longitude != lng
                        || currentGps == null || currentGps.latitude != lat || currentGps.longitude != lng) {
                    return;
                }
                if (TextUtils.isEmpty(countryCode)) {
                    return;
                }
                locationCountryRegionCode = countryCode;
                AddevConfig.get().locationCountryRegionCode = countryCode;
                AppLocationStore.saveCountryIfCurrent(getApplication(), lat, lng, countryCode);
                LogUtils.iTag(TAG, "谷歌地图根据经纬度 逆地理编码 resolved=" + countryCode);
            } catch (Exception e) {
                LogUtils.eTag(TAG, "resolve location country failed: " + e.getMessage());
                // Geocoder errors such as an unavailable backend also lead to the AMap fallback.
                myHandler.post(countryLocationFallback);
            }
        });
    }

    private void stopAmapLocation() {
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
        }
    }

    @Nullable
    private String normalizeCountryCode(@Nullable String countryRegionCode) {
        // Example: " us " gives "US", while "USA", null or "" give null, so callers only store
        // two-letter codes.
        if (TextUtils.isEmpty(countryRegionCode)) {
            return null;
        }
        String trimmed = countryRegionCode.trim().toUpperCase(Locale.US);
        return trimmed.matches("[A-Z]{2}") ? trimmed : null;
    }

    @Nullable
    private String findIsoCountryCode(@Nullable String countryName) {
        // The Chinese name or "China" map straight to CN. Other names are looked up by index
        // across the two resource arrays, and only as far as the shorter array reaches.
        if (TextUtils.isEmpty(countryName)) {
            return null;
        }
        if ("中国".equals(countryName) || "China".equalsIgnoreCase(countryName)) {
            return "CN";
        }
        try {
            String[] names = getApplication().getResources().getStringArray(R.array.country_name_list);
            String[] codes = getApplication().getResources().getStringArray(R.array.country_code_list);
            int length = Math.min(names.length, codes.length);
            for (int i = 0; i < length; i++) {
                if (countryName.equalsIgnoreCase(names[i])) {
                    return normalizeCountryCode(codes[i]);
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "match AMap country failed: " + e.getMessage());
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void onStop() {
        super.onStop();
        // Leaving the screen stops all location work and drops any queued scan restart.
        stopLocation();
        taskHandler.removeCallbacksAndMessages(null);
    }

    private void stopLocation() {
        // The order matters: the fallback timer is cancelled first so it cannot restart AMap while
        // the providers are being shut down.
        myHandler.removeCallbacks(countryLocationFallback);
        stopGoogleLocationUpdates();
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            googleApiClient.disconnect();
        }
        stopAmapLocation();
        // Clearing the flag makes any callback still in flight return early.
        locationStarted = false;
    }

    @Override
    public void onDestroy() {
        // The lookup is disposed first so its reply cannot touch LiveData once the view model is
        // gone.
        cancelSnInfo();
        super.onDestroy();
        stopLocation();
        if (aMapLocationClient != null) {
            try {
                // The AMap client is destroyed and the references dropped, so a new run builds
                // fresh clients.
                aMapLocationClient.onDestroy();
            } catch (Exception e) {
                LogUtils.eTag(TAG, "release AMap location failed: " + e.getMessage());
            }
            aMapLocationClient = null;
        }
        googleApiClient = null;
        fusedLocationProviderClient = null;
        myHandler.removeCallbacksAndMessages(null);
        LogUtils.iTag(TAG, "onDestroy==================");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Fires after googleApiClient.connect in startGoogleLocation and starts the actual
        // location request.
        requestGoogleLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        LogUtils.dTag(TAG, "Google location connection suspended, cause=" + i);
        // A suspended or failed Google connection goes straight to AMap; fallbackToAmap ignores
        // repeat calls within one run.
        fallbackToAmap();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogUtils.eTag(TAG, "Google location connection failed: " + connectionResult.getErrorCode());
        fallbackToAmap();
    }

    private String getCountryRegionCode() {
        // Requests take the region from AppLocationStore, which savePhoneLocation and
        // resolveCountryCode fill through saveCountryIfCurrent.
        return AppLocationStore.regionCountryForRequest(getApplication());
    }


    @SuppressLint("CheckResult")
    public void acceptShareQRcode(String barcode_2d) {
        UbiaApiType_AddSharedDeviceRequest addSharedDeviceRequest = new UbiaApiType_AddSharedDeviceRequest();
        addSharedDeviceRequest.barcode_2d = barcode_2d;
        showDialog();
        ServerApiClient.getApiService().callAddSharedDevice(addSharedDeviceRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addSharedDeviceReplyBodyBaseResponse -> {
                    dismissDialog();
                    if (addSharedDeviceReplyBodyBaseResponse != null) {
                        try {
                            // On code 0, shareFinishOkData is posted even when data is null; the
                            // success toast and refresh event need non-null data. A null reply
                            // only dismisses the dialog.
                            if(addSharedDeviceReplyBodyBaseResponse.getCode() == 0){
                                UbiaApiType_AddSharedDeviceReply.Data data =  addSharedDeviceReplyBodyBaseResponse.getData();
                                if(data != null){
                                    getHelper().showMessage(getString(R.string.main_share_permission_success), 2);
                                    RxBus.getDefault().post(ConstantsEvent.LIVEVIEW_REFRESH_EVENT);
                                }
                                shareFinishOkData.postValue(true);
                            }else{
                                // A rejected share shows the server's own message when it has one,
                                // otherwise the generic scan-failed text.
                                if (!TextUtils.isEmpty(addSharedDeviceReplyBodyBaseResponse.getMsg())) {
                                    showdDialogAndRestartData.postValue(addSharedDeviceReplyBodyBaseResponse.getMsg());
                                }else {
                                    showdDialogAndRestartData.postValue(getString(R.string.add_qrcode_scan_alarm_photo));
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "acceptShareQRcode onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                            showdDialogAndRestartData.postValue(getString(R.string.add_qrcode_scan_alarm_photo));
                        }
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "acceptShareQRcode throwable:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();
                    showdDialogAndRestartData.postValue(getString(R.string.login_neterror));
                });
    }
    public void restartScanCheckDelay(boolean isUpdate) {
        // With a restart already queued, isUpdate false keeps the old schedule and true restarts
        // the 3 s wait. Example: calls at 0 s and 2 s fire at 3 s with false, and at 5 s with
        // true.
        if(taskHandler.hasMessages(HANDLER_RESDTART)){
            if(isUpdate){
                //立即抛出
                taskHandler.removeMessages(HANDLER_RESDTART);
            }else{
                return;
            }
        }
        long adRestTime = 3000;
        taskHandler.sendEmptyMessageDelayed(HANDLER_RESDTART, adRestTime);
    }
    /**
     * The message code used for the delayed scan restart in taskHandler.
     */
    private final int HANDLER_RESDTART = 1;
    @SuppressLint("HandlerLeak")
    private Handler taskHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_RESDTART:
                    if (!isActivityRunning)
                        return;
                    restartScanData.postValue(true);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }
}
