/*
 * Drives the device-adding check step: it asks the server for add-device info about a uid and then
 * for the matching help document with device images. getAddDeviceInfo builds the request from the
 * uid, the stored region and any SIM identifiers already known on currDevice, publishes the reply
 * through mInfoForAddData, and then chains into getDeviceImg. getDeviceImg sorts the returned
 * image URLs into a DeviceImageBean, writes them and the shape id into currDevice, and reports
 * success or failure through reflashImageData. Callers should set selectUidStr before calling
 * getAddDeviceInfo, because the help-doc lookup is keyed by that field rather than by the uid
 * argument.
 */
package cn.sylato.device.ui.config;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.LocalInfo;
import cn.sylato.device.R;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.AppLocationStore;
import cn.sylato.mv.app.BaseAbViewModel;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocRequest;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;
import com.sylato.serverapi.type.UbiaApiType_ImgUrlItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AddevCheckFourViewModel extends BaseAbViewModel<DeviceRepository> {
    private static final String TAG = "AddevCheckFourVM";
    /**
     * Kept from the constructor, but neither request in this class goes through it; both call
     * ServerApiClient directly.
     */
    private DeviceRepository mRepository;
    /**
     * Shared by both requests: getAddDeviceInfo reads its SIM identifiers and may set its shape
     * id, and getDeviceImg creates it if it is still null before filling in media URLs.
     */
    public Device currDevice;

    public String apn;
    public boolean isBle = false;

    public String deviceShapeId;

    public boolean is4G = false;
    public boolean isRelay4G = false;

    public LocalInfo localInfo;

    public String issues;
    public DeviceImageBean imageAppearance;

    public String scanResultString = null;

    public int scanDevType = -1;

    /**
     * Receives true only when the help doc returned at least one item and currDevice was updated;
     * every other outcome posts false.
     */
    public MutableLiveData<Boolean> reflashImageData = new MutableLiveData<>();

    /**
     * Receives the add-info reply data, or null on an error code, missing data, a parse exception
     * or a network failure, so observers must handle null.
     */
    public MutableLiveData<UbiaApiType_GetInfoForDeviceAddReplyData.Data> mInfoForAddData = new MutableLiveData<>();

    public AddevCheckFourViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application);
        mRepository = repository;
    }

    /**
     * These lifecycle hooks and registerRxBus only delegate to the base class and add no
     * behaviour.
     */
    @Override
    public void onCreate() {
        super.onCreate();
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }


    // Queries the server for add-device info; the help doc images are loaded afterwards in every case.
    @SuppressLint("CheckResult")
    public void getAddDeviceInfo(String uid) {
        UbiaApiType_GetInfoForDeviceAddRequest infoForDeviceAddRequest = new UbiaApiType_GetInfoForDeviceAddRequest();
        infoForDeviceAddRequest.uid = uid;
        // The bind method is fixed, so this request always reports a QR-code binding whatever way
        // the uid was obtained.
        infoForDeviceAddRequest.bind_method = "qrcode";

        infoForDeviceAddRequest.country_region_code = AppLocationStore.regionCountryForRequest(getApplication());

        // SIM identifiers are copied only when non-empty, so a device without an eSIM or ICCID
        // sends those fields unset rather than as empty strings.
        if (currDevice != null) {
            if (!TextUtils.isEmpty(currDevice.deviceInfo.esim_eid)) {
                infoForDeviceAddRequest.esim_eid = currDevice.deviceInfo.esim_eid;
            }
            if (!TextUtils.isEmpty(currDevice.deviceInfo.iccid)) {
                infoForDeviceAddRequest.icc_id = currDevice.deviceInfo.iccid;
            }
            if (!TextUtils.isEmpty(currDevice.deviceInfo.subiccid)) {
                infoForDeviceAddRequest.sub_iccid = currDevice.deviceInfo.subiccid;
            }

        }

        // The progress dialog is shown before subscribing, and both the success and error
        // callbacks dismiss it.
        showDialog();
        ServerApiClient.getApiService().callGetInfoForDeviceAdd(infoForDeviceAddRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getInfoForDeviceAddResponse -> {
                    // The dialog is dismissed first, so a later exception in parsing cannot leave
                    // it on screen.
                    dismissDialog();

                    try {
                        if (getInfoForDeviceAddResponse == null
                                || getInfoForDeviceAddResponse.getCode() != 0
                                || getInfoForDeviceAddResponse.getData() == null) {
                            mInfoForAddData.postValue(null);

                            getDeviceImg(null, selectUidStr, null);

                            return;
                        }


                        UbiaApiType_GetInfoForDeviceAddReplyData.Data replyData = getInfoForDeviceAddResponse.getData();

                        if (replyData != null) {
                            // Only a positive shape id overwrites the device's value; for example
                            // 12 becomes "12", while null or 0 leaves the existing shape id
                            // untouched.
                            if (replyData.shape_id != null && replyData.shape_id > 0) {
                                if (currDevice != null) {
                                    currDevice.deviceInfo.shape_id = String.valueOf(replyData.shape_id);
                                }
                            }
                            // Published even when currDevice is null, so observers still get the
                            // reply before any device exists.
                            mInfoForAddData.postValue(replyData);

                            getDeviceImg(null, selectUidStr, null);
                        }

                    } catch (Exception e) {
                        // A parsing failure is treated like an empty reply: null is posted and the
                        // image lookup still runs.
                        LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                        mInfoForAddData.postValue(null);

                        getDeviceImg(null, selectUidStr, null);
                    }

                }, throwable -> {
                    LogUtils.eTag(TAG,"getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();

                    // Only a transport failure shows the network-error message; a non-zero
                    // response code fails silently apart from the null value.
                    getHelper().showMessage(getString(R.string.login_neterror));

                    mInfoForAddData.postValue(null);

                    getDeviceImg(null, selectUidStr, null);
                });


    }

    /**
     * Each argument is optional and is sent only when non-empty; getAddDeviceInfo passes only a
     * device id, taken from selectUidStr.
     */
    @SuppressLint("CheckResult")
    public void getDeviceImg(String device_sn, String device_id, String device_shape_id) {
        UbiaApiType_GetDeviceAddHelpDocRequest getDeviceAddHelpDocRequest = new UbiaApiType_GetDeviceAddHelpDocRequest();

        if (!TextUtils.isEmpty(device_sn)) {
            getDeviceAddHelpDocRequest.device_sn = device_sn;
        }
        if (!TextUtils.isEmpty(device_id)) {
            getDeviceAddHelpDocRequest.device_id = device_id;
        }
        if (!TextUtils.isEmpty(device_shape_id)) {
            getDeviceAddHelpDocRequest.device_shape_id = device_shape_id;
        }

        ServerApiClient.getApiService().callGetDeviceAddHelpDoc(getDeviceAddHelpDocRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getDeviceAddHelpDocResponse -> {

                    try {
                        if (getDeviceAddHelpDocResponse == null
                                || getDeviceAddHelpDocResponse.getCode() != 0
                                || getDeviceAddHelpDocResponse.getData() == null) {
                            reflashImageData.postValue(false);

                            return;
                        }

                        UbiaApiType_GetDeviceAddHelpDocReplyData.Data replyData = getDeviceAddHelpDocResponse.getData();

                        // An empty items list counts as failure, so reflashImageData gets false
                        // and currDevice is not changed.
                        if (replyData != null && replyData.items != null && !replyData.items.isEmpty()) {
                            imageAppearance = new DeviceImageBean();

                            // Only the first item is used; any further items in the reply are
                            // ignored.
                            List<UbiaApiType_ImgUrlItem> imgUrlItems = replyData.items.get(0).img_urls;

                            if (imgUrlItems != null && !imgUrlItems.isEmpty()) {
                                for (UbiaApiType_ImgUrlItem imgUrlItem : imgUrlItems) {
                                    if (imgUrlItem != null && imgUrlItem.name != null) {
                                        // Names are matched exactly; an unknown name is skipped,
                                        // and if a name appears twice the later URL wins.
                                        if (imgUrlItem.name.equals("device_appearance_light")) {
                                            imageAppearance.appearance_light = imgUrlItem.url;
                                        }else if (imgUrlItem.name.equals("device_appearance_dark")) {
                                            imageAppearance.appearance_dard = imgUrlItem.url;
                                        }else if (imgUrlItem.name.equals("device_status_demo_light")) {
                                            imageAppearance.gif_light = imgUrlItem.url;
                                        }else if (imgUrlItem.name.equals("device_status_demo_dark")) {
                                            imageAppearance.gif_dark = imgUrlItem.url;
                                        }

                                    }
                                }
                            }

                            // Creating the device here means a help doc that arrives before any
                            // device is set still has somewhere to store its URLs.
                            if (currDevice == null) {
                                currDevice = new Device(getApplication());
                            }
                            currDevice.deviceInfo.videoUrl = replyData.items.get(0).demo_video_url;
                            currDevice.deviceInfo.imgUrl = replyData.items.get(0).img_url;
                            // This overwrites any shape id set earlier from the add-info reply, so
                            // the help doc's value is the one that remains.
                            currDevice.deviceInfo.shape_id = replyData.items.get(0).device_shape_id;
                            currDevice.deviceInfo.imageAppearance = imageAppearance;
                            deviceShapeId = replyData.items.get(0).device_shape_id;

                            // Posted last, after currDevice and deviceShapeId are filled, so an
                            // observer reacting to true sees the updated fields.
                            reflashImageData.postValue(true);
                        }else {
                            reflashImageData.postValue(false);
                        }

                    }catch (Exception e) {
                        LogUtils.eTag(TAG,"getDeviceImg get Exception:" + e.getMessage()+e.getCause());
                        e.printStackTrace();

                        reflashImageData.postValue(false);
                    }

                }, throwable -> {
                    LogUtils.eTag(TAG,"getDeviceImg onFailure throwable:" + throwable.getMessage() + throwable.getCause());

                    reflashImageData.postValue(false);
                });
    }

    /**
     * Starts empty, and an empty value is not sent as device_id, so the help-doc request then
     * carries no device identifier at all.
     */
    public String selectUidStr = "";

    public boolean is5gWifiDevice = false;

    public boolean isRelay = false;

    public int simInsertMode = 0;

    /**
     * Starts at zero; nothing in this class sets or reads it.
     */
    public long deviceShapeId_Long = 0;

}
