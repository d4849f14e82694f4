/*
 * Backs the pet information settings screen: it renames the device, uploads a new pet avatar and
 * records the chosen map style. Binding commands from the layout either raise one-shot
 * UIChangeObservable events for the view or call saveMapType and then setMapType. An avatar goes
 * through three steps in order: uploadPhoto asks the server for an upload target, uploadAvatar
 * PUTs the bytes there with OkHttp, and confirmUploadAvatar reports the stored object before the
 * bitmap is saved locally. The caller must set uid, device and avatarKey first, because the
 * requests and owner checks read them, and avatarBitmap carries the picture from the first step to
 * the last.
 */
package cn.sylato.device.pet;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetMapType;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.mvvm.utils.Utils;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.database.DeviceDB;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.UriUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_ConfirmPetAvatarRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceUpdateRequest;
import com.sylato.serverapi.type.UbiaApiType_PutPetAvatarReplyData;
import com.sylato.serverapi.type.UbiaApiType_PutPetAvatarRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PetInfoSettingViewModel extends BaseAbViewModel<SettingsRepository> {
    /**
     * The hex identity hash after the class name tells instances apart in logs, giving a tag such
     * as "PetInfoSettingViewModel@1a2b3c".
     */
    private final String TAG = "" + PetInfoSettingViewModel.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Read by the avatar and nickname commands for the owner check and updated by
     * updateDeviceName, so it must be assigned before the layout can fire those commands.
     */
    public Device device;
    public UIChangeObservable uc = new UIChangeObservable();
    public String uid;
    public boolean isLowPower;
    /**
     * Key under which confirmUploadAvatar saves the uploaded bitmap locally; set it before calling
     * uploadPhoto.
     */
    public String avatarKey;
    /**
     * Holds the bitmap from uploadPhoto until confirmUploadAvatar saves it, so a second upload
     * started meanwhile replaces what the first one saves.
     */
    public Bitmap avatarBitmap;
    public ObservableField<String> petNickName = new ObservableField<>("");
    public ObservableField<String> findPet = new ObservableField<>("");
    public ObservableField<Integer> mapNightVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> mapTerranVisibility = new ObservableField<>(View.GONE);
    public boolean isJumpFromLowPowerPage;
    public ObservableField<Integer> avatarEditVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> nameEditVisibility = new ObservableField<>(View.VISIBLE);
    /**
     * Decides which of mapTypeTerran or mapTypeNight setMapType drives for map type 3.
     */
    public boolean isSupportGoogleMap;

    /**
     * Radio-style flags for the map choice; setMapType sets one of them to true and clears the
     * others that it touches.
     */
    public ObservableField<Boolean> mapTypeNight = new ObservableField<>(false);
    public ObservableField<Boolean> mapTypeSate = new ObservableField<>(false);
    public ObservableField<Boolean> mapTypeNormal = new ObservableField<>(false);
    public ObservableField<Boolean> mapTypeTerran = new ObservableField<>(false);
    public AdvancedSettings advancedSettings;


    public PetInfoSettingViewModel(@NonNull Application application, SettingsRepository model) {
        super(application);
    }

    public PetInfoSettingViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 封装一个界面发生改变的观察者
     */
    public class UIChangeObservable {
        //显示toast
        public SingleLiveEvent<Void> showToastEvent = new SingleLiveEvent<>();
        /**
         * Each SingleLiveEvent carries no payload; the view only reacts to the call itself.
         */
        public SingleLiveEvent<Void> showInputDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> showBottomDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> updateAvatarEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> jumpToFindPetEvent = new SingleLiveEvent<>();
    }

    public BindingCommand<Integer> avatarOnItemClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // Only the owner (owner == 1), and only outside AP mode, may open the avatar picker;
            // in any other case the tap does nothing.
            if (device.deviceInfo.owner == 1 && !UbiaUtil.isAPMode(UbiaApplication.context)) {
                uc.showBottomDialogEvent.call();
            }
        }
    });


    public BindingCommand<Integer> nickNameOnItemClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // Same owner and AP-mode check as the avatar command, here guarding the rename dialog.
            if (device.deviceInfo.owner == 1 && !UbiaUtil.isAPMode(UbiaApplication.context)) {
                uc.showInputDialogEvent.call();
            }
        }
    });

    public BindingCommand<Integer> findPetOnItemClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            uc.jumpToFindPetEvent.call();
        }
    });

    public BindingCommand<Integer> mapStandardOnItemClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // Saving comes before setMapType so the stored config and the RxBus event are sent
            // before the radio flags change on screen.
            saveMapType(1);
            setMapType(1);
        }
    });

    public BindingCommand<Integer> mapSatelliteOnItemClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            saveMapType(2);
            setMapType(2);
        }
    });

    public BindingCommand<Integer> mapNightOnItemClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // Type 3 means night or terrain depending on isSupportGoogleMap; see setMapType.
            saveMapType(3);
            setMapType(3);
        }
    });

    public BindingCommand<Integer> mapTopoOnItemClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // Sends the same value 3 as the night command, so both items select the same map type.
            saveMapType(3);
            setMapType(3);
        }
    });

    /**
     * 刷新名字
     */

    @SuppressLint("CheckResult")
    public void updateDeviceName(final String deviceName) {
        // The loading dialog stays up until either subscriber runs; each one dismisses it.
        showDialog();
        UbiaApiType_DeviceUpdateRequest updateRequest = new UbiaApiType_DeviceUpdateRequest();
        updateRequest.name = deviceName;
        updateRequest.device_uid = uid;
        ServerApiClient.getApiService().callDeviceUpdate(updateRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) {
                        dismissDialog();
                        if (response != null) {
                            Log.d(TAG, "updateDeviceName response:" + response.getMessage());
                            // Only code 0 updates both the bound petNickName and the cached device
                            // info; a null reply or any other code leaves the old name on screen
                            // and in memory.
                            if (response.getCode() == 0) {
                                petNickName.set(deviceName);
                                device.deviceInfo.nickName = deviceName;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissDialog();
                        Log.d(TAG, "resetPassword throwable:" + throwable.getMessage() + "," + throwable.getCause());
                    }
                });
    }


    /**
     * Built without an explicit Looper, so it posts to the thread that constructs this view model;
     * the OkHttp and Rx callbacks below use it to get toasts back onto that thread.
     */
    Handler uiHandler = new Handler(new Handler
            .Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // what 0 shows the success message and -1 the failure message; both close the loading
            // dialog, and any other value is ignored.
            switch (msg.what) {
                case 0:
                    getHelper().showMessage(R.string.my_account_upload_success);
                    dismissDialog();
                    break;
                case -1:
                    getHelper().showMessage(R.string.my_account_upload_failed);
                    dismissDialog();
                    break;
            }
            return false;
        }
    });

    @SuppressLint("CheckResult")
    public void uploadPhoto(Bitmap bitmap) {
        // A null bitmap fails at once through uiHandler with message -1, before any request or
        // dialog.
        if (bitmap == null) {
            Log.e(TAG, "uploadPhoto: bitmap is null");
            uiHandler.sendEmptyMessage(-1);
            return;
        }
        avatarBitmap = bitmap;
        UbiaApiType_PutPetAvatarRequest request = new UbiaApiType_PutPetAvatarRequest();
        request.device_uid = uid;
        // The same JPEG content type is sent again as a header in uploadAvatar's PUT.
        request.content_type = "image/jpg";
        showDialog();

        ServerApiClient.getApiService().callPutPetAvatar(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UbiaApiType_PutPetAvatarReplyData>() {
                    @Override
                    public void accept(UbiaApiType_PutPetAvatarReplyData response) throws Exception {
                        if (response != null) {
                            LogUtils.dTag(TAG, "putPresetSnap() response:" + response.getCode());

                            // On code 0 the upload URL, object key, bucket and provider from the
                            // reply, plus the bitmap's bytes, go to uploadAvatar, and the dialog
                            // stays open for the next steps.
                            if (response.getCode() == 0) {
                                uploadAvatar(response.getData().put_url, response.getData().obj_key, response.getData().bucket, response.getData().cloud_provider, BitmapUtil.bitmapToBytes(bitmap));
                            } else {
                                // A non-zero code ends the flow here with the failure toast.
                                getHelper().showMessage(cn.sylato.settings.R.string.my_account_upload_failed, 3);
                                dismissDialog();
                                LogUtils.e(TAG, "putPresetSnap error msg=" + response.getMsg());
                            }
                        }
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        dismissDialog();
                        getHelper().showMessage(cn.sylato.settings.R.string.my_account_upload_failed, 3);
                        LogUtils.eTag(TAG, "putPresetSnap onFailure:" + e.getMessage() + e.getCause());

                    }
                });
    }

    private void uploadAvatar(String url, String ObjKey, String bucket, long cloudProvider, byte[] bitmapBytes) {
        LogUtils.dTag(TAG, "uploadSnap url:" + url + ",bitmapBytes=" + bitmapBytes.length);
        // A new client per upload, with call, write and read limits of 15000 ms each, so a stalled
        // PUT fails within 15 seconds.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .callTimeout(15000, TimeUnit.MILLISECONDS)
                .writeTimeout(15000, TimeUnit.MILLISECONDS)
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(null, bitmapBytes))
                .addHeader("Content-Type", "image/jpg")
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the request and its callbacks on an OkHttp worker thread, which is why
        // toasts below go through uiHandler.post.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.eTag(TAG, "uploadAvatar onFailure:" + e.getMessage());
                dismissDialog();
                uiHandler.post(() -> getHelper().showMessage(cn.sylato.settings.R.string.my_account_upload_failed, 3));
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtils.eTag(TAG, "uploadAvatar onResponse " + response.toString());
                // Only HTTP 200 counts as uploaded; any other status, even another 2xx, is treated
                // as a failure.
                if (response.code() == 200) {
                    // Reading the body as a string consumes and closes it, so this branch needs no
                    // explicit close.
                    LogUtils.dTag(TAG, response.body().string());
                    // The PUT alone is not final: the server must be told the object key, bucket
                    // and provider before the avatar is used.
                    confirmAvatarUpload(PetInfoSettingViewModel.this, ObjKey, bucket, cloudProvider);
                } else {
                    response.close();
                    dismissDialog();
                    uiHandler.post(() -> {
                        getHelper().showMessage(cn.sylato.settings.R.string.my_account_upload_failed, 3);
                    });
                }
            }
        });
    }

    /**
     * Static forwarder that calls the private confirm step on the given instance.
     */
    public static void confirmAvatarUpload(PetInfoSettingViewModel petInfoSettingViewModel, String ObjKey, String bucket, long cloudProvider) {
        petInfoSettingViewModel.confirmUploadAvatar(ObjKey, bucket, cloudProvider);
    }

    /**
     * A non-null reply with code 0 counts as success; a non-zero code shows the failure message.
     * On success the bitmap is saved under avatarKey, then the UI is told to reload the avatar.
     */
    @SuppressLint("CheckResult")
    private void confirmUploadAvatar(String ObjKey, String bucket, long cloudProvider) {
        // The bucket, key and provider are the values returned by callPutPetAvatar, so they name
        // the object that was just PUT.
        UbiaApiType_ConfirmPetAvatarRequest request = new UbiaApiType_ConfirmPetAvatarRequest();
        request.device_uid = uid;
        request.bucket = bucket;
        request.obj_key = ObjKey;
        request.cloud_provider = cloudProvider;

        ServerApiClient.getApiService().callConfirmPetAvatar(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) {
                        if (response !=null && response.getCode() == 0){
                            // Saves the bitmap kept by uploadPhoto under avatarKey, so the view
                            // can reload it when updateAvatarEvent fires.
                            BitmapUtil.savePhoto(getApplication(), avatarBitmap, avatarKey);
                            uiHandler.post(() -> {
                                dismissDialog();
                                uc.updateAvatarEvent.call();
                                getHelper().showMessage(cn.sylato.settings.R.string.my_account_upload_success, 2);
                            });
                        } else if (response != null) {
                            uiHandler.post(() -> {
                                dismissDialog();
                                getHelper().showMessage(cn.sylato.settings.R.string.my_account_upload_failed, 3);
                            });
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        uiHandler.post(() -> {
                            dismissDialog();
                            getHelper().showMessage(cn.sylato.settings.R.string.my_account_upload_failed, 3);
                        });
                        LogUtils.eTag(TAG, "confirmPresetSnap onFailure:" + e.getMessage() + e.getCause());

                    }
                });
    }

    /**
     * Only the command type is read; sid, channel, data and length are accepted but unused here.
     */
    public void IOCtrlResultCallback(int sid, int channel, int IOCtrlType, byte[] data, int length) {
        switch (IOCtrlType) {
            // Type 41 shows the sync-time success toast; any other type is ignored.
            case 41:
                CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(cn.sylato.settings.R.string.setting_AP_sync_time_success), 0, 2);
                break;
        }
    }

    public Bitmap createPhotoBitmap(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        // Decodes the full pixel data rather than only the bounds, so a large photo gives a
        // full-size bitmap.
        factoryOptions.inJustDecodeBounds = false;

        // try-with-resources closes the stream; an IOException yields null, and decodeStream
        // itself may return null for an undecodable image.
        try (InputStream stream = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(stream, null, factoryOptions);
        } catch (IOException e) {
            return null;
        }
    }


    public Bitmap getAvatar(String uid) {
        // Returns the snapshot DeviceDB stores for the given uid, which need not be the uid field.
        DeviceDB deviceDB = new DeviceDB(getApplication());
        return deviceDB.getSnapShot(uid);
    }

    public Bitmap processPhoto(Uri uri) {
        // A uri that cannot be mapped to a file returns null, so callers must check before using
        // the result.
        File file = UriUtils.uri2File(uri);
        if (file == null) {
            return null;
        }
        String filePath = file.getAbsolutePath();
        // The absolute path and uri go to BitmapUtil.readPictureDegree, and its result is
        // compressed before it is returned.
        return BitmapUtil.compressBitmap(BitmapUtil.readPictureDegree(getApplication(), filePath, uri));
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Events are delivered on AndroidSchedulers.mainThread() before IOCtrlResultCallback shows its
        // toast.
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IoCtrlEvent>() {
                    @Override
                    public void accept(IoCtrlEvent ioCtrlEvent) {
                        Log.d(TAG, ioCtrlEvent.toString());
                        // Unpacks the event into IOCtrlResultCallback's arguments; only the
                        // command value decides what happens.
                        IOCtrlResultCallback(ioCtrlEvent.getSid(), ioCtrlEvent.getChannel(), ioCtrlEvent.getCommand(), ioCtrlEvent.getData(), ioCtrlEvent.getLen());
                    }

                }));
    }

    public void saveMapType(int mType) {
        // Stores the choice under "MAP_TYPE" through the helper, then posts it on RxBus so other
        // subscribers get the same value.
        getHelper().saveConfig("MAP_TYPE", mType);
        RxBus.getDefault().post(new PlayerEventOnGetPetMapType(mType));
    }

    public void setMapType(int mapType) {
        switch (mapType) {
            // default sits with case 1, so any value other than 2 or 3, such as 0 or 7, selects
            // the standard map.
            default:
            case 1:
                mapTypeNormal.set(true);
                mapTypeSate.set(false);
                // Only one of terrain or night is cleared here, chosen by isSupportGoogleMap,
                // matching the flag that case 3 would set.
                if (isSupportGoogleMap) {
                    mapTypeTerran.set(false);
                } else {
                    mapTypeNight.set(false);
                }
                break;
            case 2:
                mapTypeNormal.set(false);
                mapTypeSate.set(true);
                if (isSupportGoogleMap) {
                    mapTypeTerran.set(false);
                } else {
                    mapTypeNight.set(false);
                }
                break;
            case 3:
                mapTypeNormal.set(false);
                mapTypeSate.set(false);
                // With Google Map support type 3 marks terrain, otherwise night; for example
                // isSupportGoogleMap false and type 3 sets mapTypeNight true.
                if (isSupportGoogleMap) {
                    mapTypeTerran.set(true);
                } else {
                    mapTypeNight.set(true);
                }
                break;
        }
    }
}
