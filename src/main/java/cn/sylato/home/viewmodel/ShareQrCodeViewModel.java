/*
 * Backs the screen that shares a device by QR code. getRoleTypeName, getMinutesValue and
 * getLimitesValue turn the view's selection indexes into request values, and getQrcodeBar sends a
 * share request to the server and posts the returned barcode string through
 * showPermissionListNameData. createQRImageFromUrl renders a string as a black and white bitmap,
 * activityShot captures the current window without the status bar, and saveBitmap writes an image
 * to the gallery and posts gotoOkShareData. Per-role permission lists are kept in
 * SharedPreferences: savePermission writes the one for checkRoleType and getPermissionListName
 * reads it back, so checkRoleType must be set before either is called.
 */
package cn.sylato.home.viewmodel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.RoleType;
import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.SharedPreferencesMaganger;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.serverapi.type.UbiaApiType_NewShare2DBarcodeReply;
import com.sylato.serverapi.type.UbiaApiType_NewShare2DBarcodeRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class ShareQrCodeViewModel extends BaseAbViewModel<HomeRepository> {
    public RoleType checkRoleType;
    /**
     * Bitmap and QR matrix size in pixels; both sides are 640, so a rendered code has 640 × 640 =
     * 409,600 pixels.
     */
    public int QR_WIDTH = 640;
    public int QR_HEIGHT = 640;
    public boolean isModyfy;
    public String permissionListName;
    public String qrcodeInfo;
    public String uid;
    public Bitmap savedBitmap;

    public final String URL_HEADER = "https://share.example/homecampro?event=share&share_id=";
    /**
     * Starts as the fixed share prefix with no id appended.
     */
    public String shareUuid = URL_HEADER;
    private static final String TAG = "ShareQrCodeVM";
    private HomeRepository mRepository;
    public String account = "";
    /**
     * Default index 2 maps to 30 minutes in getMinutesValue.
     */
    public int selServiceMinutsIndex = 2;
    /**
     * Default index 0 maps to a use limit of 1 in getLimitesValue.
     */
    public int selLimitsIndex = 0;
    /**
     * Default index 2 maps to the guest role in getRoleTypeName.
     */
    public int selRoleTypeIndex = 2;
    public boolean isFriend = false;

    public MutableLiveData<List<ShareJsonBean.SharePermission.Result.Data>> showSharePermissionData = new MutableLiveData<>();
    public MutableLiveData<Boolean> resetListData = new MutableLiveData<>();
    /**
     * Carries the barcode string from getQrcodeBar, not a permission list name.
     */
    public MutableLiveData<String> showPermissionListNameData = new MutableLiveData<>();
    /**
     * Posted true after saveBitmap stores an image successfully.
     */
    public MutableLiveData<Boolean> gotoOkShareData = new MutableLiveData<>();

    public ShareQrCodeViewModel(@NonNull Application application, HomeRepository mRepository) {
        super(application, mRepository);
        this.mRepository = mRepository;
    }

    /**
     * Captures the window's decor view through its drawing cache and cuts off the status bar,
     * whose height is the top of the visible frame. For example, on a 1080 × 2340 display with the
     * frame top at 66, the result is 1080 × 2274, taken from y = 66. The crop is made before the
     * cache is destroyed, and caching is turned off again afterward.
     */
    public Bitmap activityShot(Activity activity) {//获取当前页面截屏
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true); // 启用DrawingCache并创建位图
        view.buildDrawingCache();

        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);

        int statusBarHeights = rect.top;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeights, width, height - statusBarHeights); // 去掉状态栏
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);

        return bmp;
    }

    /**
     * Encodes the string as a QR code in UTF-8 with no quiet-zone margin, so the modules span the
     * whole bitmap. A null url is encoded as the text apn: instead, and an encoding failure is
     * printed and null is returned.
     */
    public Bitmap createQRImageFromUrl(String url) {
        Bitmap bitmap;
        BitMatrix matrix;
        int[] pixels;
        Hashtable<EncodeHintType, Object> hints;

        try {
            hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);
            String str =(url==null)?"apn:":url;
            matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            pixels = new int[QR_WIDTH * QR_HEIGHT];
            // Pixels are stored row by row at index y * QR_WIDTH + x; with both sizes at 640, the
            // pixel at x 2, y 1 lands at index 642.
            for (int y = 0; y < QR_WIDTH; ++y) {
                for (int x = 0; x < QR_HEIGHT; ++x) {
                    // Set modules become opaque black and clear ones opaque white.
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns the zero-based selection into a count: index 0 gives 1, and index 2 gives 3.
     */
    public int getLimitesValue() {
        return selLimitsIndex + 1;
    }

    /**
     * Index 0 gives 5, index 1 gives 10, and every other index, including negatives, gives 30.
     */
    public int getMinutesValue() {
        int value;

        if (selServiceMinutsIndex == 0) {
            value = 5;
        } else if (selServiceMinutsIndex == 1) {
            value = 10;
        } else {
            value = 30;
        }

        return value;
    }

    /**
     * Reads the stored comma-separated permission string for checkRoleType; any other role gets
     * the fixed full list. A null checkRoleType makes the switch throw NullPointerException.
     */
    public String getPermissionListName() {
        String name;

        switch (checkRoleType) {
            case ADMIN:
                name = SharedPreferencesMaganger.getAdminPermission(getApplication());
                break;
            case USER:
                name = SharedPreferencesMaganger.getUserPermission(getApplication());
                break;
            case GUEST:
                name = SharedPreferencesMaganger.getGuestPermission(getApplication());
                break;
            case CUSTER:
                name = SharedPreferencesMaganger.getCustomPermission(getApplication());
                break;
            default:
                name = "1,2,3,4,5,6,7";
                break;
        }

        return name;
    }

    /**
     * Loads the permission catalog. The list is posted only when both the raw code and the parsed
     * code are 0, and only after one extra entry is appended whose only field set is id 7.
     */
    public void getPermissions() {
        ShareJsonBean.SharePermission shareJsonBean = new ShareJsonBean().new SharePermission();
        shareJsonBean.setToken(getHelper().getConfig("TOKEN"));

        NewApiHttpClient.getInstance().getPermissions(getApplication(), shareJsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showDialog();
            }

            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                LogUtils.dTag(TAG, "getPermissions response:" + jsonObject.toString());
                dismissDialog();

                int retcode = jsonObject.optInt("code");
                if (retcode != 0) {
                    getHelper().showMessage(jsonObject.optString("msg"));
                } else {//成功返回数据
                    ShareJsonBean.SharePermission.Result sourceMessage = new Gson()
                            .fromJson(jsonObject.toString(), ShareJsonBean.SharePermission.Result.class);
                    if (sourceMessage.getCode() == 0) {//返回成功(权限的数据获取成功)
                        List<ShareJsonBean.SharePermission.Result.Data> dataList = sourceMessage.getData();

                        ShareJsonBean.SharePermission.Result.Data data = new ShareJsonBean().new SharePermission().new Result()
                                .new Data(
                        );
                        data.setId(7);
                        dataList.add(data);

                        showSharePermissionData.postValue(dataList);
                    }
                }
            }
        });
    }

    /**
     * Asks the server for a share barcode for deviceID with the given permission string, use
     * limit, validity in minutes and role name. On code 0 a non-null barcode_2d is posted through
     * showPermissionListNameData; null data or a null barcode posts nothing and shows nothing. A
     * nonzero code, a thrown exception or a call error shows the link-failed toast, while a null
     * response only closes the dialog.
     */
    @SuppressLint("CheckResult")
    public void getQrcodeBar(String deviceID, String permissions, int useLimits, int socad_validity, String role) {

        UbiaApiType_NewShare2DBarcodeRequest r = new UbiaApiType_NewShare2DBarcodeRequest();
        r.device_uid = deviceID;
        r.permissions = permissions;
        r.use_limit = useLimits;
        // socad_validity goes into valid_min, the request's validity in minutes.
        r.valid_min = socad_validity;
        r.role = role;

        showDialog();
        // Network work runs on the io scheduler and the callbacks on the main thread, so the
        // dialog and toast calls happen on the UI thread.
        ServerApiClient.getApiService().callNewShare2DBarcode(r)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                            dismissDialog();
                            if (baseResponse != null) {
                                try {
                                    if (baseResponse.getCode() == 0) {
                                        UbiaApiType_NewShare2DBarcodeReply.Data data = baseResponse.getData();
                                        if (data != null) {
                                            String t = data.barcode_2d;
                                            if (t != null) {
                                                showPermissionListNameData.postValue(t);
                                            }
                                        }
                                    } else {
                                        showToast(getString(R.string.comm_link_failed));
                                    }
                                } catch (Exception e) {
                                    LogUtils.eTag(TAG, "getQrcodeBar onSuccess but Exception:" + e.getMessage() + e.getCause());
                                    showToast(getString(R.string.comm_link_failed));
                                    e.printStackTrace();
                                }
                            }
                        }, throwable -> {
                            LogUtils.eTag(TAG, "getQrcodeBar throwable:" + throwable.getMessage() + throwable.getCause());
                            dismissDialog();
                            showToast(getString(R.string.comm_link_failed));
                        }
                );
    }

    /**
     * Indexes 0 to 3 give admin, user, guest and custom; any other index falls back to admin.
     */
    public String getRoleTypeName() {
        String roleName;

        if (selRoleTypeIndex == 0) {
            roleName = "admin";
        } else if (selRoleTypeIndex == 1) {
            roleName = "user";
        } else if (selRoleTypeIndex == 2) {
            roleName = "guest";
        } else if (selRoleTypeIndex == 3) {
            roleName = "custom";
        } else {
            roleName = "admin";
        }

        return roleName;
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    /**
     * Saves the bitmap to the gallery under a name built from the directory name and the current
     * time in milliseconds; for example, a time of 12345 gives the directory name followed by
     * _share_12345.jpg. A null or recycled bitmap shows the save-failed message and stops, while
     * success shows a saved message and posts gotoOkShareData. Exceptions are only printed, so the
     * user sees no message for them.
     */
    public void saveBitmap(Bitmap bitmap) {
        String dirName = "CamViewPro";
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                LogUtils.eTag(TAG, "Bitmap is null or recycled");
                getHelper().showMessage(R.string.main_share_save_failed, 3);
                return;
            }

            long time = new Date().getTime();
            if (TextUtils.isEmpty("CamViewPro")) {
                dirName = "HomeCamPro";
            }
            String fileName = dirName + "_share_" + time + ".jpg";

            if (BitmapUtil.saveImageNew(getApplication(), dirName, fileName, bitmap)) {
                getHelper().showMessage(R.string.simcard_save_album, 2);
                gotoOkShareData.postValue(true);
            } else {
                LogUtils.dTag(TAG, "savePhoto fail");
                getHelper().showMessage(R.string.main_share_save_failed, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the checked permission ids with commas, for example ["2","4"] becomes "2,4", and
     * stores the result under checkRoleType's key so getPermissionListName returns it later. Roles
     * outside the four cases store nothing, and a null list skips both joining and storing.
     */
    public void savePermission(List<String> mutableList) {
        if (mutableList != null) {
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < mutableList.size(); i++) {
                if (i == 0) {
                    stringBuilder.append(mutableList.get(i));
                } else {
                    stringBuilder.append(",").append(mutableList.get(i));
                }
            }

            switch (checkRoleType) {
                case ADMIN:
                    SharedPreferencesMaganger.setAdminPermission(getApplication(), stringBuilder.toString());
                    break;
                case USER:
                    SharedPreferencesMaganger.setUserPermission(getApplication(), stringBuilder.toString());
                    break;
                case GUEST:
                    SharedPreferencesMaganger.setGuestPermission(getApplication(), stringBuilder.toString());
                    break;
                case CUSTER:
                    SharedPreferencesMaganger.setCustomPermission(getApplication(), stringBuilder.toString());
                    break;
                default:

                    break;
            }
        }

        // Marked modified after every call, whether or not anything was stored.
        isModyfy = true;
    }
}
