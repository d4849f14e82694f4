/*
 * Shows a pet-device low-power dialog over the activity most recently passed to
 * setCurrentActivity, each time RxBus delivers a PlayerEventReceivePetLowPowerFromDevice event.
 * The private constructor subscribes to the bus, so the first getInstance call starts listening.
 * That subscription goes into a CompositeDisposable that unregisterRxBus later clears. The
 * activity is held through a WeakReference, so when the activity is collected, showDialog finds
 * null and does nothing.
 */
package cn.sylato.manager;

import android.app.Activity;

import cn.sylato.mv.data.busevent.PlayerEventReceivePetLowPowerFromDevice;
import cn.sylato.mvvm.bus.RxBus;

import com.blankj.utilcode.util.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

/**
 * 全局dialog manager;
 * 寵物設備低電回顯;
 */
public class GlobalPetLowPowerBackDialogManager {

    /**
     * Adds the identity hash in hex to the class name, so log lines from different instances can
     * be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private static GlobalPetLowPowerBackDialogManager instance;

    //当前存活的的activity
    private WeakReference<Activity> currentActivityRef;


    private GlobalPetLowPowerBackDialogManager() {

        // 注册rxbus
        registerRxBus();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and therefore register
     * only one bus subscription.
     */
    public static synchronized GlobalPetLowPowerBackDialogManager getInstance() {
        if (instance == null) {
            instance = new GlobalPetLowPowerBackDialogManager();
        }
        return instance;
    }

    private void showDialog() {
        LogUtils.dTag(TAG, "showDialog()");

        Activity currentAc = null;
        if(currentActivityRef!=null){
            currentAc = currentActivityRef.get();
        }
        // Covers three cases: no activity was ever set, the activity was collected, or it is
        // finishing or destroyed; a dialog fragment cannot be shown on any of them.
        if(currentAc == null || currentAc.isFinishing() || currentAc.isDestroyed()){
            LogUtils.dTag(TAG, "showDialog() error return");
            return;
        }

        if(currentAc.getClass().getPackage()!=null){
            LogUtils.dTag(TAG, "showDialog() activityName="+currentAc.getClass().getSimpleName());
            // Uses substring matching on the simple name, so any class whose name contains one of
            // these strings is also skipped, for example a class named PetMainActivity matches
            // "MainActivity".
            if(currentAc.getClass().getSimpleName().contains("PetEleFenceAMapActivity")||
                    currentAc.getClass().getSimpleName().contains("FindPetActivity")||
                    currentAc.getClass().getSimpleName().contains("PetPhotoPositionActivity")||
                    currentAc.getClass().getSimpleName().contains("PetPhotoPositionDetailActivity")||
                    currentAc.getClass().getSimpleName().contains("PetInfoSettingActivity")||
                    currentAc.getClass().getSimpleName().contains("LiveActivity")||
                    currentAc.getClass().getSimpleName().contains("MainActivity")
            ){
                return;
            }
        }


        PetLowPowerBackDialog testLinkAlertDialog = new PetLowPowerBackDialog();
        // Uses the framework android.app FragmentManager of the activity, and a new dialog is
        // created on every event.
        testLinkAlertDialog.showAllowingStateLoss(currentAc.getFragmentManager(), "PetLowPowerBackDialog");
        LogUtils.dTag(TAG, "showDialog() real show");
    }

    // 管理订阅
    private CompositeDisposable mCompositeDisposable;

    /**
     * Creates the composite on first use; CompositeDisposable.clear leaves it reusable, so
     * subscriptions added after unregisterRxBus are still collected here.
     */
    public void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);// 将所有disposable放入集中处理

    }


    /**
     * Calling this again without clearing first adds a second subscription, and each event then
     * calls showDialog once per subscription.
     */
    public void registerRxBus() {
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventReceivePetLowPowerFromDevice.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventReceivePetLowPowerFromDevice>() {
                    @Override
                    public void accept(PlayerEventReceivePetLowPowerFromDevice event) throws Exception {
                       showDialog();
                    }
                }));


    }


    public void setCurrentActivity(Activity activity) {

        // Replaces any earlier reference; passing null stores a reference whose get() returns
        // null, so later events are ignored until a live activity is set.
        currentActivityRef = new WeakReference<>(activity);
    }


    /**
     * Disposes the bus subscription but keeps the instance; registerRxBus must be called again for
     * events to show the dialog.
     */
    public void unregisterRxBus() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }



}
