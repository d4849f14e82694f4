/*
 * Answers two kinds of permission question. The first is whether a shared device's DeviceInfo
 * grants a feature code. The second is whether an Android runtime permission is granted to the
 * application context. checkUbiaPermission shows a toast when it denies access, while
 * hasUbiaPermission returns the same answer silently.
 */
package cn.sylato.util;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.widget.CommToastUtil;

import java.lang.ref.SoftReference;

public class PermissionUtil {
    /**
     * Feature codes looked up with contains on DeviceInfo.permissions. Note that setting is "7"
     * and lock is "6".
     */
    public static String permission_ptz="1";    //监控
    public static String permission_talk="2";   //对讲
    public static String permission_playback="3";//回放
    public static String permission_alarm="4";  //事件表
    public static String permission_recvmsg="5"; //推送
    public static String permission_setting="7";//设置信息
    public static String permission_lock="6";   //锁相关

    private static SoftReference<Dialog> showTipDialog;

    /**
     * 检测优必亚分享权限，无权限时提示
     */


    public static boolean checkUbiaPermission(DeviceInfo mInfo,String permission) {

        // mInfo must not be null because it is dereferenced at once. Owner 1 always passes, and a
        // null permissions value also passes.
        if (mInfo.owner == 1)
            return true;

        if(mInfo.permissions==null)
            return true;

        // The toast is shown only on denial, so callers can branch on false without showing their
        // own message.
        if (!mInfo.permissions.contains(permission)) {
            CommToastUtil.showToast(R.string.setting_share_permission_tip);
            return false;
        }

        return true;
    }

    /**
     * A null mInfo or a null permissions value counts as permitted. Otherwise the result matches
     * checkUbiaPermission, but no toast is shown.
     */
    public static boolean hasUbiaPermission(DeviceInfo mInfo,String permission) {
        if(mInfo!=null&&mInfo.permissions!=null) {
            if (mInfo.owner == 1)
                return true;

            if (!mInfo.permissions.contains(permission)) {
                return false;
            }
        }
        return true;

    }
    /**
     * 检测手机权限
     */
    public static boolean hasSystemPermission(String strPermisson) {
        // Checks against UbiaApplication.context, so that context must already be set. Only the
        // five permissions in the cases are recognised, and any other name returns false.
        boolean isPersion = true;
        switch (strPermisson){
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if(ContextCompat.checkSelfPermission(UbiaApplication.context, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                    isPersion = false;
                }else{
                    isPersion = true;
                }
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                // Above API 29 write storage is reported as granted without any check.
                if(Build.VERSION.SDK_INT>29){
                    isPersion = true;
                }else{
                    if(ContextCompat.checkSelfPermission(UbiaApplication.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                        isPersion = false;
                    }else{
                        isPersion = true;
                    }
                }
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                if(ContextCompat.checkSelfPermission(UbiaApplication.context, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                    isPersion = false;
                }else{
                    isPersion = true;
                }
                break;
            case Manifest.permission.CAMERA:
                if(ContextCompat.checkSelfPermission(UbiaApplication.context, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                    isPersion = false;
                }else{
                    isPersion = true;
                }
                break;
            case Manifest.permission.RECORD_AUDIO:
                if(ContextCompat.checkSelfPermission(UbiaApplication.context, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
                    isPersion = false;
                }else{
                    isPersion = true;
                }
                break;
            default:
                isPersion = false;
                break;

        }

        return isPersion;
    }

}
