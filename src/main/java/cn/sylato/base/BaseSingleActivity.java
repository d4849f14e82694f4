/*
 * A base activity that screens extend to share lifecycle logging, permission requests, a reusable
 * loading dialog with an optional timeout, status bar styling and a fixed font scale. onCreate
 * sets context and httpClient, runs the registerRxBus hook, styles the status bar and records the
 * navigation bar color, which onConfigurationChanged later restores in portrait. Every showDialog
 * and showWaitDialog variant funnels into one private showDialog that posts to the main handler,
 * reuses the progressDialog field and may schedule the shared progressDismissDialogRunnable.
 * dismissDialog and onDestroy cancel that runnable, and onDestroy also clears the disposables
 * collected through addSubscribe. isActivityRunning follows onStart and onStop, while isOnActive
 * follows onResume and onPause.
 */
package cn.sylato.base;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import cn.sylato.constant.HomeConstant;
import cn.sylato.interfaceManager.TouchOutsideListener;
import cn.sylato.interfaceManager.TouchOutsideManager;
import cn.sylato.manager.GlobalPetLowPowerBackDialogManager;
import cn.sylato.mv.permission.PermissionConstant;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.R;
import cn.sylato.network.GlobalNoNetworkManager;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.IntentUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.http.NewApiHttpClient;
import com.keeplife.FrontService;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Timer;

/**
 * Activity基类
 * 功能描述：管理组件生命周期回调时的备忘，需要释放资源
 */
public class BaseSingleActivity extends AppCompatActivity {


    /**
     * Joins the runtime subclass name with the identity hash in hex, such as
     * "LoginActivity@1a2b3c", so log lines from two instances of the same screen can be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName() +"@"+Integer.toHexString(hashCode());

    /**
     * Request codes that requestPermission compares against and passes to the system, which
     * returns them in onRequestPermissionsResult; they are plain static fields, not final.
     */
    public static int CODE_FOR_RECORD_AUDIO_PERMISSION = 0x01;

    public static int CODE_FOR_WRITE_PERMISSION = 0x02;

    public static int CODE_FOR_CAMREA_PERMISSION = 0x03;

    public static int CODE_FOR_LOCATION_PERMISSION = 0x04;


    /**
     * Created lazily by getHelper.
     */
    private ActivityHelper mHelper;

    /**
     * Set in onCreate to the shared NewApiHttpClient instance; null before that.
     */
    public NewApiHttpClient httpClient;
    public Context context;
    /**
     * True between onStart and onStop, so it stays true while the screen is visible but paused.
     */
    public boolean isActivityRunning = false;

    // (判断当前是否可以正常弹出或显示dialog，避免用户已退出当前页面而仍弹出dialog)
    public boolean isOnActive = false;

    /**
     * Created on the first addSubscribe and cleared through onRxBusDestroy when the activity is
     * destroyed.
     */
    private CompositeDisposable mCompositeDisposable;

    /**
     * Spinner dialog used by showTextDialog; kept separate from progressDialog, so the two can be
     * shown and dismissed independently.
     */
    private ProgressDialog textProgressDialog;

    /**
     * The single loading dialog that every showDialog variant builds once and then reuses.
     */
    private Dialog progressDialog;
    public Timer timer;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.dTag(TAG,"onCreate()");
        super.onCreate(savedInstanceState);
        context = this;
        httpClient=NewApiHttpClient.getInstance();
        // registerRxBus is empty here; an override runs inside super.onCreate, before any code a
        // subclass places after its super call.
        registerRxBus();
        // Runs before any layout is set; setContentView calls it again once the layout exists.
        initStatusBar();
        // Captured after initStatusBar so that the color restored in portrait is the one in force
        // at creation.
        initialNavigationBarColor = getWindow().getNavigationBarColor();
    }


    /**
     * A single shared instance, so removeCallbacks can cancel a pending timeout; each timed
     * showDialog call overwrites its message.
     */
    public DismissDialogRunnable progressDismissDialogRunnable = new DismissDialogRunnable();

    /**
     * Disposables added here are cleared together in onDestroy, so subscriptions tied to this
     * screen end with it.
     */
    public void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }



    /**
     * Posted to the UI thread so it can be called from any thread; the field is reset only when
     * the dialog was showing, and the next showTextDialog then builds a fresh one.
     */
    public void dismissTextDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getTextProgressDialog(BaseSingleActivity.this) != null
                        && getTextProgressDialog(BaseSingleActivity.this).isShowing()) {
                    BaseSingleActivity.getTextProgressDialog(BaseSingleActivity.this).dismiss();
                    setTextProgressDialog(BaseSingleActivity.this, null);
                }
            }
        });
    }

    public void onRxBusDestroy() {
        // clear disposes everything added but leaves the container usable for later addSubscribe
        // calls.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }



    /**
     * Returns true only when the permission is already granted; otherwise it asks the system and
     * returns false, and the user's answer arrives later in onRequestPermissionsResult with the
     * same code. An unknown code returns false without asking.
     */
    public boolean requestPermission(int code) {
        if (code == CODE_FOR_RECORD_AUDIO_PERMISSION){

            if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        CODE_FOR_RECORD_AUDIO_PERMISSION);
            }

        }
        if (code == CODE_FOR_WRITE_PERMISSION){
            // Above Android 10 (API 29) this write permission is not checked and counts as
            // granted.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                return true;
            }
            if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        CODE_FOR_WRITE_PERMISSION);
            }

        }

        if (code == CODE_FOR_CAMREA_PERMISSION ){
            if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.CAMERA},
                        CODE_FOR_CAMREA_PERMISSION);
            }
        }

        //定位权限
        if (code == CODE_FOR_LOCATION_PERMISSION ){
            if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.ACCESS_FINE_LOCATION},
                        CODE_FOR_LOCATION_PERMISSION);
            }
        }
        return false;
    }

    /**
     * True only if every listed permission is granted; an empty array returns true.
     */
    public boolean hasPermissions(String[] permission){
        for (String permission1 :permission){
            if (ContextCompat.checkSelfPermission(this, permission1) != PackageManager.PERMISSION_GRANTED)return  false;
        }
        return true;
    }

    /**
     * Same contract as requestPermission but keyed on PermissionConstant codes, with one extra
     * code that asks for three location permissions in a single request.
     */
    public boolean requestPermissionGroup(int code) {
        if (code == PermissionConstant.CODE_FOR_RECORD_AUDIO_PERMISSION){

            if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        PermissionConstant.CODE_FOR_RECORD_AUDIO_PERMISSION);
            }

        }else {

            if (code == PermissionConstant.CODE_FOR_WRITE_PERMISSION){
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    return true;
                }
                if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PermissionConstant.CODE_FOR_WRITE_PERMISSION);
                }

            }else {
                if (code == PermissionConstant.CODE_FOR_CAMREA_PERMISSION ){
                    if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        return true;
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{ Manifest.permission.CAMERA},
                                PermissionConstant.CODE_FOR_CAMREA_PERMISSION);
                    }
                }else {
                    //定位权限
                    if (code == PermissionConstant.CODE_FOR_LOCATION_PERMISSION ){
                        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            return true;
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{ Manifest.permission.ACCESS_FINE_LOCATION},
                                    PermissionConstant.CODE_FOR_LOCATION_PERMISSION);
                        }
                    }
                    else if(code == PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL){
                        // If any of the three is missing, all three are requested together,
                        // including those already granted.
                        String[] permissions = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
                        if (hasPermissions(permissions))return  true;
                        else ActivityCompat.requestPermissions(this,
                                permissions, PermissionConstant.CODE_FOR_LOCATION_PERMISSION_ALL);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Delegates to the app-wide ActivityManager instead of calling finish on this instance.
     */
    public void finishActivity(){
        ActivityManager.getAppManager().finishActivity();
    }

    public void finishActivity(Class<?> cls) {
        ActivityManager.getAppManager().finishActivity(cls);
    }

    /**
     * 关闭所有的Activity
     */
    public void finishAllActivity() {
        ActivityManager.getAppManager().finishAllActivity();
    }

    @Override
    public void finish() {
        LogUtils.dTag(TAG, "app call finish()");
        super.finish();
    }

    /**
     * When isTypefaceScale returns true, the base context is rebuilt with fontScale 1, so text
     * keeps its designed size whatever font size the system is set to.
     */
    @Override
    public void attachBaseContext(Context context) {
        if (isTypefaceScale()) {
            Configuration configuration = new Configuration();
            configuration.fontScale = 1;
            Context newContext = context.createConfigurationContext(configuration);
            super.attachBaseContext(newContext);
        } else {
            super.attachBaseContext(context);
        }
    }

    /**
     * 是否固定字体缩放为1（忽略系统字体大小） true固定
     */
    public boolean isTypefaceScale(){
        return true;
    }

    /**
     * Its View parameter lets a layout bind it with android:onClick.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        LogUtils.dTag(TAG,"onDestroy()");
        // The pending timeout is removed so it cannot fire after destruction, and a showing
        // progress dialog is dismissed along with its window.
        super.onDestroy();
        onRxBusDestroy();
        ThreadUtils.getMainHandler().removeCallbacks(progressDismissDialogRunnable);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public  void  registerRxBus(){

    }

    @Override
    public void onPause() {
        // Cleared here and set again in onResume, so it is true only while the activity is in the
        // foreground.
        isOnActive = false;
        LogUtils.dTag(TAG,"onPause()");
        super.onPause();
    }

    public void onDismissDialog() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
       LogUtils.dTag("guo..", "onRequestPermissionsResult:" + requestCode);
        // Only the first result is examined; a nonzero value means denied. A denied write
        // permission on API 29 or lower shows a tip that leads to the settings page, and other
        // denials are left to subclasses.
        if (grantResults.length > 0 && grantResults[0] != 0) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    String tip = getString(cn.sylato.UBell.R.string.comm_permission_tip_write);
                    showPermissionTip(tip);
                }
            }
        }

    }
    // ---------获取自定义的 ProgressDialog

    public static Dialog getProgressDialog(BaseSingleActivity selectMediaBackgroundActivity) {
        // Static accessors that take the activity explicitly; the anonymous runnables in this
        // class read and write the dialog fields through them.
        return selectMediaBackgroundActivity.progressDialog;
    }

    public static ProgressDialog getTextProgressDialog(BaseSingleActivity mediaBackActivity) {
        return mediaBackActivity.textProgressDialog;
    }

    public static void setProgressDialog(BaseSingleActivity selectMediaBackgroundActivity, Dialog progressDialog) {
        selectMediaBackgroundActivity.progressDialog = progressDialog;
    }

    public static void setTextProgressDialog(BaseSingleActivity mediaBackActivity, ProgressDialog textProgressDialog) {
        mediaBackActivity.textProgressDialog = textProgressDialog;
    }


    @Override
    public void onResume() {
        LogUtils.dTag(TAG,"onResume()");
        super.onResume();
        // Marks the screen active, stops FrontService and hands this activity to the two global
        // managers as their current activity.
        isOnActive = true;
        FrontService.stopFrontService(this);
        GlobalNoNetworkManager.getInstance().setCurrentActivity(this);
        GlobalPetLowPowerBackDialogManager.getInstance().setCurrentActivity(this);
        if (UbiaUtil.isAPMode(this)) {
            Log.d("BaseActivity", " onResume!!activityName=" + this.getClass().getSimpleName());
        }
    }
    @Override
    public void onStart() {
        LogUtils.dTag(TAG,"onStart()");
        super.onStart();
        isActivityRunning = true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Status bar styling is applied again after the layout is inflated; only this resource-id
        // overload of setContentView does so.
        initStatusBar();
    }

    public void initStatusBar() {
        // Draws content edge to edge behind the system bars, then picks the icon appearance. A
        // light appearance (true) means dark icons. XegaPro and UCon always get light icons;
        // otherwise dark mode gives light icons and light mode gives dark icons.
        BarUtils.setStatusBarColor(this, getColor(cn.sylato.UBell.R.color.skin_color_title_bar_bg));
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            if (UbiaAppUtils.isXegaPro() || UbiaAppUtils.isUCon()){
                windowInsetsController.setAppearanceLightStatusBars(false);
            }else{
                if (isDarkMode(this)) {
                    windowInsetsController.setAppearanceLightStatusBars(false);
                } else {
                    windowInsetsController.setAppearanceLightStatusBars(true);
                }
            }
        }
    }

    public boolean isDarkMode(Context context) {
        // Masks uiMode down to its night bits; for example 0x21 & 0x30 gives 0x20, which equals
        // UI_MODE_NIGHT_YES, so the result is true.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isNightMode() {
        // Brand checks come first: isUcon forces night, Xega and XegaPro force day, and only other
        // builds follow the system setting.
        if (UbiaAppUtils.isUcon()) return true;
        if (UbiaAppUtils.isXega() || UbiaAppUtils.isXegaPro()) return false;
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }


    @Override
    public void onStop() {
        LogUtils.dTag(TAG,"onStop()");
        super.onStop();
        isActivityRunning = false;
    }

    /**
     * Captured in onCreate and written back in onConfigurationChanged.
     */
    @ColorInt
    private int initialNavigationBarColor;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only when the activity handles orientation changes itself; otherwise the system
        // recreates it. Any non-portrait orientation makes the navigation bar transparent.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            //竖屏
            getWindow().setNavigationBarColor(initialNavigationBarColor);
        } else {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    public ActivityHelper getHelper() {
        // Built on first use and kept for the life of the activity.
        if (mHelper == null) {
            mHelper = new ActivityHelper(this);
        }
        return mHelper;
    }

    public void showDialog(String msg) {
        // No timeout, so the dialog stays up until dismissDialog is called.
        showDialog(msg, 0, "");
    }

    public void showDialog(final String msg, final int timeoutSecond, final String timeoutMsg) {
        // Cancelable by Back by default.
        showDialog(msg, timeoutSecond, timeoutMsg, true);
    }

    private void showDialog(final String msg, final int timeoutSecond, final String timeoutMsg, final boolean cancelable) {
        // Posted to the main handler so callers on any thread can use it. The dialog is built once
        // with no title and the loading layout; each call then updates its cancelability and text,
        // shows it and reschedules the timeout.
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getProgressDialog(BaseSingleActivity.this) == null) {
                    setProgressDialog(BaseSingleActivity.this, new Dialog(BaseSingleActivity.this));
                    getProgressDialog(BaseSingleActivity.this)
                            .requestWindowFeature(Window.FEATURE_NO_TITLE);
                    getProgressDialog(BaseSingleActivity.this)
                            .setContentView(R.layout.dialog_progress_loading);
                }
                // Back may cancel it when cancelable, but a tap outside may not.
                getProgressDialog(BaseSingleActivity.this).setCanceledOnTouchOutside(false);
                getProgressDialog(BaseSingleActivity.this).setCancelable(cancelable);
                TextView loadingText = (TextView) getProgressDialog(BaseSingleActivity.this).findViewById(R.id.loading_text);
                // A null or empty message falls back to the generic loading string.
                if (!TextUtils.isEmpty(msg)) {
                    loadingText.setText(msg);
                } else {
                    loadingText.setText(R.string.comm_loading);
                }
                getProgressDialog(BaseSingleActivity.this).show();
                Window window = getProgressDialog(BaseSingleActivity.this).getWindow();
                // ColorDrawable(0) is fully transparent, so only the layout's own content shows;
                // it is applied after show so the window exists.
                if (window != null)
                    window.setBackgroundDrawable(new ColorDrawable(0));
                // Removing before scheduling means back-to-back calls keep only the latest
                // timeout, and a call with no timeout cancels an earlier one.
                ThreadUtils.getMainHandler().removeCallbacks(progressDismissDialogRunnable);
                if (timeoutSecond > 0) {
                    progressDismissDialogRunnable.setMessage(timeoutMsg);
                    // For example, timeoutSecond 20 posts the runnable 20000 ms later; it then
                    // toasts timeoutMsg if that is not empty and dismisses the dialog.
                    ThreadUtils.getMainHandler().postDelayed(progressDismissDialogRunnable, timeoutSecond * 1000);
                }
            }
        });
    }

    public void showWaitDialog(int timeout) {
        showWaitDialog(timeout, null, true);
    }

    public void showWaitDialog(int timeout, String timeoutMessage) {
        showWaitDialog(timeout, timeoutMessage, true);
    }

    /**
     * The message parameter is the toast shown on timeout, not the dialog text, which is always
     * the wait string.
     */
    public void showWaitDialog(int timeout, String message, boolean cancelable) {
        String msg = getString(cn.sylato.UBell.R.string.comm_com_wait);
        showDialog(msg, timeout, message, cancelable);
    }

     /**
      * Overloads Activity.setTitle for String arguments instead of setting the window title; it
      * expects the current layout to hold a TextView with the title id.
      */
     public void setTitle(String title) {
        TextView titile = (TextView) findViewById(cn.sylato.UBell.R.id.title);
        titile.setText(title);
    }


    public void setRightTitle(String title){
        // Makes the right-hand text view visible before filling it, since it may start hidden.
        TextView rightTitle = (TextView) findViewById(cn.sylato.UBell.R.id.right_tv);
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setText(title);
    }

    public void showWaitDialog() {

        // Defaults to a 20-second timeout with no toast when it expires.
        showWaitDialog(20);

    }

    public void dismissWaitDialog() {
        dismissDialog();
    }

    public void showWaitDialog(int timeout, boolean cancelable) {
        showWaitDialog(timeout, null, cancelable);
    }

    /**
     * Fired by the main handler when a timed dialog expires; dismissDialog posts again, so the
     * dialog closes on the next pass of the main loop after any toast.
     */
    public class DismissDialogRunnable implements Runnable {
        public String dimissToastMsg = null;

        public void setMessage(String message) {
            dimissToastMsg = message;
        }

        @Override
        public void run() {

            if (!TextUtils.isEmpty(dimissToastMsg)) {
                CommToastUtil.showToast(dimissToastMsg);
            }
            dismissDialog();
        }
    }



    public void dismissDialog() {
        // Posted so it can be called from any thread; it first cancels any pending timeout and
        // then dismisses a showing dialog. Exceptions from dismiss are swallowed, and the Dialog
        // object is kept for reuse by the next showDialog.
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.getMainHandler().removeCallbacks(progressDismissDialogRunnable);
                try {
                    if (getProgressDialog(BaseSingleActivity.this) != null && getProgressDialog(BaseSingleActivity.this).isShowing()) {
                        getProgressDialog(BaseSingleActivity.this).dismiss();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 显示隐私框
     * @param priCallback
     */
    public void showAgree(DialogUtil.DialogPriCallback priCallback) {
        // Exceptions from building the dialog are printed and do not reach the caller.
        try {
            DialogUtil.getInstance().showPriTipDialog(this, priCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showPermissionTip(String msg){
        // The title and the first listener are null; the lambda opens the permission page through
        // IntentUtils.jumpPermissionPage.
        DialogUtil.getInstance().showCommTipDialog(this, null,
                msg,
                getString(cn.sylato.UBell.R.string.comm_cancel),
                getString(cn.sylato.UBell.R.string.comm_notify_tip_yes),
                null,
                view -> {
                    IntentUtils intentUtils = new IntentUtils(this);
                    intentUtils.jumpPermissionPage();
                });
    }



    public void showTextDialog(String msg) {
        // Not posted to the UI thread, so it must be called on the main thread. The dialog is
        // created once and then reused, and each call replaces its message before showing it.
        if (textProgressDialog == null) {
            setTextProgressDialog(BaseSingleActivity.this, new ProgressDialog(BaseSingleActivity.this));
            getTextProgressDialog(BaseSingleActivity.this).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            getTextProgressDialog(BaseSingleActivity.this).setCanceledOnTouchOutside(false);
        }

        getTextProgressDialog(BaseSingleActivity.this).setMessage(msg);
        getTextProgressDialog(BaseSingleActivity.this).show();
    }

    /**
     * 返回首页
     */
    public void gotoMain(){
        // When finishAllActivityAbout returns false for the home activity's name, it navigates
        // through ARouter to the home route with page index 0, using the application context.
        runOnUiThread(()->{
            if (!ActivityManager.getAppManager()
                    .finishAllActivityAbout(HomeConstant.ACTICITY_FULL_NAME_HOME)){
                ARouter.getInstance()
                        .build("/main/home/main")
                        .withInt("home_page_index", 0)
                        .navigation(getApplication());
            }
        });
    }


    /**
     * 点击输入框以外区域时隐藏软键盘
     */
    public void setupTouchOutsideHideKeyboard() {
        // Listens on the content root, so it belongs after setContentView. Each touch outside an
        // input hides the keyboard and clears focus from the touched view.
        TouchOutsideManager.setupTouchOutsideListener(this, findViewById(android.R.id.content), new TouchOutsideListener() {
            @Override
            public void onTouchOutside(View v, MotionEvent event) {
                TouchOutsideManager.hideKeyboard(BaseSingleActivity.this);
                v.clearFocus();
            }
        });
    }



}
