/*
 * Static helpers for the player screens, with no mutable state; the only field is the log tag.
 * They gate behaviour on firmware version, camera count and screen aspect ratio, build per-user
 * preference keys, and check for or save media in the DCIM/XegaPro folder. They also delete a
 * device's preset snapshots on the server with RxJava, turn local file names into icons, type
 * strings, descriptions, dates and times, and turn recorded location items or MP4 SEI frames into
 * map path and progress lists. Most name classifiers use prefix rules when UbiaAppUtils.isUcon()
 * is true and otherwise hand off to a keyword-based "ForPro" helper.
 */
package cn.sylato.player.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.player.R;
import cn.sylato.player.bean.GpsProgressItem;
import cn.sylato.player.bean.UbiaLatLng;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.DecodeUtils;
import cn.sylato.util.StringUtils;

import com.amap.api.maps.model.LatLng;
import com.cysatec.AVFrame;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_DelPtzSnapRequest;
import com.sylato.serverapi.type.UbiaApiType_DelPtzSnapRequestItem;
import com.sylato.serverapi.type.UbiaApiType_GetPtzSnapReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetPtzSnapRequest;
import com.sylato.serverapi.type.UbiaApiType_PtzSnap;
import com.sylato.util.bean.UBIA_IO_RECORD_GPS_ITEM;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerUtils {
    /**
     * Log tag shared by every LogUtils call in this class.
     */
    private static final String TAG = "PlayerUtils";


    /**
     * Returns true only for devices that DeviceUtil.isT40Car accepts and whose firmware version
     * has exactly four dot-separated parts below 14.66 in its last two parts. Other device kinds,
     * a null firmware string or any other part count give false.
     */
    public static boolean isTFDownloadPlay(DeviceInfo device) {

        if (device == null) {
            return false;
        }

        boolean isTFDownloadPlay = false;


        if (DeviceUtil.isT40Car(device)) {

            String version = device.firmwareVersion;

            if (version != null) {
                // The dot is escaped because split takes a regex, and an unescaped "." would match
                // every character.
                String[] nums = version.split("\\.");
                if (nums != null && nums.length == 4) {
                    if (Integer.parseInt(nums[2]) < 14 || (Integer.parseInt(nums[2]) == 14 && Integer.parseInt(nums[3]) < 66)) {
                        isTFDownloadPlay = true;

                    } else {
                        isTFDownloadPlay = false;
                    }
                }
            }
        }


        LogUtils.dTag(TAG, "isTFDownloadPlay()" + " isTFDownloadPlay=" + isTFDownloadPlay);
        return isTFDownloadPlay;
    }


    /**
     * Builds a preference key from the current user's name and the device id, so each account
     * keeps its own value for the same device. For user "bob" and device "D1" it returns
     * "freq_pir_battery_week_bob_D1". It needs UserManager to hold a logged-in user when it is
     * called.
     */
    public static String getKeyWeek(String deviceId) {
        return "freq_pir_battery_week_" + UserManager.getInstance().getUser().getUserName() + "_" + deviceId;
    }

    /**
     * Same layout as getKeyWeek with a different prefix, so the two keys never collide for one
     * user and device.
     */
    public static String getKeyONC(String deviceId) {
        return "freq_pir_battery_once_" + UserManager.getInstance().getUser().getUserName() + "_" + deviceId;
    }

    /**
     * Maps the mode string to an index from 0 to 4 by exact, case-sensitive match. Null, empty or
     * any unknown string falls back to 0, the same value as "0_standard".
     */
    public static int getPetWorkMode(String mPetWorkMode) {

        // The null test comes first, so TextUtils.isEmpty is never reached with null.
        if (mPetWorkMode == null || TextUtils.isEmpty(mPetWorkMode)) {
            return 0;
        }

        if ("0_standard".equals(mPetWorkMode)) {
            return 0;
        } else if ("1_standard_sitting".equals(mPetWorkMode)) {
            return 1;
        } else if ("2_power_saving_sitting".equals(mPetWorkMode)) {
            return 2;
        } else if ("3_standard_walking".equals(mPetWorkMode)) {
            return 3;
        } else if ("4_power_saving_walking".equals(mPetWorkMode)) {
            return 4;
        } else {
            return 0;
        }


    }

    /**
     * 计算 View 顶部到屏幕底部的距离, view 为空时返回 0
     */
    public static int calculateViewTopToBottomDistance(View view) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location); // y 是相对于屏幕的坐标
            // Index 1 of the location array holds the view's top edge in screen pixels.
            int y = location[1]; // y coordinate

            DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics(); // Get the display metrics

            // Example: with a display height of 2400 px and a view top at y=1800, the result is
            // 600. A view pushed below the display height gives a negative value.
            int screenHeight = displayMetrics.heightPixels; //  screen height

            // 计算 View 的顶部到手机底部的距离
            return screenHeight - y;
        } else {
            return 0;
        }
    }


    /**
     * 是否跳过显示 底部控制栏在底部
     * <p>
     * (1) 若单屏设备,返回 true
     * (2) 若 2屏设备 且手机高宽比 小于 2.1666667, 返回false
     * (3) 若 2屏设备 且手机高宽比 不小于 2.1666667, 返回true
     */
    public static boolean isSkipEnableShowAtBottomForCtrlBarBottom(DeviceInfo deviceInfo) {

        // Devices with one camera always skip, before any screen size is read.
        if (!DeviceUtil.is2Camera(deviceInfo)) {
            return true;
        }

        int mPhoneRealWidthPixels = ScreenUtils.getScreenWidth();
        int mPhoneRealHeightPixels = ScreenUtils.getScreenHeight();

        // Both values are cast to float before dividing, so the ratio keeps its fraction
        // (1080x2400 gives 2.222, not 2).
        float dis = (float) mPhoneRealHeightPixels / (float) mPhoneRealWidthPixels; //当前手机 尺寸

        // Both false branches reduce to one rule: the result is true only when height/width is at
        // least 2.1666667. For example, 1080x2400 (2.22) gives true, while 1080x2160 (2.0) and
        // 1080x1920 (1.78) give false.
        return dis < 2 ? false :
                //高宽比在 [2, 2.1666667) 之间时不跳过
                dis >= 2
                        &&
                        dis < 2.1666667f ? false : true;

    }


    /**
     * 是否跳过显示 底部控制栏在顶部
     * <p>
     * (1) 若单屏设备,返回 true
     * (2) 若 2屏设备 且手机高宽比 不小于 2, 返回true
     * (3) 若 2屏设备 且手机高宽比 小于 2, 返回false
     */
    public static boolean isSkipEnableShowAtBottomForCtrlBarTop(DeviceInfo deviceInfo) {

        if (!DeviceUtil.is2Camera(deviceInfo)) {
            return true;
        }

        int mPhoneRealWidthPixels = ScreenUtils.getScreenWidth();
        int mPhoneRealHeightPixels = ScreenUtils.getScreenHeight();

        // Same ratio as in the bottom variant, but the cutoff here is 2, so phones between 2 and
        // 2.1666667 skip in this method and not in the other.
        float dis = (float) mPhoneRealHeightPixels / (float) mPhoneRealWidthPixels; //当前手机 尺寸

        // Example: 1080x2160 gives a ratio of exactly 2.0, so it returns true; 1080x1920 gives
        // false.
        return dis < 2 ? false : true;

    }

    /**
     * 判断 DCIM/XegaPro 目录中是否存在同名文件(忽略扩展名), 已移入回收站的文件不计
     */
    public static boolean isPlayFileExistInSystemDCIMIgnoreTrack(String filePath) {

        // Only the file name without its extension is kept, so "/a/clip_01.mp4" is searched as
        // "clip_01" and a same-named .jpg also counts as a match.
        filePath = FileUtils.getFileNameNoExtension(new File(filePath).getName());

        try {

            File file = new File(Environment.getExternalStorageDirectory() +
                    "/" +
                    Environment.DIRECTORY_DCIM + "/" + "XegaPro");
            // listFiles returns null when the folder is missing or cannot be listed. The loop then
            // throws NullPointerException, which the catch below swallows, so the method returns
            // false.
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; i++) {

                // Matching uses contains, not equality, so "clip_01" also matches "clip_010.mp4".
                // Any name containing "trashed" is ignored.
                if (files[i].getName().contains(filePath) && !files[i].getName().contains("trashed")) {
                    return true;
                }

            }

        } catch (NullPointerException e) {
        }

        return false;
    }

    /**
     * 判断 DCIM/XegaPro 目录中是否存在包含该名称的文件, 已移入回收站的文件不计
     */
    public static boolean isPlayFileNameExist(String fileName) {
        try {

            File file = new File(Environment.getExternalStorageDirectory() +
                    "/" +
                    Environment.DIRECTORY_DCIM + "/" + "XegaPro");
            // Same null-listing behaviour as the method above. Here the given name is matched as
            // is, with its extension if it has one.
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; i++) {

                if (files[i].getName().contains(fileName) && !files[i].getName().contains("trashed")) {
                    return true;
                }

            }

        } catch (NullPointerException e) {
        }

        return false;
    }


    /**
     * @param mSavePath 为 -1 时只保存到数据库, 不保存文件
     * @return 保存的图片文件路径, 未保存文件或出错时返回空字符串
     */
    public static String savePresetImg(String fileHashCode, Bitmap bitmap, int mSavePath) {

        String mSavePicPath = "";
        if (bitmap != null) {
            try {
                ByteArrayOutputStream baos = null;
                int index = 100;
                baos = new ByteArrayOutputStream();
                // The first pass compresses at full quality only to measure the size. The loop
                // below works from this byte count.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);


                // The target size is 200 KiB by default. When the full-quality JPEG exceeds 1 MiB,
                // the target becomes half of its size: a 3 MiB image (3072 KiB) gets a target of
                // 1536 KiB.
                int kb = 200;

                if (baos.toByteArray().length > 1024 * 1024) {
                    kb = baos.toByteArray().length / 1024 / 2;
                }

                // Each pass clears the buffer and recompresses at the current quality, starting at
                // 100 and dropping by 10, until the output fits under the target.
                while (baos.toByteArray().length > kb * 1024) {

                    baos.reset();

                    bitmap.compress(Bitmap.CompressFormat.JPEG, index, baos);

                    index -= 10;
                }


                // The final bytes are always stored in DeviceDB under fileHashCode, whatever
                // mSavePath is. The file copy is written only when mSavePath is not -1. Any
                // exception from compressing or saving is caught below and gives an empty string.
                byte[] content = baos.toByteArray();

                try {
                    baos.flush();
                    baos.close();
                    baos = null;

                } catch (IOException e) {
                    e.printStackTrace();
                }


                //数据库保存缩略图
                new DeviceDB(UbiaApplication.context).addSnapshot(fileHashCode, content);

                //缩略图存储
                if (mSavePath != -1) {


                    // From Android 11 (API R) the bytes go through MediaStore; older versions
                    // write the file directly into DCIM/XegaPro. In both cases fileHashCode is
                    // used as the file name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        BitmapUtil.saveFileByMediaStore(UbiaApplication.context, fileHashCode, Environment.DIRECTORY_DCIM, content);
                        // The returned path is composed here from the storage root and
                        // fileHashCode, not read back from the MediaStore save.
                        mSavePicPath = Environment.getExternalStorageDirectory() +
                                "/" +
                                Environment.DIRECTORY_DCIM + "/" + "XegaPro/" + fileHashCode;
                    } else {
                        String path = Environment.getExternalStorageDirectory() +
                                "/" +
                                Environment.DIRECTORY_DCIM + "/" + "XegaPro/";
                        cn.sylato.util.FileUtils.createFile(UbiaApplication.context, path, fileHashCode, content, (int) content.length);

                        mSavePicPath = path + fileHashCode;
                    }


                }
                return mSavePicPath;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }


    /**
     * Fetches the device's list of preset snapshots from the server, then sends one delete request
     * per snapshot index. It returns at once; results are only logged and nothing is reported back
     * to the caller.
     */
    @SuppressLint({})
    public static void deleteAllPresetToServer(String device_uid) {
        // A GetPtzSnap request is used here because this first call only lists the snapshots. The
        // deletions come later, in delPresetToServer.
        UbiaApiType_GetPtzSnapRequest deleteReq = new UbiaApiType_GetPtzSnapRequest();
        deleteReq.device_uid = device_uid;
        // The network call runs on the RxJava io scheduler and the callback runs on the Android
        // main thread.
        ServerApiClient.getApiService().callGetPtzSnap(deleteReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse->{
                    if(baseResponse != null){
                        try {
                            if (baseResponse.getCode() == 0) {
                                // If the reply's data or its ptz_snaps list is missing, the cast
                                // or the size() call throws inside the try. The error is logged
                                // and no deletion is sent.
                                UbiaApiType_GetPtzSnapReplyData.Data data = (UbiaApiType_GetPtzSnapReplyData.Data) baseResponse.getData();
                                List<UbiaApiType_PtzSnap> mServerSnapUrlList = data.ptz_snaps;
                                LogUtils.dTag(TAG, "deleteAllPresetToServer()  查询预置位小图" + "  mServerSnapUrlList.size()=" + mServerSnapUrlList.size());
                                // Each index gets its own independent request, so deletions may
                                // finish in any order and one failure does not stop the others.
                                for (int i = 0; i < mServerSnapUrlList.size(); i++) {
                                    delPresetToServer(device_uid, ((UbiaApiType_PtzSnap) mServerSnapUrlList.get(i)).ptz_index);
                                }
                            } else {
                                LogUtils.e(TAG, "deleteAllPresetToServer() getPresetSnap error msg=" + baseResponse.getMsg());
                            }
                        }catch (Exception e){
                            LogUtils.eTag(TAG, "deleteAllPresetToServer() getPresetSnap Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }

                    }
                }, err -> {
                    LogUtils.eTag(TAG, "deleteAllPresetToServer() getPresetSnap onFailure:" + err.getMessage() + err.getCause());
                });
    }

    /**
     * Sends one delete request holding a single item for the given device and preset index. A
     * success or error code and any transport failure are only logged.
     */
    @SuppressLint({})
    private static void delPresetToServer(String device_uid,int mWantDelIndex) {

        UbiaApiType_DelPtzSnapRequest deleteReq = new UbiaApiType_DelPtzSnapRequest();
        UbiaApiType_DelPtzSnapRequestItem mServerDelPtzSnapRequest = new UbiaApiType_DelPtzSnapRequestItem();
        mServerDelPtzSnapRequest.ptz_index = mWantDelIndex;
        LogUtils.dTag(TAG, "delPresetSnap() 11 " + "  mWantDelIndex=" + mWantDelIndex + " server ptz_index=" + mServerDelPtzSnapRequest.ptz_index);

        mServerDelPtzSnapRequest.device_uid = device_uid;
        // The API takes a list of items; this method always sends a list of exactly one.
        List<UbiaApiType_DelPtzSnapRequestItem> list = new ArrayList<>();
        list.add(mServerDelPtzSnapRequest);
        deleteReq.items = list;
        ServerApiClient.getApiService().callDeletePtzSnap(deleteReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    if (baseResponse != null) {
                        LogUtils.dTag(TAG, "delPresetSnap() response:" + baseResponse);
                        if (baseResponse.getCode() == 0) {
                            LogUtils.dTag(TAG, "delPresetSnap() success  " + " server ptz_index=" + mServerDelPtzSnapRequest.ptz_index);

                        } else {

                            LogUtils.e(TAG, "delPresetSnap error msg=" + baseResponse.getMsg());
                        }
                    }
                }, err -> {
                    LogUtils.eTag(TAG, "delPresetSnap onFailure:" + err.getMessage() + err.getCause());
                });
    }

    /**
     * Returns the drawable id for the small file-type corner badge, or 0 when the name is empty or
     * matches no rule.
     */
    public static int getLocalSingleCornerFileTypeRes(String name) {
        if (StringUtils.isEmpty(name)) {
            return 0;

        }

        int type = 0;

        // The three specific "UCon_" prefixes are tested before the bare "UCon" prefix. Moving
        // that generic check earlier would send screenshot, record and cloud names to keyword
        // matching instead.
        if (UbiaAppUtils.isUcon()) {
            if (name.startsWith("UCon_IMG")) {
                type = R.drawable.player_ic_local_file_corner_file_type_screenshot;
            } else if (name.startsWith("UCon_record")) {
                type = R.drawable.player_ic_local_file_corner_file_type_record;
            } else if (name.startsWith("UCon_Cloud")) {
                type = R.drawable.player_ic_local_file_corner_file_type_cloud;
            } else if(name.startsWith("UCon")){
                type = getLocalSingleCornerFileTypeResForPro(name);
            }else {
                // In the Ucon build, any name not starting with "UCon" is treated as an SD-card
                // download, whatever its content.
                type = R.drawable.player_ic_local_file_corner_file_type_sdcard;
            }
        } else {
            type = getLocalSingleCornerFileTypeResForPro(name);
        }
        return type;
    }

    /**
     * Classifies by keyword anywhere in the name, in a fixed order. A name containing both
     * "VIDEORECORD" and "SHOTSCREEN" gets the record badge because that test runs first. Cloud
     * video and cloud picture share one icon, and so do the two SD-card kinds.
     */
    private static int getLocalSingleCornerFileTypeResForPro(String name) {
        if (StringUtils.isEmpty(name)) {
            return 0;
        }
        int type = 0;
        if (name.contains("VIDEORECORD")) {
            type = R.drawable.player_ic_local_file_corner_file_type_record;
        } else if (name.contains("SHOTSCREEN")) {
            type = R.drawable.player_ic_local_file_corner_file_type_screenshot;
        } else if (name.contains("CLOUDVIDEODOWNLOAD")) {
            type = R.drawable.player_ic_local_file_corner_file_type_cloud;
        } else if (name.contains("CLOUDPICDOWNLOAD")) {
            type = R.drawable.player_ic_local_file_corner_file_type_cloud;
        } else if (name.contains("SDCARDVIDEODOWNLOAD")) {
            type = R.drawable.player_ic_local_file_corner_file_type_sdcard;
        } else if (name.contains("SDCARDPICODOWNLOAD")) {
            type = R.drawable.player_ic_local_file_corner_file_type_sdcard;
        }
        return type;
    }

    /**
     * Returns one of six type keywords, or "" when the name is empty or matches no rule.
     */
    public static String getLocalSingleFileType(String name) {
        if (StringUtils.isEmpty(name)) {
            return "";
        }

        String type = "";

        if (UbiaAppUtils.isUcon()) {
            if (name.startsWith("UCon_IMG")) {
                type = "SHOTSCREEN";
            } else if (name.startsWith("UCon_record")) {
                type = "VIDEORECORD";
            } else if (name.startsWith("UCon_Cloud")) {
                // Cloud and SD-card names are split by their extension. The test is
                // case-sensitive, so a name ending in ".MP4" or ".jpeg" gets "".
                if (name.endsWith(".mp4")) {
                    type = "CLOUDVIDEODOWNLOAD";
                } else if (name.endsWith(".jpg")) {
                    type = "CLOUDPICDOWNLOAD";
                }
            } else if (name.startsWith("UCon")) {
                type = getLocalSingleFileTypeForPro(name);
            } else {
                if (name.endsWith(".mp4")) {
                    type = "SDCARDVIDEODOWNLOAD";
                } else if (name.endsWith(".jpg")) {
                    type = "SDCARDPICODOWNLOAD";
                }
            }
        } else {
            type = getLocalSingleFileTypeForPro(name);
        }
        return type;
    }

    /**
     * Returns the first keyword found in the name, testing them in the same order as the badge
     * helper, or "" when none is present.
     */
    @NonNull
    private static String getLocalSingleFileTypeForPro(String name) {
        String type = "";
        if (name.contains("VIDEORECORD")) {
            type = "VIDEORECORD";
        } else if (name.contains("SHOTSCREEN")) {
            type = "SHOTSCREEN";
        } else if (name.contains("CLOUDVIDEODOWNLOAD")) {
            type = "CLOUDVIDEODOWNLOAD";
        } else if (name.contains("CLOUDPICDOWNLOAD")) {
            type = "CLOUDPICDOWNLOAD";
        } else if (name.contains("SDCARDVIDEODOWNLOAD")) {
            type = "SDCARDVIDEODOWNLOAD";
        } else if (name.contains("SDCARDPICODOWNLOAD")) {
            type = "SDCARDPICODOWNLOAD";
        }
        return type;
    }

    /**
     * Returns a localized label from string resources. In the Ucon branch, startsWith runs before
     * any empty check, so a null name throws there. Cloud downloads and names without the "UCon"
     * prefix all get the downloaded-video label, including pictures.
     */
    public static String getDescFromFileName(String name) {

        if (UbiaAppUtils.isUcon()) {
            if (name.startsWith("UCon_IMG")) {
                return com.blankj.utilcode.util.StringUtils.getString(R.string.player_screenshots);
            } else if (name.startsWith("UCon_record")) {
                return com.blankj.utilcode.util.StringUtils.getString(R.string.player_recorded);
            } else if (name.startsWith("UCon_Cloud")) {
                return com.blankj.utilcode.util.StringUtils.getString(R.string.comm_downloaded_video);
            } else if(name.startsWith("UCon")){
                return getDescFromFileNameForPro(name);
            } else {
                return com.blankj.utilcode.util.StringUtils.getString(R.string.comm_downloaded_video);
            }
        } else {
            return getDescFromFileNameForPro(name);
        }
    }

    /**
     * Only record and screenshot get their own labels here; every other non-empty name, including
     * cloud and SD-card pictures, gets the downloaded-video label.
     */
    @NonNull
    private static String getDescFromFileNameForPro(String name) {
        if (StringUtils.isEmpty(name)) {
            return "";
        }
        if (name.contains("VIDEORECORD")) {
            return com.blankj.utilcode.util.StringUtils.getString(R.string.player_recorded);
        } else if (name.contains("SHOTSCREEN")) {
            return com.blankj.utilcode.util.StringUtils.getString(R.string.player_screenshots);
        } else {
            return com.blankj.utilcode.util.StringUtils.getString(R.string.comm_downloaded_video);
        }
    }


    /**
     * Same prefix rules as the corner badge, but it returns the larger play-page icons.
     */
    public static int getLocalSinglePlayPageFileTypeRes(String randomName) {

        if (StringUtils.isEmpty(randomName)) {
            return 0;
        }
        int type = 0;

        if (UbiaAppUtils.isUcon()) {
            if (randomName.startsWith("UCon_IMG")) {
                type = R.drawable.player_ic_local_file_play_page_file_type_screenshot;
            } else if (randomName.startsWith("UCon_record")) {
                type = R.drawable.player_ic_local_file_play_page_file_type_record;
            } else if (randomName.startsWith("UCon_Cloud")) {
                type = R.drawable.player_ic_local_file_play_page_file_type_cloud;
            } else if(randomName.startsWith("UCon")){
                type = getLocalSinglePlayPageFileTypeResForPro(randomName);
            } else {
                type = R.drawable.player_ic_local_file_play_page_file_type_sdcard;
            }
        } else {
            type = getLocalSinglePlayPageFileTypeResForPro(randomName);
        }
        return type;
    }

    /**
     * Keyword order and icon sharing match the corner-badge helper, using the play-page drawables.
     */
    public static int getLocalSinglePlayPageFileTypeResForPro(String name) {
        if (StringUtils.isEmpty(name)) {
            return 0;
        }

        int type = 0;

        if (name.contains("VIDEORECORD")) {
            type = R.drawable.player_ic_local_file_play_page_file_type_record;
        } else if (name.contains("SHOTSCREEN")) {
            type = R.drawable.player_ic_local_file_play_page_file_type_screenshot;
        } else if (name.contains("CLOUDVIDEODOWNLOAD")) {
            type = R.drawable.player_ic_local_file_play_page_file_type_cloud;
        } else if (name.contains("CLOUDPICDOWNLOAD")) {
            type = R.drawable.player_ic_local_file_play_page_file_type_cloud;
        } else if (name.contains("SDCARDVIDEODOWNLOAD")) {
            type = R.drawable.player_ic_local_file_play_page_file_type_sdcard;
        } else if (name.contains("SDCARDPICODOWNLOAD")) {
            type = R.drawable.player_ic_local_file_play_page_file_type_sdcard;
        }
        return type;
    }


    /**
     * Returns the first date in the name as yyyy-MM-dd text, or "" when the name is empty or has
     * no such pattern.
     */
    public static String getDateFromFileName(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return "";
        }


        // Needs exactly eight digits, an underscore and six digits. find() takes the first such
        // run anywhere in the name, so prefixes and extensions around it do no harm.
        Pattern pattern = Pattern.compile("(\\d{8})_(\\d{6})");

        Matcher matcher = pattern.matcher(fileName);

        if (matcher.find()) {
            String date = matcher.group(1);
            String time = matcher.group(2);

            LogUtils.dTag(TAG, "Extracted date from fileName: " + date);
            LogUtils.dTag(TAG, "Extracted time from fileName: " + time);


            // Two dashes are inserted into the eight digits. After the first dash at index 4, the
            // second goes in at index 7 to allow for it: "12345678" becomes "1234-5678" and then
            // "1234-56-78".
            StringBuilder stringBuilder = new StringBuilder(date);
            stringBuilder.insert(4, "-");
            stringBuilder.insert(7, "-");
            date = stringBuilder.toString();
            return date;
        } else {
            return "";
        }
    }

    public static String getTimeFromFileName(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return "";
        }

        Pattern pattern = Pattern.compile("(\\d{8})_(\\d{6})");


        Matcher matcher = pattern.matcher(fileName);

        if (matcher.find()) {
            String date = matcher.group(1);
            String time = matcher.group(2);

            LogUtils.dTag(TAG, "Extracted date from fileName: " + date);
            LogUtils.dTag(TAG, "Extracted time from fileName: " + time);
            // Keeps only hours and minutes: the last two digits are deleted, then a colon goes in
            // after the first two, so "901234" becomes "9012" and then "90:12".
            StringBuilder stringBuilder = new StringBuilder(time);
            stringBuilder.delete(4, 6);
            stringBuilder.insert(2, ":");
            time = stringBuilder.toString();

            return time;
        } else {
            return "";
        }

    }

    /**
     * Same pattern as above, but the six time digits are returned unformatted, for callers that
     * parse them themselves.
     */
    public static String getTimeOriginFromFileName(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return "";
        }
        Pattern pattern = Pattern.compile("(\\d{8})_(\\d{6})");
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.find()) {
            String date = matcher.group(1);
            String time = matcher.group(2);
            LogUtils.dTag(TAG, "Extracted date from fileName: " + date);
            LogUtils.dTag(TAG, "Extracted time from fileName: " + time);
            return time;
        } else {
            return "";
        }

    }

    /**
     * Shifts a point by metres north and east using a spherical-Earth approximation that works
     * best for short distances. Negative distances move it south or west.
     */
    public static LatLng moveCoordinate(LatLng latLng, double northDistance, double eastDistance) {
        // 将距离转换为纬度和经度变化(单位：度)
        double earthRadius = 6371000; // 地球半径，单位米
        // Distance divided by the radius gives an arc in radians, which is then converted to
        // degrees. 111195 m north is about 1 degree of latitude.
        double latChange = Math.toDegrees(northDistance / earthRadius);
        // A degree of longitude shrinks with the cosine of the latitude. At 60° the cosine is 0.5,
        // so 111195 m east gives about 2 degrees. Near ±90° the shift grows without limit, and the
        // result is not wrapped into ±180.
        double lngChange = Math.toDegrees(eastDistance / (earthRadius * Math.cos(Math.toRadians(latLng.latitude))));

        // 计算新的坐标
        double newLatitude = latLng.latitude + latChange;
        double newLongitude = latLng.longitude + lngChange;

        // 返回新的坐标
        return new LatLng(newLatitude, newLongitude);
    }


    /**
     * 将TF卡在线播放并与lbs的gps点放回到存储在 ArrayList 中
     */
    public static ArrayList<UbiaLatLng> buildGpsAndLbsPathListFromTFOnline(List<UBIA_IO_RECORD_GPS_ITEM> gpsItems) {
        // Keeps items whose flag is 1 or 2 and decodes each one's coordinates. Input order is
        // kept, and a null or empty list gives an empty list.
        LogUtils.dTag(TAG, "buildGpsPathListFromTFOnline() 解析轨迹数据 start tfOnlineGpsList.size()=" + (gpsItems == null ? null : gpsItems.size()));

        ArrayList<UbiaLatLng> data = new ArrayList<>();
        if (gpsItems != null && !gpsItems.isEmpty()) {

            LogUtils.dTag(TAG, "buildGpsPathListFromTFOnline() 解析轨迹数据 tfOnlineGpsList.size()=" + gpsItems.size());

            for (int i = 0; i < gpsItems.size(); i++) {

                UBIA_IO_RECORD_GPS_ITEM mUbiaIoGpsItem = gpsItems.get(i);
                byte withGps = mUbiaIoGpsItem.getWithgps();

                if (withGps == 1
                        ||
                        withGps == 2) {

                    // The hemisphere byte is wrapped in a one-element array because that is the
                    // form the DecodeUtils decoders take.
                    double mLongitude = DecodeUtils.getLongitudeFromByte8(mUbiaIoGpsItem.getLongitude(), new byte[]{mUbiaIoGpsItem.getLon_we()});
                    double mLatitude = DecodeUtils.getLatitudeFromByte8(mUbiaIoGpsItem.getLatitude(), new byte[]{mUbiaIoGpsItem.getLat_ns()});


                    LogUtils.dTag(TAG, "buildGpsPathListFromTFOnline()" +
                            " 解析轨迹数据" +
                            " 解析到 TF卡在线播放 中的" +
                            " i=" + i +
                            " withGps=" + withGps +
                            " longitude=" + mLongitude +
                            " latitude=" + mLatitude +
                            " getTimeStamp()=" + mUbiaIoGpsItem.getTimestamp()
                    );

                    //经纬度解析为0的点跳过
                    if (mLongitude != 0 && mLatitude != 0) {
                        // A point is dropped if either coordinate decodes to exactly 0, not only
                        // when both do. Note the argument order here is flag, latitude, longitude.
                        data.add(

                                new UbiaLatLng(
                                        withGps,
                                        mLatitude,
                                        mLongitude

                                )

                        );
                    }
                }


            }


        }

        return data;
    }

    /**
     * 将TF卡在线播放中的数据存储在 ArrayList 中
     */
    public static ArrayList<UbiaLatLng> buildGpsPathListFromTFOnline(List<UBIA_IO_RECORD_GPS_ITEM> gpsItems) {
        // Same as the gps&lbs builder but accepts only items whose flag is 1; items flagged 2 are
        // left out.
        LogUtils.dTag(TAG, "buildGpsPathListFromTFOnline() 解析轨迹数据 start tfOnlineGpsList.size()=" + (gpsItems == null ? null : gpsItems.size()));

        ArrayList<UbiaLatLng> data = new ArrayList<>();
        if (gpsItems != null && !gpsItems.isEmpty()) {

            LogUtils.dTag(TAG, "buildGpsPathListFromTFOnline() 解析轨迹数据 tfOnlineGpsList.size()=" + gpsItems.size());

            for (int i = 0; i < gpsItems.size(); i++) {

                UBIA_IO_RECORD_GPS_ITEM mUbiaIoGpsItem = gpsItems.get(i);
                byte withGps = mUbiaIoGpsItem.getWithgps();

                if (withGps == 1) {

                    double mLongitude = DecodeUtils.getLongitudeFromByte8(mUbiaIoGpsItem.getLongitude(), new byte[]{mUbiaIoGpsItem.getLon_we()});
                    double mLatitude = DecodeUtils.getLatitudeFromByte8(mUbiaIoGpsItem.getLatitude(), new byte[]{mUbiaIoGpsItem.getLat_ns()});


                    LogUtils.dTag(TAG, "buildGpsPathListFromTFOnline()" +
                            " 解析轨迹数据" +
                            " 解析到 TF卡在线播放 中的" +
                            " i=" + i +
                            " withGps=" + withGps +
                            " longitude=" + mLongitude +
                            " latitude=" + mLatitude +
                            " getTimeStamp()=" + mUbiaIoGpsItem.getTimestamp()
                    );

                    //经纬度解析为0的点跳过
                    if (mLongitude != 0 && mLatitude != 0) {
                        data.add(

                                new UbiaLatLng(
                                        withGps,
                                        mLatitude,
                                        mLongitude

                                )

                        );
                    }
                }


            }


        }

        return data;
    }


    /**
     * 将gps&lbs mp4 文件 在线播放 & 本地文件播放 的数据存储在 ArrayList 中
     */
    public static ArrayList<UbiaLatLng> buildGpsPathListFromMp4(String filePath, List<AVFrame> mGpsFrameList) {
        // Reads the flag and coordinates straight from each frame's SEI bytes. A null or empty
        // filePath returns an empty list, even though the path is otherwise only logged.
        LogUtils.dTag(TAG, "buildGpsPathListFromMp4() 解析轨迹数据 start  filePath=" + filePath + " sGpsFrameList.size()=" + (mGpsFrameList == null ? null : mGpsFrameList.size()));

        ArrayList<UbiaLatLng> data = new ArrayList<>();
        if (!StringUtils.isEmpty(filePath) && mGpsFrameList != null && !mGpsFrameList.isEmpty()) {

            LogUtils.dTag(TAG, "buildGpsPathListFromMp4() 解析轨迹数据 ThreadMp4Video.sGpsFrameList.size()=" + mGpsFrameList.size());

            for (int i = 0; i < mGpsFrameList.size(); i++) {
                // 获取下标为i的元素
                AVFrame avFrame = mGpsFrameList.get(i);
                //SEI 数据第20字节为定位标志位
                byte withGps = avFrame.frmData[20];

                // The flag is at byte 20 of frmData, so every frame must hold at least 21 bytes.
                // Only flags 1 and 2 are kept.
                if (withGps == 1
                        ||
                        withGps == 2) {


                    double longitude = DecodeUtils.getLongitudeFromSEI(avFrame.frmData);
                    double latitude = DecodeUtils.getLatitudeFromSEI(avFrame.frmData);


                    LogUtils.dTag(TAG, "buildGpsPathListFromMp4()" +
                            " 解析轨迹数据" +
                            " 解析到的mp4中的" +
                            " i=" + i +
                            " withGps=" + withGps +
                            " longitude=" + longitude +
                            " latitude=" + latitude +
                            " getTimeStamp()=" + avFrame.getTimeStamp()
                    );


                    // Unlike the TF-card builders, this one keeps points whose coordinates decode
                    // to 0.
                    data.add(

                            new UbiaLatLng(
                                    withGps,
                                    latitude,
                                    longitude
                            )

                    );

                }


            }


        }

        return data;
    }


    /**
     * 将gps&lbs TF卡在线播放进度列表 对应GPS点 放回到存储在 ArrayList 中
     */
    public static ArrayList<GpsProgressItem> buildGpsAndLbsProgressListFromTFOnline(List<UBIA_IO_RECORD_GPS_ITEM> gpsItems) {

        // Builds timeline entries for items flagged 1 or 2, keeping each item's timestamp so
        // playback progress can be matched to a position. Zero coordinates are kept.
        ArrayList<GpsProgressItem> data = new ArrayList<>();
        if (gpsItems != null && !gpsItems.isEmpty()) {

            for (int i = 0; i < gpsItems.size(); i++) {

                UBIA_IO_RECORD_GPS_ITEM mUbiaIoGpsItem = gpsItems.get(i);
                byte withGps = mUbiaIoGpsItem.getWithgps();

                if (withGps == 1
                        || withGps == 2
                ) {

                    double mLongitude = DecodeUtils.getLongitudeFromByte8(mUbiaIoGpsItem.getLongitude(), new byte[]{mUbiaIoGpsItem.getLon_we()});
                    double mLatitude = DecodeUtils.getLatitudeFromByte8(mUbiaIoGpsItem.getLatitude(), new byte[]{mUbiaIoGpsItem.getLat_ns()});


                    LogUtils.dTag(TAG, "buildGpsProgressListFromTFOnline()" +
                            "  解析到 TF卡在线播放 中的" +
                            " i=" + i +
                            " withGps=" + withGps +
                            " longitude=" + mLongitude +
                            " latitude=" + mLatitude +
                            " getTimeStamp()=" + mUbiaIoGpsItem.getTimestamp()
                    );


                    // GpsProgressItem takes timestamp, flag, longitude, latitude, which is a
                    // different order from UbiaLatLng's flag, latitude, longitude.
                    GpsProgressItem progressItem = new GpsProgressItem(mUbiaIoGpsItem.getTimestamp(), withGps, mLongitude, mLatitude);

                    data.add(progressItem);
                }


            }


        }

        return data;
    }

    /**
     * 将TF卡在线播放进度列表 对应GPS点 放回到存储在 ArrayList 中
     */
    public static ArrayList<GpsProgressItem> buildGpsProgressListFromTFOnline(List<UBIA_IO_RECORD_GPS_ITEM> gpsItems) {

        // Same as the gps&lbs progress builder, limited to items whose flag is 1.
        ArrayList<GpsProgressItem> data = new ArrayList<>();
        if (gpsItems != null && !gpsItems.isEmpty()) {

            for (int i = 0; i < gpsItems.size(); i++) {

                UBIA_IO_RECORD_GPS_ITEM mUbiaIoGpsItem = gpsItems.get(i);
                byte withGps = mUbiaIoGpsItem.getWithgps();

                if (withGps == 1) {

                    double mLongitude = DecodeUtils.getLongitudeFromByte8(mUbiaIoGpsItem.getLongitude(), new byte[]{mUbiaIoGpsItem.getLon_we()});
                    double mLatitude = DecodeUtils.getLatitudeFromByte8(mUbiaIoGpsItem.getLatitude(), new byte[]{mUbiaIoGpsItem.getLat_ns()});


                    LogUtils.dTag(TAG, "buildGpsProgressListFromTFOnline()" +
                            "  解析到 TF卡在线播放 中的" +
                            " i=" + i +
                            " withGps=" + withGps +
                            " longitude=" + mLongitude +
                            " latitude=" + mLatitude +
                            " getTimeStamp()=" + mUbiaIoGpsItem.getTimestamp()
                    );


                    GpsProgressItem progressItem = new GpsProgressItem(mUbiaIoGpsItem.getTimestamp(), withGps, mLongitude, mLatitude);

                    data.add(progressItem);
                }


            }


        }

        return data;
    }

    /**
     * 将gps&lbs mp4 播放进度列表 对应GPS点 放回到存储在 ArrayList 中
     */
    public static ArrayList<GpsProgressItem> buildGpsProgressListFromMp4(String mVideoPath, List<AVFrame> mGpsFrameList) {

        ArrayList<GpsProgressItem> data = new ArrayList<>();

        // Requires a non-empty video path and frame list; otherwise it returns an empty list.
        if (!StringUtils.isEmpty(mVideoPath) && mGpsFrameList != null && !mGpsFrameList.isEmpty()) {


            for (int i = 0; i < mGpsFrameList.size(); i++) {

                AVFrame avFrame = mGpsFrameList.get(i);

                // The flag is read from SEI byte 20, as in the MP4 path builder, so each frame
                // needs at least 21 bytes.
                byte withGps = avFrame.frmData[20];

                if (withGps == 1
                        || withGps == 2
                ) {

                    double longitude = DecodeUtils.getLongitudeFromSEI(avFrame.frmData);
                    double latitude = DecodeUtils.getLatitudeFromSEI(avFrame.frmData);


                    LogUtils.dTag(TAG, "buildGpsProgressListFromMp4()" +
                            "  解析到的mp4中的" +
                            " i=" + i +
                            " withGps=" + withGps +
                            " longitude=" + longitude +
                            " latitude=" + latitude +
                            " getTimeStamp()=" + avFrame.getTimeStamp()
                    );


                    // The timestamp comes from the frame itself rather than from the SEI payload.
                    // Zero coordinates are kept.
                    data.add(new GpsProgressItem(avFrame.getTimeStamp(), withGps, longitude, latitude));
                }


            }


        }

        return data;
    }






    /**
     * 将 lbs TF卡在线播放中的轨迹点存储在 ArrayList 中
     */
    public static ArrayList<UbiaLatLng> buildLbsPathListFromTFOnline(List<UBIA_IO_RECORD_GPS_ITEM> gpsItems) {
        // Keeps only items whose flag is 2 and drops any point with a zero coordinate. It is the
        // counterpart of the flag-1-only path builder.
        LogUtils.dTag(TAG, "buildLbsPathListFromTFOnline() 解析轨迹数据 start tfOnlineGpsList.size()=" + (gpsItems == null ? null : gpsItems.size()));

        ArrayList<UbiaLatLng> data = new ArrayList<>();
        if (gpsItems != null && !gpsItems.isEmpty()) {

            LogUtils.dTag(TAG, "buildLbsPathListFromTFOnline() 解析轨迹数据 tfOnlineGpsList.size()=" + gpsItems.size());

            for (int i = 0; i < gpsItems.size(); i++) {

                UBIA_IO_RECORD_GPS_ITEM mUbiaIoGpsItem = gpsItems.get(i);
                byte withGps = mUbiaIoGpsItem.getWithgps();

                if (withGps
                        == 2) {

                    double mLongitude = DecodeUtils.getLongitudeFromByte8(mUbiaIoGpsItem.getLongitude(), new byte[]{mUbiaIoGpsItem.getLon_we()});
                    double mLatitude = DecodeUtils.getLatitudeFromByte8(mUbiaIoGpsItem.getLatitude(), new byte[]{mUbiaIoGpsItem.getLat_ns()});


                    LogUtils.dTag(TAG, "buildLbsPathListFromTFOnline()" +
                            " 解析轨迹数据" +
                            " 解析到 TF卡在线播放 中的" +
                            " i=" + i +
                            " withGps=" + withGps +
                            " longitude=" + mLongitude +
                            " latitude=" + mLatitude +
                            " getTimeStamp()=" + mUbiaIoGpsItem.getTimestamp()
                    );

                    //经纬度解析为0的点跳过
                    if (mLongitude != 0 && mLatitude != 0) {
                        data.add(

                                new UbiaLatLng(
                                        withGps,
                                        mLatitude,
                                        mLongitude

                                )

                        );
                    }
                }


            }


        }

        return data;
    }


    /**
     * 将 lbs TF卡在线播放进度列表 对应GPS点 放回到存储在 ArrayList 中
     */
    public static ArrayList<GpsProgressItem> buildLbsProgressListFromTFOnline(List<UBIA_IO_RECORD_GPS_ITEM> gpsItems) {

        // Progress entries for items flagged 2 only. Zero coordinates are kept here, as in the
        // other progress builders.
        ArrayList<GpsProgressItem> data = new ArrayList<>();
        if (gpsItems != null && !gpsItems.isEmpty()) {

            for (int i = 0; i < gpsItems.size(); i++) {

                UBIA_IO_RECORD_GPS_ITEM mUbiaIoGpsItem = gpsItems.get(i);
                byte withGps = mUbiaIoGpsItem.getWithgps();

                if (withGps == 2) {

                    double mLongitude = DecodeUtils.getLongitudeFromByte8(mUbiaIoGpsItem.getLongitude(), new byte[]{mUbiaIoGpsItem.getLon_we()});
                    double mLatitude = DecodeUtils.getLatitudeFromByte8(mUbiaIoGpsItem.getLatitude(), new byte[]{mUbiaIoGpsItem.getLat_ns()});


                    LogUtils.dTag(TAG, "buildLbsProgressListFromTFOnline()" +
                            "  解析到 TF卡在线播放 中的" +
                            " i=" + i +
                            " withGps=" + withGps +
                            " longitude=" + mLongitude +
                            " latitude=" + mLatitude +
                            " getTimeStamp()=" + mUbiaIoGpsItem.getTimestamp()
                    );


                    GpsProgressItem progressItem = new GpsProgressItem(mUbiaIoGpsItem.getTimestamp(), withGps, mLongitude, mLatitude);

                    data.add(progressItem);
                }


            }


        }

        return data;
    }



    /**
     * Formats a count of seconds as mm:ss. Zero or negative input gives "00:00", 65 gives "01:05",
     * and minutes are not wrapped into hours, so 3725 gives "62:05".
     */
    public static String timeData(int duration) {


        if (duration <= 0) return "00:00";
        int min = duration / 60;
        String minSs = "";

        if (min < 10) {
            minSs = "0" + min + ":";
        } else {
            minSs = min + ":";
        }


        // The seconds part is zero-padded to two digits: 7 seconds gives "07".
        int ss = duration % 60;


        if (ss < 10) {
            minSs += "0" + ss;
        } else {
            minSs += ss;
        }

        return minSs;
    }

    /**
     * Maps a video quality level to its display label. Level 2 is the highest and 1 the middle; 0
     * and every other value, including negatives, share the default label.
     */
    public static String getDefinitionStr(int vedioLevel) {

        switch (vedioLevel) {
            case 2:
                return "超清";
            case 1:
                return "高清";
            case 0:
            default:
                return "标清";
        }
    }

}
