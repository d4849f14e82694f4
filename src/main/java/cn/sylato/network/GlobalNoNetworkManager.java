/*
 * Process-wide singleton that shows a NoNetworkDialog over the current activity when connectivity
 * is judged missing, and removes it when connectivity returns or the app goes to the background.
 * init must run once with the Application before getInstance returns non-null. The constructor
 * registers three triggers: a process lifecycle observer, a ConnectivityManager callback and an
 * RxBus subscription. All of them funnel into checkAndShowDialog or dismissDialog. The target
 * activity is whatever setCurrentActivity last stored, and isShowingDialog keeps dialogs from
 * stacking: showDialog sets it, and both dismissDialog and the dialog's own onDismiss clear it.
 */
package cn.sylato.network;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import cn.sylato.mv.data.busevent.PlayerEventCheckShowNoNetDialog;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.P4PUserInfoUtil;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public class GlobalNoNetworkManager implements LifecycleObserver {
    /**
     * The identity hash in the tag lets log lines from different instances be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    /**
     * Stays null until init runs, so getInstance returns null before that.
     */
    private static GlobalNoNetworkManager instance;
    private final Application appContext;
    private ConnectivityManager.NetworkCallback networkCallback;


    /**
     * The reference is weak, so it does not by itself keep a closed activity from being garbage
     * collected.
     */
    private WeakReference<Activity> currentActivityRef;

    private boolean isShowingDialog = false; // 弹窗状态标记

    private GlobalNoNetworkManager(Application application) {
        this.appContext = application;
        // 注册应用前后台状态监听
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // 注册网络状态监听
        registerNetworkListener();
        // 注册 RxBus 监听
        registerRxBus();
    }

    public static GlobalNoNetworkManager getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even with a different
     * Application.
     */
    public static void init(Application application) {
        if (instance == null) {
            instance = new GlobalNoNetworkManager(application);
        }
    }

    /**
     * 注册网络状态监听
     */
    private void registerNetworkListener() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No transport or capability is added to the request, so the callback is not limited to
        // Wi-Fi or cellular.
        NetworkRequest request = new NetworkRequest.Builder()
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                P4PUserInfoUtil.setNetType(appContext);
                // The dismiss check runs on the main thread because it touches the activity's
                // fragments.
                ThreadUtils.getMainHandler().post(() -> dismissDialog("onAvailable"));
            }

            @Override
            public void onLost(Network network) {
                P4PUserInfoUtil.setNetType(appContext);

                // The check runs 500 ms later and reads whatever network is active then. If
                // another network has become active within that window, the check finds it
                // available and dismisses instead of showing.
                ThreadUtils.getMainHandler().postDelayed(() -> {
                    checkAndShowDialog("onLost");
                }, 500);

            }
        };
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    /**
     * 注册 RxBus 监听
     */
    public void registerRxBus() {
        // Each PlayerEventCheckShowNoNetDialog posted on RxBus triggers a fresh check on the main
        // thread.
        addSubscribe(RxBus.getDefault()
                .toObservable(PlayerEventCheckShowNoNetDialog.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventCheckShowNoNetDialog -> {
                    checkAndShowDialog("PlayerEventCheckShowNoNetDialog");
                }));
    }

    /**
     * Must be called for each activity that should host the dialog; while no activity has been
     * set, showDialog and dismissDialog return early.
     */
    public void setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
    }

    /**
     * 应用进入后台时触发
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        dismissDialog("onAppBackgrounded");
    }

    /**
     * 应用回到前台时触发
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        checkAndShowDialog("onAppForegrounded");
    }


    /**
     * 判断网络并检查是否需要显示弹窗
     */
    public void checkAndShowDialog(String callForm) {
        boolean networkAvailable = isNetworkAvailable();
        LogUtils.dTag(TAG, "checkAndShowDialog() callFrom=" + callForm + " networkAvailable=" + networkAvailable);

        // An unavailable network shows the dialog, and an available one removes any dialog still
        // on screen.
        if (!networkAvailable) {
            showDialog();
        } else {
            dismissDialog("checkAndShowDialog() networkAvailable");
        }
    }

    /**
     * 弹窗关闭回调
     */
    public void onDialogDismissed() {
        LogUtils.dTag(TAG, "onDialogDismissed() 置 isShowingDialog = false");
        isShowingDialog = false;
    }

    /**
     * 检测网络是否可用
     */
    private boolean isNetworkAvailable() {

        // An SSID with either of these prefix sets counts as available before ConnectivityManager
        // is consulted, so the dialog stays hidden on such Wi-Fi whatever the active-network
        // state.
        if (isConnectedToAPMode()) {
            return true;
        }

        if (isConnectedToRouterAp()) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network or null capabilities all count as unavailable.
        if (cm == null) return false;

        Network network = cm.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        // A transport is enough: Wi-Fi or cellular returns true without checking internet
        // capability or validation, while an ethernet-only network returns false.
        return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    }

    private boolean isConnectedToAPMode() {
        try {
            WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String wssid = wifiInfo.getSSID();
                    if (wssid != null) {
                        // getSSID returns the name in double quotes, which are stripped before the
                        // prefix match; for example "\"UBox_12\"" becomes UBox_12 and matches
                        // UBox_.
                        wssid = wssid.replace("\"", "");
                        if (wssid.startsWith("UBox_") || wssid.startsWith("UBoxPro_") ) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isConnectedToRouterAp() {
        try {
            WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String wssid = wifiInfo.getSSID();
                    if (wssid != null) {
                        wssid = wssid.replace("\"", "");
                        if (wssid.startsWith("Relay") || wssid.startsWith("URelay")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 弹窗判断逻辑
     */
    private void showDialog() {
        LogUtils.dTag(TAG, "showDialog() isShowingDialog=" + isShowingDialog);

        // While a dialog is marked as showing, later triggers do nothing, which prevents
        // duplicates.
        if (isShowingDialog) return;

        Activity currentActivity = currentActivityRef != null ? currentActivityRef.get() : null;

        // Returning here leaves isShowingDialog false, so the next trigger tries again.
        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
            LogUtils.dTag(TAG, "showDialog() error return");
            return;
        }

        // Activities whose package name contains cn.sylato.device never get this dialog.
        boolean bUBell = false;
        // getPackage can return null, and in that case the dialog is shown.
        if (currentActivity.getClass().getPackage() != null) {
            bUBell = currentActivity.getClass().getPackage().getName().contains("cn.sylato.device");
        }
        if (bUBell) return;

        NoNetworkDialog dialog = new NoNetworkDialog();
        // The tag "NoNetworkDialog" is the same one dismissDialog searches for in the activity's
        // platform FragmentManager.
        dialog.showAllowingStateLoss(currentActivity.getFragmentManager(), "NoNetworkDialog");
        isShowingDialog = true;
        LogUtils.dTag(TAG, "showDialog() 置 isShowingDialog = true");
    }

    /**
     * 关闭 NoNetworkDialog
     */
    private void dismissDialog(String callForm) {

        LogUtils.dTag(TAG, "dismissDialog() callFrom=" + callForm + " isShowingDialog=" + isShowingDialog);

        // The lookup uses the activity stored now. A dialog shown on an earlier activity is not
        // found through this reference.
        Activity currentActivity = currentActivityRef != null ? currentActivityRef.get() : null;
        if (currentActivity == null || currentActivity.isFinishing()) {
            LogUtils.dTag(TAG, "dismissDialog() error return");
            return;
        }

        // The cast works because NoNetworkDialog extends SafeDialogFragment; if nothing has that
        // tag, the flag is left unchanged.
        SafeDialogFragment oldDialog = (SafeDialogFragment) currentActivity.getFragmentManager().findFragmentByTag("NoNetworkDialog");
        if (oldDialog != null) {
            oldDialog.dismissAllowingStateLoss();
            isShowingDialog = false;
            LogUtils.dTag(TAG, "dismissDialog() 置 isShowingDialog = false");
        }
    }

    /**
     * 解注册 RxBus 监听
     */
    public void unregisterRxBus() {
        // clear disposes the subscriptions but keeps the container usable, so addSubscribe can
        // register again later.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    /**
     * Created lazily on the first addSubscribe call.
     */
    private CompositeDisposable mCompositeDisposable;

    public void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }
}
