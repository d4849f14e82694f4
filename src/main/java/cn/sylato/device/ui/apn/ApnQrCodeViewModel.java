/*
 * Turns any text into a black-and-white QR bitmap, asks the server for device-add info by serial
 * number or uid, and pushes APN credentials to a device over a Bluetooth GATT link. The public
 * fields hold screen state that callers set before calling methods; setApnInfoEsim reads
 * selectUidStr and the three apn fields. One Handler holds the delayed APN write made after a
 * connection attempt. onDestroy clears that Handler so no pending write runs after teardown.
 * mInfoForAddData gets either the reply data or null on any failure, so observers must handle
 * null.
 */
package cn.sylato.device.ui.apn;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.device.R;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.AppLocationStore;
import cn.sylato.mv.app.BaseAbViewModel;

import com.blankj.utilcode.util.LogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Hashtable;

/**
 * 网络配置二维码
 */
public class ApnQrCodeViewModel extends BaseAbViewModel<DeviceRepository> {

    /**
     * Size in pixels of the QR bitmap. The encoder scales the matrix to fill it, and the pixel
     * buffer holds width times height entries: 409,600 for 640 by 640.
     */
    public int QR_WIDTH = 640;
    public int QR_HEIGHT = 640;
    public boolean isNoAdd = false;
    public boolean isBle = false;// 是否蓝牙配网
    public boolean is4G = true;
    public boolean isRelay = false;
    public boolean isRelayCamera = false;
    public boolean isFromTimeout = false;
    public String selectUidStr = "";
    public boolean isEsimCard = false;//是否esim卡
    public boolean isNeedGotoAdd = false;//是否去配网

    public String apnName = "";
    public String apnUserName = "";
    public String apnUserPw = "";
    public boolean hasApnInfo;
    public String apn;
    public String user;
    public String devPwd;
    public String issues;
    public String apnInfo;
    public int pkg;

    private static final String TAG = "AddCameraMainVM";
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs
     * this view model. Its only job is the delayed APN write.
     */
    private Handler uiHandler = new Handler();

    /**
     * Written with postValue, so any thread may update it. A null value means the lookup failed
     * for any reason.
     */
    public MutableLiveData<UbiaApiType_GetInfoForDeviceAddReplyData.Data> mInfoForAddData = new MutableLiveData<UbiaApiType_GetInfoForDeviceAddReplyData.Data>();

    public ApnQrCodeViewModel(@NonNull Application application, DeviceRepository model) {
        super(application, model);
    }

    /**
     * Encodes the text as UTF-8 with no quiet zone and returns a fully opaque bitmap. Returns null
     * if ZXing throws WriterException, so callers must check the result.
     */
    public Bitmap createQRImageFromUrl(String sendContent) {

        try {
            Hashtable hst = new Hashtable();

            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); //设置字符编码
            hst.put(EncodeHintType.MARGIN, 0); //设置白边

            // A null input is swapped for a fixed prefix so the encoder always gets a non-null
            // string.
            if (sendContent == null) {
                sendContent = "apn:";
            }
            BitMatrix bitMatrix = new QRCodeWriter().encode(sendContent,
                    BarcodeFormat.QR_CODE,
                    QR_WIDTH,
                    QR_HEIGHT,
                    hst);
            // Each matrix cell becomes one pixel in row-major order. A set cell is opaque black
            // (0xff000000) and a clear cell is opaque white. For example, cell x=3, y=2 lands at
            // index 2*640+3 = 1283.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_WIDTH; y++) {
                for (int x = 0; x < QR_HEIGHT; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap
                    .createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // A stride of QR_WIDTH copies the whole buffer row by row into the bitmap.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint({})
    public void getSnInfo(String sn, String uid) {
        UbiaApiType_GetInfoForDeviceAddRequest request = new UbiaApiType_GetInfoForDeviceAddRequest();
        request.country_region_code = AppLocationStore.regionCountryForRequest(getApplication());
        if (!TextUtils.isEmpty(sn)) {
            request.sn = sn;
        } else if (!TextUtils.isEmpty(uid)) {
            request.uid = uid;
        }
        showDialog();
        ServerApiClient.getApiService().callGetInfoForDeviceAdd(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    dismissDialog();
                    try {
                        // Success needs code 0 and non-null data. The early return skips the null
                        // post below.
                        if (null != value && value.getCode() == 0) {
                            UbiaApiType_GetInfoForDeviceAddReplyData.Data data = value.getData();
                            if (null != data) {
                                LogUtils.dTag(TAG, "getSnInfo  uid：" + data.uid + ",net_type=" + data.net_type + ",model_type=" + data.model_type);
                                mInfoForAddData.postValue(data);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    // Reached for a null reply, a non-zero code, null data or an exception while
                    // handling the reply. None of these shows a message, unlike the network-error
                    // path.
                    mInfoForAddData.postValue(null);

                }, throwable -> {
                    LogUtils.eTag(TAG, "getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();
                    // A transport failure shows the network error text as well as posting null.
                    getHelper().showMessage(getString(R.string.login_neterror));
                    mInfoForAddData.postValue(null);
                });
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback, so the 3-second delayed APN write cannot fire after the
        // view model is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    //设置apnesim
    public void setApnInfoEsim() {
        // With no link and no connection in progress, starts a connection and checks again after 3
        // seconds. It sends the APN only if the step has reached 2 by then, with no retry
        // otherwise. In every other state it sends at once, whatever the step value.
        if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {
            BleManager.connectGattDevice(selectUidStr);
            uiHandler.postDelayed(() -> {
                if (BleManager.btGattStep == 2) {
                    LogUtils.dTag(TAG, "set ApnInfoEsim  btGattStep：" + BleManager.btGattStep + ",selectUidStr=" + selectUidStr);
                    BleGattModel.getInstance().startSetAPNInfo(apnName, apnUserName, apnUserPw, 1);
                }
            }, 3000);
        } else {
            LogUtils.dTag(TAG, "set ApnInfoEsim  btGattStep：" + BleManager.btGattStep + ",selectUidStr=" + selectUidStr);
            BleGattModel.getInstance().startSetAPNInfo(apnName, apnUserName, apnUserPw, 1);
        }
    }
}
